/*
 * Replaces the base two-slot long table with a 28-slot array.
 */
package app.codec.state;

public class SymbolTable28 extends SymbolTableBase {

    public SymbolTable28() {

        longTable = new int[28];
    }
}
