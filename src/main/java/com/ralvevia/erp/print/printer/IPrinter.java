/*
 * The single printing action that IPrintRunnable.run calls, with no arguments or result.
 */
package com.ralvevia.erp.print.printer;

public interface IPrinter {
    void printContent();
}
