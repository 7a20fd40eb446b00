package com.ralvevia.erp.print.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class FileUtil {

    private static final Logger log = LoggerFactory.getLogger(FileUtil.class);

    /**
     * @param workDirectory "c:/temp"
     * @param path "classpath:excel/*.xls"
     */
    public static void copyFileToWork(String workDirectory, String path) {
        try {
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();

            Resource[] resources = resolver.getResources(path);

            for (Resource resource : resources) {
                log.info("getFilename: {}, to={}", resource.getFilename(), workDirectory);

                // 从资源文件读取内容
                try (InputStream resourceStream = resource.getInputStream()) {
                    // 目标文件不存在则复制并记录校验和；已存在且校验和在checksum.txt中（未被修改过）则直接覆盖
                    String destPath = workDirectory + File.separator + resource.getFilename();
                    log.info("destPath = {}", destPath);
                    if(!cn.hutool.core.io.FileUtil.exist(destPath)){
                        cn.hutool.core.io.FileUtil.writeFromStream(resourceStream, new File(destPath), false);
                        log.info("{}, 添加到checksum.txt中去存储", destPath);
                        FileCompareUtil.addToChecksumCache(destPath);
                        continue;
                    }
                    log.info("{}, 文件已存在, 检查是否有过修改", resource.getFilename());
                    // A file whose digest is not recorded is treated as edited locally and left
                    // untouched.
                    if(FileCompareUtil.hasChecksum(destPath)){
                        log.info("{}, 文件已存在, 但可直接替换", resource.getFilename());
                        cn.hutool.core.io.FileUtil.writeFromStream(resourceStream, new File(destPath), false);
                        // Records the new content's digest so the next run still recognises the
                        // file as unedited.
                        FileCompareUtil.addToChecksumCache(destPath);
                    }
                } catch (IOException e) {
                    log.error("处理文件 {} 时出错", resource.getFilename(), e);
                }
            }
        }catch(Exception e){
            log.error("复制文件失败", e);
        }
    }

}
