/*
 * Prints a bill from an Excel template: it reshapes the message content, fills the named template
 * with jxls into a uniquely named temp file, optionally stamps a QR code image into that file,
 * then submits either a PDF print of a converted copy or a direct Excel print to
 * WorkThreadConfig.exec. Template names are checked to be bare file names before any path is
 * built, and a failure while filling, stamping, converting or submitting becomes an error pair
 * rather than an exception.
 */
package com.ralvevia.erp.print.mqtt.handlers.print;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.lang.Pair;
import cn.hutool.core.lang.UUID;
import cn.hutool.extra.qrcode.QrCodeUtil;

import com.alibaba.fastjson.JSONObject;
import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.BarCodeNameConfig;
import com.ralvevia.erp.print.config.WorkThreadConfig;
import com.ralvevia.erp.print.model.CommonResult;
import com.ralvevia.erp.print.mqtt.handlers.MsgHandler;
import com.ralvevia.erp.print.printer.PrinterSelector;
import com.ralvevia.erp.print.printer.pdf.PdfPrintRunnable;
import com.ralvevia.erp.print.printer.xls.ExcelPrintRunnable;
import com.ralvevia.erp.print.util.ExcelPic;
import com.ralvevia.erp.print.util.ExcelPicTag;
import com.ralvevia.erp.print.util.LinesFixUtil;
import com.ralvevia.erp.print.util.OperatingSystem;
import com.ralvevia.erp.print.util.PdfUtil;
import com.ralvevia.erp.print.util.SizeHeadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sf.jxls.transformer.XLSTransformer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 填充excel或生成pdf打印
 */

public class PrintBillMsgHandler extends MsgHandler {
    private static final Logger log = LoggerFactory.getLogger(PrintBillMsgHandler.class);

    public PrintBillMsgHandler(AppConfig appConfig, BarCodeNameConfig barCodeNameConfig, PrinterSelector printerSelector) {

        super(appConfig, barCodeNameConfig, printerSelector);
    }

    @Override
    public Pair<Boolean, CommonResult> handle(JSONObject content) {

        // 隐藏掉尺码头中数量为0的尺码
        if (appConfig.getSizeHeadHideZero()) {
            log.info("隐藏数量为0的尺码头");
            // Runs before the jxls transform because it edits content in place, and the transform
            // reads that same map.
            SizeHeadUtil.tryHideNumZero(content);
        }
        // 修复行数，补全空行
        if (appConfig.getFixLines() > 0) {
            LinesFixUtil.fixDetails(content, appConfig.getFixLines());
        }

        String tplName = content.getString("tplName");
        // A blank name passes this check and is rejected further down with the same message, after
        // the paths are built; names with separators or dot segments are refused here before they
        // can reach getTplPath.
        if (StringUtils.isNotBlank(tplName) && !isPlainFileName(tplName)) {
            log.info("模版名不是文件名 tplName={}", tplName);
            return new Pair<>(false, CommonResult.getError("模版不存在"));
        }
        String filePath = printerSelector.getTplPath(appConfig, tplName);// 原始excel模板路径
        // The random UUID prefix keeps concurrent bills from writing one output file; the parts
        // are joined with no separator, so the temp directory setting must end with one for the
        // file to land inside it.
        String dest = appConfig.getTempDirectory() + UUID.fastUUID() + tplName;// 填充完数据的模板

        log.info("filePath={}", filePath);
        log.info("dest={}", dest);
        // 符合条件，excel填充，转换pdf
        if (!FileUtil.exist(filePath) || StringUtils.isBlank(tplName)) {
            log.info("文件或模版名不存在");
            return new Pair<>(false, CommonResult.getError("模版不存在"));
        }
        String printerName = printerSelector.getPrinter(appConfig.getPrinterName());
        try {
            XLSTransformer transformer = new XLSTransformer();
            // The whole content map, not only data, is handed to the template, so template
            // expressions can refer to top-level keys as well as to data.
            transformer.transformXLS(filePath, content.getInnerMap(), dest);

            // 生成二维码
            generateQrFile(content.getJSONObject("data"), dest);

            // PDF is used whenever configured or on macOS; the PDF is written beside the filled
            // file with .pdf appended, so x.xls becomes x.xls.pdf.
            if (appConfig.getUsePdf() || OperatingSystem.isMac()) {
                log.info("使用pdf打印");
                PdfUtil.convert(dest, dest + ".pdf", appConfig);
                WorkThreadConfig.exec(new PdfPrintRunnable(dest + ".pdf", appConfig, printerName));
            } else {
                // excel打印
                log.info("使用excel打印");
                WorkThreadConfig.exec(new ExcelPrintRunnable(List.of(dest), appConfig, printerName));
            }


        } catch (Exception e) {
            log.error("模板文件转换失败", e);
            return new Pair<>(false, CommonResult.getError("模版转换失败，请检查模版格式"));
        }

        return new Pair<>(true, CommonResult.getSuccess(printerName));
    }

    /**
     * Accepts a single path segment only: "bill.xls" passes, while "a/b.xls", "a\\b.xls", "." and
     * ".." fail; the File.getName comparison also rejects any name the platform would split into a
     * directory part.
     */
    private static boolean isPlainFileName(String name) {
        return !name.contains("/") && !name.contains("\\") && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Does nothing when data has no non-blank qrContent. Otherwise it writes a 200 by 200 PNG to a
     * fixed temp file name, so each call overwrites the previous image, and replaces the 小票二维码 tag
     * in xlsIn with that picture, writing back to the same file.
     */
    private void generateQrFile(JSONObject data, String xlsIn) throws Exception {
        String content = data.getString("qrContent");
        if (StringUtils.isBlank(content)) {
            log.info("二维码配置不存在");
            return;
        }
        String qrFileName = appConfig.getTempDirectory() + "ticketQr.png";
        File file = new File(qrFileName);
        QrCodeUtil.generate(content, 200, 200, file);

        List<ExcelPicTag> tags = new ArrayList<>();
        ExcelPicTag tag = new ExcelPicTag("小票二维码");
        tag.setPic(qrFileName);
        tags.add(tag);

        ExcelPic excelPic = new ExcelPic(tags, xlsIn, xlsIn);
        excelPic.replace(true);
    }
}
