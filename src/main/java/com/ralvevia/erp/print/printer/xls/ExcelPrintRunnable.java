/*
 * Prepares an Excel print job: the constructor gives its printer to the parent, merges cells in
 * each listed file through PoiUtil using the configured columns, then sets the printer name, file
 * list and copy count.
 */
package com.ralvevia.erp.print.printer.xls;

import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.printer.IPrintRunnable;
import com.ralvevia.erp.print.util.PoiUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelPrintRunnable extends IPrintRunnable {
  private static final Logger log = LoggerFactory.getLogger(ExcelPrintRunnable.class);

  JacobPrintExcelPrinter printer = new JacobPrintExcelPrinter();

  protected AppConfig appConfig;

  public ExcelPrintRunnable(List<String> xlsFileNames, AppConfig appConfig, String printerName) {
    this.appConfig = appConfig;

    Integer copies = appConfig.getCopies();

    // 抛给父类
    setPrinter(printer);

    // Merging runs before the printer receives the file list, so it works on the files as already
    // changed; an error in one file is only logged.
    for(String xlsFileName : xlsFileNames) {
      mergeRegion(xlsFileName);
    }

    printer.setActivePrinter(printerName);
    printer.setXlsFileNames(xlsFileNames);
    // A copy count of zero or below leaves the printer's copy setting untouched.
    if (copies > 0) {
      printer.setCopies(copies);
    }

  }

  public void mergeRegion(String f) {
    String mergeCols = appConfig.getMergeCols();

    try {
      log.info("开始合并单元格mergeCols={}", mergeCols);
      // When no merge columns are configured, the file is left as it is.
      if(StringUtils.isNotBlank(mergeCols)) {
        PoiUtil.mergeRegion(f, mergeCols);
      }

    } catch (Exception e) {
      log.error("f="+f+",mergeCols="+mergeCols+",合并单元格里出错", e);
    }


  }

}
