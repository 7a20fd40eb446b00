/*
 * Template download result: the CommonResult code and message plus a list of template strings.
 */
package com.ralvevia.erp.print.model;

import java.util.List;

/**
 * 模板下载返回结果
 */
public class TplsResult extends CommonResult {

    /**
     * Package-private, so classes in this package can read it directly.
     */
    List<String> templateList;

    /**
     * Leaves templateList null until setTemplateList is called.
     */
    public TplsResult(Integer code, String msg) {
        super(code,msg);
    }

    public TplsResult(Integer code, String msg, List<String> templateList) {
        super(code,msg);
        this.templateList = templateList;
    }

    public void setTemplateList(final List<String> templateList) {
        this.templateList = templateList;
    }

    public List<String> getTemplateList() {
        return this.templateList;
    }
}
