/*
 * Checks, on the program that RunningProgram starts once for the run, what the start writes into
 * the work directory and that BarCodeNameConfig reads a column-name file written in UTF-8. The
 * second test rewrites a shared file and reloads the shared bean, so it restores the shipped text
 * and reloads again even when its check fails.
 */
package com.ralvevia.erp.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;

import com.ralvevia.erp.print.config.BarCodeNameConfig;
import com.ralvevia.erp.print.util.FileCompareUtil;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class StartTest extends RunningProgram {

    @Test
    void startPreparesTheWorkDirectory() throws Exception {
        Properties config = config();
        assertEquals("1,2,3", config.getProperty("mergeCols"));
        assertEquals("barcode.csv", config.getProperty("barTenderFileName"));

        assertTrue(new File(WORK, "barcodeNames.properties").isFile());
        assertTrue(new File(WORK, "barcodeSubNames.properties").isFile());
        assertEquals("序号,款号,品名,颜色,尺码,价格,条码", FileUtil.readUtf8Lines(new File(WORK, "barcode.csv")).get(0));
        assertEquals("序号,款号,颜色,尺码,数量,条码", FileUtil.readUtf8Lines(new File(WORK, "barcodeSub.csv")).get(0));

        File template = new File(WORK, "bill.xls");
        assertTrue(template.isFile());
        // The checksum file has to hold the checksum of the bill.xls that is now in the work
        // directory, as FileCompareUtil computes it.
        assertTrue(FileUtil.readUtf8String(new File(WORK, "checksum.txt"))
                .contains(FileCompareUtil.calculateFileChecksum(template.getPath())));

        // Both PDFs were placed in the cache folder before the start, and only the one dated 11
        // days back should be gone.
        assertFalse(new File(WORK, "temp/old.pdf").exists());
        assertTrue(new File(WORK, "temp/new.pdf").exists());
    }

    @Test
    void columnNamesWrittenInUtf8AreReadAsWritten() throws Exception {
        BarCodeNameConfig names = bean(BarCodeNameConfig.class);
        File file = new File(WORK, "barcodeSubNames.properties");
        String shipped = FileUtil.readUtf8String(file);
        FileUtil.writeUtf8String("index=序号\nstyleCode=款式\n", file);
        try {
            names.init();
            // Both names must come back in the order they were written, with the UTF-8 text
            // intact.
            assertEquals(List.of("序号", "款式"), List.copyOf(names.getBarCodeSubHeads().get(0)));
        } finally {
            FileUtil.writeUtf8String(shipped, file);
            names.init();
        }
    }
}
