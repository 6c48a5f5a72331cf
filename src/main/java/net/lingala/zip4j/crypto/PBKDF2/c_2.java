package net.lingala.zip4j.crypto.PBKDF2;

public class c_2
{

    //algorithm for PBKDF2
    protected String c;
    // salt
    protected byte a[];
    // iteration count
    protected int b;
    // label
    protected String d;
    // cached key, always null here
    protected byte[] e;

    /**
     *
     * @param algorithm MAC algorithm for PBKDF2
     * @param label custom label
     * @param salt salt bytes
     * @param iterations iteration count
     */
    public c_2(String algorithm, String label,
                        byte salt[], int iterations)
    {
        this.c = algorithm;
        this.d = label;
        // Keeps the caller's array itself; c() hands out that same array, so changing it later
        // changes the derivation.
        this.a = salt;
        // Used unchanged as the round count for every block.
        this.b = iterations;

        this.e = null;
    }

    public String a()
    {
        return c;
    }

    public int b()
    {
        return b;
    }

    public byte[] c()
    {
        return a;
    }
}
