package erpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ERP server the print client talks to (JDK only). Start: java stubs/erpserver/ErpServer.java
 * Settings (system properties): erp.port (8090), erp.broker (127.0.0.1), erp.brokerPort (1883),
 * erp.latestVersion (1.9.0), erp.installer (erp-print-setup.exe), erp.dir (erp-server: files/ served, uploads/ kept).
 * - POST /print/api.do?apiKey=ec-proxy-init, form jsonParam with clientUuid: registers the client, answers its id
 * - GET  /print/api.do?apiKey=ec-proxy-mqttConnectionInfo&proxyId=ID: creates the device's persistent session on
 *   the broker (as the ERP's IoT platform does) and answers clientId, server, userName, password
 * - GET  /print/api.do?apiKey=ec-proxy-pc-version&version=V: data null when V is the latest, else its downloadUrl
 * - POST /slh/Upload (multipart logfile, pcPrintEPName, opid): keeps the uploaded file in uploads/
 * - /files/NAME serves erp-server/files/NAME; / answers 200 (network check)
 */
public class ErpServer {

    private static final Pattern CLIENT_UUID = Pattern.compile("\"clientUuid\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern PART_FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Map<String, String> clientUuidById = new ConcurrentHashMap<>();
    private final Map<String, String> passwordById = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1000);
    private final String broker = System.getProperty("erp.broker", "127.0.0.1");
    private final String brokerPort = System.getProperty("erp.brokerPort", "1883");
    private final String latestVersion = System.getProperty("erp.latestVersion", "1.9.0");
    private final String installer = System.getProperty("erp.installer", "erp-print-setup.exe");
    private final Path dir;
    private final HttpServer server;

    public ErpServer(int port, Path dir) throws IOException {
        this.dir = dir;
        Files.createDirectories(dir.resolve("files"));
        Files.createDirectories(dir.resolve("uploads"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/print/api.do", this::api);
        server.createContext("/slh/Upload", this::upload);
        server.createContext("/files/", this::file);
        server.createContext("/", exchange -> answer(exchange, 200, "ok"));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("erp.port", "8090"));
        new ErpServer(port, Path.of(System.getProperty("erp.dir", "erp-server")));
        System.out.println("ERP server stand-in on http://127.0.0.1:" + port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String apiKey = query.getOrDefault("apiKey", "");
        if ("ec-proxy-init".equals(apiKey)) {
            String jsonParam = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("jsonParam");
            Matcher matcher = CLIENT_UUID.matcher(jsonParam == null ? "" : jsonParam);
            String clientUuid = matcher.find() ? matcher.group(1).trim() : "";
            if (clientUuid.isEmpty()) {
                answer(exchange, 200, "{\"code\":1,\"msg\":\"clientUuid is required\"}");
                return;
            }
            String id = clientUuidById.entrySet().stream().filter(e -> e.getValue().equals(clientUuid))
                    .map(Map.Entry::getKey).findFirst().orElseGet(() -> register(clientUuid));
            answer(exchange, 200, "{\"code\":0,\"data\":{\"id\":\"" + id + "\"}}");
        } else if ("ec-proxy-mqttConnectionInfo".equals(apiKey)) {
            String id = query.getOrDefault("proxyId", "");
            String clientUuid = clientUuidById.get(id);
            if (clientUuid == null) {
                answer(exchange, 200, "{\"code\":1,\"msg\":\"unknown proxyId\"}");
                return;
            }
            String clientId = "print-" + clientUuid;
            if (!createSession(clientId)) {
                answer(exchange, 200, "{\"code\":2,\"msg\":\"broker unavailable\"}");
                return;
            }
            answer(exchange, 200, "{\"code\":0,\"data\":{\"clientId\":\"" + clientId + "\",\"server\":\"" + broker
                    + "\",\"userName\":\"" + clientUuid + "\",\"password\":\"" + passwordById.get(id) + "\"}}");
        } else if ("ec-proxy-pc-version".equals(apiKey)) {
            if (latestVersion.equals(query.get("version"))) {
                answer(exchange, 200, "{\"code\":0,\"data\":null}");
            } else {
                String url = "http://127.0.0.1:" + port() + "/files/" + installer;
                answer(exchange, 200, "{\"code\":0,\"data\":{\"version\":\"" + latestVersion + "\",\"downloadUrl\":\"" + url + "\"}}");
            }
        } else {
            answer(exchange, 200, "{\"code\":404,\"msg\":\"unknown apiKey\"}");
        }
    }

    private String register(String clientUuid) {
        String id = String.valueOf(nextId.incrementAndGet());
        clientUuidById.put(id, clientUuid);
        passwordById.put(id, UUID.randomUUID().toString());
        return id;
    }

    /**
     * The device's persistent session, subscribed to its command topics with QoS 1, as the IoT platform keeps it.
     * The platform never hands a device its own replies (commands/response/...), so one level (+) is subscribed, not #.
     */
    private boolean createSession(String clientId) {
        try {
            Process process = new ProcessBuilder("mosquitto_sub", "-h", broker, "-p", brokerPort, "-c", "-E",
                    "-i", clientId, "-q", "1", "-t", "$oc/devices/" + clientId + "/sys/commands/+")
                    .inheritIO().start();
            return process.waitFor(10, TimeUnit.SECONDS) && process.exitValue() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.contains("boundary=")) {
            answer(exchange, 400, "{\"code\":1,\"msg\":\"multipart expected\"}");
            return;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] fileBytes = null;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headerStart);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (next < 0 || headerEnd < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher name = PART_NAME.matcher(headers);
            Matcher file = PART_FILE_NAME.matcher(headers);
            if (name.find() && "logfile".equals(name.group(1)) && file.find()) {
                fileName = new File(file.group(1)).getName();
                fileBytes = content;
            } else if (name.find(0)) {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
        if (fileBytes == null) {
            answer(exchange, 400, "{\"code\":1,\"msg\":\"logfile missing\"}");
            return;
        }
        String kept = fields.getOrDefault("pcPrintEPName", "unknown") + "-" + System.currentTimeMillis() + "-" + fileName;
        Files.write(dir.resolve("uploads").resolve(kept), fileBytes);
        answer(exchange, 200, "{\"code\":0,\"msg\":\"" + kept + "\"}");
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = new File(URLDecoder.decode(exchange.getRequestURI().getPath().substring("/files/".length()), StandardCharsets.UTF_8)).getName();
        Path path = dir.resolve("files").resolve(name);
        if (name.isEmpty() || !Files.isRegularFile(path)) {
            answer(exchange, 404, "not found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        byte[] bytes = Files.readAllBytes(path);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
