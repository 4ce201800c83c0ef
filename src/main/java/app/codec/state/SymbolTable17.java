/*
 * Replaces the base two-slot long table with a 17-slot array.
 */
package app.codec.state;

public class SymbolTable17 extends SymbolTableBase {

    public SymbolTable17() {

        longTable = new int[17];
    }
}
