/*
 * Spring service for three utility actions: listing the names of available printers, opening the
 * configured work directory with the desktop's associated application, and terminating the
 * process.
 */
package com.ralvevia.erp.print.service;

import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.BarCodeNameConfig;
import com.ralvevia.erp.print.util.AsyncUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MainService {
    private static final Logger log = LoggerFactory.getLogger(MainService.class);

    @Resource
    private AppConfig appConfig;
    @Resource
    private BarCodeNameConfig barCodeNameConfig;

    public List<String> findPrinters() {
        List<String> list = new ArrayList<>();
        HashPrintRequestAttributeSet requestAttributeSet = new HashPrintRequestAttributeSet();
        // Looks up services for auto-sensed input streams with no extra request attributes.
        DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
        PrintService[] printService = PrintServiceLookup.lookupPrintServices(flavor,requestAttributeSet);
        // When no printer is found, the failure is only logged, and callers get an empty list
        // rather than null.
        if (printService==null||printService.length==0){
            log.info("打印获取失败，未找到可用打印机，请检查。");
        }
        if (printService != null) {
            for (PrintService print : printService) {
                list.add(print.getName());
            }
        }

        return list;
    }

    public void openPath() {
        log.info("appConfig.getWorkDirectory()={}",appConfig.getWorkDirectory());

        // Desktop.open runs on another thread so the caller returns at once. An IOException is
        // logged there and not reported back.
        AsyncUtil.runAsync(() -> {
            Desktop desktop = Desktop.getDesktop();
            try {
                //open:用来打开文件本身
                desktop.open(new File(appConfig.getWorkDirectory()));
            } catch (IOException e) {
                log.error("打开文件夹失败", e);
            }
        });
    }

  public void exitApp() {
      // Status 0 ends the whole JVM, so this call does not return.
      System.exit(0);
  }
}
