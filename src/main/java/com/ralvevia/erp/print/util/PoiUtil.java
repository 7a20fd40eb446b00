/*
 * Merges vertical runs of equal cells in chosen columns of the first sheet of an .xls file, then
 * writes the result back over the same file. The public method splits a comma-separated list of
 * 1-based column numbers and runs one merge pass per column. Each pass compares the first listed
 * column's text plus the column's own text, so a merged run never crosses a change in that first
 * column. A cell counts as empty when it is null or its text is empty.
 */
package com.ralvevia.erp.print.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Objects;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoiUtil {

	private static final Logger log = LoggerFactory.getLogger(PoiUtil.class);

	//Excel合并指定列
	public static void mergeRegion(String f, String cols) throws Exception {
		// When the file path is null or the column list is null or empty, the method logs and
		// returns, leaving the file untouched.
		if (f == null || cols == null || cols.length() < 1) {
			log.info("f=" + f + ",cols=" + cols + ",return now");
			return;
		}
		//取得 Excel 文件
		FileInputStream fis = new FileInputStream(f);
		HSSFWorkbook wb = new HSSFWorkbook(fis);
		//取得 Sheet
		HSSFSheet sheet = wb.getSheetAt(0);
		String[] colIndexes = cols.split(",");
		for (int i = 0; i < colIndexes.length; ++i) {
			// The first listed column is the key for every pass, itself included: "2,5" gives key
			// 1 and passes over columns 1 and 4.
			int codeColIdx = Integer.parseInt(colIndexes[0]) - 1;
			// 将指定的列 0 开始
			int colIdx = Integer.parseInt(colIndexes[i]) - 1;
			mergeRegion(sheet, colIdx, codeColIdx);
		}
		// 关闭文件流
		fis.close();

		//Excel 写入新的内容
		FileOutputStream out = new FileOutputStream(f);
		wb.write(out);
		out.close();
	}

	private static void mergeRegion(HSSFSheet sheet, int colIdx, int codeColIdx) throws Exception {
		log.debug("colIdx=" + colIdx + ",codeColIdx=" + codeColIdx);
		int mergeRowStart = -1;
		String valuePre = "";
		int rowNum = sheet.getPhysicalNumberOfRows();
		// The loop runs one index past the physical row count, so in a sheet without gaps that
		// index has no row and closes any run that reaches the last row.
		for (int rowIdx = 0; rowIdx <= rowNum; ++rowIdx) {
			HSSFRow row = sheet.getRow(rowIdx);
			if (row == null) {
				if (mergeRowStart >= 0) {//最后几行相同时，到表尾结束合并
					sheet.addMergedRegion(new CellRangeAddress(mergeRowStart, rowIdx - 1, colIdx, colIdx));
					mergeRowStart = -1;
				}
				continue;
			}
			HSSFCell cell = row.getCell(colIdx);
			String value = "";
			if (!isEmptyCell(cell)) {
				value = cell.toString();
			} else {
				// An empty cell outside a run is skipped and does not update valuePre; inside a
				// run, its key is the code alone, which differs from the previous key and ends the
				// run.
				if (mergeRowStart == -1) {//单元格为空且未在合并中时跳过该行
					continue;
				}
			}
			String code = Objects.toString(row.getCell(codeColIdx), "");
			value = code + value;
			log.debug("colIdx=" + colIdx + ",rowIdx=" + rowIdx + ",valuePre=" + valuePre + ",value=" + value);
			// Example: if rows 3 and 4 both key to "X"+"Red", row 4 starts a run at row 3; when
			// row 5 keys to "X"+"Blue", rows 3 to 4 are merged.
			if (value.equals(valuePre)) {
	            if (mergeRowStart == -1) {//与上一行相同，合并从上一行开始
	            	mergeRowStart = rowIdx - 1 ;
	            }
			} else {
				if (mergeRowStart >= 0) {
		            log.debug("addMergedRegion firstRow=" + mergeRowStart + ",lastRow=" + (rowIdx - 1) + ",firstCol=lastCol=" + colIdx);
		            sheet.addMergedRegion(new CellRangeAddress(mergeRowStart, rowIdx - 1, colIdx, colIdx));
	            	mergeRowStart = -1;
				}
			}
			valuePre = value;
        }
	}
	
	//判断某个单元格是否为空
	public static boolean isEmptyCell(HSSFCell cell) {
		boolean isEmptyCell = true;
		if (cell != null) {
			if (cell.toString().length() > 0) {
				isEmptyCell = false;
			}
		}
		return isEmptyCell;
	}
}
