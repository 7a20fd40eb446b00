/*
 * Sends a PDF file to a named printer through the Java print API, with a copy count and a page
 * orientation. printContent loads the file with PDFBox and hands the open document to print. print
 * sizes the paper from the first page's media box, picks portrait or landscape, and submits every
 * page as one Book. The document is closed when printContent's try block ends, and any exception
 * is logged rather than thrown.
 */
package com.ralvevia.erp.print.printer.pdf;

import com.ralvevia.erp.print.printer.IPrinter;
import com.ralvevia.erp.print.util.PrinterUtil;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.printing.PDFPrintable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfPrinter implements IPrinter {
    private static final Logger log = LoggerFactory.getLogger(PdfPrinter.class);

    private String printerName;
    private File pdfFile;
    private int copies = 1;
    /**
     * A value of 2 selects landscape in print; any other value leaves portrait.
     */
    private int customOritype = 1;

    public PdfPrinter(File pdfFile, String printerName, int copies, int customOritype) {
        this.printerName = printerName;
        this.pdfFile = pdfFile;
        this.copies = copies;
        this.customOritype = customOritype;
    }

    @Override
    public void printContent() {
        try (PDDocument doc = Loader.loadPDF(pdfFile)) {
            print(doc, copies, printerName);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

  private void print(PDDocument doc, int copies, String printerName) throws PrinterException {
    log.debug("width=" + doc.getPage(0).getMediaBox().getWidth());
    log.debug("height=" + doc.getPage(0).getMediaBox().getHeight());

    PDPage page = doc.getPage(0);
    PDRectangle rectangle = page.getMediaBox();

    float width = rectangle.getWidth();
    float height = rectangle.getHeight();

    // A first page within 1 unit of 842 by 596 overrides customOritype: width and height are
    // swapped, so 842x596 becomes 596x842 paper, and landscape turns it back. A 596x842 page
    // forces portrait, and any other size keeps the customOritype choice.
    int orientation = PageFormat.PORTRAIT;

    // 默认竖向
    if(customOritype==2){
      orientation = PageFormat.LANDSCAPE;
    }

    // 横向
    if(Math.abs(width-842)<1 && Math.abs(height-596)<1){
      float tmpWidth = width;
      width = height;
      height = tmpWidth;
      orientation = PageFormat.LANDSCAPE;
    }
    // 竖向
    else if(Math.abs(width-596)<1 && Math.abs(height-842)<1){
      orientation = PageFormat.PORTRAIT;
    }

    PrintService printService = PrinterUtil.getPrintService(printerName);
		Paper paper = new Paper();
		paper.setSize(width, height);
		// The imageable area covers the whole sheet, so no margin is reserved.
		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
		PageFormat pageFormat = new PageFormat();
		pageFormat.setOrientation(orientation);
		pageFormat.setPaper(paper);
		Book book = new Book();
		// The single PageFormat taken from page 0 is applied to all pages of the document.
		book.append(new PDFPrintable(doc), pageFormat, doc.getNumberOfPages());
		PrintRequestAttributeSet attrSet = new HashPrintRequestAttributeSet();
        // 添加打印份数
        attrSet.add(new Copies(copies));

		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintService(printService);
		job.setPageable(book);
		job.print(attrSet);
	}
}
