/*
 * Prints one BarTender format file through COM automation with JACOB. printContent first checks
 * that the path is set and the file exists. It then starts a hidden BarTender application on a
 * single-threaded COM apartment, opens the format with the given printer name and prints it.
 * Finally it quits the application and releases the COM thread, logging any failure instead of
 * rethrowing it.
 */
package com.ralvevia.erp.print.printer.bartender;

import com.ralvevia.erp.print.printer.IPrinter;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class BarTenderJacobPrinter implements IPrinter {
    private final String fBtw;
    private final String printerName;

    public BarTenderJacobPrinter(String fBtw, String printerName) {
        this.fBtw = fBtw;
        this.printerName = printerName;
    }

    @Override
    public void printContent() {
        if (StringUtils.isBlank(fBtw)) {
            log.error("BarTender条码格式文件名为空，直接返回");
            return;
        }

        File f = new File(fBtw);
        if (!f.exists()) {
            log.error("BarTender条码格式文件" + fBtw + "不存在，直接返回");
            return;
        }
        log.info("开始打印，={}", fBtw);

        // 设为true 会在屏幕上显示 BarTender 程序界面
        boolean visible = false;
        ActiveXComponent barTender = null;
        try {
            // COM is initialised only after the file checks pass, so the early returns never reach
            // the Release in finally, which must pair with this call.
            ComThread.InitSTA();
            barTender = new ActiveXComponent("BarTender.Application");
            Dispatch.put(barTender, "Visible", new Variant(visible));

            Dispatch formats = barTender.getProperty("Formats").toDispatch();
            // Open receives the format path, false and the printer name, and the returned format
            // object is the one printed next.
            Dispatch btFormat = Dispatch.call(formats, "Open", new Object[]{new Variant(fBtw), new Variant(false), new Variant(printerName)}).toDispatch();
            Dispatch.call(btFormat, "PrintOut", new Object[]{new Variant(false), new Variant(false)});
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the caller gets no signal that printing
            // failed.
            log.error(e.getMessage(), e);
        } finally {
            // barTender stays null if creating the component threw, and then there is no
            // application to quit.
            if (barTender != null) {
                barTender.invoke("Quit", new Variant[]{new Variant(1)});
            }
            ComThread.Release();
        }
    }
}
