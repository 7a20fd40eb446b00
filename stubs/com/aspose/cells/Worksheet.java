package com.aspose.cells;

/**
 * Stand-in for Aspose.Cells' Worksheet: holds the sheet's page setup.
 */
public class Worksheet {

    private final PageSetup pageSetup = new PageSetup();

    public PageSetup getPageSetup() {
        return pageSetup;
    }
}
