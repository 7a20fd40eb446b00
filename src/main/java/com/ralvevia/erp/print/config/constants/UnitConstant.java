/*
 * Paper size unit names for PDF output: centimetres or inches.
 */
package com.ralvevia.erp.print.config.constants;

public class UnitConstant {

    public static final String PDF_PAPER_UNIT_CM = "cm";

    public static final String PDF_PAPER_UNIT_INCH = "inch";
}
