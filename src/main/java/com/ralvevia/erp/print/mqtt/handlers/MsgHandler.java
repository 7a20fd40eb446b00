/*
 * Base for print message handlers: it holds the application config, barcode name config and
 * printer selector that subclasses read, and each subclass turns one JSON message into a pair of
 * success flag and CommonResult through handle.
 */
package com.ralvevia.erp.print.mqtt.handlers;

import cn.hutool.core.lang.Pair;

import com.alibaba.fastjson.JSONObject;
import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.BarCodeNameConfig;
import com.ralvevia.erp.print.model.CommonResult;
import com.ralvevia.erp.print.printer.PrinterSelector;

public abstract class MsgHandler {

    protected AppConfig appConfig;

    protected BarCodeNameConfig barCodeNameConfig;

    /**
     * Null when a subclass passes null, as TplsMsgHandler and PrintMsgHandler do; PrintMsgHandler
     * then sets it for each message.
     */
    protected PrinterSelector printerSelector;

    public MsgHandler(AppConfig appConfig, BarCodeNameConfig barCodeNameConfig, PrinterSelector printerSelector) {
        this.appConfig = appConfig;
        this.barCodeNameConfig = barCodeNameConfig;
        this.printerSelector = printerSelector;
    }

    /**
     * 消息处理
     *
     * @param content 消息内容
     * @return 是否成功及处理结果
     */
    protected abstract Pair<Boolean, CommonResult> handle(JSONObject content);


}
