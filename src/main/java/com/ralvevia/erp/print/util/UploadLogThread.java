/*
 * Runs as a background thread that zips the configured work directory and posts the archive as a
 * multipart form with the app serial and a fixed opid. The URL comes from the log.upload.url
 * system property, with a built-in default. Upload failures are logged, not thrown, so the thread
 * ends normally.
 */
package com.ralvevia.erp.print.util;

import cn.hutool.core.util.ZipUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.constants.AppConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadLogThread extends Thread {
    private static final Logger log = LoggerFactory.getLogger(UploadLogThread.class);
    private final AppConfig appConfig;

    public UploadLogThread(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    public void run() {
        // This path is only logged; the archive is built from the AppConfig work directory.
        String logDirectory = AppConstant.DEFAULT_WORK_DIRECTORY;
        log.info("日志搜寻路径{}", logDirectory);
        List<File> files = new ArrayList<>();

        File configZip = ZipUtil.zip(appConfig.getWorkDirectory());
        files.add(configZip);
        log.info("configZip path = {}", configZip.getAbsolutePath());

        for (File file : files) {
            try {
                // The list holds only the one archive, so files.get(0) is the same file as the
                // loop variable.
                HttpResponse result = HttpUtil.createPost(System.getProperty("log.upload.url", "http://upload.example:8081/slh/Upload")).
                        form("logfile", files.get(0))
                        .form("pcPrintEPName", appConfig.getSn())
                        .form("opid", "0")
                        .execute();
                log.info("上传日志成功，file:{}, result:{}", file.getName(), result.body());

            } catch (Exception e) {
                log.error("上传日志失败，file:{}", file.getName(), e);
            }
        }
    }
}
