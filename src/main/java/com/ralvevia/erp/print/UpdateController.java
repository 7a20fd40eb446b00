/*
 * Checks a remote server for a newer version of the app and, when one exists, downloads its
 * installer and hands it to the operating system. The JavaFX initializer starts check on a
 * background thread, and every UI change is posted back to the FX thread with Platform.runLater.
 * Each run ends either by closing the stage with a message or by launching the download, waiting
 * five seconds and exiting the JVM. setStage must be called before check reaches a close, since
 * getStage only returns that field.
 */
package com.ralvevia.erp.print;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.util.AsyncUtil;
import com.ralvevia.erp.print.util.OperatingSystem;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;

@Controller
public class UpdateController extends BaseController implements Initializable {

    private final static Logger log = LoggerFactory.getLogger(UpdateController.class);

    @FXML
    public Label infoLabel;

    /**
     * Temp directory with a trailing separator, used as the folder the installer is downloaded
     * into.
     */
    String tempPath = System.getProperty("java.io.tmpdir") + File.separator;

    private Stage stage;

    @FXML
    public AnchorPane rootPane;

    @Resource
    private AppConfig appConfig;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Runs check off the FX thread so the blocking HTTP calls do not freeze the window.
        AsyncUtil.runAsync(this::check);
    }

    public void check() {

        boolean isMac = OperatingSystem.isMac();

        String result = null;
        try {
            // Sends the OS flag and the current version so the server can choose the matching
            // installer.
            result = HttpUtil.get(appConfig.getHost() + "/print/api.do?apiKey=ec-proxy-pc-version&isMac=" + isMac + "&version=" + appConfig.getVersion());
        } catch (Exception ex) {
            log.error("检查版本失败", ex);
        }

        log.info("check version result={}", result);

        // A failed request leaves result null, which fastjson parses to null, so it takes the
        // network-error branch below.
        JSONObject resultJson = JSONObject.parseObject(result);

        // Only a code of exactly 0 counts as success; a missing code is null and fails the equals
        // check.
        if (resultJson == null || !Integer.valueOf(0).equals(resultJson.getInteger("code"))) {
            Platform.runLater(() -> {
                this.getStage().close();
                showMsg("网络错误");
            });
            return;
        }

        JSONObject dataJson = resultJson.getJSONObject("data");

        // A missing data object and a blank downloadUrl are both treated as already up to date.
        if (dataJson == null) {
            Platform.runLater(() -> {
                this.getStage().close();
                showMsg("已经是最新版本啦");
            });
            return;
        }

        String downloadUrl = dataJson.getString("downloadUrl");

        if (StringUtils.isBlank(downloadUrl)) {
            Platform.runLater(() -> {
                this.getStage().close();
                showMsg("已经是最新版本啦");
            });
            return;
        }

        Platform.runLater(() -> this.infoLabel.setText("下载中...(下载完成应用将会自动退出并安装)"));

        File file = HttpUtil.downloadFileFromUrl(downloadUrl, tempPath);

        log.info("file.getAbsolutePath()={}", file.getAbsolutePath());

        if (OperatingSystem.isWindows()) {
            try {
                // The empty string fills the window-title argument of start, so the quoted path is
                // opened as the file.
                ProcessBuilder pb = new ProcessBuilder("cmd", "/c", "start", "", file.getAbsolutePath());
                pb.redirectErrorStream(true);
                pb.start();
                // Gives the launched installer time to start before the JVM exits.
                Thread.sleep(5000);
                System.exit(0);
            } catch (Exception ex) {
                log.error("启动更新程序失败", ex);
                failed();
            }
        } else if (OperatingSystem.isMac()) {
            try {
                // Mounts the downloaded disk image; waitFor blocks until hdiutil finishes.
                String[] command = {"hdiutil", "attach", file.getAbsolutePath()};
                Process process = Runtime.getRuntime().exec(command);
                process.waitFor();
                Thread.sleep(5000);
                System.exit(0);
            } catch (Exception ex) {
                log.error("启动更新程序失败", ex);
                failed();
            }
        }
    }

    /**
     * Shared failure path that closes the stage and shows the message on the FX thread.
     */
    private void failed() {
        Platform.runLater(() -> {
            this.getStage().close();
            showMsg("启动更新程序失败");
        });
    }

    @Override
    protected Stage getStage() {
        return this.stage;
    }

    private static Scene newScene(Stage stage) {
        // Builds a 300 by 200 scene from Update.fxml through the base class helper.
        return newScene(stage, "fxml/Update.fxml", UpdateController.class,300.0, 200.0);
    }

    public static Stage newStage() {
        return newStage(UpdateController::newScene);
    }

    @Override
    public void setStage(final Stage stage) {
        this.stage = stage;
    }
}
