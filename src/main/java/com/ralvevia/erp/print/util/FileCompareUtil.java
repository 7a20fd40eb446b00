/*
 * Identifies files by the SHA-256 digest of their full contents. It keeps known digests in
 * checksum.txt under the application's default work directory, one lowercase hex digest per line.
 * addToChecksumCache computes a file's digest and appends it if it is not already listed.
 * hasChecksum reports whether a file's current digest is listed, and both log and swallow hashing
 * or read failures. The checksum file is created empty on first access by either lookup or append.
 */
package com.ralvevia.erp.print.util;

import com.ralvevia.erp.print.config.constants.AppConstant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCompareUtil {
    private static final Logger log = LoggerFactory.getLogger(FileCompareUtil.class);
    private static final String CHECKSUM_FILE_NAME = "checksum.txt";

    /**
     * Reads the whole file into memory before hashing, so memory use grows with file size; a
     * missing file throws IOException.
     */
    public static String calculateFileChecksum(String filePath) throws IOException, NoSuchAlgorithmException {
        Path path = Paths.get(filePath);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");

        byte[] fileBytes = Files.readAllBytes(path);
        byte[] hashBytes = digest.digest(fileBytes);

        return bytesToHex(hashBytes);
    }

    /**
     * Each byte is masked to 0–255 and written as two lowercase hex digits, padded with a leading
     * zero where needed. So 0x0a becomes "0a", and a 32-byte digest gives 64 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            String hex = Integer.toHexString(0xff & b);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    public static boolean areFilesIdentical(String filePath1, String filePath2)
        throws IOException, NoSuchAlgorithmException {
        String checksum1 = calculateFileChecksum(filePath1);
        String checksum2 = calculateFileChecksum(filePath2);
        return checksum1.equals(checksum2);
    }

    /**
     * Returns false both when the digest is not listed and when the file cannot be hashed.
     */
    public static boolean hasChecksum(String file) {
        try {
            String checksum = calculateFileChecksum(file);
            log.info("file = {}, checksum = {}", file, checksum);
            return hasLine(checksum);
        } catch (IOException | NoSuchAlgorithmException e) {
            log.error("计算文件哈希值失败", e);
        }
        return false;
    }
    public static void addToChecksumCache(File file) {
        addToChecksumCache(file.getAbsolutePath());
    }
    public static void addToChecksumCache(String filePath) {
        try {
            String checksum = calculateFileChecksum(filePath);
            log.info("检查filePath={}, checksum={}，是否包含中文件中", filePath, checksum);
            if (!hasLine(checksum)) {
                log.info("不包含");
                appendUtf8Line(checksum);
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            log.error("计算文件哈希值失败", e);
        }
    }

    /**
     * Synchronized on the class, so appends from different threads of this process run one at a
     * time.
     */
    private synchronized static void appendUtf8Line(String line) {
        String filePath = AppConstant.DEFAULT_WORK_DIRECTORY + File.separator + CHECKSUM_FILE_NAME;
        if (!cn.hutool.core.io.FileUtil.exist(filePath)) {
            cn.hutool.core.io.FileUtil.touch(filePath);
        }
        cn.hutool.core.io.FileUtil.appendUtf8Lines(List.of(line), filePath);
    }

    /**
     * Comparison ignores case, so a digest listed in upper-case hex still matches. An empty
     * checksum file yields false.
     */
    private static boolean hasLine(String target) {
        String filePath = AppConstant.DEFAULT_WORK_DIRECTORY + File.separator + CHECKSUM_FILE_NAME;
        if (!cn.hutool.core.io.FileUtil.exist(filePath)) {
            cn.hutool.core.io.FileUtil.touch(filePath);
        }
        List<String> lines = cn.hutool.core.io.FileUtil.readUtf8Lines(filePath);
        if(CollectionUtils.isEmpty(lines)){
            return false;
        }
        for (String line : lines) {
            if (target.equalsIgnoreCase(line)) {
                return true;
            }
        }
        return false;
    }
}
