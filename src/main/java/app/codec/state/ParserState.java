/*
 * Mutable holder of integer fields plus an int lookup table, each reachable both as a public field
 * and through a getter/setter pair that only reads or assigns it, so the two routes always see the
 * same value. No method checks ranges or ties fields to each other, so any such rules are left to
 * the callers.
 */
package app.codec.state;

/**
 * Holder for a set of integer values and a lookup table
 */
public class ParserState {

    public int size;
    public int start;
    public int end;
    public int step;
    public int mode;
    /**
     * Starts with 11 zeroed slots, but setTable can install an array of any length, or null, so
     * readers should not rely on 11.
     */
    public int[] table = new int[11];
    public int count;

    public int flags;
    public int offset;
    public int width;
    public int depth;
    public int limit;
    public int total;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns the live array, not a copy, so writes through it change this state.
     */
    public int[] getTable() {
        return table;
    }

    public void setTable(int[] table) {
        // Stores the caller's array reference itself, so later writes by the caller show up here.
        this.table = table;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
