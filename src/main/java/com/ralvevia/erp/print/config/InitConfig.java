/*
 * Prepares the working environment once at startup, in a fixed order. On Windows it first copies
 * the JACOB library. It then writes the header rows of both BarTender CSV data files, copies the
 * xls and btw templates into the work directory, logs system properties, deletes old temp files
 * and fills a default merge-column setting. File names and header rows come from
 * BarCodeNameConfig, which Spring initialises before injecting it here.
 */
package com.ralvevia.erp.print.config;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.text.csv.CsvUtil;

import com.ralvevia.erp.print.util.JacobUtil;
import com.ralvevia.erp.print.util.OperatingSystem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ResourceLoader;

/**
 * 启动时进行资源释放
 */
@Configuration
public class InitConfig {

    private static final Logger log = LoggerFactory.getLogger(InitConfig.class);

    @Autowired
    private ResourceLoader resourceLoader;
    @Autowired
    private AppConfig appConfig;


    @Autowired
    private BarCodeNameConfig barCodeNameConfig;

    @PostConstruct
    public void init() {
        if (OperatingSystem.isWindows()) {
            log.info("Window copy Jacob");
            JacobUtil.copyJacobDll(resourceLoader);
        }

        initBartenderDataSource();

        initXlsTpl();
        initBtwTpl();

        printSysInfo();

        //删除缓存目录中超过10天的临时文件
        clearCacheFile();

        // StringUtils.isEmpty is true for both null and "", so either one gets the default
        // "1,2,3".
        if (StringUtils.isEmpty(appConfig.getMergeCols())) {
            log.info("合并单元格设置为空，初始化到文件中一个配置项");
            appConfig.setMergeCols("1,2,3");
        }
    }


    /**
     * Walks the temp directory recursively via loopFiles and compares each file's last-modified
     * time to the clock at that moment.
     */
    public void clearCacheFile() {
        for (File loopFile : FileUtil.loopFiles(appConfig.getTempDirectory())) {
            // 1000*60*60*24*10 is 864,000,000 ms, which is ten days and still fits in an int; only
            // regular files older than that are deleted.
            if (loopFile.isFile() && loopFile.lastModified() < System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 10)) {
                log.info("删除临时文件{}", loopFile.getAbsolutePath());
                FileUtil.del(loopFile);
            }
        }
    }


    private void initBartenderDataSource() {
        appConfig.setBarTenderFileName(barCodeNameConfig.getBarTenderFileName());
        appConfig.setBarTenderFileNameSub(barCodeNameConfig.getBarTenderFileNameSub());

        // Both writers are opened with append false, so each start replaces the file with a single
        // header row taken from BarCodeNameConfig.
        CsvUtil.getWriter(appConfig.getBarTenderFile(), StandardCharsets.UTF_8, false).write(barCodeNameConfig.getBarCodeHeads()).close();
        CsvUtil.getWriter(appConfig.getBarTenderFileSub(), StandardCharsets.UTF_8, false).write(barCodeNameConfig.getBarCodeSubHeads()).close();

    }

    private void initXlsTpl() {
        com.ralvevia.erp.print.util.FileUtil.copyFileToWork(appConfig.getWorkDirectory(), "classpath:xls/*.xls");
    }

    private void initBtwTpl() {
        com.ralvevia.erp.print.util.FileUtil.copyFileToWork(appConfig.getWorkDirectory(), "classpath:btw/*.btw");
    }


    private void printSysInfo() {
        log.info("操作系统名称={}", System.getProperty("os.name"));
        log.info(System.getProperty("os.arch"));
        log.info("版本号={}", System.getProperty("os.version"));
        log.info("文件分隔符={}", FileSystems.getDefault().getSeparator());
        log.info("路径分隔符={}", File.pathSeparator);
        log.info("用户名={}", System.getProperty("user.name"));
        log.info("用户所在目录   ={}", System.getProperty("user.home"));
        log.info("系统当前时间   ={}", System.currentTimeMillis());
        log.info("当前应用所在目录={}", System.getProperty("user.dir"));
    }
}
