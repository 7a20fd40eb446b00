/*
 * Holds the outcome of a print as an exec code, a nested CommonResult and a message. It is made
 * either through the three-argument constructor or through the fluent builder. Any builder field
 * left unset stays null; for example, builder().exec(1).msg("ok").build() gives data null.
 */
package com.ralvevia.erp.print.model;

public class PrintResult {
    private Integer exec;
    private CommonResult data;
    private String msg;

    public PrintResult(final Integer exec, final CommonResult data, final String msg) {
        this.exec = exec;
        this.data = data;
        this.msg = msg;
    }

    public static PrintResultBuilder builder() {
        return new PrintResultBuilder();
    }

    public Integer getExec() {
        return this.exec;
    }

    public CommonResult getData() {
        return this.data;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setExec(final Integer exec) {
        this.exec = exec;
    }

    public void setData(final CommonResult data) {
        this.data = data;
    }

    public void setMsg(final String msg) {
        this.msg = msg;
    }

    public static class PrintResultBuilder {
        private Integer exec;
        private CommonResult data;
        private String msg;

        /**
         * The constructor is package-private, so code outside this package gets a builder only
         * through PrintResult.builder().
         */
        PrintResultBuilder() {
        }

        public PrintResultBuilder exec(final Integer exec) {
            this.exec = exec;
            return this;
        }

        public PrintResultBuilder data(final CommonResult data) {
            this.data = data;
            return this;
        }

        public PrintResultBuilder msg(final String msg) {
            this.msg = msg;
            return this;
        }

        /**
         * Each call creates a new PrintResult from the current values, so one builder can produce
         * several results.
         */
        public PrintResult build() {
            return new PrintResult(this.exec, this.data, this.msg);
        }
    }
}
