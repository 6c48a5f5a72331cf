/*
 * Wraps a javax.crypto.Mac as the PRF for PBKDF2: construct it with an algorithm name, key it with
 * b, then compute MACs with c, or with e followed by d. Using e, c or d before b fails because the
 * Mac is not yet initialized.
 */
package net.lingala.zip4j.crypto.PBKDF2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// Pseudo random function backed by a javax.crypto.Mac
public class a_2 implements PRF {

    // the MAC instance
    protected Mac a;
    // MAC output length in bytes
    protected int b;

    // MAC algorithm name
    protected String c;


    public a_2(String algorithm) {
        this.c = algorithm;

        try {

            a = Mac.getInstance(algorithm);
            b = a.getMacLength();

        } catch (NoSuchAlgorithmException ex) {

            throw new RuntimeException(ex);

        }

    }

    @Override
    public void b(byte[] bytes) {

        try {

            // An empty key array makes SecretKeySpec throw IllegalArgumentException.
            a.init(new SecretKeySpec(bytes, c));

        } catch (InvalidKeyException ex) {

            throw new RuntimeException(ex);

        }

    }

    public void e(byte[] bytes, int offset, int length) {

        try {

            a.update(bytes, offset, length);

        } catch (IllegalStateException ex) {

            throw new RuntimeException(ex);

        }

    }

    @Override
    public byte[] c(byte[] bytes) {

        // doFinal resets the Mac but keeps its key, so b_2 can call this in a loop without
        // rekeying.
        return a.doFinal(bytes);

    }

    public byte[] d() {

        return a.doFinal();

    }

    @Override
    public int a() {

        return b;

    }

}
