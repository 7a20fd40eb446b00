/*
 * Generic API response: code and message from CommonResult plus a typed data payload.
 */
package com.ralvevia.erp.print.model;

public class ApiResult<T> extends CommonResult {

    private T data;

    ApiResult() {
        super(null, null);
    }

    ApiResult(Integer code, String msg) {
        super(code, msg);
    }

    /**
     * True only when the code equals zero.
     */
    public boolean success() {
        return getCode() == 0;
    }

    public T getData() {
        return data;
    }

    public void setData(final T data) {
        this.data = data;
    }
}
