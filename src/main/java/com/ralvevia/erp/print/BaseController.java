/*
 * Shared base for the JavaFX controllers, providing blocking information dialogs, digit-only and
 * decimal TextFormatter filters, and static helpers that build a window from an FXML file.
 * newScene gives FXMLLoader a controller factory that returns the Spring bean for the given
 * controller class and sets its Stage before initialize runs. newStage wraps that scene in a
 * titled, fixed-size Stage that it returns without showing.
 */
package com.ralvevia.erp.print;

import com.ralvevia.erp.print.config.constants.AppConstant;

import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TextFormatter;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public abstract class BaseController {
    private static final Logger log = LoggerFactory.getLogger(BaseController.class);
    /**
     * showAndWait blocks until the dialog is closed and, under JavaFX rules, must be called on the
     * FX application thread; the shorter overloads below pass null for the title or header they
     * omit.
     */
    protected void showMsg(String title, String headerText, String contentText) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle(title);
        alert.setHeaderText(headerText);
        alert.setContentText(contentText);
        alert.showAndWait();
    }

    protected void showMsg(String title, String contentText) {
        showMsg(title, null, contentText);
    }

    protected void showMsg(String contentText) {
        showMsg(null, contentText);
    }

    protected abstract Stage getStage();

    protected abstract void setStage(Stage primaryStage);

    protected TextFormatter<String> createNumericFormatter() {
        return new TextFormatter<>(createNumericFilter());
    }

    protected TextFormatter<String> createNumericOrDecimalFormatter() {
        return new TextFormatter<>(createNumericOrDecimalFilter());
    }

    protected UnaryOperator<TextFormatter.Change> createNumericFilter() {
        // The filter checks the whole text after the edit and returns null to reject it; an empty
        // string matches so the field can be cleared, while typing a letter into 12 to make 12a is
        // refused.
        Pattern pattern = Pattern.compile("\\d*");
        return change -> pattern.matcher(change.getControlNewText()).matches() ? change : null;
    }

    protected UnaryOperator<TextFormatter.Change> createNumericOrDecimalFilter() {
        // Accepts empty, 12, 12. and 12.5, but rejects .5 and 1.2.3, because a dot needs at least
        // one digit before it and may appear only once.
        Pattern pattern = Pattern.compile("\\d*|\\d+\\.\\d*");
        return change -> pattern.matcher(change.getControlNewText()).matches() ? change : null;
    }

    protected static Stage newStage(Function<Stage, Scene> createScene) {
        Stage newStage = new Stage();
        newStage.setTitle(AppConstant.NAME);
        newStage.resizableProperty().setValue(false);
        // If scene creation throws, the error is logged and the stage is still returned, without a
        // scene.
        try{
            newStage.setScene(createScene.apply(newStage));
        } catch (Exception e) {
            log.error("newStage error", e);
        }
        return newStage;
    }

    protected static Scene newScene(Stage stage, String fxmlPath, Class<? extends BaseController> classObj, double width, double height) {
        try {
            Resource resource = new ClassPathResource(fxmlPath);
            FXMLLoader loader = new FXMLLoader(resource.getURL());
            loader.setClassLoader(MainController.class.getClassLoader());
            // The requested class is ignored and the bean of classObj is returned; setStage runs
            // first, so the controller's initialize can already use its stage.
            loader.setControllerFactory(controllerClass -> {
                BaseController controller = Application.getSpringContext().getBean(classObj);
                controller.setStage(stage);
                return controller;
            });
            Parent root = loader.load();
            return new Scene(root, width, height);
        } catch (Exception e) {
            log.error("newScene error", e);
        }
        return null;
    }
}
