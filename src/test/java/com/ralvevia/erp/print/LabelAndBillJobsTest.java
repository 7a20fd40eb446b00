/*
 * Sends PRINT commands for barcode labels (printType 3), sub-barcode labels (4) and bills (1)
 * through print, then checks what comes out. For labels that is the recorded automation calls and
 * the CSV data each run opened; for bills, the filled workbook and PDF left in the work
 * directory's temp folder. settings puts the paper, printer and copy values back on the shared
 * AppConfig bean before each test; values it does not touch, such as mergeCols and usePdf, are set
 * or restored by the tests themselves.
 */
package com.ralvevia.erp.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.util.LinesFixUtil;
import com.ralvevia.erp.print.util.PdfUtil;
import com.ralvevia.erp.print.util.PoiUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 13, 14 and 15: barcode labels, sub-barcode labels and bills. */
class LabelAndBillJobsTest extends PrintCommands {

    /**
     * The program's own AppConfig bean, so these settings reach the print handlers.
     */
    private final AppConfig appConfig = bean(AppConfig.class);

    @BeforeEach
    void settings() {
        appConfig.setPrinterName(PRINTER);
        appConfig.setPrinterLabelName("Label printer");
        appConfig.setPrinter("Printer C", 2);
        appConfig.setCopies(1);
        appConfig.setSizeHeadHideZero(true);
        appConfig.setFixLines(4);
        appConfig.setPdfPaperUnit("cm");
        appConfig.setPdfPaperWidth(8);
        appConfig.setPdfPaperHeight(12);
        appConfig.setPdfPaperMarginTop(0.5);
        appConfig.setPdfPaperMarginBottom(0.5);
        appConfig.setPdfPaperMarginLeft(0.5);
        appConfig.setPdfPaperMarginRight(0.5);
    }

    @Test
    void barcodeRowsGoToTheCsvOneRunPerTemplateOnTheLabelPrinter() throws Exception {
        FileUtil.writeUtf8String("format", new File(WORK, "label.btw"));
        FileUtil.writeUtf8String("format", new File(WORK, "0/other.btw"));
        // Numbers run across the rows of one template: K1's two copies become K1-1 and K1-2 at
        // numbers 1 and 2, B2's take 3 and 4. K2 names its own template, so it gets a second run
        // and CSV, and its number continues at 5.
        JSONObject data = JSON.parseObject("{\"printType\":3,\"tplName\":\"label.btw\",\"data\":["
                + "{\"styleCode\":\"K1\",\"color\":\"红\",\"barcode\":\"K1-{index}\",\"printNum\":2},"
                + "{\"styleCode\":\"B2\",\"barcode\":\"B2-{index}\",\"printNum\":2},"
                + "{\"styleCode\":\"K2\",\"barcode\":\"K2\",\"printTplList\":[{\"tplName\":\"other.btw\",\"printNum\":1}]}]}");
        try (AutomationCalls bartender = new AutomationCalls(new File(WORK, "barcode.csv"))) {
            assertEquals("Label printer", result(print(null, data)).getString("msg"));
            // Done when both runs have opened their data, a Quit(1) is logged and two PrintOut
            // calls have been seen.
            waitFor(() -> bartender.dataAtOpen.size() == 2 && bartender.has("Quit(1)") && bartender.calls.stream().filter(c -> c.contains("PrintOut")).count() == 2, "two print runs");

            assertTrue(bartender.has("Formats Open(" + new File(WORK, "label.btw").getPath() + ", false, Label printer)"), bartender.calls.toString());
            // other.btw exists only under the work directory's 0 folder and is opened from there
            // on the label printer.
            assertTrue(bartender.has("Formats Open(" + new File(WORK, "0/other.btw").getPath() + ", false, Label printer)"), bartender.calls.toString());
            assertEquals(List.of("序号,款号,品名,颜色,尺码,价格,条码\n1,K1,,红,,,K1-1\n2,K1,,红,,,K1-2\n3,B2,,,,,B2-1\n4,B2,,,,,B2-2",
                    "序号,款号,品名,颜色,尺码,价格,条码\n5,K2,,,,,K2"), crlfToLf(bartender.dataAtOpen));
        }
    }

