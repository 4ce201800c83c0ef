/*
 * Replaces the base two-slot long table with a 60-slot array.
 */
package app.codec.state;

public class SymbolTable60 extends SymbolTableBase {

    public SymbolTable60() {

        longTable = new int[60];
    }
}
