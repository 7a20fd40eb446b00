package com.ralvevia.erp.print.mqtt;

import cn.hutool.core.lang.Pair;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.BarCodeNameConfig;
import com.ralvevia.erp.print.config.constants.CommandConstant;
import com.ralvevia.erp.print.model.CommonResult;
import com.ralvevia.erp.print.model.MqttResult;
import com.ralvevia.erp.print.mqtt.handlers.TplsMsgHandler;
import com.ralvevia.erp.print.mqtt.handlers.print.PrintMsgHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes an incoming MQTT payload by its command_name field and returns the object that is sent
 * back as the reply. Payloads that are not a JSON object, and unrecognised or missing command
 * names, yield null. Print commands run a new PrintMsgHandler on the paras object and wrap its
 * result as MqttResult success or error according to the pair's boolean. Template commands return
 * TplsMsgHandler's result as is. Names are compared case-insensitively.
 */
public class MsgHandlerFactory {
    private static final Logger log = LoggerFactory.getLogger(MsgHandlerFactory.class);

    public static Object getMsgHandler(String json, AppConfig appConfig, BarCodeNameConfig barCodeNameConfig) {
        // JSON arrays and plain text are rejected here, before fastjson parses the payload.
        if (!JSONUtil.isTypeJSONObject(json)){
            //其他不处理
            return null;
        }
        JSONObject data = JSON.parseObject(json);
        String commandName = data.getString("command_name");
        // A missing command_name is null, which equalsIgnoreCase treats as no match, so it falls
        // through to the final null.
        if (CommandConstant.PRINT_COMMAND.equalsIgnoreCase(commandName)) {
            log.info("执行打印命令");
            // A new handler is built for each message, with the paras object as its only input.
            Pair<Boolean, CommonResult> handleResult = new PrintMsgHandler(appConfig, barCodeNameConfig).handle(data.getJSONObject("paras"));
            if(handleResult.getKey()){
                return MqttResult.getSuccess(handleResult.getValue());
            }else{
                return MqttResult.getError(handleResult.getValue());
            }
        } else if(CommandConstant.COMMON_COMMAND.equalsIgnoreCase(commandName)) {
            log.info("执行模版命令");
            return new TplsMsgHandler(appConfig, barCodeNameConfig).handle(data.getJSONObject("paras"));
        }
        return null;
    }
}
