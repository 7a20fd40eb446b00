/*
 * Handles MQTT client events: connection, loss and delivery events are only logged. Each incoming
 * payload is decoded as UTF-8 and handed to MsgHandlerFactory with the app and barcode config. The
 * handler's result is then serialised to JSON and published at QoS 0 on a reply topic derived from
 * the incoming one, using the singleton MqttClient's connection.
 */
package com.ralvevia.erp.print.mqtt;

import com.alibaba.fastjson.JSON;
import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.BarCodeNameConfig;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName MqttCallback
 * @Description mqtt回调
 */
public class MqttCallback implements MqttCallbackExtended {

    private static final Logger log = LoggerFactory.getLogger(MqttCallback.class);

    private final AppConfig appConfig;

    private final BarCodeNameConfig barCodeNameConfig;

    public MqttCallback(AppConfig appConfig, BarCodeNameConfig barCodeNameConfig) {
        this.appConfig = appConfig;
        this.barCodeNameConfig = barCodeNameConfig;
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        log.info("连接成功");
    }

    @Override
    public void connectionLost(Throwable throwable) {
        log.error("连接断开:", throwable);
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) {
        log.info("接收消息主题:" + topic);
        log.info("接收消息Qos:" + mqttMessage.getQos());
        log.info("接收消息内容:" + new String(mqttMessage.getPayload(), StandardCharsets.UTF_8));

        //处理
        Object data = MsgHandlerFactory.getMsgHandler(new String(mqttMessage.getPayload(), StandardCharsets.UTF_8), appConfig, barCodeNameConfig);

        //回复
        final MqttMessage backMessage = new MqttMessage(JSON.toJSONString(data).getBytes(StandardCharsets.UTF_8));
        backMessage.setQos(0);
        //回复的 topic
        String restopic = topic.replace("commands/", "commands/response/");
        log.info("回复topic:{},data={}", restopic, JSON.toJSONString(data));
        try {
            // The client is looked up from the singleton on each reply, so MqttClient.init must
            // have run first.
            MqttClient.getInstance().getMqttClient().publish(restopic, backMessage);
        } catch (Exception e) {
            // Publish errors are logged and swallowed so they never propagate out of the receive
            // callback.
            log.error("发送失败", e);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
        log.info("发送成功:" + iMqttDeliveryToken.isComplete());
    }

}
