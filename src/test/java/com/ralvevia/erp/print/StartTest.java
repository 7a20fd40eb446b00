package com.ralvevia.erp.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;

import com.ralvevia.erp.print.util.FileCompareUtil;

import java.io.File;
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
        assertTrue(FileUtil.readUtf8String(new File(WORK, "checksum.txt"))
                .contains(FileCompareUtil.calculateFileChecksum(template.getPath())));

        assertFalse(new File(WORK, "temp/old.pdf").exists());
        assertTrue(new File(WORK, "temp/new.pdf").exists());
    }
}
