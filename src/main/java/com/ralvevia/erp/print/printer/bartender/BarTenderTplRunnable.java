/*
 * Turns a list of JSON records into a BarTender CSV data file and prints it in runs that share a
 * template. run walks each record's template list, or a single template built from tplName and the
 * record's printNum. It appends printNum rows per template to an in-memory table headed by
 * csvHeads. When the template differs from the previous one, it overwrites the configured CSV file
 * with the table, prints it with the previous template's path through BarTenderJacobPrinter, and
 * restarts the table. Columns follow the header map given to setHeaderNames, which a subclass can
 * replace.
 */
package com.ralvevia.erp.print.printer.bartender;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.text.csv.CsvUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.BarCodeNameConfig;
import com.ralvevia.erp.print.model.BarcodeTpl;
import com.ralvevia.erp.print.printer.IPrintRunnable;
import com.ralvevia.erp.print.printer.PrinterSelector;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class BarTenderTplRunnable extends IPrintRunnable {
    private final List<JSONObject> datas;
    private final AppConfig appConfig;
    private final String tplName;
    /**
     * Maps record keys to CSV column titles; each key picks a value from a record, except the key
     * index (any case), which yields the running row number.
     */
    private Map<String, String> headerNames;
    private final String printerName;
    /**
     * Column titles in the map's iteration order, reused as the first row of every CSV written.
     */
    List<String> csvHeads;
    private PrinterSelector printerSelector;

    public BarTenderTplRunnable(PrinterSelector printerSelector, List<JSONObject> datas, String tplName, AppConfig appConfig, BarCodeNameConfig barCodeNameConfig, String printerName) {
        this.printerSelector = printerSelector;
        this.datas = datas;
        this.appConfig = appConfig;
        this.tplName = tplName;
        // Must run before any rows are built, because csvHeads and the row layout both come from
        // this map.
        setHeaderNames(barCodeNameConfig.getBarCodeNames());
        this.printerName = printerName;
    }

    /**
     * 设置表头映射，并按映射的值生成 CSV 表头
     *
     * @param headerNames 表头
     */
    protected void setHeaderNames(Map<String, String> headerNames) {
        this.headerNames = headerNames;
        csvHeads = new ArrayList<>();
        // Only the values become titles; addRowsWithPrintNum iterates the same map, so cells line
        // up with these titles as long as the map's order is stable.
        headerNames.forEach((k, v) -> csvHeads.add(v));
    }

    @Override
    public void run() {
        List<List<String>> csvData = new ArrayList<>();
        csvData.add(csvHeads);
        // Running 1-based number for the index column; it keeps counting across templates and
        // prints instead of restarting for each CSV file.
        int index = 1;

        BarcodeTpl lastBarcodeTpl = null;


        for (JSONObject data : datas) {
            int printNum = data.getIntValue("printNum");
            List<BarcodeTpl> barcodeTpls = new ArrayList<>();
            // A record without printTplList prints with this runnable's tplName and the record's
            // printNum, e.g. printNum 3 gives three rows for that template.
            if (data.containsKey("printTplList")) {
                barcodeTpls = data.getJSONArray("printTplList").toJavaList(BarcodeTpl.class);
            } else {
                barcodeTpls.add(new BarcodeTpl(printNum, this.tplName));
            }
            for (BarcodeTpl barcodeTpl : barcodeTpls) {
                // Same template as the previous entry, so rows keep accumulating and nothing is
                // printed yet.
                if (lastBarcodeTpl != null && lastBarcodeTpl.equals(barcodeTpl)) {
                    addRowsWithPrintNum(data, barcodeTpl.getPrintNum(), csvData, index);
                    index += barcodeTpl.getPrintNum();
                    continue;
                }
                // 不等时，打印上一个模板
                if (lastBarcodeTpl != null) {
                    // The file is rewritten (append false) before each print, so BarTender reads
                    // only the rows of the run being printed.
                    CsvUtil.getWriter(appConfig.getBarTenderFile(), StandardCharsets.UTF_8, false).write(csvData).close();

                    BarTenderJacobPrinter barTenderJacobPrinter = new BarTenderJacobPrinter(printerSelector.getTplPath(appConfig, lastBarcodeTpl.getTplName()), printerName);
                    setPrinter(barTenderJacobPrinter);
                    barTenderJacobPrinter.printContent();

                    // Back to just the header row so the next template's run starts fresh.
                    csvData.clear();
                    csvData.add(csvHeads);
                }

                // 与上一模板相同，直接写入数据， 与上一模板不同，重新打印

                addRowsWithPrintNum(data, barcodeTpl.getPrintNum(), csvData, index);
                index += barcodeTpl.getPrintNum();
                lastBarcodeTpl = barcodeTpl;
            }
        }

        // 打印最后 没打印的
        if (lastBarcodeTpl != null && CollectionUtil.size(csvData) > 1) {
            CsvUtil.getWriter(appConfig.getBarTenderFile(), StandardCharsets.UTF_8, false).write(csvData).close();
            BarTenderJacobPrinter barTenderJacobPrinter = new BarTenderJacobPrinter(printerSelector.getTplPath(appConfig, lastBarcodeTpl.getTplName()), printerName);
            setPrinter(barTenderJacobPrinter);
            barTenderJacobPrinter.printContent();
        }
    }

    /**
     * Appends printNum rows for one record, one per copy. The index column gets the running number
     * starting at index. Other values go through StrUtil.format with {index} bound to the copy
     * number within this record. For example, value A-{index} with printNum 2 and index 5 gives
     * index cells 5 and 6 with values A-1 and A-2. A printNum of zero or less adds nothing. The
     * increment only changes the local parameter, so callers advance their own counter by
     * printNum.
     */
    protected void addRowsWithPrintNum(JSONObject data, Integer printNum, List<List<String>> csvData, Integer index) {
        for (int i = 0; i < printNum; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("index", String.valueOf(i + 1));
            List<String> row = new ArrayList<>();
            Integer finalIndex = index;
            headerNames.forEach((k, v) -> {
                if ("index".equalsIgnoreCase(k)) {
                    row.add(String.valueOf(finalIndex));
                } else {
                    String value = data.getString(k);
                    value = StrUtil.format(value, map);
                    // Blank or missing values are written as empty strings.
                    row.add(StringUtils.isBlank(value) ? "" : value);
                }
            });
            csvData.add(row);
            index++;
        }
    }

    public List<JSONObject> getDatas() {
        return datas;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public Map<String, String> getHeaderNames() {
        return headerNames;
    }

    public String getPrinterName() {
        return printerName;
    }

    public PrinterSelector getPrinterSelector() {
        return printerSelector;
    }
}