    @Test
    void subBarcodeRowsFollowEachRowsTemplatesWithTheirOwnNumbering() throws Exception {
        FileUtil.writeUtf8String("format", new File(WORK, "main.btw"));
        FileUtil.writeUtf8String("format", new File(WORK, "sub.btw"));
        // Each template keeps its own running number: main.btw prints K1 twice as 1 and 2 and K2
        // as 3, sub.btw prints K1 as 1 and K2 as 2. Runs follow row order, each row's templates in
        // list order, giving four runs.
        JSONObject data = JSON.parseObject("{\"printType\":4,\"data\":["
                + "{\"styleCode\":\"K1\",\"num\":\"6\",\"printTplList\":[{\"tplName\":\"main.btw\",\"printNum\":2},{\"tplName\":\"sub.btw\",\"printNum\":1}]},"
                + "{\"styleCode\":\"K2\",\"num\":\"3\",\"printTplList\":[{\"tplName\":\"main.btw\",\"printNum\":1},{\"tplName\":\"sub.btw\",\"printNum\":1}]}]}");
        try (AutomationCalls bartender = new AutomationCalls(new File(WORK, "barcodeSub.csv"))) {
            assertEquals("Printer C", result(print(2, data)).getString("msg"));
            waitFor(() -> bartender.dataAtOpen.size() == 4 && bartender.calls.stream().filter(c -> c.contains("Quit(1)")).count() == 4, "four print runs");

            String heads = "序号,款号,颜色,尺码,数量,条码\n";
            assertEquals(List.of(heads + "1,K1,,,6,\n2,K1,,,6,", heads + "1,K1,,,6,", heads + "3,K2,,,3,", heads + "2,K2,,,3,"),
                    crlfToLf(bartender.dataAtOpen));
            assertTrue(bartender.has("Formats Open(" + new File(WORK, "sub.btw").getPath() + ", false, Printer C)"), bartender.calls.toString());
        }
    }

