/*
 * Integer codes distinguishing print types: PDF, network Excel, barcode and barcode sub.
 */
package com.ralvevia.erp.print.config.constants;

public class PrintTypeConstant {

    public static final Integer PDF = 5;

    public static final Integer NETWORK_EXCEL = 6;

    public static final Integer BARCODE = 3;

    public static final Integer BARCODE_SUB = 4;
}
