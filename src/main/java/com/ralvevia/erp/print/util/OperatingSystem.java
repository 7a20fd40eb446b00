/*
 * Detects the host platform from the os.name property.
 */
package com.ralvevia.erp.print.util;

public class OperatingSystem {

    /**
     * The property is read and lowercased once. If it is missing, the empty default makes both
     * checks false.
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    public static boolean isMac() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }
}
