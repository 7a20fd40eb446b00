/*
 * Controller for the login window. On initialize it tries a silent login using the identifier and
 * point already held in AppConfig; otherwise the confirm button runs login, which validates the
 * customer number and selected point, stores them in AppConfig and then connects. Both paths
 * disable the form through loggingIn and do the network check and MQTT connection on a background
 * thread through AsyncUtil. They then return to the FX thread with Platform.runLater, either
 * restoring the form with normal or opening the main window and closing this stage.
 */
package com.ralvevia.erp.print;

import cn.hutool.core.util.NumberUtil;

import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.BarCodeNameConfig;
import com.ralvevia.erp.print.mqtt.MqttClient;
import com.ralvevia.erp.print.util.AsyncUtil;
import com.ralvevia.erp.print.util.NetworkCheck;
import com.ralvevia.erp.print.util.NumberExtractor;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXTextField;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;

/**
 * Login page controller.
 */
@Controller
public class LoginController extends BaseController implements Initializable {
    private static final Logger log = LoggerFactory.getLogger(LoginController.class);

    @Resource
    private AppConfig appConfig;

    @Resource
    private BarCodeNameConfig barCodeNameConfig;

    @FXML
    public MFXTextField customerNoTextField;
    @FXML
    public MFXComboBox pointSelect;
    @FXML
    public MFXButton loginBtn;

    private Stage stage;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // Silent login runs first and may disable the form straight away while it connects in the
        // background.
        loginCheck();
        // Because input is limited to digits, the length check in login in effect requires exactly
        // eight digits.
        this.customerNoTextField.delegateSetTextFormatter(createNumericFormatter());
        loginBtn.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> this.login());
    }

    /**
     * Disabling every control stops a second login from starting while one is in progress; normal
     * undoes it.
     */
    private void loggingIn() {
        customerNoTextField.setDisable(true);
        pointSelect.setDisable(true);
        loginBtn.setDisable(true);
        loginBtn.textProperty().setValue("登录中...");
    }

    private void normal() {
        customerNoTextField.setDisable(false);
        pointSelect.setDisable(false);
        loginBtn.setDisable(false);
        loginBtn.textProperty().setValue("确认");
    }

    private void loginSuccess() {
        normal();
        this.showMainWindow();
    }

    private void loginCheck() {
        String sn = appConfig.getSn();
        int point = appConfig.getSnPoint();
        log.info("静默登录，sn:{},point:{}", sn, point);
        // Silent login is skipped when no identifier is stored, which is the state the about
        // window's exit button leaves behind.
        if (StringUtils.isBlank(sn) || !NumberUtil.isValidNumber(point)) {
            log.info("静默登录失败，没有检测到有用户信息");
            return;
        }
        loggingIn();
        // The network check and the connection block, so they run off the FX thread and every UI
        // change goes back through Platform.runLater.
        AsyncUtil.runAsync(() -> {
            boolean internetAvailable = NetworkCheck.isInternetAvailable();
            if (!internetAvailable) {
                Platform.runLater(() -> {
                    showMsg("网络不可用，请检查网络连接");
                    normal();
                });
                return;
            }
            connect("静默登录失败");
        });
    }

    /**
     * Checks run in order: network, then an 8-character customer number (12345678 passes, 1234567
     * fails), then a selected point; the first failure shows its message and re-enables the form.
     */
    public void login() {
        loggingIn();
        AsyncUtil.runAsync(() -> {
            boolean internetAvailable = NetworkCheck.isInternetAvailable();
            if (!internetAvailable) {
                Platform.runLater(() -> {
                    showMsg("网络不可用，请检查网络连接");
                    normal();
                });
                return;
            }
            String sn = customerNoTextField.getText();
            if (StringUtils.isBlank(sn) || sn.length() != 8) {
                Platform.runLater(() -> {
                    showMsg("客户编号必须为8位");
                    normal();
                });
                return;
            }
            String pointVal = pointSelect.getText();
            if (StringUtils.isBlank(pointVal)) {
                Platform.runLater(() -> {
                    showMsg("请选择标识");
                    normal();
                });
                return;
            }
            // Identifier and point are stored before connecting, so they stay in AppConfig even if
            // the connection then fails.
            appConfig.setSn(sn);
            appConfig.setSnPoint(NumberExtractor.extractNumbers(pointVal));
            connect(" login fail");
        });
    }

    // 连接服务器，成功后打开主窗口
    private void connect(String failLog) {
        // Runs on the background thread; any exception from MqttClient.init is logged with the
        // caller's prefix and restores the form, and only a successful init opens the main window.
        try {
            MqttClient.getInstance().init(appConfig.getHost(), appConfig, barCodeNameConfig);
        } catch (Exception e) {
            log.error(failLog, e);
            Platform.runLater(() -> {
                showMsg("连接服务器失败，请检测网络连接");
                normal();
            });
            return;
        }
        Platform.runLater(this::loginSuccess);
    }

    public void showMainWindow() {
        Stage newStage = MainController.newStage();
        // Closing the main window ends the whole JavaFX application.
        newStage.setOnCloseRequest(event -> Platform.exit());
        newStage.show(); // 显示主窗口
        // stage is the login window handed over by the controller factory, and it is closed only
        // after the main window is shown.
        stage.close();
    }


    public static Scene newScene(Stage stage) {
        return newScene(stage, "fxml/Login.fxml", LoginController.class, 300, 300);
    }

    @Override
    protected Stage getStage() {
        return this.stage;
    }

    @Override
    public void setStage(final Stage stage) {
        this.stage = stage;
    }
}
