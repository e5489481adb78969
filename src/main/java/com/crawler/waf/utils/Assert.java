/*
 * Guard helpers that throw IllegalStateException with the given message when a value is null or
 * empty.
 */
package com.crawler.waf.utils;

import java.util.List;

public class Assert {

    public static void notEmpty(CharSequence obj, String errorMsg){
        // The equals check matches only a String, so an empty CharSequence of another type, such
        // as a StringBuilder, passes.
        if(obj == null || "".equals(obj)){
            throw new IllegalStateException(errorMsg);
        }
    }

    public static void notEmpty(List<?> list, String errorMsg){
        if(list == null || list.size() == 0){
            throw new IllegalStateException(errorMsg);
        }
    }

    public static void notNull(Object obj, String errorMsg){
        if(obj == null){
            throw new IllegalStateException(errorMsg);
        }
    }
}
