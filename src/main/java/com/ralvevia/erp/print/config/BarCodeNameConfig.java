/*
 * Loads two ordered sets of barcode column names at startup and exposes them, along with two
 * configured BarTender file names, to other beans. init first has the two properties files copied
 * from the classpath into the work directory. It then reads each copy back into an
 * insertion-ordered map and wraps that map's values as the single row of a header list. Key order
 * comes from a line-by-line scan and values come from java.util.Properties, so the two read
 * helpers run over the same file one after the other.
 */
package com.ralvevia.erp.print.config;

import cn.hutool.core.io.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;

@Component
public class BarCodeNameConfig {

    @Resource
    private AppConfig appConfig;
    private static final Logger log = LoggerFactory.getLogger(BarCodeNameConfig.class);

    //========================================条码数据源==========================================================
    @Value("${barcodeSub.barTenderFileName}")
    private String barTenderFileNameSub;

    /**
     * Like the sub file name above, this placeholder must resolve at startup, or Spring fails to
     * create the bean.
     */
    @Value("${barcode.barTenderFileName}")
    private String barTenderFileName;


    @Autowired
    private ResourceLoader resourceLoader;

    /**
     * Header rows for the main CSV: a list holding one element, the live values view of
     * barCodeNames, so it follows that map's key order.
     */
    private List<Collection<String>> barCodeHeads;

    private Map<String, String> barCodeNames;


    /**
     * Same one-row shape as barCodeHeads, built from barCodeSubNames.
     */
    private List<Collection<String>> barCodeSubHeads;

    private Map<String, String> barCodeSubNames;


    @PostConstruct
    public void init() {
        // The copy must come before the reads below, which open the files in the work directory
        // rather than on the classpath.
        initBarcodeName();
        String barcodeNamesPath = appConfig.getWorkDirectory() + File.separator + "barcodeNames.properties";
        log.info("barcodeNamesPath exists={}", FileUtil.exist(barcodeNamesPath));

        barCodeNames = readMapFromProperties(barcodeNamesPath);
        barCodeSubNames = readMapFromProperties(appConfig.getWorkDirectory() + File.separator + "barcodeSubNames.properties");

        barCodeSubHeads = new ArrayList<>();
        // values() is a view, not a copy, so this row shows the map's values in file order; e.g. a
        // file with code=编码 then name=名称 gives the row [编码, 名称].
        barCodeSubHeads.add(barCodeSubNames.values());

        barCodeHeads = new ArrayList<>();
        barCodeHeads.add(barCodeNames.values());
    }

    private void initBarcodeName() {
        com.ralvevia.erp.print.util.FileUtil.copyFileToWork(appConfig.getWorkDirectory(), "classpath:barcodeNames.properties");
        com.ralvevia.erp.print.util.FileUtil.copyFileToWork(appConfig.getWorkDirectory(), "classpath:barcodeSubNames.properties");

    }

    // 从 properties 文件中读取 key 和 value,并按照properties中顺序保存key
    private Map<String, String> readMapFromProperties(String path) {
        // Keys come from readKeysFromProperties so the LinkedHashMap keeps file order, which
        // Properties alone does not. A key listed twice lands once, at its first position, with
        // the value Properties kept for it. If loading fails, the error is logged and whatever was
        // put so far is returned.
        Properties properties = new Properties();
        List<String> keys = readKeysFromProperties(path);
        Map<String, String> map = new LinkedHashMap<>();
        try (InputStream input = FileUtil.getInputStream(path)) {
            properties.load(new InputStreamReader(input, StandardCharsets.UTF_8));
            for (String key : keys) {
                // A listed key that Properties parsed differently gets null here, and the null is
                // stored as its value.
                String value = properties.getProperty(key);
                map.put(key, value);
            }

        } catch (IOException ex) {
            log.error("readPropertiesFile error", ex);
        }

        return map;
    }

    // 使用 BufferedReader 逐行读取 properties 文件中的键
    private List<String> readKeysFromProperties(String path) {
        // Returns keys in file order, duplicates included; on an IOException the error is logged
        // and the keys read so far are returned.
        List<String> keys = new LinkedList<>();
        try (InputStream input = FileUtil.getInputStream(path);
             BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {

            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with '#' are skipped; lines without '=' are
                // dropped by the check below.
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    // 去掉注释行和空行
                    // 查找等号的位置，分割键和值
                    int delimiterPos = line.indexOf('=');
                    if (delimiterPos != -1) {
                        // The key is everything before the first '=', trimmed; e.g. "  code = 编码"
                        // gives "code".
                        String key = line.substring(0, delimiterPos).trim();
                        // 去除前后空格
                        keys.add(key);
                    }
                }
            }

        } catch (IOException ex) {
            log.error("Error reading properties file from path: {}", path, ex);
        }

        return keys;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public String getBarTenderFileNameSub() {
        return barTenderFileNameSub;
    }

    public String getBarTenderFileName() {
        return barTenderFileName;
    }

    public ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    /**
     * Returns the stored list itself, so a change made by one caller is seen by every other
     * caller.
     */
    public List<Collection<String>> getBarCodeHeads() {
        return barCodeHeads;
    }

    public Map<String, String> getBarCodeNames() {
        return barCodeNames;
    }

    public List<Collection<String>> getBarCodeSubHeads() {
        return barCodeSubHeads;
    }

    public Map<String, String> getBarCodeSubNames() {
        return barCodeSubNames;
    }
}
