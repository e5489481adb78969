package com.crawler.waf.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口LastModified缓存控制注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface LastModifiedCache {
    /**
     * 启用或关闭Last-Modified缓存控制
     */
    boolean enabled() default false;
}
