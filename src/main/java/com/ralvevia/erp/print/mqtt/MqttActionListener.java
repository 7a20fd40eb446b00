/*
 * Reacts to the asynchronous result of a Paho connect attempt by updating a retry count kept on a
 * shared MqttConfig: success resets it to zero, while failure calls sleepWithBackoff and then
 * increments it.
 */
package com.ralvevia.erp.print.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName MqttActionListener
 * @Description Mqtt连接回调
 */
public class MqttActionListener implements IMqttActionListener {

    private static final Logger log = LoggerFactory.getLogger(MqttActionListener.class);

    private MqttConfig mqttConfig;

    public MqttActionListener(MqttConfig mqttConfig) {
        this.mqttConfig = mqttConfig;
    }

    @Override
    public void onSuccess(IMqttToken iMqttToken) {
        mqttConfig.setRetryTimes(0);
        log.info("Mqtt connect success.");
    }

    @Override
    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
        log.info("Mqtt connect fail.");
        // Runs before the increment, so any use of the count inside it sees the value from before
        // this failure.
        mqttConfig.sleepWithBackoff();
        mqttConfig.setRetryTimes(mqttConfig.getRetryTimes() + 1);
    }
}
