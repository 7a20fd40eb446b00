/*
 * Handles a network Excel print message: it checks the print type, reads the Excel URL and copy
 * count, picks a printer from the general printer name setting, and hands a
 * NetworkExcelPrintRunnable to WorkThreadConfig.exec. The returned pair carries the chosen printer
 * name rather than any print outcome.
 */
package com.ralvevia.erp.print.mqtt.handlers.print;

import cn.hutool.core.lang.Pair;

import com.alibaba.fastjson.JSONObject;
import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.BarCodeNameConfig;
import com.ralvevia.erp.print.config.WorkThreadConfig;
import com.ralvevia.erp.print.config.constants.PrintTypeConstant;
import com.ralvevia.erp.print.model.CommonResult;
import com.ralvevia.erp.print.mqtt.handlers.MsgHandler;
import com.ralvevia.erp.print.printer.PrinterSelector;
import com.ralvevia.erp.print.printer.xls.NetworkExcelPrintRunnable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * excel打印消息处理
 */

public class NetworkExcelPrintMsgHandler extends MsgHandler {

    private static final Logger log = LoggerFactory.getLogger(NetworkExcelPrintMsgHandler.class);

    public NetworkExcelPrintMsgHandler(AppConfig appConfig, BarCodeNameConfig barCodeNameConfig,
                                       PrinterSelector printerSelector) {

        super(appConfig, barCodeNameConfig, printerSelector);
    }

    @Override
    public Pair<Boolean, CommonResult> handle(JSONObject content) {
        Integer printType = content.getInteger("printType");
        // Any other type, such as a PDF or barcode message sent here directly, is answered with an
        // error pair instead of being printed.
        if (printType.intValue() != PrintTypeConstant.NETWORK_EXCEL) {
            return new Pair<>(false, CommonResult.getError("打印类型不是excel"));
        }
        // 获取excel地址，提交线程执行excel打印
        String excelUrl = content.getString("data");
        // 指定打印份数
        Integer copies = content.getIntValue("copies");
        log.info("打印excel url={}", excelUrl);
        // Uses the general printer name setting, the same one the PDF and bill handlers use, not
        // the label printer setting.
        String printerName = printerSelector.getPrinter(appConfig.getPrinterName());
        // excel打印
        WorkThreadConfig.exec(new NetworkExcelPrintRunnable(excelUrl, copies, appConfig, printerName));
        return new Pair<>(true, CommonResult.getSuccess(printerName));
    }
}
