/*
 * Runnable that prints through an IPrinter; setPrinter must be called before run.
 */
package com.ralvevia.erp.print.printer;

public abstract class IPrintRunnable implements Runnable{
    private IPrinter printer;

    public void setPrinter(IPrinter printer) {
        this.printer = printer;
    }

    @Override
    public void run() {
        printer.printContent();
    }
}
