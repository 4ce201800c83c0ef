/*
 * Public static final integer sizes and limits for the codec state package; the symbol table
 * subclasses write several of the same values as literals instead of reading them.
 */
package app.codec.state;

/**
 * Shared integer constants
 */
public class Limits {

    public final static int BLOCK_SIZE = 16384;

    public final static int LIMIT_4M = 4194304;
    /**
     * LIMIT_4M is 2^22, so x & LIMIT_4M_MASK keeps the low 22 bits of x; for example, 4194305 &
     * LIMIT_4M_MASK gives 1.
     */
    public final static int LIMIT_4M_MASK = LIMIT_4M - 1;
    public final static int SMALL_COUNT = 16;

    public final static int LEN_19 = 19;
    public final static int LEN_20 = 20;
    public final static int LEN_48 = 48;
    public final static int LEN_60 = 60;
    public final static int LEN_257 = 257;
    public final static int LEN_298 = 298;
    public final static int LEN_299 = 299;
    public final static int LEN_404 = 404;

    public final static int LEN_17 = 17;
    public final static int LEN_28A = 28;

    public final static int LEN_28B = 28;
}
