/*
 * Controller for the main settings window, binding its widgets to AppConfig. Four printer combo
 * boxes share initPrinters, which fills them from MainService.findPrinters and writes each new
 * selection back. Radio buttons, the direction and unit combo boxes and the numeric text fields
 * each load the current config value first and then push later changes back through a listener or
 * handler. The buttons open the about and update windows, ask MainService to exit, or open the
 * work directory.
 */
package com.ralvevia.erp.print;

import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.constants.UnitConstant;
import com.ralvevia.erp.print.service.MainService;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXRadioButton;
import io.github.palexdev.materialfx.controls.MFXTextField;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;

@Controller
public class MainController extends BaseController implements Initializable {
    private static final Logger log = LoggerFactory.getLogger(MainController.class);

    @FXML
    public MFXButton aboutBtn;

    @FXML
    public MFXComboBox<String> printersComboBox;

    @FXML
    public MFXComboBox<String> printersLabelComboBox;

    @FXML
    public MFXComboBox<String> printersCComboBox;

    @FXML
    public MFXComboBox<String> printersDComboBox;

    @FXML
    public MFXButton pathBtn;

    @FXML
    public MFXRadioButton hideZeroRadioBtn;

    @FXML
    public MFXRadioButton usePdfRadioBtn;


    @FXML
    public MFXComboBox<String> directionComboBox;

    public MFXComboBox<String> unitComboBox;

    @FXML
    public MFXTextField copiesTextField;

    @FXML
    public MFXTextField fixLineTextField;


    @FXML
    public MFXTextField paperWidthTextField;
    @FXML
    public MFXTextField paperHeightTextField;
    @FXML
    public MFXTextField marginTopTextField;
    @FXML
    public MFXTextField marginBottomTextField;
    @FXML
    public MFXTextField marginLeftTextField;
    @FXML
    public MFXTextField marginRightTextField;

    @FXML
    public MFXButton exitBtn;

    @FXML
    public MFXButton updateBtn;

    private Stage stage;

    @FXML
    public AnchorPane rootPane;


    @Resource
    private MainService mainService;

