/*
 * Variant of the template runnable that uses the sub-name header map and writes to the sub CSV
 * file. Each record must carry printTplList. Every entry with a nonzero printNum adds rows, and
 * consecutive entries with equal templates collect into one table. That table is written and
 * printed when a different template arrives, with a final flush at the end. The first template of
 * each record numbers its rows from one shared counter, and later templates use a second counter.
 */
package com.ralvevia.erp.print.printer.bartender;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.text.csv.CsvUtil;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.BarCodeNameConfig;
import com.ralvevia.erp.print.model.BarcodeTpl;
import com.ralvevia.erp.print.printer.PrinterSelector;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * 按每条数据的 printTplList 批量打印，使用子表头
 */
@Slf4j
public class BarTenderTplsRunnable extends BarTenderTplRunnable {

    public BarTenderTplsRunnable(PrinterSelector printerSelector, List<JSONObject> datas, AppConfig appConfig, BarCodeNameConfig barCodeNameConfig, String printerName) {
        super(printerSelector, datas, null, appConfig, barCodeNameConfig, printerName);
        // Replaces the header map set by the superclass constructor, so csvHeads and the row
        // layout follow the sub names; tplName is null because every template comes from the
        // records.
        setHeaderNames(barCodeNameConfig.getBarCodeSubNames());
    }

    @Override
    public void run() {

        // index numbers rows of each record's first template and subIndex the rest, both counting
        // across records and prints; e.g. records [A(2), B(1)] then [A(1)] give A rows 1 and 2, B
        // row 1, then A row 3.
        Integer index = 1, subIndex = 1;

        BarcodeTpl lastBarcodeTpl = null;
        List<List<String>> allCsvData = new ArrayList<>();
        for (JSONObject data : getDatas()) {

            List<BarcodeTpl> barcodeTpls = data.getJSONArray("printTplList").toJavaList(BarcodeTpl.class);
            for (int i = 0; i < barcodeTpls.size(); i++) {
                BarcodeTpl barcodeTpl = barcodeTpls.get(i);
                List<List<String>> csvData = new ArrayList<>();

                // A header row starts only a new template run, so equal follow-on entries add rows
                // without repeating the header.
                if (lastBarcodeTpl == null || !lastBarcodeTpl.equals(barcodeTpl)) {
                    csvData.add(csvHeads);
                }
                // Entries with printNum 0 are skipped entirely and leave lastBarcodeTpl unchanged,
                // so the runs around them can still merge.
                if (barcodeTpl.getPrintNum() != 0) {
                    if (i == 0) {
                        addRowsWithPrintNum(data, barcodeTpl.getPrintNum(), csvData, index);
                        index += barcodeTpl.getPrintNum();
                    } else {
                        addRowsWithPrintNum(data, barcodeTpl.getPrintNum(), csvData, subIndex);
                        subIndex += barcodeTpl.getPrintNum();
                    }

                    if (lastBarcodeTpl == null) {
                        // 列表为空
                        lastBarcodeTpl = barcodeTpl;
                        allCsvData.addAll(csvData);
                    } else if (!lastBarcodeTpl.equals(barcodeTpl)) {
                        // 不等时，打印上一个模板
                        CsvUtil.getWriter(getAppConfig().getBarTenderFileSub(), StandardCharsets.UTF_8, false).write(allCsvData).close();

                        // Prints the finished run, just written over the sub CSV file, with the
                        // previous template before lastBarcodeTpl moves on.
                        BarTenderJacobPrinter barTenderJacobPrinter = new BarTenderJacobPrinter(getPrinterSelector().getTplPath(getAppConfig(), lastBarcodeTpl.getTplName()), getPrinterName());
                        setPrinter(barTenderJacobPrinter);
                        barTenderJacobPrinter.printContent();

                        // 再把剩余的列表加入
                        allCsvData.clear();
                        // csvData already begins with a header here, because this entry's template
                        // differs from the last one.
                        allCsvData.addAll(csvData);
                        lastBarcodeTpl = barcodeTpl;
                    } else {
                        // 与上一模板相同，直接添加
                        allCsvData.addAll(csvData);
                    }
                }

            }
        }

        // 打印最后 没打印的
        if (lastBarcodeTpl != null && CollectionUtil.size(allCsvData) > 1) {
            // Flushes the final run when it holds more than the header row.
            CsvUtil.getWriter(getAppConfig().getBarTenderFileSub(), StandardCharsets.UTF_8, false).write(allCsvData).close();

            BarTenderJacobPrinter barTenderJacobPrinter = new BarTenderJacobPrinter(getPrinterSelector().getTplPath(getAppConfig(), lastBarcodeTpl.getTplName()), getPrinterName());
            setPrinter(barTenderJacobPrinter);
            barTenderJacobPrinter.printContent();
        }
    }


    /**
     * Writes the same one-row table twice to a fixed path with append false, so the file ends up
     * with a single copy; run does not use it.
     */
    public static void main(String[] args) {
        List<List<String>> csvData = new ArrayList<>();
        csvData.add(Lists.newArrayList("123", "name"));
        CsvUtil.getWriter("/Users/demo/Desktop/service.csv", StandardCharsets.UTF_8, false).write(csvData).close();

        CsvUtil.getWriter("/Users/demo/Desktop/service.csv", StandardCharsets.UTF_8, false).write(csvData).close();
    }
}
