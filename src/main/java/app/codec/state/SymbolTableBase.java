/*
 * Symbol table state made of two final 16-slot int arrays, an int tag, and a long table that
 * subclasses resize.
 */
package app.codec.state;

/**
 * Base class for the symbol tables; subclasses resize the long table
 */
public class SymbolTableBase {

    public final int[] shortTable = new int[16];
    /**
     * This initializer runs before any subclass constructor, which then discards the two-slot
     * array.
     */
    public int[] longTable = new int[2];
    public int tag;
    public final int[] symbols = new int[16];

    public SymbolTableBase() {

    }

    public int[] getShortTable() {
        return shortTable;
    }

    public int[] getSymbols() {
        return symbols;
    }

    public int[] getLongTable() {
        return longTable;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
