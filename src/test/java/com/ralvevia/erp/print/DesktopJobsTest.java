/*
 * Walks the desktop program through a user's session in a fixed order, so each numbered test
 * relies on what earlier ones left: the saved customer number, the open main window, the broker
 * connection and the shared AppConfig bean. Tests act on controller beans through the JavaFX
 * thread. They then read what the program leaves behind: messages from takeMessage, the saved
 * config properties, files under the work and server folders, and desktop processes. Log out and
 * exit call System.exit, which catchExit turns into a recorded status and an exception so the run
 * continues.
 */
package com.ralvevia.erp.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;

import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.mqtt.MqttClient;
import com.ralvevia.erp.print.mqtt.MqttConfig;
import com.ralvevia.erp.print.service.MainService;

import erpserver.ErpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.stage.Stage;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Jobs 2-10 in the order a user meets them: log in (with its refusals), commands over the broker, silent log-in,
 * settings, work directory, About, log upload, update check, log out, exit.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DesktopJobsTest extends RunningProgram {

    /**
     * Set by the exit hook on whichever thread called System.exit and read by the test thread,
     * hence volatile; null until an exit is caught.
     */
    private static volatile Integer exitStatus;

    @Test
    @Order(1)
    void logInRefusesAndLeavesTheFormUsable() throws Exception {
        LoginController login = bean(LoginController.class);
        AppConfig appConfig = bean(AppConfig.class);

        // The cases run in this order because each gets one step further: a seven-digit number
        // fails first, then a valid number with no point chosen, since submit leaves the selection
        // alone when point is null.
        assertEquals("客户编号必须为8位", logIn(login, "1234567", null));
        assertEquals("请选择标识", logIn(login, "12345678", null));

        // Points the network check at port 1 on loopback so that it fails, and restores the server
        // URL before the next case, which must pass that check.
        System.setProperty("network.check.url", "http://127.0.0.1:1/");
        assertEquals("网络不可用，请检查网络连接", logIn(login, "12345678", "标识2"));
        System.setProperty("network.check.url", SERVER_URL + "/");

        // The broker port property is 1 only while this second server is built and is cleared
        // straight after, so nothing built later sees it; the log-in then reaches an HTTP server
        // without a working broker and gets the connection refusal.
        System.setProperty("erp.brokerPort", "1");
        ErpServer withoutBroker = new ErpServer(0, Files.createTempDirectory("erp-server"));
        System.clearProperty("erp.brokerPort");
        appConfig.setHost("http://127.0.0.1:" + withoutBroker.port());
        assertEquals("连接服务器失败，请检测网络连接", logIn(login, "12345678", "标识2"));
        appConfig.setHost(SERVER_URL);
        withoutBroker.stop();
    }

    @Test
    void reconnectingWaitsNoLongerThanTheLongestBackoffHoweverOftenItFailed() {
        MqttConfig mqttConfig = new MqttConfig();
        // A random source that always returns 0 takes jitter out of the wait, so after 22 recorded
        // failures only the maxBackoff of 100 bounds it; the assertion allows five seconds.
        mqttConfig.setMaxBackoff(100);
        mqttConfig.setRandom(new SecureRandom() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        });
        mqttConfig.setRetryTimes(22);
        assertTimeoutPreemptively(Duration.ofSeconds(5), mqttConfig::sleepWithBackoff);
    }

    /**
     * Returns the attempt's message only after the button is enabled again and shows its normal
     * label, so the next attempt is never submitted to a busy form.
     */
    private static String logIn(LoginController login, String customerNo, String point) throws Exception {
        submit(login, customerNo, point);
        String message = takeMessage();
        waitFor(() -> !login.loginBtn.isDisabled() && "确认".equals(login.loginBtn.getText()), "the form usable again");
        return message;
    }

    /** Fills in the login form, as far as given, and presses 确认. */
    private static void submit(LoginController login, String customerNo, String point) throws Exception {
        // Runs on the JavaFX thread through fx; login() is called after the fields are set so it
        // reads the new values.
        fx(() -> {
            login.customerNoTextField.setText(customerNo);
            if (point != null) {
                login.pointSelect.selectItem(point);
            }
            login.login();
            return null;
        });
    }

    @Test
    @Order(2)
    void logInRegistersConnectsAndOpensTheMainWindow() throws Exception {
        LoginController login = bean(LoginController.class);
        // Number 12345678 with point 2, which the client id below joins as print-123456782 and the
        // config keeps as sn and snPoint.
        submit(login, "12345678", "标识2");
        waitFor(() -> !login.getStage().isShowing(), "the login window to close");
        MainController main = bean(MainController.class);
        assertTrue(main.rootPane.getScene().getWindow().isShowing());
        waitFor(() -> MqttClient.getInstance().getMqttClient().isConnected(), "the broker connection");
        assertEquals("print-123456782", MqttClient.getInstance().getMqttClient().getClientId());
        assertTrue(new File(WORK, "temp/about.png").isFile());
        Properties config = config();
        assertEquals("12345678", config.getProperty("sn"));
        assertEquals("2", config.getProperty("snPoint"));
    }

    @Test
    @Order(3)
    void commandsArriveOnTheCommandTopicAndRepliesGoOnTheResponseTopic() throws Exception {
        // Requests go under this prefix with a request id; replies must come back under response/
        // with the same id, which the # subscription catches.
        String device = "$oc/devices/" + MqttClient.getInstance().getMqttClient().getClientId() + "/sys/commands/";
        BlockingQueue<String> replies = new ArrayBlockingQueue<>(10);
        // A separate Paho client plays the ERP side on the broker at local port 1883; its callback
        // queues each reply as topic, a space, then payload.
        org.eclipse.paho.client.mqttv3.MqttClient erp = new org.eclipse.paho.client.mqttv3.MqttClient(
                "tcp://127.0.0.1:1883", "erp-test", new MemoryPersistence());
        erp.connect(new MqttConnectOptions());
        erp.subscribe(device + "response/#", 1, (topic, message) -> replies.add(topic + " " + message));

        erp.publish(device + "request_id=1", new MqttMessage("{\"command_name\":\"COMMON\",\"paras\":{}}".getBytes(StandardCharsets.UTF_8)));
        String reply = replies.poll(30, TimeUnit.SECONDS);
        assertNotNull(reply);
        assertTrue(reply.startsWith(device + "response/request_id=1 "), reply);
        assertTrue(reply.contains("\"templateList\":[") && reply.contains("\"bill.xls\""), reply);

        // A payload that is not JSON still gets a reply, with payload null, and request 3 shows
        // the handler keeps answering afterwards.
        erp.publish(device + "request_id=2", new MqttMessage("not json".getBytes(StandardCharsets.UTF_8)));
        assertEquals(device + "response/request_id=2 null", replies.poll(30, TimeUnit.SECONDS));
        erp.publish(device + "request_id=3", new MqttMessage("{\"command_name\":\"COMMON\",\"paras\":{}}".getBytes(StandardCharsets.UTF_8)));
        assertTrue(replies.poll(30, TimeUnit.SECONDS).startsWith(device + "response/request_id=3 "));

        // The recorder reads barcode.csv at each Open, so the first run's data must hold a row
        // numbered 1 with the style code.
        FileUtil.writeUtf8String("format", new File(WORK, "label.btw"));
        try (PrintCommands.AutomationCalls bartender = new PrintCommands.AutomationCalls(new File(WORK, "barcode.csv"))) {
            erp.publish(device + "request_id=4", new MqttMessage(("{\"command_name\":\"PRINT\",\"paras\":{\"content\":{\"data\":"
                    + "{\"printType\":3,\"tplName\":\"label.btw\",\"data\":[{\"styleCode\":\"款一\",\"printNum\":1}]}}}}").getBytes(StandardCharsets.UTF_8)));
            assertTrue(replies.poll(30, TimeUnit.SECONDS).startsWith(device + "response/request_id=4 "));
            waitFor(() -> !bartender.dataAtOpen.isEmpty(), "the label run");
            assertTrue(bartender.dataAtOpen.get(0).contains("1,款一,"), bartender.dataAtOpen.get(0));
        }
        erp.disconnect();
        erp.close();
    }

    @Test
    @Order(4)
    void startWithASavedCustomerNumberGoesStraightToTheMainWindow() throws Exception {
        // The config still holds the customer number saved by test 2, so the login window closes
        // by itself.
        Stage loginStage = showLoginWindow();
        waitFor(() -> !loginStage.isShowing(), "the silent log-in");
        assertTrue(bean(MainController.class).rootPane.getScene().getWindow().isShowing());
    }

    @Test
    @Order(5)
    void settingsAreSavedAndReadBackOnTheNextStart() throws Exception {
        MainController main = bean(MainController.class);
        assertEquals(bean(MainService.class).findPrinters(), main.printersComboBox.getItems());
        String printer = main.printersComboBox.getItems().get(0);
        // Clearing the saved list leaves only what the two selections write: the expected value
        // split on commas gives empty, printer, empty, printer, so indexes 1 and 3 hold the
        // printer and index 2 reads back empty.
        bean(AppConfig.class).setPrinters("");
        fx(() -> {
            main.printersDComboBox.selectItem(printer);
            main.printersLabelComboBox.selectItem(printer);
            main.directionComboBox.selectItem("横向");
            main.unitComboBox.selectItem("cm");
            main.copiesTextField.setText("3");
            main.fixLineTextField.setText("4");
            main.paperWidthTextField.setText("8");
            main.paperHeightTextField.setText("12.5");
            main.marginTopTextField.setText("0.5");
            main.marginBottomTextField.setText("0.6");
            main.marginLeftTextField.setText("0.7");
            main.marginRightTextField.setText("0.8");
            return null;
        });
        // Each click flips its radio button, so the value expected after restart is the opposite
        // of the state read here.
        boolean hideZero = !main.hideZeroRadioBtn.isSelected();
        boolean usePdf = !main.usePdfRadioBtn.isSelected();
        click(main.hideZeroRadioBtn);
        click(main.usePdfRadioBtn);

        Properties config = config();
        assertEquals("," + printer + ",," + printer, config.getProperty("printers"));
        assertEquals(printer, config.getProperty("printerLabelName"));

        // A fresh AppConfig reading the saved file stands for the next start; the direction choice
        // reads back as oritype 2 and the fractions such as 12.5 survive.
        AppConfig nextStart = new AppConfig();
        nextStart.init();
        assertEquals(printer, nextStart.getPrinter(1));
        assertEquals(printer, nextStart.getPrinter(3));
        assertEquals("", nextStart.getPrinter(2));
        assertEquals(hideZero, nextStart.getSizeHeadHideZero());
        assertEquals(usePdf, nextStart.getUsePdf());
        assertEquals(2, nextStart.getCustomOritype());
        assertEquals("cm", nextStart.getPdfPaperUnit());
        assertEquals(3, nextStart.getCopies());
        assertEquals(4, nextStart.getFixLines());
        assertEquals(8, nextStart.getPdfPaperWidth());
        assertEquals(12.5, nextStart.getPdfPaperHeight());
        assertEquals(0.5, nextStart.getPdfPaperMarginTop());
        assertEquals(0.6, nextStart.getPdfPaperMarginBottom());
        assertEquals(0.7, nextStart.getPdfPaperMarginLeft());
        assertEquals(0.8, nextStart.getPdfPaperMarginRight());
    }

    @Test
    @Order(6)
    void thePathButtonOpensTheWorkDirectoryOnTheDesktop() throws Exception {
        click(bean(MainController.class).pathBtn);
        // The folder opens in a separate process, found by a command line ending in a space and
        // the work directory's absolute path; every match is destroyed afterwards so none is left
        // running.
        waitFor(() -> ProcessHandle.allProcesses().anyMatch(this::showsWorkDirectory), "a file manager on the work directory");
        ProcessHandle.allProcesses().filter(this::showsWorkDirectory).forEach(ProcessHandle::destroy);
    }

    private boolean showsWorkDirectory(ProcessHandle process) {
        return process.info().commandLine().orElse("").endsWith(" " + WORK.getAbsolutePath());
    }

    @Test
    @Order(7)
    void aboutShowsTheQrIdentificationAndVersionAndUploadsTheLog() throws Exception {
        click(bean(MainController.class).aboutBtn);
        AboutController about = bean(AboutController.class);
        waitFor(() -> about.rootPane != null && about.rootPane.getScene().getWindow().isShowing(), "the About window");
        assertEquals(500, about.qrImageView.getImage().getWidth());
        assertEquals("打印标识123456782", about.identificationLabel.getText());
        assertEquals("版本:1.9.0", about.versionLabel.getText());

        // The upload reports success before the zip, named from the customer number and a dash,
        // may appear in the server's uploads folder, so the folder is polled.
        click(about.logBtn);
        assertEquals("上传成功", takeMessage());
        File uploads = new File(SERVER_DIR, "uploads");
        waitFor(() -> FileUtil.listFileNames(uploads.getPath()).stream().anyMatch(n -> n.startsWith("12345678-") && n.endsWith(".zip")),
                "the uploaded log");
    }

    @Test
    @Order(8)
    void updateCheckSaysCurrentOrDownloadsTheInstaller() throws Exception {
        click(bean(MainController.class).updateBtn);
        assertEquals("已经是最新版本啦", takeMessage());

        AppConfig appConfig = bean(AppConfig.class);
        appConfig.setHost("http://127.0.0.1:1");
        click(bean(MainController.class).updateBtn);
        assertEquals("网络错误", takeMessage());
        // A failed check must not leave the update window showing; the host is restored before the
        // next case.
        assertFalse(bean(UpdateController.class).getStage().isShowing());
        appConfig.setHost(SERVER_URL);

        FileUtil.writeUtf8String("installer", new File(SERVER_DIR, "files/erp-print-setup.exe"));
        File downloaded = new File(System.getProperty("java.io.tmpdir"), "erp-print-setup.exe");
        // Deleting the old installer first means the file check can only pass on a fresh download;
        // the version is put back to 1.9.0 afterwards.
        FileUtil.del(downloaded);
        appConfig.setVersion("1.8.0");
        click(bean(MainController.class).updateBtn);
        waitFor(downloaded::isFile, "the installer download");
        appConfig.setVersion("1.9.0");
    }

    @Test
    @Order(9)
    void logOutClearsTheCustomerAndEndsTheProgram() throws Exception {
        // The hook goes in before the click, since the button ends with System.exit.
        catchExit();
        click(bean(AboutController.class).exitBtn);
        assertEquals(0, exitStatus);
        Properties config = config();
        assertEquals("", config.getProperty("sn"));
        assertEquals("1", config.getProperty("snPoint"));

        LoginController login = bean(LoginController.class);
        // With sn now empty, the window must still be showing and usable two seconds later, unlike
        // the silent log-in of test 4.
        Stage loginStage = showLoginWindow();
        Thread.sleep(2000);
        assertTrue(loginStage.isShowing());
        assertFalse(login.loginBtn.isDisabled());
    }

    @Test
    @Order(10)
    void exitEndsTheProgram() throws Exception {
        catchExit();
        click(bean(MainController.class).exitBtn);
        assertEquals(0, exitStatus);
        // Removes any manager still set, so nothing after this test runs under the hook.
        System.setSecurityManager(null);
    }

    /** Takes the program's System.exit as the end of the job, so that the tests go on. */
    @SuppressWarnings("removal")
    private static void catchExit() {
        exitStatus = null;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Records the status, removes itself so one exit is caught, and throws so
                // System.exit returns to its caller by exception instead of stopping the JVM.
                exitStatus = status;
                System.setSecurityManager(null);
                throw new SecurityException("exit " + status);
            }
        });
    }

    /** The login window as the program's start shows it. */
    private static Stage showLoginWindow() throws Exception {
        return fx(() -> {
            Stage stage = new Stage();
            stage.setScene(LoginController.newScene(stage));
            stage.show();
            return stage;
        });
    }
}
