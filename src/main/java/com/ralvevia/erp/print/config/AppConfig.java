/*
 * Holds the print client's settings in memory and mirrors them to a properties file in the default
 * work directory. At startup Spring calls init, which creates the file if it is absent, loads it,
 * and copies each entry whose key matches a declared field name onto that field by reflection. The
 * hand-written setters update their field and then rewrite the whole file from the shared
 * Properties object, so they rely on init having created it first. Printer names are also kept in
 * one comma-joined string, where setPrinterName writes slot 0 and setPrinterLabelName writes slot
 * 1.
 */
package com.ralvevia.erp.print.config;

import cn.hutool.core.io.FileUtil;

import com.google.common.collect.Lists;
import com.ralvevia.erp.print.config.constants.AppConstant;
import com.ralvevia.erp.print.config.constants.UnitConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.annotation.PostConstruct;

import lombok.Data;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Slf4j
@Data
@Component
public class AppConfig {

    /**
     * Shared by loading and saving; every save writes all keys it holds, including loaded keys
     * that match no field.
     */
    private Properties properties;

    /**
     * Spring injects this before init runs, so a host entry in the file overrides it during
     * mapPropertiesToFields.
     */
    @Value("${api.host}")
    private String host;

    private String workDirectory;

    private Boolean sizeHeadHideZero = false;
    private String pdfPaperUnit = UnitConstant.PDF_PAPER_UNIT_INCH;
    /**
     * These defaults survive only when the file has no entry with the same key.
     */
    private double pdfPaperMarginTop = 1;
    private double pdfPaperMarginLeft = 1;
    private double pdfPaperMarginRight = 1;
    private double pdfPaperHeight = 5.5;
    private double pdfPaperWidth = 9.5;
    private double pdfPaperMarginBottom = 1;

    private boolean locked = false;

    private String sn;
    private int snPoint = 1;
    private int customOritype = 1;
    private int copies = 1;
    private int fixLines = 0;
    private Boolean usePdf = false;

    private String printerName;
    private String printerLabelName;
    /**
     * Comma-joined printer names, indexed by position; empty slots are kept as empty strings.
     */
    private String printers;
    private String barTenderFileName;
    private String barTenderFileNameSub;
    private String version = "1.9.0";

    @Setter
    private String mergeCols;

    static final String configName = "config.properties";
    /**
     * The file always lives in the default work directory, even if workDirectory is later changed.
     */
    static final String configNamePath = AppConstant.DEFAULT_WORK_DIRECTORY + File.separator + configName;

    @PostConstruct
    public void init(){
        // The file must exist before loading, or FileInputStream would throw; a load failure is
        // only logged, leaving an empty Properties so every default stays.
        createConfigFileIfNotExists();
        loadProperties(configNamePath);
        mapPropertiesToFields();
        // Runs after mapping, so any workDirectory read from the file is replaced by the default,
        // and this call also rewrites the file on every startup.
        setWorkDirectory(AppConstant.DEFAULT_WORK_DIRECTORY);
        log.info("AppConfig 初始化完成,mergeCols={}", mergeCols);
    }

    private void createConfigFileIfNotExists() {
        File configFile = new File(configNamePath);
        if (!configFile.exists()) {
            FileUtil.touch(configFile);
            log.info("在 {} 创建了新的 config.properties 文件", configNamePath);
        }
    }

    private void loadProperties(String filePath) {
        properties = new Properties();
        try (FileInputStream fis = new FileInputStream(filePath)) {
            properties.load(fis);
            log.info("从 {} 加载了属性", filePath);
        } catch (IOException e) {
            log.error("从 {} 加载属性时出错", filePath, e);
        }
    }

