package com.ralvevia.erp.print;

import static org.junit.jupiter.api.Assertions.fail;

import com.ralvevia.erp.print.config.constants.AppConstant;

import erpserver.ErpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The program started once per test run as a user starts it (JavaFXBootstrap.main with --api.host), against the
 * ERP server stand-in and the mosquitto broker on 127.0.0.1:1883, over a fresh work directory that holds, before
 * the start, a temp file 11 days old and one made today.
 */
public abstract class RunningProgram {

    protected static final File WORK;

    protected static final ErpServer SERVER;

    protected static final String SERVER_URL;

    protected static final File SERVER_DIR;

    static {
        try {
            // Set before the program thread below starts, so the program, running in this JVM,
            // uses this fresh directory.
            WORK = Files.createTempDirectory("slherp").toFile();
            AppConstant.DEFAULT_WORK_DIRECTORY = WORK.getAbsolutePath();
            File temp = new File(WORK, AppConstant.CACHE_FOLDER);
            cn.hutool.core.io.FileUtil.writeUtf8String("old", new File(temp, "old.pdf"));
            // Backdated 11 days, with new.pdf written just now, so StartTest can check that start
            // removes the old file and keeps the new one.
            new File(temp, "old.pdf").setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(11));
            cn.hutool.core.io.FileUtil.writeUtf8String("new", new File(temp, "new.pdf"));

            SERVER_DIR = Files.createTempDirectory("erp-server").toFile();
            // Port 0 lets the system choose a free port; port() reads back the one that was bound.
            SERVER = new ErpServer(0, SERVER_DIR.toPath());
            SERVER_URL = "http://127.0.0.1:" + SERVER.port();
            System.setProperty("network.check.url", SERVER_URL + "/");
            System.setProperty("log.upload.url", SERVER_URL + "/slh/Upload");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String[] args = {"--api.host=" + SERVER_URL};
        // not a lambda: its body would wait for this class to finish initialising
        new Thread(new Runnable() {
            @Override
            public void run() {
                JavaFXBootstrap.main(args);
            }
        }, "program").start();
        // Ready once Spring has started and any window shows; waitFor fails the run after 60
        // seconds.
        waitFor(() -> Application.getSpringContext() != null && Window.getWindows().stream().anyMatch(Window::isShowing),
                "the login window");
    }

    /**
     * A user's click, without waiting for what it opens: the button's action where it has one, else the mouse click
     * that the control's own behaviour and the program's click handlers take.
     */
    protected static void click(Node node) throws Exception {
        Platform.runLater(() -> {
            if (node instanceof ButtonBase && ((ButtonBase) node).getOnAction() != null) {
                ((ButtonBase) node).fire();
            } else {
                node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, false, false, true, null));
            }
        });
        // Queued behind the click, and runLater keeps order, so this returns once the click's
        // handlers have run.
        fx(() -> null);
    }

    /** The settings the program has saved in the work directory. */
    protected static Properties config() throws Exception {
        Properties config = new Properties();
        config.load(cn.hutool.core.io.FileUtil.getInputStream(new File(WORK, "config.properties")));
        return config;
    }

    protected static <T> T bean(Class<T> type) {
        return Application.getSpringContext().getBean(type);
    }

    protected static void waitFor(BooleanSupplier condition, String what) {
        // Polls every 100 ms for 60 s; fail throws, so no caller goes on after a timeout.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("waited in vain for " + what);
    }

    /** Runs on the JavaFX thread and hands back the result. */
    protected static <T> T fx(Callable<T> action) throws Exception {
        // Throwable is caught so a failure reaches the caller as an ExecutionException. Never call
        // this on the FX thread: it would wait on itself until the 60 s timeout.
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    /** Waits for the message box the program shows, answers OK and hands back its text. */
    protected static String takeMessage() throws Exception {
        waitFor(() -> openMessage() != null, "a message");
        // Looked up again on the FX thread; a box without an OK button fails inside fx.
        return fx(() -> {
            DialogPane pane = openMessage();
            String text = pane.getContentText();
            ((ButtonBase) pane.lookupButton(ButtonType.OK)).fire();
            return text;
        });
    }

    private static DialogPane openMessage() {
        // Copied first because this runs off the FX thread while windows may open or close.
        for (Window window : Window.getWindows().toArray(new Window[0])) {
            if (window instanceof Stage && window.isShowing() && window.getScene().getRoot() instanceof DialogPane) {
                return (DialogPane) window.getScene().getRoot();
            }
        }
        return null;
    }
}
