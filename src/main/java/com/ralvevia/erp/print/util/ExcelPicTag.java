/*
 * Describes one picture placeholder: its tag name, the image file to put there, and, once a sheet
 * cell matching the tag is found, the start cell, the rows and columns spanned and the height in
 * points to scale to. Names containing "pic" use the square-bracket form, all others the 【】 form,
 * and findTagSetRowNum picks the matching pattern from that first character. Start row, start
 * column and spans must be set before the map-based height setter, which sums the rows between
 * start and end row.
 */
package com.ralvevia.erp.print.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString()
public class ExcelPicTag {
    private static final Pattern pTag = Pattern.compile("【(\\w*\\D+)(\\d*),*(\\d*)】");
    //[pic1,2,5]英文模板
    private static final Pattern pTagEn = Pattern.compile("\\[(\\w+),*(\\d*),*(\\d*)\\]");
    private final String tagName;
    @Getter
    private String pic;
    @Getter
    private String tag;

    @Getter
    private float picDestHeightInPoints;
    @Getter
    private int startRow;//图片起始行，从0开始计数
    private int rowNum;//图片占的行数
    @Getter
    private short startCol;//图片起始列，，从0开始计数
    private short colNum;//图片占的列数
    /**
     * 图片对齐方式：
     * L -- 左
     * M -- 中
     * R -- 右
     */
    @Getter
    @Setter
    private String align = ExcelPicTag.ALIGN_L;
    @Getter
    @Setter
    private int left = 0;//调整x坐标

    public static final String ALIGN_L = "L";
    public static final String ALIGN_M = "M";
    public static final String ALIGN_R = "R";

    public ExcelPicTag(String tagName) {
        this.tagName = tagName;
        if (tagName.contains("pic")) {
            this.tag = "[" + tagName + "]";
        } else {
            this.tag = "【" + tagName + "】";
        }
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getEndRow() {
        return startRow + rowNum;
    }

    public void setStartCol(short startCol) {
        this.startCol = startCol;
    }

    public short getEndCol() {
        return (short) (startCol + colNum);
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPicDestHeightInPoints(float picDestHeightInPoints) {
        this.picDestHeightInPoints = picDestHeightInPoints;
    }

    /**
     * Only the first bracketed token in the text is examined, and it counts only if its name
     * equals tagName exactly. Missing row or column counts default to 1, so "[pic1,2,5]" spans 2
     * rows and 5 columns while "[pic1]" spans 1 and 1. Spans are stored only on a match, and
     * counts too large for int or short throw NumberFormatException.
     */
    public boolean findTagSetRowNum(String text) {

        //【pic1,2,3】
        boolean findTag = false;
        if (text == null) {
            return findTag;
        }
        String colN = "1";
        String rowN = "1";
        //[pic?]
        Pattern tagPattern = pTag;
        if (tag.startsWith("[")) {
            tagPattern = pTagEn;
        }
        Matcher m = tagPattern.matcher(text);

        if (m.find()) {
            String foundTagName = m.group(1);
            if (foundTagName != null && foundTagName.equals(tagName)) {
                findTag = true;
            }
            rowN = m.group(2);
            if ("".equals(rowN)) {
                rowN = "1";
            }
            colN = m.group(3);
            if ("".equals(colN)) {
                colN = "1";
            }
        }
        if (findTag) {
            this.rowNum = Integer.parseInt(rowN);
            this.colNum = Short.parseShort(colN);
        }
        return findTag;
    }

    /**
     * Sums the heights of rows from startRow up to but not including the end row, using 14.25
     * points for rows missing from the map. Example: start row 3 spanning 2 rows, with row 3 at
     * "20.0" and row 4 absent, gives 34.25. A span of 0 rows gives 0.
     */
    public void setPicDestHeightInPoints(Map<String, String> rowHeightMap){
        float defaultRowHeight = 14.25F;
        float height = 0;
        for(int i=getStartRow(); i<getEndRow(); i++){
            String rowHeight = rowHeightMap.get(String.valueOf(i));
            if(rowHeight !=null) {
                height += Float.parseFloat(rowHeight);
            }else{
                height += defaultRowHeight;
            }
        }
        this.picDestHeightInPoints = height;
    }

}
