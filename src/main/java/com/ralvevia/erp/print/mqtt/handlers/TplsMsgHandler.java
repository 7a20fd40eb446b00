/*
 * Answers a template-list request by scanning the configured work directory and returning the
 * names of its .xls files in a TplsResult with code 0 and an empty message; the message content is
 * not read.
 */
package com.ralvevia.erp.print.mqtt.handlers;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.lang.Pair;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.ralvevia.erp.print.config.AppConfig;
import com.ralvevia.erp.print.config.BarCodeNameConfig;
import com.ralvevia.erp.print.model.CommonResult;
import com.ralvevia.erp.print.model.TplsResult;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取xls模板
 */

public class TplsMsgHandler extends MsgHandler {
    private static final Logger log = LoggerFactory.getLogger(TplsMsgHandler.class);

    public TplsMsgHandler(AppConfig appConfig, BarCodeNameConfig barCodeNameConfig) {

        // No printer selector is passed because this handler only lists files and never prints.
        super(appConfig, barCodeNameConfig, null);
    }

    @Override
    public Pair<Boolean, CommonResult> handle(JSONObject content) {
        List<String> fileNames = FileUtil.listFileNames(appConfig.getWorkDirectory());
        List<String> newFileNames = Lists.newArrayList();
        for(String fileName : fileNames){
            // Lower-casing makes the match case-insensitive, so "Bill.XLS" is kept while
            // "bill.xlsx" is not.
            if (fileName.toLowerCase().endsWith(".xls")) {
                newFileNames.add(fileName);
            }
        }
        TplsResult tplsResult = new TplsResult(0, "");
        tplsResult.setTemplateList(newFileNames);
        return new Pair<>(true,tplsResult);
    }
}
