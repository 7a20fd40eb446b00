/*
 * Launcher that turns off AWT headless mode, sends the log file to service.log in the default work
 * directory and sets UTF-8 file encoding before calling Application.main.
 */
package com.ralvevia.erp.print;

import com.ralvevia.erp.print.config.constants.AppConstant;

public class JavaFXBootstrap {
    public static void main(String[] args) {
        System.setProperty("java.awt.headless", "false");
        System.setProperty("logging.file.name", AppConstant.DEFAULT_WORK_DIRECTORY+"/service.log");
        System.setProperty("file.encoding", "UTF-8");
        Application.main(args);
    }
}
