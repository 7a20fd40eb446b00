/*
 * Holds a barcode template name and a print count, with equality and hashing both based on the two
 * taken together.
 */
package com.ralvevia.erp.print.model;

import cn.hutool.core.util.HashUtil;

import org.apache.commons.lang3.StringUtils;

public class BarcodeTpl {

    /**
     * 打印次数
     */
    private Integer printNum = 0;

    /**
     * 模板名称
     */
    private String tplName;


    /**
     * StringUtils.join with these three arguments concatenates them with no separator and turns
     * nulls into empty text; e.g. tplName "box" and printNum 2 give "box2-".
     */
    public String getUniqueKey() {
        return StringUtils.join(tplName, printNum, "-");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BarcodeTpl)) return false;

        BarcodeTpl that = (BarcodeTpl) o;

        return StringUtils.equals(this.tplName, that.tplName) && StringUtils.equals(this.getUniqueKey(), that.getUniqueKey());
    }

    @Override
    public int hashCode() {
        // Hashes the same key that equals compares, so equal objects always get equal hash codes.
        return HashUtil.apHash(getUniqueKey());
    }

    public Integer getPrintNum() {
        return printNum;
    }

    public String getTplName() {
        return tplName;
    }

    public void setPrintNum(final Integer printNum) {
        this.printNum = printNum;
    }

    public void setTplName(final String tplName) {
        this.tplName = tplName;
    }

    public String toString() {
        return "BarcodeTpl(printNum=" + this.getPrintNum() + ", tplName=" + this.getTplName() + ")";
    }

    public BarcodeTpl(final Integer printNum, final String tplName) {
        this.printNum = printNum;
        this.tplName = tplName;
    }
}