    private void mapPropertiesToFields() {
        Class<?> clazz = this.getClass();
        // Only fields declared on this class are visited, matched by exact field name.
        Field[] fields = clazz.getDeclaredFields();

        for (Field field : fields) {
            String propertyName = field.getName();
            String propertyValue = properties.getProperty(propertyName);
            if (propertyValue != null) {
                try {
                    field.setAccessible(true);
                    // Fields of any other type are skipped; a non-numeric value for a number field
                    // throws NumberFormatException, which this catch does not handle, so it
                    // escapes init.
                    if (field.getType() == String.class) {
                        field.set(this, propertyValue);
                    } else if (field.getType() == double.class || field.getType() == Double.class) {
                        field.setDouble(this, Double.parseDouble(propertyValue));
                    } else if (field.getType() == int.class || field.getType() == Integer.class) {
                        field.setInt(this, Integer.parseInt(propertyValue));
                    } else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                        // parseBoolean yields true only for "true" in any letter case; any other
                        // text becomes false.
                        field.set(this, Boolean.parseBoolean(propertyValue));
                    }
                } catch (IllegalAccessException e) {
                    log.error("将属性 {} 映射到字段时出错", propertyName, e);
                }
            }
        }
    }

    /**
     * Rewrites the entire file on each call, so changing one key costs a full save of all keys.
     */
    private void updateAndSaveProperties(String key, String value) {
        properties.setProperty(key, value);
        try (FileOutputStream fos = new FileOutputStream(configNamePath)) {
            properties.store(fos, null);
            log.info("更新了属性 {} 并将其保存到文件中", key);
        } catch (IOException e) {
            log.error("将属性 {} 保存到文件时出错", key, e);
        }
    }

    // Add setter methods for fields that need to update properties
    public void setWorkDirectory(String workDirectory) {
        this.workDirectory = workDirectory;
        updateAndSaveProperties("workDirectory", workDirectory);
    }

    public String getWorkDirectory(){
        // Falls back to the default when nothing has been set yet.
        if (this.workDirectory == null) {
            return AppConstant.DEFAULT_WORK_DIRECTORY;
        }
        return this.workDirectory;
    }

    public String getTempDirectory(){
        // For a work directory "D:\print" on Windows this gives "D:\print\" + CACHE_FOLDER + "\",
        // always with a trailing separator.
        return this.getWorkDirectory() + File.separator + AppConstant.CACHE_FOLDER + File.separator;
    }

    /**
     * Two overloads exist; with the Boolean one a null argument is stored as the text "null",
     * which parseBoolean later reads back as false.
     */
    public void setSizeHeadHideZero(Boolean sizeHeadHideZero) {
        this.sizeHeadHideZero = sizeHeadHideZero;
        updateAndSaveProperties("sizeHeadHideZero", String.valueOf(sizeHeadHideZero));
    }

    public void setPdfPaperUnit(String pdfPaperUnit) {
        this.pdfPaperUnit = pdfPaperUnit;
        updateAndSaveProperties("pdfPaperUnit", pdfPaperUnit);
    }

    public void setPdfPaperMarginTop(double pdfPaperMarginTop) {
        this.pdfPaperMarginTop = pdfPaperMarginTop;
        updateAndSaveProperties("pdfPaperMarginTop", Double.toString(pdfPaperMarginTop));
    }

    public void setPdfPaperMarginLeft(double pdfPaperMarginLeft) {
        this.pdfPaperMarginLeft = pdfPaperMarginLeft;
        updateAndSaveProperties("pdfPaperMarginLeft", Double.toString(pdfPaperMarginLeft));
    }

    public void setPdfPaperMarginRight(double pdfPaperMarginRight) {
        this.pdfPaperMarginRight = pdfPaperMarginRight;
        updateAndSaveProperties("pdfPaperMarginRight", Double.toString(pdfPaperMarginRight));
    }

    public void setPdfPaperHeight(double pdfPaperHeight) {
        this.pdfPaperHeight = pdfPaperHeight;
        updateAndSaveProperties("pdfPaperHeight", Double.toString(pdfPaperHeight));
    }

    public void setPdfPaperWidth(double pdfPaperWidth) {
        this.pdfPaperWidth = pdfPaperWidth;
        updateAndSaveProperties("pdfPaperWidth", Double.toString(pdfPaperWidth));
    }

    public void setPdfPaperMarginBottom(Double pdfPaperMarginBottom) {
        this.pdfPaperMarginBottom = pdfPaperMarginBottom;
        updateAndSaveProperties("pdfPaperMarginBottom", Double.toString(pdfPaperMarginBottom));
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        updateAndSaveProperties("locked", Boolean.toString(locked));
    }

    /**
     * The value is passed on unconverted, and Properties rejects null values, so this must not be
     * null.
     */
    public void setSn(String sn) {
        this.sn = sn;
        updateAndSaveProperties("sn", sn);
    }

    public void setSizeHeadHideZero(boolean sizeHeadHideZero) {
        this.sizeHeadHideZero = sizeHeadHideZero;
        updateAndSaveProperties("sizeHeadHideZero", Boolean.toString(sizeHeadHideZero));
    }

    public void setSnPoint(int snPoint) {
        this.snPoint = snPoint;
        updateAndSaveProperties("snPoint", String.valueOf(snPoint));
    }

    public void setCustomOritype(int customOritype) {
        this.customOritype = customOritype;
        updateAndSaveProperties("customOritype", String.valueOf(customOritype));
    }

    public void setCopies(int copies) {
        this.copies = copies;
        updateAndSaveProperties("copies", String.valueOf(copies));
    }

    public void setFixLines(int fixLines) {
        this.fixLines = fixLines;
        updateAndSaveProperties("fixLines", String.valueOf(fixLines));
    }

    public void setUsePdf(Boolean usePdf) {
        this.usePdf = usePdf;
        updateAndSaveProperties("usePdf", String.valueOf(usePdf));
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
        // setPrinter saves the printers key first, so this setter writes the file twice.
        setPrinter(printerName, 0);
        updateAndSaveProperties("printerName", String.valueOf(printerName));
    }

    public void setPrinterLabelName(String printerLabelName) {
        this.printerLabelName = printerLabelName;
        setPrinter(printerLabelName, 1);
        updateAndSaveProperties("printerLabelName", String.valueOf(printerLabelName));
    }

    /**
     * Example: with printers "A", setPrinter("L", 1) splits to [A], pads to [A, ""], sets index 1,
     * and stores "A,L".
     */
    public void setPrinter(String printer, Integer index) {
        List<String> printers = getPrintersList();
        // A null printers string yields null from the split, so an empty list is used instead.
        if (printers == null) {
            printers = new ArrayList<>();
        }

        ensureCapacity(printers, index);
        printers.set(index, printer);

        setPrinters(StringUtils.join(printers, ","));
    }

    /**
     * Padding works on a fresh list, so reading an index past the stored entries returns an empty
     * string and leaves printers unchanged.
     */
    public String getPrinter(Integer index) {
        List<String> printers = getPrintersList();
        if (printers == null) {
            printers = new ArrayList<>();
        }

        ensureCapacity(printers, index);

        return printers.get(index);
    }

    /**
     * Appends empty strings until index is a valid position; a negative index adds nothing, and
     * the later set or get throws.
     */
    private void ensureCapacity(List<String>  printers, int index) {
        if (index >= printers.size()) {
            for (int i = printers.size(); i <= index; i++) {
                printers.add("");
            }
        }
    }

    public void setPrinters(String printers) {
        this.printers = printers;
        updateAndSaveProperties("printers", String.valueOf(printers));
    }

    // Empty entries are kept so each printer stays at its index
    private List<String> getPrintersList() {
        // splitPreserveAllTokens keeps empty tokens, so "A,,C" splits into A, an empty string and
        // C.
        String[] ps = StringUtils.splitPreserveAllTokens(this.printers, ",");
        if (ps == null) {
            return null;
        }
        return Lists.newArrayList(ps);

    }

    public void setMergeCols(String mergeCols) {
        this.mergeCols = mergeCols;
        // String.valueOf turns null into the text "null", which loads back as that literal string.
        updateAndSaveProperties("mergeCols", String.valueOf(mergeCols));
    }

    public void setBarTenderFileName(String barTenderFileName) {
        this.barTenderFileName = barTenderFileName;
        updateAndSaveProperties("barTenderFileName", String.valueOf(barTenderFileName));
    }

    public void setBarTenderFileNameSub(String barTenderFileNameSub) {
        this.barTenderFileNameSub = barTenderFileNameSub;
        updateAndSaveProperties("barTenderFileNameSub", String.valueOf(barTenderFileNameSub));
    }

    /**
     * The name is resolved against the current work directory rather than the default one.
     */
    public File getBarTenderFile() {
        return createFileIfAbsent(getBarTenderFileName());
    }

    public File getBarTenderFileSub() {
        return createFileIfAbsent(getBarTenderFileNameSub());
    }

    /**
     * Creates an empty file when it is missing, so callers always receive a path that exists on
     * disk.
     */
    private File createFileIfAbsent(String fileName) {
        File barTenderFile = new File(getWorkDirectory() + File.separator + fileName);
        if(!FileUtil.exist(barTenderFile)){
            FileUtil.touch(barTenderFile);
        }

        return barTenderFile;
    }
}
