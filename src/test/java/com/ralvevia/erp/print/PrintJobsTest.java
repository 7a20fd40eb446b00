/*
 * Tests PDF printing (printType 5), printing a downloaded sheet through automation calls (6), the
 * COMMON template list, and how PrinterSelector picks printers and template paths, all on the
 * shared AppConfig bean. Before each test the default printer is PRINTER, index 2 is Printer C and
 * copies is 1. writePdf gives each page a text to keep followed by a text to drop. A print counts
 * as done when the PDF folder's file count rises.
 */
package com.ralvevia.erp.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSONObject;
import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.printer.PrinterSelector;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 11, 12 and 16: a PDF, a network Excel sheet, the template list; and the printer and template choices they rest on. */
class PrintJobsTest extends PrintCommands {

    private final AppConfig appConfig = bean(AppConfig.class);

    @BeforeEach
    void printers() {
        appConfig.setPrinterName(PRINTER);
        appConfig.setPrinter("Printer C", 2);
        appConfig.setCopies(1);
    }

    @Test
    void aPdfFromTheServerIsPrintedOnTheTicketPrinter() throws Exception {
        // A null printerIndex sends the PDF to the default printer; the download stays in
        // temp/order.pdf and must not be held open afterwards.
        writePdf(new File(SERVER_DIR, "files/order.pdf"));
        int before = printedCount();
        JSONObject data = new JSONObject();
        data.put("printType", 5);
        data.put("data", SERVER_URL + "/files/order.pdf");

        JSONObject reply = print(null, data);
        assertEquals(0, reply.getIntValue("resultCode"));
        assertEquals(PRINTER, result(reply).getString("msg"));
        waitFor(() -> printedCount() > before, "the PDF out of the printer");
        assertTrue(new File(WORK, "temp/order.pdf").isFile());
        assertFalse(heldOpen(new File(WORK, "temp/order.pdf")));
    }

    @Test
    void aLocalPdfIsPrintedWithoutTheLastTextOfEachPage() throws Exception {
        File local = new File(SERVER_DIR, "local.pdf");
        writePdf(local);
        int before = printedCount();
        JSONObject data = new JSONObject();
        data.put("printType", 5);
        data.put("data", local.getAbsolutePath());

        // Index 0 also gives PRINTER; temp/temp.pdf holds keep 1 and keep 2 but no drop line,
        // since each is the last text on its page.
        assertEquals(PRINTER, result(print(0, data)).getString("msg"));
        waitFor(() -> printedCount() > before, "the PDF out of the printer");
        try (PDDocument printed = Loader.loadPDF(new File(WORK, "temp/temp.pdf"))) {
            String text = new PDFTextStripper().getText(printed);
            assertTrue(text.contains("keep 1") && text.contains("keep 2"), text);
            assertFalse(text.contains("drop"), text);
        }
        assertFalse(heldOpen(local) || heldOpen(new File(WORK, "temp/temp.pdf")));
    }

    @Test
    void aNetworkExcelSheetIsDownloadedAndPrintedThroughExcel() throws Exception {
        FileUtil.copy(new File(WORK, "bill.xls"), new File(SERVER_DIR, "files/sheet.xls"), true);
        JSONObject data = new JSONObject();
        data.put("printType", 6);
        // Copies come from the data, 2, not from AppConfig's 1, and appear as the third PrintOut
        // argument.
        data.put("copies", 2);
        data.put("data", SERVER_URL + "/files/sheet.xls");
        try (AutomationCalls excel = new AutomationCalls(null)) {
            assertEquals("Printer C", result(print(2, data)).getString("msg"));
            waitFor(() -> excel.has("PrintOut"), "Excel's PrintOut");
            assertTrue(excel.has("Excel.Application.Workbooks Open(" + new File(WORK, "temp/sheet.xls").getAbsolutePath() + ", false, true)"), excel.calls.toString());
            assertTrue(excel.has("PrintOut(DEFAULT, DEFAULT, 2, false, Printer C)"), excel.calls.toString());
        }
        // With no default printer and no index, the printer argument is DEFAULT.
        appConfig.setPrinterName(null);
        try (AutomationCalls excel = new AutomationCalls(null)) {
            print(null, data);
            waitFor(() -> excel.has("PrintOut"), "Excel's PrintOut");
            assertTrue(excel.has("PrintOut(DEFAULT, DEFAULT, 2, false, DEFAULT)"), "no printer chosen: Excel's active printer " + excel.calls);
        }
    }

    @Test
    void theTemplateListHoldsTheXlsFilesOfTheWorkDirectoryOnly() {
        // readme.txt sits in the work directory but must not be listed.
        FileUtil.writeUtf8String("notes", new File(WORK, "readme.txt"));
        JSONObject reply = send("{\"command_name\":\"COMMON\",\"paras\":{}}");
        assertTrue(reply.getBooleanValue("key"));
        assertEquals(0, reply.getJSONObject("value").getIntValue("code"));
        assertTrue(reply.getJSONObject("value").getJSONArray("templateList").stream().allMatch(n -> n.toString().endsWith(".xls")));
        assertTrue(reply.getJSONObject("value").getJSONArray("templateList").contains("bill.xls"));
        // A JSON array instead of a command object gets no reply.
        assertNull(send("[\"not a command\"]"));
    }

    @Test
    void printerIndexPicksFromThePrintersAndWithoutItTheDefaultServes() {
        // null returns the name passed in, index 2 the printer saved at 2, and index 0 the default
        // printer name.
        assertEquals("ticket", new PrinterSelector(appConfig, null).getPrinter("ticket"));
        assertEquals("Printer C", new PrinterSelector(appConfig, 2).getPrinter("ticket"));
        assertEquals(PRINTER, new PrinterSelector(appConfig, 0).getPrinter("ticket"));
    }

    @Test
    void templatesAreLookedUpInThePrinterFolderFirstAndNeverOutsideTheWorkDirectory() {
        FileUtil.writeUtf8String("c", new File(WORK, "2/only-c.xls"));
        // only-c.xls exists only under 2: index 2 finds it there, index 3 still gets the root
        // path, and a path climbing out of the work directory gives null.
        String work = appConfig.getWorkDirectory() + File.separator;
        assertEquals(work + "2" + File.separator + "only-c.xls", new PrinterSelector(appConfig, 2).getTplPath(appConfig, "only-c.xls"));
        assertEquals(work + "only-c.xls", new PrinterSelector(appConfig, 3).getTplPath(appConfig, "only-c.xls"));
        assertEquals(work + "bill.xls", new PrinterSelector(appConfig, null).getTplPath(appConfig, "bill.xls"));
        assertNull(new PrinterSelector(appConfig, 2).getTplPath(appConfig, "../../bill.xls"));
    }

    /** Two pages, each with a text to keep and, last, one to drop. */
    private static void writePdf(File file) throws Exception {
        // Each page gets keep i at (60, 700) and drop i 30 points lower; the parent folder is
        // created because it may not exist yet.
        try (PDDocument doc = new PDDocument()) {
            for (int i = 1; i <= 2; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
                    content.newLineAtOffset(60, 700);
                    content.showText("keep " + i);
                    content.newLineAtOffset(0, -30);
                    content.showText("drop " + i);
                    content.endText();
                }
            }
            file.getParentFile().mkdirs();
            doc.save(file);
        }
    }
}
