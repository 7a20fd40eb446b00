/*
 * Handles a PDF print message: after confirming the print type is PDF, it reads the PDF location
 * from data, resolves the printer from the general printer name setting and submits a
 * PdfPrintRunnable to WorkThreadConfig.exec, answering success with the chosen printer name.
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
import com.ralvevia.erp.print.printer.pdf.PdfPrintRunnable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * pdf打印消息处理
 */

public class PrintPdfMsgHandler extends MsgHandler {

    private static final Logger log = LoggerFactory.getLogger(PrintPdfMsgHandler.class);

    public PrintPdfMsgHandler(AppConfig appConfig, BarCodeNameConfig barCodeNameConfig,
            PrinterSelector printerSelector) {

        super(appConfig, barCodeNameConfig, printerSelector);
    }

    @Override
    public Pair<Boolean, CommonResult> handle(JSONObject content) {
        Integer printType = content.getInteger("printType");
        // PrintMsgHandler already routes PDF types here, but a direct caller gets an error pair
        // for any other type.
        if (printType.intValue() != PrintTypeConstant.PDF) {
            return new Pair<>(false, CommonResult.getError("打印类型不是pdf"));
        }
        // 获取pdf地址，提交线程执行pdf打印
        String pdfUrl = content.getString("data");
        log.info("打印pdf url={}", pdfUrl);
        String printerName = printerSelector.getPrinter(appConfig.getPrinterName());
        // PDF打印
        WorkThreadConfig.exec(new PdfPrintRunnable(pdfUrl, appConfig, printerName));
        return new Pair<>(true, CommonResult.getSuccess(printerName));
    }
}
