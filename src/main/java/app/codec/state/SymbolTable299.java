/*
 * Replaces the base two-slot long table with a 299-slot array.
 */
package app.codec.state;

public class SymbolTable299 extends SymbolTableBase {

    public SymbolTable299() {

        longTable = new int[299];
    }
}
