/*
 * Copies the bundled x86 and x64 jacob DLLs from the classpath into the first three directories of
 * java.library.path. The public method splits the path into a three-slot array and passes it to
 * the private overload. That overload reads each resource once and writes both files into every
 * listed directory that exists. Errors are logged and never thrown to the caller.
 */
package com.ralvevia.erp.print.util;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.poi.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

public class JacobUtil {
    private static final Logger log = LoggerFactory.getLogger(JacobUtil.class);

    public static void copyJacobDll(ResourceLoader resourceLoader){
        String javaLibPath = System.getProperty("java.library.path");
        int num = 3;
        String[] destPaths = new String[num]; // Only the first 3 entries of java.library.path are used
        if(!(javaLibPath == null || javaLibPath.isEmpty())){
            String splitChar = File.pathSeparator;
            String[] paths = javaLibPath.split((splitChar == null)?";":splitChar);
            // Example: with five path entries only destPaths[0..2] are filled. With one entry,
            // slots 1 and 2 stay null and the copy loop skips them.
            for(int i=0; i<paths.length&&i<=num-1;i++){
                destPaths[i] = paths[i];
            }
        }
        log.info("destPaths = {}", Arrays.toString(destPaths));
        try {
            copyJacobDll(destPaths, resourceLoader);
        } catch (Exception e) {
            log.error("copyJacobDll error", e);
        }
    }

    private static void copyJacobDll(String[] destPaths, ResourceLoader resourceLoader) throws Exception{
        Resource resource = resourceLoader.getResource("classpath:dll/jacob-1.20-x86.dll");
        InputStream x86 = resource.getInputStream();
        resource = resourceLoader.getResource("classpath:dll/jacob-1.20-x64.dll");
        InputStream x64 = resource.getInputStream();
        // 读入内存，以便写入多个目标路径
        byte[] x86Bytes = IOUtils.toByteArray(x86);
        byte[] x64Bytes = IOUtils.toByteArray(x64);

        // A null or empty slot, such as an unused one from a short library path, is skipped rather
        // than treated as a failure.
        for (int i = 0; i < destPaths.length; i++) {
            String destPath = destPaths[i];
            try {
                log.info("destPath = {}", destPath);
                if (destPath == null || destPath.length() == 0) {
                    continue;
                }

                File destFile = new File(destPath);
                // Missing directories are not created, so only directories that already exist
                // receive the DLLs.
                if (!destFile.exists()) {
                    log.info(destPath + "不存在，忽略此路径");
                    continue;
                }
                // X86
                cn.hutool.core.io.FileUtil.writeBytes(x86Bytes, new File(destFile, "jacob-1.20-x86.dll"));
                // X64
                cn.hutool.core.io.FileUtil.writeBytes(x64Bytes, new File(destFile, "jacob-1.20-x64.dll"));
            } catch (Exception e) {
                // Because the error is caught inside the loop, a failed write to one directory
                // does not stop the copies to the remaining directories.
                log.error("copyJacobDll error, path = {}", destPath, e);
            }
        }
        // Both streams were fully read into byte arrays before the loop, so they are only closed
        // here.
        IOUtils.closeQuietly(x64);
        IOUtils.closeQuietly(x86);
    }
}
