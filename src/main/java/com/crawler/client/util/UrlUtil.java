/*
 * Joins URL parts with exactly one slash, e.g. "a//" and "/b" give "a/b".
 */
package com.crawler.client.util;

import org.springframework.util.StringUtils;

public class UrlUtil {

    /**
     * 拼接地址，base 与 path 之间只保留一个 /
     */
    public static String combine(String base, String path) {
        return StringUtils.trimTrailingCharacter(base, '/') + "/" + StringUtils.trimLeadingCharacter(path, '/');
    }
}