    @Test
    void aBillIsFilledConvertedWithThePaperSettingsAndPrinted() throws Exception {
        // usePdf is not reset by settings, so each bill test sets it.
        appConfig.setUsePdf(true);
        int before = printedCount();

        assertEquals(PRINTER, result(print(null, bill("bill.xls"))).getString("msg"));
        waitFor(() -> printedCount() > before, "the bill out of the printer");

        File pdf = newestFilled("bill.xls.pdf");
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            PDRectangle paper = doc.getPage(0).getMediaBox();
            // 8 cm is 8 / 2.54 * 72, about 226.8 points, and 12 cm about 340.2, so the page size
            // comes from the paper settings.
            assertEquals(8 / 2.54 * 72, paper.getWidth(), 0.1);
            assertEquals(12 / 2.54 * 72, paper.getHeight(), 0.1);
        }
        // The filled workbook sits beside its PDF under the same name without .pdf; converting it
        // again checks that the converter lets go of its output.
        File filledXls = new File(pdf.getPath().replace(".pdf", ""));
        File again = new File(WORK, "temp/again.pdf");
        PdfUtil.convert(filledXls.getPath(), again.getPath(), appConfig);
        assertFalse(heldOpen(again));
        HSSFSheet filled = sheet(filledXls);
        assertEquals("张三", filled.getRow(1).getCell(1).toString());
        // The M column is gone because hide-zero is on and every M value is 0 or empty, while K2's
        // S value of 0 stays.
        assertEquals("款号 颜色 S L 数量", row(filled, 3));
        assertEquals("K1 红 1 2 3", row(filled, 4));
        assertEquals("K2 蓝 0 2 2", row(filled, 5));
        // fixLines 4 pads the two details to four, so rows 6 and 7 are blank and the QR picture is
        // anchored at row 8, below them.
        assertEquals("", row(filled, 6) + row(filled, 7));
        HSSFPicture qr = (HSSFPicture) filled.getDrawingPatriarch().getChildren().get(0);
        assertEquals(8, qr.getClientAnchor().getRow1());
        assertEquals("", row(filled, 8));
    }

    @Test
    void withoutPdfTheBillGoesMergedToExcelOnTheChosenPrinter() throws Exception {
        appConfig.setUsePdf(false);
        appConfig.setMergeCols("1,2");
        appConfig.setCopies(2);
        JSONObject data = bill("bill.xls");
        // A second K1 row with column 1 in mergeCols gives one merged region, A5:A6; the colours
        // differ, so column 2 stays unmerged.
        data.getJSONArray("details").getJSONObject(1).put("styleCode", "K1");
        try (AutomationCalls excel = new AutomationCalls(null)) {
            assertEquals("Printer C", result(print(2, data)).getString("msg"));
            waitFor(() -> excel.has("PrintOut"), "Excel's PrintOut");
            assertTrue(excel.has("PrintOut(DEFAULT, DEFAULT, 2, false, Printer C)"), excel.calls.toString());
            // The workbook path is cut from the first logged Open call, between the opening
            // bracket and the first comma and space.
            String opened = excel.calls.stream().filter(c -> c.contains(" Open(")).findFirst().get();
            HSSFSheet merged = sheet(new File(opened.substring(opened.indexOf('(') + 1, opened.indexOf(", "))));
            assertEquals(1, merged.getNumMergedRegions());
            assertEquals("A5:A6", merged.getMergedRegion(0).formatAsString());
        } finally {
            appConfig.setMergeCols("1,2,3");
        }
    }

    @Test
    void detailsThatEndTheSheetAreMergedToo() throws Exception {
        appConfig.setUsePdf(false);
        // No padding and no QR row, so the detail rows end the sheet.
        appConfig.setFixLines(0);
        template("last.xls");
        JSONObject data = bill("last.xls");
        data.getJSONObject("data").remove("qrContent");
        data.getJSONArray("details").getJSONObject(1).put("styleCode", "K1");
        print(null, data);
        HSSFSheet merged = sheet(newestFilled("last.xls"));
        assertEquals(1, merged.getNumMergedRegions());
        assertEquals("A5:A6", merged.getMergedRegion(0).formatAsString());

        // Rows 1 and 2 both hold K1 under a heading in row 0; merging column 1 must still close
        // the group at the sheet's end, giving A2:A3.
        File endingInAGroup = new File(WORK, "temp/group.xls");
        try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(endingInAGroup)) {
            HSSFSheet sheet = book.createSheet();
            for (int i = 0; i < 3; i++) {
                sheet.createRow(i).createCell(0).setCellValue(i == 0 ? "款号" : "K1");
            }
            book.write(out);
        }
        PoiUtil.mergeRegion(endingInAGroup.getPath(), "1");
        assertEquals("A2:A3", sheet(endingInAGroup).getMergedRegion(0).formatAsString());
    }

    @Test
    void aTemplateThatIsNotThereOrCannotBeFilledIsRefused() {
        // A path that leaves the work directory is refused just like a missing template.
        assertEquals("模版不存在", result(print(null, bill("../bill.xls"))).getString("msg"));
        assertEquals("模版不存在", result(print(null, bill("missing.xls"))).getString("msg"));
        FileUtil.writeUtf8String("not a workbook", new File(WORK, "broken.xls"));
        JSONObject reply = print(null, bill("broken.xls"));
        assertEquals(-1, reply.getIntValue("resultCode"));
        assertEquals("模版转换失败，请检查模版格式", result(reply).getString("msg"));
    }

    @Test
    void fixedLinesPadTheDetailsToAMultipleWhereverTheyStand() {
        // Pads to the next multiple: 5 details with 4 become 8, 4 stay 4, and details under data
        // are found too, 1 with 3 becoming 3.
        JSONObject five = JSON.parseObject("{\"details\":[{},{},{},{},{}]}");
        LinesFixUtil.fixDetails(five, 4);
        assertEquals(8, five.getJSONArray("details").size());
        JSONObject four = JSON.parseObject("{\"data\":{\"details\":[{},{},{},{}]}}");
        LinesFixUtil.fixDetails(four, 4);
        assertEquals(4, four.getJSONObject("data").getJSONArray("details").size());
        JSONObject nested = JSON.parseObject("{\"data\":{\"details\":[{}]}}");
        LinesFixUtil.fixDetails(nested, 3);
        assertEquals(3, nested.getJSONObject("data").getJSONArray("details").size());
    }

    /** A bill whose M size is 0 or empty in every row. */
    private static JSONObject bill(String tplName) {
        JSONObject bill = JSON.parseObject("{\"printType\":1,"
                + "\"data\":{\"customerName\":\"张三\",\"billNo\":\"B001\",\"billDate\":\"2026-12-10\",\"totalNum\":5,\"qrContent\":\"B001\"},"
                + "\"sizeNames\":[\"S\",\"M\",\"L\"],\"details\":["
                + "{\"styleCode\":\"K1\",\"color\":\"红\",\"numList\":[\"1\",\"0\",\"2\"],\"num\":3},"
                + "{\"styleCode\":\"K2\",\"color\":\"蓝\",\"numList\":[\"0\",\"\",\"2\"],\"num\":2}]}");
        bill.put("tplName", tplName);
        return bill;
    }

    /** bill.xls without its QR row, so that the details end the sheet. */
    private static void template(String name) throws Exception {
        try (FileInputStream in = new FileInputStream(new File(WORK, "bill.xls")); HSSFWorkbook book = new HSSFWorkbook(in);
             FileOutputStream out = new FileOutputStream(new File(WORK, name))) {
            HSSFSheet sheet = book.getSheetAt(0);
            // Row index 7 holds the QR picture in bill.xls.
            sheet.removeRow(sheet.getRow(7));
            book.write(out);
        }
    }

    private static File newestFilled(String tplName) {
        // Takes the most recently modified temp file ending in the template name; get throws when
        // there is none.
        return FileUtil.loopFiles(new File(WORK, "temp"), f -> f.getName().endsWith(tplName)).stream()
                .max(java.util.Comparator.comparing(File::lastModified)).get();
    }

    private static HSSFSheet sheet(File xls) throws Exception {
        try (FileInputStream in = new FileInputStream(xls)) {
            return new HSSFWorkbook(in).getSheetAt(0);
        }
    }

    /** The row's non-empty cells, joined by a space. */
    private static String row(HSSFSheet sheet, int index) {
        StringBuilder text = new StringBuilder();
        if (sheet.getRow(index) != null) {
            sheet.getRow(index).forEach(cell -> {
                // Numeric cells print as, for example, 3.0, so a trailing .0 is cut to give 3.
                String value = cell.toString().replaceAll("\\.0$", "");
                if (!value.isEmpty()) {
                    text.append(text.length() > 0 ? " " : "").append(value);
                }
            });
        }
        return text.toString();
    }

    private static List<String> crlfToLf(List<String> texts) {
        // Lets the expected strings use \n whatever line ends the CSV was written with.
        return texts.stream().map(t -> t.replace("\r\n", "\n")).collect(java.util.stream.Collectors.toList());
    }
}
