package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Aspose.Cells' WorksheetCollection: the sheets whose page setup the PDF conversion reads.
 */
public class WorksheetCollection {

    private final List<Worksheet> sheets = new ArrayList<>(List.of(new Worksheet()));

    public Worksheet get(int index) {
        return sheets.get(index);
    }
}
