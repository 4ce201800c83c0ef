/*
 * Replaces the base two-slot long table with a 20-slot array.
 */
package app.codec.state;

public class SymbolTable20 extends SymbolTableBase {

    public SymbolTable20() {

        longTable = new int[20];
    }
}
