/*
 * Replaces the base two-slot long table with a 257-slot array.
 */
package app.codec.state;

public class SymbolTable257 extends SymbolTableBase {

    public SymbolTable257() {

        longTable = new int[257];
    }
}
