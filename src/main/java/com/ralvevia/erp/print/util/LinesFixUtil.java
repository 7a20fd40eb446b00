/*
 * Pads a details array in place with empty JSON objects until its length is a multiple of
 * fixLines. It looks for the array at the top level first, then under a nested data object.
 */
package com.ralvevia.erp.print.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinesFixUtil {
    private static final Logger log = LoggerFactory.getLogger(LinesFixUtil.class);

    public static void fixDetails(JSONObject data, int fixLines){
        if(fixLines<=0){
            return;
        }
        JSONArray details = data.getJSONArray("details");
        if(details==null && data.containsKey("data")){
            details = data.getJSONObject("data").getJSONArray("details");
        }
        if(details==null){
            return;
        }
        int size = details.size();
        // This rounds size up to a multiple of fixLines: size 7 with fixLines 5 gives (7+4)/5*5 =
        // 10, so three blanks are added. A size of 0 stays 0.
        int fillCount = (size + fixLines - 1) / fixLines * fixLines;

        for (int i = size; i < fillCount; i++) {
            details.add(new JSONObject());
        }

        log.info("已填充details到{}行", fillCount);
        log.info("当前details内容: {}", details.toJSONString());
    }
}
