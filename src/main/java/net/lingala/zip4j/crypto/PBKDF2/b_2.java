/*
 * Derives a key from a char password by PBKDF2. The password's low bytes key an a_2 MAC, each
 * block XORs iter chained MAC results over salt plus block number, and the blocks are joined and
 * cut to the requested length. Salt, iteration count and algorithm come from c_2.
 */
package net.lingala.zip4j.crypto.PBKDF2;

import app.bytes.ByteUtils;

import java.util.Objects;

// PBKDF2 key derivation on top of a MAC based pseudo random function.
public class b_2 {

    // pseudo random function, created lazily
    protected PRF b;
    // derivation parameters
    protected c_2 a;
    public b_2(c_2 params) {
        this.a = params;
        b = null;
    }

    protected void a(byte[] buff, int offset, int value) {
        // Big-endian 4-byte form; block 1 gives 00 00 00 01.
        buff[offset+0] = (byte) (value / (256*256*256));
        buff[offset+1] = (byte) (value / (256*256));
        buff[offset+2] = (byte) (value / 256);
        buff[offset+3] = (byte) value;
    }

    protected byte[] b(PRF mac, byte[] salt, int iter, int length) {
        if (salt == null) salt = new byte[0];

        int hlen = mac.a();
        // Ceiling division: 32 bytes from a 20-byte MAC needs 2 blocks, r becomes 12, so the 40
        // computed bytes are cut to 32.
        int l = e(length,hlen);

        int r = length - (l - 1) * hlen;

        byte []key = new byte[l*hlen];

        for (int i = 1, offset = 0; i <= l; i++, offset+=hlen)
            c(key, offset, mac, salt, iter, i);

        if (r < hlen) {
            byte[] tmp = new byte[length];
            System.arraycopy(key, 0, tmp, 0, length);
            return tmp;
        }

        return key;
    }

    protected void c(byte[] dest, int destOffset, PRF mac, byte[] salt, int iter, int blockCount) {
        int hlen = mac.a();

        byte[] state = new byte[hlen];
        byte[] temp = new byte[salt.length + 4];

        System.arraycopy(salt, 0, temp, 0, salt.length);
        a(temp, salt.length, blockCount);

        // do the actual hashing loop
        for (int i = 0; i < iter; i++) {

            // The first pass MACs salt plus block number and each later pass MACs the previous
            // result; state starts at zero and collects the XOR of all of them, staying zero if
            // iter is not positive.
            temp = mac.c(temp);
            g(state, temp);

        }

        System.arraycopy(state, 0, dest, destOffset, hlen);
    }

    protected void g(byte[] buff0, byte[] buff1) {
        for (int i = 0; i < buff0.length; i++)
            buff0[i] ^= buff1[i];
    }

    protected void d(byte[] data) {
        // The PRF is built once and rekeyed on every call.
        if (b == null) b = new a_2(a.a());
        b.b(data);
    }

    protected int e(int length, int hlen) {
        return length/hlen+((length%hlen>0)?1:0);
    }

    public byte[] f(char[] password, int length) {
        Objects.requireNonNull(password);
        byte passBytes[] = ByteUtils.toBytes( password );

        // init the mac once with the password as key
        d(passBytes);

        // Zero means one MAC output length; the MAC must already be keyed by d above.
        if  (length==0)
            length = b.a();

        return b(b, a.c(), a.b(), length);
    }
}
