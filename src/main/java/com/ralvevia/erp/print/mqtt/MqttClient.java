/*
 * Owns the single MQTT connection of this print client through a lazily created singleton. init
 * must be called first. On its first call it builds the callback, writes a QR image of the serial
 * number to the temp directory, fetches connection details through MqttApiService, and then calls
 * getMqttClient. getMqttClient creates an async Paho client keyed by the server-assigned client
 * id, attaches the callback, and starts a connect whose outcome goes to MqttActionListener. Later
 * calls return the cached client. Both methods are synchronized on the instance, so setup and
 * lookups from the message callback don't interleave.
 */
package com.ralvevia.erp.print.mqtt;

import cn.hutool.core.io.FileUtil;
import cn.hutool.extra.qrcode.QrCodeUtil;

import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.BarCodeNameConfig;
import com.ralvevia.erp.print.config.constants.AppConstant;
import com.ralvevia.erp.print.model.MqttConnectionApiModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName MqttClient
 * @Description Mqtt连接工具类
 */
public class MqttClient {

    private static final Logger log = LoggerFactory.getLogger(MqttClient.class);

    /**
     * Keyed by client id; being non-empty is what marks init as done.
     */
    private final Map<String, MqttAsyncClient> clientMap;

    private final MqttApiService mqttApiService;

    private final MqttConfig mqttConfig;

    private MqttCallback mqttCallback;

    /**
     * Set by init from the API; getMqttClient reads the client id, server, user name and password
     * from it.
     */
    private MqttConnectionApiModel mqttConnectionApiModel;

    private MqttClient() {
        this.clientMap = new HashMap<>();
        this.mqttApiService = new MqttApiService();
        this.mqttConfig = MqttConfig.getInstance();
    }

    /**
     * Holder class: the JVM builds INSTANCE once, on the first getInstance call.
     */
    private static class SingletonInstance {
        private static final MqttClient INSTANCE = new MqttClient();
    }

    public static MqttClient getInstance() {
        return SingletonInstance.INSTANCE;
    }

    public synchronized void init(String host, AppConfig appConfig, BarCodeNameConfig barCodeNameConfig) {
        // If an earlier client construction threw, the map is still empty, so a later init repeats
        // the QR code, the API calls and the connect.
        if (!clientMap.isEmpty()) {
            return;
        }
        this.mqttCallback = new MqttCallback(appConfig, barCodeNameConfig);

        generateQrCode(appConfig);

        this.mqttConnectionApiModel = this.mqttApiService.retrieveClientData(host, appConfig);

        this.getMqttClient();
    }

    private void generateQrCode(AppConfig appConfig) {
        // 生成二维码
        File imagePath = FileUtil.file(appConfig.getTempDirectory() + AppConstant.ABOUT_IMG_NAME);
        // Encodes the same serial-plus-point text used as clientUuid, as a 500 by 500 pixel image.
        QrCodeUtil.generate(appConfig.getSn() + appConfig.getSnPoint(), 500, 500, imagePath);
    }

    public synchronized MqttAsyncClient getMqttClient() {
        String clientNo = this.mqttConnectionApiModel.getClientId();
        if (clientMap.containsKey(clientNo)) {
            return clientMap.get(clientNo);
        }

        // Only the host comes from the API; the scheme is plain tcp and the port is fixed at the
        // standard MQTT port 1883.
        String brokerUrl = "tcp://" + this.mqttConnectionApiModel.getServer() + ":1883";
        final MqttAsyncClient client;
        try {
            MqttConnectOptions options = this.createMqttConnectOptions();

            log.info("Start mqtt connect, url:" + brokerUrl);
            // MemoryPersistence keeps in-flight message state only in process memory.
            client = new MqttAsyncClient(brokerUrl, clientNo, new MemoryPersistence());
            //设置回调
            client.setCallback(this.mqttCallback);
            // The connect is asynchronous, so the client is cached and returned before the broker
            // has accepted it; success or failure is reported to the listener.
            client.connect(options, null, new MqttActionListener(this.mqttConfig));

            this.clientMap.put(clientNo, client);
        } catch (Exception e) {
            log.error("Mqtt connect fail.", e);
        }
        // Null if client creation or connect setup threw, since nothing was stored under this id.
        return clientMap.get(clientNo);
    }

    private MqttConnectOptions createMqttConnectOptions() {
        MqttConnectOptions options = new MqttConnectOptions();
        //设置是否清空session,这里如果设置为false表示服务器会保留客户端的连接记录，这里设置为true表示每次连接到服务器都以新的身份
        options.setCleanSession(false);
        // Paho reads these in seconds: a 120 s keep-alive ping and a 5 s connect timeout.
        options.setKeepAliveInterval(120);
        options.setConnectionTimeout(5);
        // Paho re-establishes lost connections on its own; connectComplete in the callback is told
        // when that happens.
        options.setAutomaticReconnect(true);

        options.setUserName(this.mqttConnectionApiModel.getUserName());
        options.setPassword(this.mqttConnectionApiModel.getPassword().toCharArray());
        return options;
    }

}
