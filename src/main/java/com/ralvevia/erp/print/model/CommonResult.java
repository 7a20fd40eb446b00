/*
 * Pairs a status code with a message. The factories fix the code at 0 for success and -1 for
 * error, and PrintResult carries one of these as its data.
 */
package com.ralvevia.erp.print.model;

public class CommonResult {

    private Integer code;

    private String msg;

    public CommonResult(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static CommonResult getSuccess(String msg) {
        return new CommonResult(0, msg);
    }

    public static CommonResult getError(String msg) {
        return new CommonResult(-1, msg);
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(final Integer code) {
        this.code = code;
    }

    public void setMsg(final String msg) {
        this.msg = msg;
    }
}
