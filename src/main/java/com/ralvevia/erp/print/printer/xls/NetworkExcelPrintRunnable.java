/*
 * Downloads an Excel file from a URL and prints it through JacobPrintExcelPrinter. The constructor
 * configures that printer and registers it with the base class. run downloads the file into the
 * temp directory and gives the printer a one-element file list before calling super.run.
 */
package com.ralvevia.erp.print.printer.xls;

import cn.hutool.http.HttpUtil;

import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.printer.IPrintRunnable;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkExcelPrintRunnable extends IPrintRunnable {
  private static final Logger log = LoggerFactory.getLogger(NetworkExcelPrintRunnable.class);

  JacobPrintExcelPrinter printer = new JacobPrintExcelPrinter();

  private final String excelUrl;
  private final AppConfig appConfig;
  private final String printerName;

  public NetworkExcelPrintRunnable(String excelUrl, Integer copies, AppConfig appConfig, String printerName) {
    this.appConfig = appConfig;
    this.excelUrl = excelUrl;
    this.printerName = printerName;

    // 抛给父类
    setPrinter(printer);
    printer.setActivePrinter(printerName);
    // Non-positive counts keep the printer's default of one copy, so 0 prints one copy.
    if (copies > 0) {
      printer.setCopies(copies);
    }
  }

  @Override
  public void run() {
    String filePath = download();
    printer.setXlsFileNames(List.of(filePath));
    super.run();
  }

  private String download() {
    log.info("网络excel文件，下载到本地");
    return HttpUtil.downloadFileFromUrl(excelUrl, appConfig.getTempDirectory()).getAbsolutePath();
  }
}
