/*
 * Gives the program print commands without a broker: print wraps data in a PRINT command, and send
 * passes it straight to MsgHandlerFactory and reads the reply back as a JSONObject. Output is then
 * checked in the PDF folder in the user's home, among the process's open file descriptors, or
 * through AutomationCalls. That recorder logs the automation calls while a test holds it open.
 */
package com.ralvevia.erp.print;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.BarCodeNameConfig;
import com.ralvevia.erp.print.mqtt.MsgHandlerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.slf4j.LoggerFactory;

/**
 * Print commands handed to the program as its MQTT callback hands them on, and what comes out of them:
 * the cups-pdf output folder, and the automation calls the Jacob stand-in logs.
 */
public abstract class PrintCommands extends RunningProgram {

    protected static final File PRINTED = new File(System.getProperty("user.home"), "PDF");

    protected static final String PRINTER = "PDF";

    /**
     * Builds {command_name: PRINT, paras: {content: {printerIndex, data}}}; fastjson leaves a null
     * printerIndex out of the text, which is how a command without an index is sent.
     */
    protected static JSONObject print(Integer printerIndex, JSONObject data) {
        JSONObject content = new JSONObject();
        content.put("printerIndex", printerIndex);
        content.put("data", data);
        JSONObject paras = new JSONObject();
        paras.put("content", content);
        JSONObject command = new JSONObject();
        command.put("command_name", "PRINT");
        command.put("paras", paras);
        return send(command.toJSONString());
    }

    protected static JSONObject send(String command) {
        // A command the factory gives no reply for returns null, and null stays null through the
        // conversion.
        Object reply = MsgHandlerFactory.getMsgHandler(command, bean(AppConfig.class), bean(BarCodeNameConfig.class));
        return (JSONObject) JSON.toJSON(reply);
    }

    /** The result a PRINT reply carries: its code and message. */
    protected static JSONObject result(JSONObject reply) {
        return reply.getJSONObject("paras").getJSONObject("printResult").getJSONObject("data");
    }

    protected static int printedCount() {
        // list returns null when the folder does not exist, counted as 0.
        String[] names = PRINTED.list();
        return names == null ? 0 : names.length;
    }

    /** Whether the program still holds the file open. */
    protected static boolean heldOpen(File file) {
        // Compares each link under /proc/self/fd with the file's canonical path; a link that
        // cannot be read, as when its descriptor closed meanwhile, does not count.
        try (Stream<Path> handles = Files.list(Path.of("/proc/self/fd"))) {
            Path path = file.getCanonicalFile().toPath();
            return handles.anyMatch(handle -> {
                try {
                    return Files.readSymbolicLink(handle).equals(path);
                } catch (IOException e) {
                    return false;
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records the Jacob stand-in's automation calls; each time a file is opened, also what the given data file then holds. */
    protected static class AutomationCalls extends AppenderBase<ILoggingEvent> implements AutoCloseable {

        /**
         * Copy-on-write lists, because events arrive on the logging thread while the test polls
         * them.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        final List<String> dataAtOpen = new CopyOnWriteArrayList<>();
        private final File dataFile;
        private final Logger logger = (Logger) LoggerFactory.getLogger("jacob-stand-in");

        AutomationCalls(File dataFile) {
            this.dataFile = dataFile;
            // Logback ignores events sent to an appender that is not started, so start comes
            // before attaching.
            start();
            logger.addAppender(this);
        }

        @Override
        protected void append(ILoggingEvent event) {
            String call = event.getFormattedMessage();
            // The data file is read at each Open, before a later run can overwrite it.
            if (call.contains(" Open(") && dataFile != null) {
                dataAtOpen.add(cn.hutool.core.io.FileUtil.readUtf8String(dataFile).trim());
            }
            calls.add(call);
        }

        boolean has(String call) {
            return calls.stream().anyMatch(c -> c.contains(call));
        }

        @Override
        public void close() {
            // Detaching ends the recording, so each try block sees only its own calls.
            logger.detachAppender(this);
        }
    }
}
