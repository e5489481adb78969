/*
 * True only for null or zero-length strings; spaces count as content.
 */
package com.crawler.waf.utils;

public class StringUtil {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
