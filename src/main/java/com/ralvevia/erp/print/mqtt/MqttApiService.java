/*
 * Fetches the MQTT connection details for this print client in two HTTP steps. First it registers
 * the client with a POST that names it by serial number plus point suffix, and reads the proxy id
 * from the reply. Then it uses that id in a GET for the broker connection info. Each reply is
 * parsed with fastjson into an ApiResult, and if either step's success flag is false the result is
 * null.
 */
package com.ralvevia.erp.print.mqtt;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.model.ApiResult;
import com.ralvevia.erp.print.model.MqttClientApiModel;
import com.ralvevia.erp.print.model.MqttConnectionApiModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName MqttApiService
 */
public class MqttApiService {

    private static final Logger log = LoggerFactory.getLogger(MqttApiService.class);

    public MqttConnectionApiModel retrieveClientData(String host, AppConfig appConfig) {
        Map<String, Object> data = new HashMap<>();
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("serverIp", "127.0.0.1");
        jsonParam.put("serverPort", "2222");
        // The client uuid is the serial concatenated with the string form of the point. For
        // example, sn "A1" and snPoint 2 give "A12", the same text MqttClient encodes into the QR
        // code.
        jsonParam.put("clientUuid", appConfig.getSn() + StringUtils.defaultIfBlank("" + appConfig.getSnPoint(), ""));
        data.put("jsonParam", jsonParam);
        // The map is sent as form data, so the JSON object travels as a single form field named
        // jsonParam, and the action is chosen by the apiKey query parameter.
        String result = HttpUtil.post(host + "/print/api.do?apiKey=ec-proxy-init", data);
        log.info("mqtt client data: {}", result);
        ApiResult<MqttClientApiModel> clientApiModelApiResult = JSONObject.parseObject(result, new TypeReference<ApiResult<MqttClientApiModel>>() {});
        if (!clientApiModelApiResult.success()) {
            log.error("获取客户端ID出错");
            return null;
        }
        // 获取connect的链接信息
        String clientId = clientApiModelApiResult.getData().getId();
        // The registration id becomes the proxyId of the second request, so a connection lookup
        // only happens after a successful registration.
        return retrieveConnectionInfo(host, clientId);
    }

    private MqttConnectionApiModel retrieveConnectionInfo(String host, String clientId) {
        String result = HttpUtil.get(host + "/print/api.do?apiKey=ec-proxy-mqttConnectionInfo&proxyId=" + clientId);
        log.info("mqtt connection info: {}", result);
        ApiResult<MqttConnectionApiModel> connectionApiModelApiResult = JSONObject.parseObject(result, new TypeReference<ApiResult<MqttConnectionApiModel>>() {});
        if (!connectionApiModelApiResult.success()) {
            log.error("获取连接信息出错");
            return null;
        }
        return connectionApiModelApiResult.getData();
    }
}
