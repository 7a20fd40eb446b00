/*
 * Application-wide names, plus a default work directory chosen by operating system.
 */
package com.ralvevia.erp.print.config.constants;

import com.ralvevia.erp.print.util.OperatingSystem;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AppConstant {

    public static final String CACHE_FOLDER = "temp";

    public static final String ABOUT_IMG_NAME = "about.png";

    public static final String NAME = "商陆花工厂版打印程序";


    static String userHome = System.getProperty("user.home");

    static Path desktopPath = Paths.get(userHome, "Desktop");

    /**
     * When OperatingSystem.isMac() is true, this is slherp under the home Desktop, else a fixed
     * drive-C path; it needs the fields above initialised first.
     */
    public static String DEFAULT_WORK_DIRECTORY = OperatingSystem.isMac() ? desktopPath + File.separator + "slherp" : "C:\\slherp";



}
