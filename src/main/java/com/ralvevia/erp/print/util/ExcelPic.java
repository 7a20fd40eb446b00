/*
 * Fills picture placeholders in the first sheet of an .xls workbook with image files and saves the
 * result under a new path. replace opens the input workbook. updateTagsAndClearCell then scans
 * every string cell, lets each ExcelPicTag claim the cell whose text matches its tag, records that
 * cell and the span on the tag, and blanks the cell. It then sums the spanned row heights into
 * each tag's target height. insertPic then anchors each tag's image over its cell span, scaled if
 * requested. The tags are shared mutable state, so the scan must set their positions and heights
 * before any picture is inserted.
 */
package com.ralvevia.erp.print.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelPic {
    private static final Logger log = LoggerFactory.getLogger(ExcelPic.class);
    private final List<ExcelPicTag> tags;
    private final String xlsIn;
    private final String xlsOut;

    public ExcelPic(List<ExcelPicTag> tags, String xlsIn, String xlsOut) {
        this.tags = tags;
        this.xlsIn = xlsIn;
        this.xlsOut = xlsOut;
    }

    /**
     * Does nothing, and writes no output file, when the tag list is null or empty, either path is
     * null, or the input file does not exist. A failure inserting one tag's picture is logged and
     * the remaining tags are still processed. A failure reading or writing the workbook propagates
     * to the caller.
     */
    public void replace(boolean resize) throws Exception {
        if (tags == null || tags.isEmpty() || xlsIn == null || xlsOut == null) {
            return;
        }
        if(!new File(xlsIn).exists()){
            return;
        }
        InputStream is = new FileInputStream(xlsIn);
        HSSFWorkbook workBook = new HSSFWorkbook(is);
        HSSFSheet sheet = workBook.getSheetAt(0);
        // Must run before the insert loop, since it sets each tag's start cell, span and target
        // height, which insertPic reads.
        updateTagsAndClearCell(sheet);
        for (ExcelPicTag tag : tags) {
            try {
                insertPic(workBook, sheet, tag, resize);
            } catch (Exception e) {
                log.error("插入图片出错，tag=" + tag, e);
            }
        }
        is.close();
        try (OutputStream os = new FileOutputStream(xlsOut)) {
            workBook.write(os);
            os.flush();
        }
    }

    /**
     * Tags whose picture path is null or names no existing file are skipped silently. The image is
     * decoded and re-encoded into memory as JPG or PNG, following the format ImgUtil detects from
     * the file bytes, so the bytes added to the workbook agree with the declared picture type.
     */
    private void insertPic(HSSFWorkbook workBook, HSSFSheet sheet, ExcelPicTag tag, boolean resize) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String picture = tag.getPic();
        if(picture==null){
            return;
        }
        File fPic = new File(picture);
        if (!fPic.exists()) {
            return;
        }
        BufferedImage img = ImageIO.read(fPic);
        boolean isJpeg = ImgUtil.isJpeg(picture);
        if (isJpeg)
            ImageIO.write(img, "JPG", bos);
        else
            ImageIO.write(img, "PNG", bos);

        int imgHeightInPixels = img.getHeight();
        // Converts pixel height to points at 96 pixels against 72 points per inch. A
        // 200-pixel-high image is 150 points, and a target span of two 15-point rows gives ratio
        // 30 / 150 = 0.2. A tag never matched in the sheet keeps a target height of 0, so its
        // ratio is 0.
        float imgHeightInPoints = ((float) imgHeightInPixels * 72 / 96);
        float ratio = tag.getPicDestHeightInPoints() / imgHeightInPoints;
        log.debug("tag.getPicDestHeightInPoints()=" + tag.getPicDestHeightInPoints() + " imgHeightInPoints=" + imgHeightInPoints + " ratio=" + ratio + " left=" + tag.getLeft());
        int picType = HSSFWorkbook.PICTURE_TYPE_PNG;
        if (isJpeg) {
            picType = HSSFWorkbook.PICTURE_TYPE_JPEG;
        }

        HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
        // The anchor spans from the tag's start cell to its end cell. tag.getLeft() is the only
        // in-cell offset, applied horizontally in the first cell.
        HSSFClientAnchor anchor = new HSSFClientAnchor(
            tag.getLeft(), 0, 0, 0, tag.getStartCol(), tag.getStartRow(), tag.getEndCol(), tag.getEndRow()
        );
        log.info(",tag=" + tag);
        // With resize, the picture is rescaled by the same height ratio in both dimensions, so its
        // aspect ratio is kept. Without it, the picture keeps the anchor as built.
        if(resize){
            // 保持长宽比
            patriarch.createPicture(anchor, workBook.addPicture(bos.toByteArray(), picType))
                .resize(ratio);
        }else {
            patriarch.createPicture(anchor, workBook.addPicture(bos.toByteArray(), picType));
        }

    }

    /**
     * Computes a horizontal offset for aligning the picture. It sums column widths from the tag's
     * start column up to column 4, converts the 1/256-character units to pixels at 8.5 per
     * character and then to points, and compares that with the image width scaled by ratio. M
     * takes half the leftover space, R all of it, and any other alignment 0; negative results
     * clamp to 0. Example: two 2560-unit columns give 127.5 points and a 100-pixel image at ratio
     * 1 is 75 points, so M yields (int)52.5 / 2 = 26 and R yields 52.
     */
    private int getDx1(HSSFSheet sheet, ExcelPicTag tag, BufferedImage img, float ratio) {
        int dx1 = 0;
        int colWidth = 0;
        for (int colIdx = tag.getStartCol(); colIdx < 5; colIdx++) {
            log.debug("colIdx=" + colIdx + ",colWidth=" + sheet.getColumnWidth(colIdx) + ",/256=" + sheet.getColumnWidth(colIdx) / 256);
            colWidth += sheet.getColumnWidth(colIdx);
        }
        double colWidthInPixels = (double) colWidth / 256 * 8.5;
        double colWidthInPoints = colWidthInPixels * 72 / 96;
        double imgWidthInPoints = (float) img.getWidth() * 72 / 96 * ratio;
        if (ExcelPicTag.ALIGN_M.equalsIgnoreCase(tag.getAlign())) {
            dx1 = (int) (colWidthInPoints - imgWidthInPoints) / 2;
        }
        if (ExcelPicTag.ALIGN_R.equalsIgnoreCase(tag.getAlign())) {
            dx1 = (int) (colWidthInPoints - imgWidthInPoints);
        }
        log.debug("colWidthInPoints=" + colWidthInPoints + ",imgWidth=" + imgWidthInPoints + ",dx1=" + dx1);
        if (dx1 < 0) {
            dx1 = 0;
        }
        return dx1;
    }

    /**
     * Row heights are recorded for every existing row, keyed by row index as a string, before the
     * tags read them. Rows with no row object therefore fall back to the tag's default height.
     * Only string cells are examined, and a cell is blanked when at least one tag matched it, so
     * its placeholder text does not print under the picture.
     */
    private void updateTagsAndClearCell(HSSFSheet sheet) throws Exception {
        Map<String, String> rowHeightMap = new HashMap<>();
        for (int rowIdx = 0; rowIdx <= sheet.getLastRowNum(); rowIdx++) {
            HSSFRow row = sheet.getRow(rowIdx);
            if (row == null) {
                continue;
            }
            rowHeightMap.put(String.valueOf(rowIdx), String.valueOf(row.getHeightInPoints()));
            log.debug("row " + rowIdx + " Height=" + row.getHeight() + " HeightInPoints=" + row.getHeightInPoints());
            for (int colIdx = 0; colIdx < row.getLastCellNum(); colIdx++) {
                HSSFCell cell = row.getCell(colIdx);
                if (cell == null) {
                    continue;
                }
                if (cell.getCellType() != HSSFCell.CELL_TYPE_STRING) {
                    continue;
                }
                String cellText = cell.getStringCellValue();
                if (updateExcelPicTags(tags, cellText, rowIdx, colIdx) > 0) {
                    cell.setCellValue("");
                }
            }
        }
        for (ExcelPicTag tag : tags) {
            tag.setPicDestHeightInPoints(rowHeightMap);
        }
    }

    /**
     * Every tag whose placeholder matches the text is moved to this cell, so two tags with the
     * same name both land here. A later matching cell overwrites an earlier one's position.
     * Returns how many tags matched.
     */
    private int updateExcelPicTags(List<ExcelPicTag> tags, String cellText, int row, int col) {
        int count = 0;
        if (cellText == null) {
            return count;
        }
        for (ExcelPicTag tag : tags) {
            if (tag.findTagSetRowNum(cellText)) {
                tag.setStartRow(row);
                tag.setStartCol((short) col);
                tag.setPicDestHeightInPoints(0);
                count++;
            }
        }
        return count;
    }
}
