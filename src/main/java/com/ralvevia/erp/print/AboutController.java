/*
 * Controller for the about window. It shows an image read from the configured temp directory, the
 * saved print identifier and the version, all taken from AppConfig. Spring supplies the instance
 * through the controller factory in BaseController.newScene, which calls setStage before
 * FXMLLoader runs initialize. The exit button clears the stored identifier and point before ending
 * the JVM, and the log button starts an UploadLogThread.
 */
package com.ralvevia.erp.print;

import cn.hutool.core.io.FileUtil;

import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.constants.AppConstant;
import com.ralvevia.erp.print.util.UploadLogThread;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;

@Controller
public class AboutController extends BaseController implements Initializable {
    private static final Logger log = LoggerFactory.getLogger(AboutController.class);

    @FXML
    public ImageView qrImageView;
    @FXML
    public Label identificationLabel;
    @FXML
    public Label versionLabel;
    @FXML
    public MFXButton logBtn;
    @FXML
    public MFXButton exitBtn;
    private Stage stage;

    @FXML
    public AnchorPane rootPane;

    @Resource
    private AppConfig appConfig;


    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The directory and the image name are joined by plain string concatenation, so no
        // separator is added between them.
        File imagePath = FileUtil.file(appConfig.getTempDirectory() + AppConstant.ABOUT_IMG_NAME);
        Image image = new Image(imagePath.toURI().toString());
        qrImageView.setImage(image);
        // Identifier and point are appended with no separator, so identifier 12345678 with point 2
        // shows as 123456782.
        identificationLabel.setText("打印标识" + appConfig.getSn()+appConfig.getSnPoint());
        versionLabel.setText("版本:" + appConfig.getVersion());
        exitBtn.setOnAction(event -> {
            // A blank identifier is what makes LoginController.loginCheck skip silent login, so it
            // is cleared before the process exits.
            appConfig.setSn("");
            appConfig.setSnPoint(1);
            System.exit(0);
        });
        logBtn.setOnAction(event -> {
            // The thread runs alongside the UI, so the blocking message box appears as soon as the
            // thread starts rather than after the upload ends.
            new UploadLogThread(appConfig).start();
            showMsg("上传成功");
        });
    }

    @Override
    protected Stage getStage() {
        return this.stage;
    }

    private static Scene newScene(Stage stage) {
        return newScene(stage, "fxml/About.fxml", AboutController.class, 300, 300);
    }


    public static Stage newStage() {
        return newStage(AboutController::newScene);
    }

    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }
}
