package net.lingala.zip4j.crypto.PBKDF2;

/** Pseudo random function of the key derivation: output length, keying, and one round. */
public interface PRF {

    /** Output length in bytes. */
    int a();

    /** Initialises the function with the given key. */
    void b(byte[] key);

    /** Computes the function over the given bytes. */
    byte[] c(byte[] bytes);
}
