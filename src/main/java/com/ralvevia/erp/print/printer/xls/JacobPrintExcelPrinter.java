/*
 * Prints Excel workbooks by driving the Excel application over COM with JACOB. Callers set the
 * file list, printer and copies, then call printContent. It initialises a single-threaded COM
 * apartment and starts a hidden Excel instance. Each workbook is opened read-only, printed and
 * closed without saving. Once the try block is entered, finally quits Excel and releases COM even
 * on failure. An exception in any file skips the remaining files.
 */
package com.ralvevia.erp.print.printer.xls;

import com.ralvevia.erp.print.printer.IPrinter;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JacobPrintExcelPrinter implements IPrinter {
    private static final Logger log = LoggerFactory.getLogger(JacobPrintExcelPrinter.class);

    private List<String> xlsFileNames;
    private String printerName;
    private int copies = 1;

    public void setXlsFileNames(List<String> xlsFileNames) {
        this.xlsFileNames = xlsFileNames;
    }

    /**
     * A null name is ignored, so an earlier printer stays in effect. A blank name makes printing
     * use Excel's default printer.
     */
    public void setActivePrinter(String printerName){
        if(printerName!=null){
            this.printerName = printerName;
        }
    }

    public void setCopies(int copies){
        this.copies = copies;
    }

    @Override
    public void printContent() {
        if (xlsFileNames == null || xlsFileNames.size()==0) {
            log.error("待打印Excel文件列表为空，直接返回");
            return;
        }

        long tid = Thread.currentThread().getId();
        boolean readonly = true;
        boolean visible = false;

        ActiveXComponent xl = null;

        try {
            ComThread.InitSTA();
            xl = new ActiveXComponent("Excel.Application");

            Dispatch.put(xl, "Visible", new Variant(visible));
            Dispatch workbooks = xl.getProperty("Workbooks").toDispatch();
            for (String fileName : xlsFileNames) {
                log.info("Printing "+fileName+" copies="+copies);
                // Open's arguments are the file name, UpdateLinks false and ReadOnly true, so
                // links are not refreshed and the workbook opens read-only.
                Dispatch workbook = Dispatch
                        .invoke(workbooks, "Open", Dispatch.Method, new Object[] { fileName,
                                new Variant(false),
                                new Variant(readonly) }, new int[1])
                        .toDispatch();
                // PrintOut's positional arguments are From and To left at defaults (all pages),
                // Copies, PrintPreview false, and ActivePrinter.
                Dispatch.call(workbook, "PrintOut",
                        new Object[]{
                                Variant.DEFAULT,
                                Variant.DEFAULT,
                                new Variant(copies),
                                new Variant(false),
                                StringUtils.isBlank(printerName) ? Variant.DEFAULT : printerName});
                // 关闭时不保存，不然退出时会提示保存
                Dispatch.call(workbook, "Close", new Object[]{new Variant(false)});
            }

            log.info("tid="+tid+" Excel(Ver "+xl.getProperty("Version")+") 成功打印"+xlsFileNames.size()+"个文件");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            if(xl!=null) {
                // 退出ActiveX
                xl.invoke("Quit");
            }
            // 释放COM
            ComThread.Release();
            log.info("ComThread Release");
        }
    }
}
