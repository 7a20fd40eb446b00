/*
 * Keeps only the ASCII digits of the input and parses them together as one int, so "a1b2" gives
 * 12.
 */
package com.ralvevia.erp.print.util;

import cn.hutool.core.util.NumberUtil;

import com.google.common.base.CharMatcher;

public class NumberExtractor {
    public static int extractNumbers(String input) {

        String numbersString = CharMatcher.inRange('0', '9').retainFrom(input);
        return NumberUtil.parseInt(numbersString);
    }
}
