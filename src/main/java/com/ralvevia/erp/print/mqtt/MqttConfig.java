/*
 * Holds MQTT tuning values and retry state in one lazily created singleton, and computes an
 * exponential backoff with random jitter. A caller counts failures with incrementRetryTimes, calls
 * sleepWithBackoff to block the current thread before the next attempt, and calls resetRetryTimes
 * after a success. MqttClient hands this instance to MqttActionListener. The fields have no
 * synchronization.
 */
package com.ralvevia.erp.print.mqtt;

import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName MqttConfig
 */
public class MqttConfig {

    private static final Logger log = LoggerFactory.getLogger(MqttConfig.class);

    /**mqtt keepAliveInterval*/
    private int keepAliveInterval = 120;
    /**mqtt connectionTimeout*/
    private int connectionTimeout = 5000;
    /**mqtt automaticReconnect*/
    private boolean automaticReconnect = true;
    /**mqtt 重试次数*/
    private int retryTimes = 0;
    /**--- 默认的退避时间单位毫秒*/
    private long defaultBackoff = 1000;
    /**--- 最小的退避时间单位毫秒*/
    private long minBackoff = 1000;
    /**--- 最大的退避时间单位毫秒*/
    private long maxBackoff = 30000;
    /**--- 产生安全随机数*/
    private SecureRandom random = new SecureRandom();

    public void incrementRetryTimes() {
        retryTimes++;
    }

    public void resetRetryTimes() {
        retryTimes = 0;
    }

    /**
     * 计算下一个退避值并等待
     */
    public void sleepWithBackoff() {
        //--- 计算区间
        int lowBound = (int) (this.defaultBackoff * 0.8);
        // The jitter window is 80% to 120% of defaultBackoff; the default 1000 gives 800 and 1200.
        int highBound = (int) (this.defaultBackoff * 1.2);

        //--- 计算一个抖动值
        long randomBackOff = random.nextInt(highBound - lowBound);

        //--- -计算一个带抖动的退避时间
        long backOffWithJitter = (int) (Math.pow(2.0, retryTimes)) * (randomBackOff + lowBound);

        //--- 构建一个最终的退避时间
        long waitTimeUntilNextRetry = ((minBackoff + backOffWithJitter) > maxBackoff) ? maxBackoff : (minBackoff + backOffWithJitter);
        log.info("----  " + waitTimeUntilNextRetry);
        try {
            Thread.sleep(waitTimeUntilNextRetry);
        } catch (InterruptedException e) {
            log.error("sleep failed, the reason is", e);
            // Restores the interrupt flag so the caller can see the sleep was cut short.
            Thread.currentThread().interrupt();
        }
    }

    public static MqttConfig getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * Holder class: the JVM creates INSTANCE once, on the first getInstance call.
     */
    private static class SingletonInstance {
        private static final MqttConfig INSTANCE = new MqttConfig();
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public boolean isAutomaticReconnect() {
        return automaticReconnect;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public long getDefaultBackoff() {
        return defaultBackoff;
    }

    public long getMinBackoff() {
        return minBackoff;
    }

    public long getMaxBackoff() {
        return maxBackoff;
    }

    public SecureRandom getRandom() {
        return random;
    }

    public void setKeepAliveInterval(final int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public void setConnectionTimeout(final int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setAutomaticReconnect(final boolean automaticReconnect) {
        this.automaticReconnect = automaticReconnect;
    }

    public void setRetryTimes(final int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setDefaultBackoff(final long defaultBackoff) {
        this.defaultBackoff = defaultBackoff;
    }

    public void setMinBackoff(final long minBackoff) {
        this.minBackoff = minBackoff;
    }

    public void setMaxBackoff(final long maxBackoff) {
        this.maxBackoff = maxBackoff;
    }

    public void setRandom(final SecureRandom random) {
        this.random = random;
    }
}
