/*
 * Handles barcode label print messages, which may carry several data objects in one array. It
 * resolves the label printer, reads the data list and template name, and submits a BarTender
 * runnable to WorkThreadConfig.exec: BarTenderTplsRunnable for the BARCODE_SUB type,
 * BarTenderTplRunnable with the given template name for anything else. Success carries the printer
 * name.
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
import com.ralvevia.erp.print.printer.bartender.BarTenderTplRunnable;
import com.ralvevia.erp.print.printer.bartender.BarTenderTplsRunnable;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 条码打印消息处理，兼容多模版（多个data）
 */

public class PrintBarcodeMsgHandler extends MsgHandler {

    private static final Logger log = LoggerFactory.getLogger(PrintBarcodeMsgHandler.class);

    public PrintBarcodeMsgHandler(AppConfig appConfig, BarCodeNameConfig barCodeNameConfig,
                                  PrinterSelector printerSelector) {

        super(appConfig, barCodeNameConfig, printerSelector);
    }

    @Override
    public Pair<Boolean, CommonResult> handle(JSONObject content) {
        // Label printer setting, unlike the general printer name used for bills, PDFs and Excel.
        String printerName = printerSelector.getPrinter(appConfig.getPrinterLabelName());

        Integer printType = content.getInteger("printType");
        List<JSONObject> datas = content.getJSONArray("data").toJavaList(JSONObject.class);
        String tplName = content.getString("tplName");

        // Objects.equals avoids unboxing, so a missing printType goes to the single-template
        // branch instead of throwing.
        if (Objects.equals(printType, PrintTypeConstant.BARCODE_SUB)) {
            // The sub-template runnable gets no tplName; it receives the whole data list together
            // with the selector and barcode name config.
            WorkThreadConfig.exec(new BarTenderTplsRunnable(printerSelector, datas, appConfig,
                    barCodeNameConfig, printerName));
        } else {
            WorkThreadConfig.exec(new BarTenderTplRunnable(printerSelector, datas, tplName, appConfig,
                    barCodeNameConfig, printerName));
        }

        return new Pair<>(true, CommonResult.getSuccess(printerName));
    }
}
