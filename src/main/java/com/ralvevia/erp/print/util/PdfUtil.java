/*
 * Converts the first worksheet of an Excel workbook into a PDF with a configured custom paper size
 * and margins, removes the last text string from each PDF page, and sends a PDF to a named
 * printer. Paper width and height come from AppConfig in inches, or are divided by 2.54 when the
 * configured unit is anything other than inch. convert and print use the same size helpers, so the
 * PDF page and the printer paper come out the same size. delLastText parses each page's content
 * stream into tokens, drops the last string and the token after it, and writes the remaining
 * tokens into a new compressed stream.
 */
package com.ralvevia.erp.print.util;

import com.aspose.cells.PageSetup;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.cells.WorksheetCollection;
import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.constants.UnitConstant;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;

import org.apache.pdfbox.contentstream.PDContentStream;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.printing.PDFPrintable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfUtil {

	private static final Logger log = LoggerFactory.getLogger(PdfUtil.class);

	/**
	 * 删除每页PDF内容中的最后一个文本
	 */
	public static PDDocument delLastText(PDDocument doc) throws Exception {
		// Each page gets a new content stream built from its parsed tokens, and that stream
		// replaces the page's old contents.
		for (PDPage page : doc.getPages()){
			List<Object> newTokens = delLastText(page);
			PDStream newContents = new PDStream(doc);
			writeTokensToStream(newContents, newTokens);
			page.setContents(newContents);
		}
		return doc;
   }

	/**
	 * 删除List中最后一个COSString对象及其后的一个token
	 */
	private static List<Object> delLastText(PDContentStream contentStream) throws IOException {
		PDFStreamParser parser = new PDFStreamParser(contentStream);
		Object token = parser.parseNextToken();
		List<Object> newTokens = new ArrayList<Object>();
		// Stays -1 when a page has no top-level string token, and then the token list is returned
		// unchanged.
		int lastTextIdx = -1;
		while (token != null){
			newTokens.add(token);
			if (token instanceof COSString){
				lastTextIdx = newTokens.size() - 1;
			}
			token = parser.parseNextToken();
		}
		if (lastTextIdx >= 0) {
			// Removing twice at the same index drops the string and then the token that shifted
			// into its place, the one that followed it; for example, with (Hi) at 5 and Tj at 6,
			// both are removed.
			newTokens.remove(lastTextIdx);
			newTokens.remove(lastTextIdx);
		}

		return newTokens;
   	}

	private static void writeTokensToStream(PDStream newContents, List<Object> newTokens) throws IOException {
		// Closing the output stream writes out the Flate-compressed bytes; the caller attaches the
		// stream to the page only after this method returns.
		OutputStream out = newContents.createOutputStream(COSName.FLATE_DECODE);
		ContentStreamWriter writer = new ContentStreamWriter(out);
		writer.writeTokens(newTokens);
		out.close();
	  }

	public static void convert(String fXls, String fPdf, AppConfig appConfig) throws Exception {
		Workbook wb = new Workbook(fXls);

		WorksheetCollection worksheets = wb.getWorksheets();
		// Only the first sheet's page setup is changed; the other sheets keep their own settings.
		Worksheet sheet1 = worksheets.get(0);
		PageSetup page = sheet1.getPageSetup();
		page.setPaperSize(0);
		// The helpers return inches: a 21 x 29.7 cm setting becomes about 8.27 x 11.69 inches.
		page.customPaperSize(getWidthInInch(appConfig), getHeightInInch(appConfig));
		setMargin(page, appConfig);
		File pdfFile = new File(fPdf);
		try (FileOutputStream fileOS = new FileOutputStream(pdfFile)) {
			// 13: PDF
			wb.save(fileOS, 13);
		}
		// The file stream is already closed by the try block; this line is reached only when save
		// does not throw.
		wb.dispose();
	}

	/**
	 * A null or unrecognised unit fails the case-insensitive match and is treated as centimetres.
	 */
	private static double getWidthInInch(AppConfig appConfig) {
		double ret = appConfig.getPdfPaperWidth();		
		if (!UnitConstant.PDF_PAPER_UNIT_INCH.equalsIgnoreCase(appConfig.getPdfPaperUnit())) {
			ret = ret / 2.54;
		}
		return ret;
	}
	private static double getHeightInInch(AppConfig appConfig) {
		double ret = appConfig.getPdfPaperHeight();		
		if (!UnitConstant.PDF_PAPER_UNIT_INCH.equalsIgnoreCase(appConfig.getPdfPaperUnit())) {
			ret = ret / 2.54;
		}
		return ret;
	}

	/**
	 * Margins use the same unit rule as the paper size: the inch setters for inch, and otherwise
	 * the plain setters with the values passed unconverted.
	 */
	private static void setMargin(PageSetup page, AppConfig appConfig) {
		if (UnitConstant.PDF_PAPER_UNIT_INCH.equalsIgnoreCase(appConfig.getPdfPaperUnit())) {
			setMarginInch(page, appConfig);
		} else {
			setMarginCm(page, appConfig);
		}
	}

	private static void setMarginInch(PageSetup page, AppConfig appConfig) {
		double d = appConfig.getPdfPaperMarginTop();
		// A zero or negative margin is skipped, so the sheet keeps whatever margin it already had.
		if (d > 0) {
			page.setTopMarginInch(d);
		}
		d = appConfig.getPdfPaperMarginBottom();
		if (d > 0) {
			page.setBottomMarginInch(d);
		}
		d = appConfig.getPdfPaperMarginLeft();
		if (d > 0) {
			page.setLeftMarginInch(d);
		}
		d = appConfig.getPdfPaperMarginRight();
		if (d > 0) {
			page.setRightMarginInch(d);
		}
	}

	private static void setMarginCm(PageSetup page, AppConfig appConfig) {
		double d = appConfig.getPdfPaperMarginTop();
		if (d > 0) {
			page.setTopMargin(d);
		}
		d = appConfig.getPdfPaperMarginBottom();
		if (d > 0) {
			page.setBottomMargin(d);
		}
		d = appConfig.getPdfPaperMarginLeft();
		if (d > 0) {
			page.setLeftMargin(d);
		}
		d = appConfig.getPdfPaperMarginRight();
		if (d > 0) {
			page.setRightMargin(d);
		}
	}

	public static void print(PDDocument doc, int copies, String printerName, AppConfig appConfig) throws PrinterException {
		PrintService printService = PrinterUtil.getPrintService(printerName);
		Paper paper = new Paper();
		//纸张大小设置，可打印区域为整张纸
		//size 1英寸=72像素
        paper.setSize(getWidthInInch(appConfig) * 72, getHeightInInch(appConfig) * 72);
        // The imageable area is the whole sheet, starting at the top-left corner.
        paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());  
          
        PageFormat pageFormat = new PageFormat();  
        pageFormat.setOrientation(PageFormat.PORTRAIT);
        //2:横向
        if (appConfig.getCustomOritype() == 2) {
        	pageFormat.setOrientation(PageFormat.LANDSCAPE);
        }
        //容器设置  
        pageFormat.setPaper(paper);  
          
        Book book = new Book(); 
        // A single PageFormat covers every page of the document.
        book.append(new PDFPrintable(doc), pageFormat, doc.getNumberOfPages());
        PrintRequestAttributeSet attrSet = new HashPrintRequestAttributeSet();  
        //打印多份的多份效果   
        attrSet.add(new Copies(copies));    
        PrinterJob job = PrinterJob.getPrinterJob();  
        job.setPrintService(printService);
        job.setPageable(book);  
        job.print(attrSet);  

		
 		
	}

}
