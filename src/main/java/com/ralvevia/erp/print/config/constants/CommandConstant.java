/*
 * String command names, one for printing and one for general commands.
 */
package com.ralvevia.erp.print.config.constants;

public class CommandConstant {

    public static final String PRINT_COMMAND = "PRINT";

    public static final String COMMON_COMMAND = "COMMON";
}
