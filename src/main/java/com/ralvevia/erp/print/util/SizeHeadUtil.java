/*
 * Removes each size column whose quantity is "0" or blank in every detail row. The column is
 * removed at the same index from both the sizeNames header and every detail's numList. The first
 * pass collects those indexes, and the second pass deletes them from the highest index down.
 * tryHideNumZero runs the same work but logs any exception instead of throwing it.
 */
package com.ralvevia.erp.print.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 尺码表头工具：隐藏所有明细数量都为0或空的尺码列
 */
public class SizeHeadUtil {

    private static final Logger log = LoggerFactory.getLogger(SizeHeadUtil.class);

    public static void tryHideNumZero(JSONObject data) {
        try {
            hideNumZero(data);
        } catch (Exception e) {
            log.error("隐藏数量为0的异常", e);
        }
    }

    public static void hideNumZero(JSONObject data) {
        JSONArray sizeNames = data.getJSONArray("sizeNames");
        JSONArray details = data.getJSONArray("details");

        List<Integer> indexesToRemove = new ArrayList<>();

        // When details is empty, the inner loop never runs, so every size column is marked for
        // removal.
        for (int i = 0; i < sizeNames.size(); i++) {
            boolean shouldBeRemoved = true;
            for (Object detail : details) {
                JSONObject itemDetail = (JSONObject) detail;
                JSONArray numList = itemDetail.getJSONArray("numList");
                String num = numList.getString(i);
                // Only the exact text "0" or a blank string counts as zero; a value such as " 0"
                // or "0.0" keeps the column.
                if (!"0".equalsIgnoreCase(num) && StringUtils.isNotBlank(num)) {
                    shouldBeRemoved = false;
                    break;
                }
            }
            if (shouldBeRemoved) {
                indexesToRemove.add(i);
            }
        }
        // 从后往前删除，避免下标错位
        ListIterator<Integer> iterator = indexesToRemove.listIterator(indexesToRemove.size());
        while (iterator.hasPrevious()) {
            int indexToRemove = iterator.previous();
            // indexToRemove is an unboxed int, so these calls remove by position rather than by
            // matching an equal element.
            sizeNames.remove(indexToRemove);
            for (Object detail : details) {
                JSONObject itemDetail = (JSONObject) detail;
                JSONArray numList = itemDetail.getJSONArray("numList");
                numList.remove(indexToRemove);
            }
        }

    }
}
