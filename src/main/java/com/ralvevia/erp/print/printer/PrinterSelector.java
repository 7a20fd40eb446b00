/*
 * Resolves a printer name and a template file path from an optional printer index. A null index
 * keeps the caller's default printer and uses template subdirectory 0. Otherwise, the index picks
 * a configured printer and a numbered subdirectory, whose template wins when that file exists.
 */
package com.ralvevia.erp.print.printer;

import cn.hutool.core.io.FileUtil;

import com.ralvevia.erp.print.config.AppConfig;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PrinterSelector {
    private final AppConfig appConfig;
    private final Integer printerIndex;

    public PrinterSelector(AppConfig appConfig, Integer printerIndex) {
        this.appConfig = appConfig;
        this.printerIndex = printerIndex;
    }

    /**
     * A null index returns defaultPrinter unchanged; otherwise AppConfig decides the name.
     */
    public String getPrinter(String defaultPrinter) {
        if (printerIndex == null) {
            return defaultPrinter;
        }
        String printerName = appConfig.getPrinter(printerIndex);
        log.info("printerIndex= {}, printerName = {}", printerIndex, printerName);
        return printerName;
    }

    public String getTplPath(AppConfig appConfig, String tplName) {
        String path = appConfig.getWorkDirectory() + File.separator + tplName;
        // Example: with work directory /w, index 2 and tplName a.ftl, path is /w/a.ftl and subPath
        // is /w/2/a.ftl.
        int pathWithPrinterIndex = printerIndex == null ? 0 : printerIndex;
        String subPath = appConfig.getWorkDirectory() + File.separator  + pathWithPrinterIndex+ File.separator + tplName;
        String base = appConfig.getWorkDirectory() + File.separator;
        // A tplName such as ../x leaves its base, so null is returned before any existence check.
        if (!isInside(base, path) || !isInside(base + pathWithPrinterIndex + File.separator, subPath)) {
            log.error("tplName = {} 不在工作目录内", tplName);
            return null;
        }
        // The per-index template overrides the shared one.
        if (FileUtil.exist(subPath)) {
            log.info("tplPath = {}, 不存在， 启用父类目录", subPath);
            return subPath;
        }
        return path;
    }

    /**
     * Paths are made absolute and normalized, then compared by name elements, so /w2 is not inside
     * /w. Malformed paths count as outside.
     */
    private static boolean isInside(String base, String path) {
        try {
            Path basePath = Paths.get(base).toAbsolutePath().normalize();
            Path target = Paths.get(path).toAbsolutePath().normalize();
            return target.startsWith(basePath);
        } catch (InvalidPathException e) {
            return false;
        }
    }
}