    @Resource
    private AppConfig appConfig;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // Each click builds and shows a new about window.
        this.aboutBtn.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            AboutController.newStage().show();
        });
        this.exitBtn.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            mainService.exitApp();
        });
        // 打印配置
        initTicketPrinters();
        initLabelPrinters();
        initCPrinter();
        initDPrinter();
        initPathBtn();
        // 其他配置项
        this.initParameterSettings();
        // 更新控件初始化
        this.updateBtn.setOnMouseClicked(event -> {
            // As with about, each click creates a new update window.
            UpdateController.newStage().show();
        });
    }


    private void initParameterSettings() {
        // 设置隐藏零开关状态
        this.hideZeroRadioBtn.setSelected(appConfig.getSizeHeadHideZero());
        // 添加监听器
        this.hideZeroRadioBtn.addEventHandler(MouseEvent.MOUSE_CLICKED,
                event -> appConfig.setSizeHeadHideZero(this.hideZeroRadioBtn.isSelected()));
        // 设置是否使用PDF
        this.usePdfRadioBtn.setSelected(appConfig.getUsePdf());
        // Both radio buttons react to mouse clicks rather than to the selected property, so the
        // setSelected calls above never write back to AppConfig.
        this.usePdfRadioBtn.addEventHandler(MouseEvent.MOUSE_CLICKED,
                event -> appConfig.setUsePdf(this.usePdfRadioBtn.isSelected()));

        // 设置方向下拉
        this.directionComboBox.setItems(FXCollections.observableArrayList("纵向", "横向"));
        // 设置默认选项
        this.directionComboBox.selectItem(appConfig.getCustomOritype() == 1 ? "纵向" : "横向");
        // 添加选中项变更的监听器
        this.directionComboBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            log.info("选中的项已变更为: {}", newValue);
            // On load, a stored value of 1 selects the first option and any other value the
            // second; this listener is attached after that selection, so loading is not saved
            // back, and it stores 1 for the first option and 2 otherwise, so a stored 3 shows as
            // the second option.
            appConfig.setCustomOritype("纵向".equals(newValue) ? 1 : 2);
        });

        // 设置单位下拉
        this.unitComboBox.setItems(FXCollections.observableArrayList(UnitConstant.PDF_PAPER_UNIT_CM, UnitConstant.PDF_PAPER_UNIT_INCH));
        // The stored unit is selected before the listener is attached, so loading it does not save
        // it again.
        this.unitComboBox.selectItem(appConfig.getPdfPaperUnit());
        this.unitComboBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            log.info("选中的项已变更为: {}", newValue);
            appConfig.setPdfPaperUnit(newValue);
        });

        // 设置打印份数
        this.setupNumericTextField(this.copiesTextField, appConfig::getCopies, Integer::parseInt, appConfig::setCopies, "1");

        // 设置固定预留行
        this.setupNumericTextField(this.fixLineTextField, appConfig::getFixLines, Integer::parseInt, appConfig::setFixLines, "0");

        this.setupTextFieldWithFormatter(this.paperWidthTextField, appConfig::getPdfPaperWidth, appConfig::setPdfPaperWidth);
        this.setupTextFieldWithFormatter(this.paperHeightTextField, appConfig::getPdfPaperHeight, appConfig::setPdfPaperHeight);
        this.setupTextFieldWithFormatter(this.marginTopTextField, appConfig::getPdfPaperMarginTop, appConfig::setPdfPaperMarginTop);
        this.setupTextFieldWithFormatter(this.marginBottomTextField, appConfig::getPdfPaperMarginBottom, appConfig::setPdfPaperMarginBottom);
        this.setupTextFieldWithFormatter(this.marginLeftTextField, appConfig::getPdfPaperMarginLeft, appConfig::setPdfPaperMarginLeft);
        this.setupTextFieldWithFormatter(this.marginRightTextField, appConfig::getPdfPaperMarginRight, appConfig::setPdfPaperMarginRight);
    }

    /**
     * Shared by copies and fixed lines: the digit-only formatter keeps the text parseable, and the
     * listener is attached after setText, so showing the stored value does not save it. Blank text
     * is skipped, so typing 3 and then deleting it leaves the setting at 3.
     */
    private <T> void setupNumericTextField(MFXTextField textField, Supplier<T> valueSupplier,
                                           Function<String, T> valueParser, Consumer<T> valueSetter,
                                           String defaultValue) {
        textField.delegateSetTextFormatter(this.createNumericFormatter());
        textField.setText(StringUtils.defaultIfBlank(String.valueOf(valueSupplier.get()), defaultValue));
        textField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (StringUtils.isBlank(newValue)) {
                return;
            }
            T parsedValue = valueParser.apply(newValue);
            valueSetter.accept(parsedValue);
        });
    }

    /**
     * Decimal version for paper size and margins: a stored Double appears as text such as 21.0,
     * and partial input such as 12. passes the filter and Double.parseDouble reads it as 12.0;
     * blank text is again ignored.
     */
    private void setupTextFieldWithFormatter(MFXTextField textField, Supplier<Double> getter, Consumer<Double> setter) {
        textField.delegateSetTextFormatter(this.createNumericOrDecimalFormatter());
        textField.setText(StringUtils.defaultIfBlank(String.valueOf(getter.get()), "0"));
        textField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (StringUtils.isBlank(newValue)) {
                return;
            }
            setter.accept(Double.parseDouble(newValue));
        });
    }

    private void initPathBtn() {
        // The button shows the work directory read once at initialization, and clicking it asks
        // MainService to open that path.
        this.pathBtn.setText(this.appConfig.getWorkDirectory());
        this.pathBtn.setOnMouseClicked(event -> {
            this.mainService.openPath();
        });
    }

    /**
     * Each of the four calls asks MainService for the printer list again. The index of the stored
     * name is found before the items are set, so a blank or unknown name gives -1 and nothing is
     * selected, and the listener is attached last so this initial selection is not saved back.
     */
    private void initPrinters(MFXComboBox<String> box, Consumer<String> configSetter, Supplier<String> configGetter) {
        ObservableList<String> items = FXCollections.observableArrayList(mainService.findPrinters());
        int selectedIndex = items.indexOf(StringUtils.defaultIfBlank(configGetter.get(), ""));
        box.setItems(items);
        if (selectedIndex > -1 && !items.isEmpty()) {
            box.selectIndex(selectedIndex);
        }
        box.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            configSetter.accept(newValue);
        });
    }

    private void initLabelPrinters() {
        initPrinters(this.printersLabelComboBox, this.appConfig::setPrinterLabelName, this.appConfig::getPrinterLabelName);
    }

    private void initTicketPrinters() {
        initPrinters(this.printersComboBox, this.appConfig::setPrinterName, this.appConfig::getPrinterName);
    }

    private void initCPrinter() {
        // The third and fourth boxes keep their printer in AppConfig slots 2 and 3 through the
        // indexed getter and setter.
        initPrinters(this.printersCComboBox, printer -> appConfig.setPrinter(printer, 2), () -> appConfig.getPrinter(2));
    }

    private void initDPrinter() {
        initPrinters(this.printersDComboBox, printer -> appConfig.setPrinter(printer, 3), () -> appConfig.getPrinter(3));
    }


    /**
     * Builds the 700 by 720 main scene; newStage wraps it in a window that is returned unshown and
     * is shown by LoginController.
     */
    private static Scene newScene(Stage stage) {
        return newScene(stage, "fxml/Main.fxml", MainController.class, 700.0, 720.0);
    }


    public static Stage newStage() {
        return newStage(MainController::newScene);
    }

    @Override
    protected Stage getStage() {
        return this.stage;
    }

    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }
}
