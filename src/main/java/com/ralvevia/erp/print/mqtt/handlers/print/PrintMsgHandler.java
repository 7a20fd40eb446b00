/*
 * Entry handler for print messages: it unwraps paras.content, builds a PrinterSelector from its
 * printerIndex, and passes the inner data object to a new PDF, barcode, network Excel or bill
 * handler chosen by data.printType. The delegate's pair is returned unchanged.
 */
package com.ralvevia.erp.print.mqtt.handlers.print;

import cn.hutool.core.lang.Pair;
import cn.hutool.core.util.NumberUtil;

import com.alibaba.fastjson.JSONObject;
import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.BarCodeNameConfig;
import com.ralvevia.erp.print.config.constants.PrintTypeConstant;
import com.ralvevia.erp.print.model.CommonResult;
import com.ralvevia.erp.print.mqtt.handlers.MsgHandler;
import com.ralvevia.erp.print.printer.PrinterSelector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintMsgHandler extends MsgHandler {

    private static final Logger log = LoggerFactory.getLogger(PrintMsgHandler.class);

    public PrintMsgHandler(AppConfig appConfig, BarCodeNameConfig barCodeNameConfig) {

        // No selector yet; handle builds one for each message from the printer index.
        super(appConfig, barCodeNameConfig, null);
    }

    @Override
    public Pair<Boolean, CommonResult> handle(JSONObject paras) {
        JSONObject content = paras.getJSONObject("content");
        JSONObject data = content.getJSONObject("data");
        Integer printerIndex = content.getInteger("printerIndex");
        log.info("content={}", data);
        Integer printType = data.getInteger("printType");

        // Stored in the inherited field and then passed to the delegate, so each message replaces
        // the selector left by the previous one on this instance.
        this.printerSelector = new PrinterSelector(this.appConfig, printerIndex);// 选择第几个打印机

        if (NumberUtil.equals(printType, PrintTypeConstant.PDF)) {
            return new PrintPdfMsgHandler(appConfig, barCodeNameConfig, printerSelector).handle(data);
        } else if (NumberUtil.equals(printType, PrintTypeConstant.BARCODE)
                || NumberUtil.equals(printType, PrintTypeConstant.BARCODE_SUB)) {
            return new PrintBarcodeMsgHandler(appConfig, barCodeNameConfig, printerSelector).handle(data);
        } else if (NumberUtil.equals(printType, PrintTypeConstant.NETWORK_EXCEL)) {
            return new NetworkExcelPrintMsgHandler(appConfig, barCodeNameConfig, printerSelector).handle(data);
        }

        // Default path: any printType other than PDF, BARCODE, BARCODE_SUB or NETWORK_EXCEL is
        // printed as a bill from a template.
        return new PrintBillMsgHandler(appConfig, barCodeNameConfig, printerSelector).handle(data);
    }
}
