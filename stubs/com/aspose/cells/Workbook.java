package com.aspose.cells;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.util.Matrix;

/**
 * Stand-in for Aspose.Cells' Workbook (commercial, not served by Maven Central).
 * save(stream, 13) converts the workbook to PDF with LibreOffice (soffice --headless --convert-to pdf),
 * then lays each converted page on the paper size and inside the margins recorded in the first sheet's PageSetup.
 */
public class Workbook {

    private static final float POINTS_PER_INCH = 72f;

    private final String file;

    private final WorksheetCollection worksheets = new WorksheetCollection();

    /**
     * This stub only keeps the path, so a missing or unreadable file fails at save. Aspose.Cells
     * opens the file here and throws when it cannot.
     */
    public Workbook(String file) {
        this.file = file;
    }

    public WorksheetCollection getWorksheets() {
        return worksheets;
    }

    /**
     * saveFormat is ignored: this stub always writes a PDF made by LibreOffice and laid out with
     * the first sheet's page setup. Aspose.Cells writes whatever format is asked for.
     */
    public void save(OutputStream out, int saveFormat) throws Exception {
        Path outDir = Files.createTempDirectory("xls2pdf");
        Process process = new ProcessBuilder("soffice", "-env:UserInstallation=" + outDir.resolve("profile").toUri(),
                "--headless", "--convert-to", "pdf", "--outdir", outDir.toString(), new File(file).getAbsoluteFile().toURI().toString())
                .redirectErrorStream(true).redirectOutput(outDir.resolve("soffice.log").toFile()).start();
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IOException("soffice did not finish converting " + file);
        }
        String name = new File(file).getName();
        File converted = outDir.resolve(name.substring(0, name.lastIndexOf('.')) + ".pdf").toFile();
        if (!converted.exists()) {
            throw new IOException("soffice could not convert " + file + ": " + Files.readString(outDir.resolve("soffice.log")));
        }
        try (PDDocument source = Loader.loadPDF(converted); PDDocument target = new PDDocument()) {
            layOnPaper(source, target, worksheets.get(0).getPageSetup());
            target.save(out);
        }
    }

    private static void layOnPaper(PDDocument source, PDDocument target, PageSetup setup) throws IOException {
        LayerUtility layers = new LayerUtility(target);
        float left = (float) setup.getLeftMarginInch() * POINTS_PER_INCH;
        float right = (float) setup.getRightMarginInch() * POINTS_PER_INCH;
        float top = (float) setup.getTopMarginInch() * POINTS_PER_INCH;
        float bottom = (float) setup.getBottomMarginInch() * POINTS_PER_INCH;
        for (int i = 0; i < source.getNumberOfPages(); i++) {
            PDRectangle paper = setup.getPaperWidthInch() > 0 && setup.getPaperHeightInch() > 0
                    ? new PDRectangle((float) setup.getPaperWidthInch() * POINTS_PER_INCH, (float) setup.getPaperHeightInch() * POINTS_PER_INCH)
                    : source.getPage(i).getMediaBox();
            PDPage page = new PDPage(paper);
            target.addPage(page);
            PDFormXObject form = layers.importPageAsForm(source, i);
            PDRectangle box = form.getBBox();
            float scale = Math.min((paper.getWidth() - left - right) / box.getWidth(), (paper.getHeight() - top - bottom) / box.getHeight());
            if (scale <= 0) {
                continue;
            }
            try (PDPageContentStream content = new PDPageContentStream(target, page)) {
                float y = paper.getHeight() - top - box.getHeight() * scale;
                content.transform(new Matrix(scale, 0, 0, scale, left - box.getLowerLeftX() * scale, y - box.getLowerLeftY() * scale));
                content.drawForm(form);
            }
        }
    }

    /**
     * The body is empty here, unlike Aspose.Cells, which frees the workbook's resources.
     */
    public void dispose() {
    }
}
