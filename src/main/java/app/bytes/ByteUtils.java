/*
 * Static helpers that turn chars into bytes and read or write fixed-width integers in byte arrays;
 * every reader here treats the lowest byte as least significant except readShort, which is
 * big-endian.
 */
package app.bytes;

import java.io.DataInput;
import java.io.IOException;
import java.util.Objects;

import net.lingala.zip4j.exception.ZipException;

public abstract class ByteUtils {

    /**
     * Converts an array of char to an array of byte
     */
    public static byte[] toBytes(char[] chars) {

        // Each char keeps only its low 8 bits, so char 0x41 becomes 0x41 but char 0x20AC becomes
        // 0xAC; null input throws NullPointerException.
        Objects.requireNonNull(chars);

        byte[] bytes = new byte[chars.length];

        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }

        return bytes;
    }

    public static void writeHeader(byte[] headerData, int crc32, int scanner) {

        // Bytes 0 to 3 take crc32 little-endian (0x11223344 gives 44 33 22 11) and bytes 4 to 15
        // are zeroed, so headerData needs at least 16 entries.
        headerData[0] = (byte) crc32;
        headerData[1] = (byte) (crc32 >> 8);
        headerData[2] = (byte) (crc32 >> 16);
        headerData[3] = (byte) (crc32 >> 24);

        headerData[4] = (byte) 0;
        headerData[5] = (byte) 0;
        headerData[6] = (byte) 0;
        headerData[7] = (byte) 0;

        headerData[8] = (byte) 0;
        headerData[9] = (byte) 0;
        headerData[10] = (byte) 0;
        headerData[11] = (byte) 0;

        headerData[12] = (byte) 0;
        headerData[13] = (byte) 0;
        headerData[14] = (byte) 0;
        headerData[15] = (byte) 0;

    }

    public static int readIntLE(byte[] buff, int offset) {
        // Masking with 0xff stops sign extension; {0x01,0x02,0x03,0x04} gives 0x04030201.
        return (buff[offset] & 0xff) | ((buff[offset + 1] & 0xff) << 8) | ((buff[offset + 2] & 0xff) << 16) | ((buff[offset + 3] & 0xff) << 24);
    }

    public static int readIntFrom(DataInput in, byte[] b0) throws ZipException {

        try {
            // An early end of input or a read error surfaces as ZipException; b0 is overwritten as
            // scratch space.
            in.readFully(b0, 0, 4);
        } catch (IOException e) {
            throw new ZipException(e);
        }

        int res = (b0[0] & 0xFF);
        res |= (b0[1] & 0xFF) << 8;
        res |= (b0[2] & 0xFF) << 16;
        res |= (b0[3] & 0xFF) << 24;

        return res;

    }

    public static int readUnsignedShort(byte[] buff, int offset) {
        int val1 = (int) (buff[offset] & 0xFF);
        int val2 = (int) (buff[offset + 1] & 0xFF);
        // Unsigned little-endian, range 0 to 65535; {0xFF,0xFF} gives 65535.
        return ((val2 << 8) | val1);
    }


    public static final short readShort(byte[] buff, int offset) {

        short val1 = buff[offset];
        val1 &= 0x00FF;
        val1 <<= 8;

        short val2 = buff[offset + 1];
        val2 &= 0x00FF;

        // Signed big-endian: {0x12,0x34} gives 0x1234, {0xFF,0xFE} gives -2.
        short val3 = (short) (val1 | val2);
        return val3;

    }


    static public long readLong(byte[] buff, int offset) {

        // Starts at the most significant byte, offset+7, and shifts left 8 bits before each OR,
        // down to offset.
        long val1 = buff[offset + 7];
        val1 &= 0x000000FF;
        val1 <<= 8;

        val1 |= buff[offset + 6] & 0xFF;
        val1 <<= 8;

        val1 |= buff[offset + 5] & 0xFF;
        val1 <<= 8;

        val1 |= buff[offset + 4] & 0xFF;
        val1 <<= 8;

        val1 |= buff[offset + 3] & 0xFF;
        val1 <<= 8;

        val1 |= buff[offset + 2] & 0xFF;
        val1 <<= 8;

        val1 |= buff[offset + 1] & 0xFF;
        val1 <<= 8;

        val1 |= buff[offset] & 0xFF;

        return val1;

    }


}
