/*
 * Turns a PDF source into a local file and prints it on a worker thread. run resolves the source
 * to a local path, builds a PdfPrinter with the configured copies and orientation type, and
 * registers it with setPrinter. Only then does it call super.run, so the printer is in place
 * before the base class runs.
 */
package com.ralvevia.erp.print.printer.pdf;

import cn.hutool.http.HttpUtil;

import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.printer.IPrintRunnable;
import com.ralvevia.erp.print.util.PdfUtil;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfPrintRunnable extends IPrintRunnable {
  private static final Logger log = LoggerFactory.getLogger(PdfPrintRunnable.class);

  private final String pdfUrl;
  private final AppConfig appConfig;
  private final String printerName;

  public PdfPrintRunnable(String pdfUrl, AppConfig appConfig, String printerName) {
    this.appConfig = appConfig;
    this.pdfUrl = pdfUrl;
    this.printerName = printerName;
  }

  @Override
  public void run() {
    String filePath = saveAsPdf();

    PdfPrinter printer = new PdfPrinter(new File(filePath), printerName, appConfig.getCopies(), appConfig.getCustomOritype());
    setPrinter(printer);
    super.run();
  }

  private String saveAsPdf() {
    String filePath = "";
    // Any value starting with http, including https, is downloaded unchanged. Only local files are
    // passed through PdfUtil.delLastText and saved again.
    if (pdfUrl.startsWith("http")) {
      log.info("网络pdf文件，下载到本地");
      filePath =  HttpUtil.downloadFileFromUrl(pdfUrl, appConfig.getTempDirectory()).getAbsolutePath();
    } else {
      log.info("本地pdf文件");
      // 打开PDF文档
      try (PDDocument doc = Loader.loadPDF(new File(pdfUrl))) {

        PdfUtil.delLastText(doc);

        // The directory is joined by plain concatenation, so its value must already end with a
        // separator.
        filePath = appConfig.getTempDirectory()+"temp.pdf";
        doc.save(filePath);
      } catch (Exception e) {
        log.error(e.getMessage(), e);
      }
    }
    return filePath;
  }
}
