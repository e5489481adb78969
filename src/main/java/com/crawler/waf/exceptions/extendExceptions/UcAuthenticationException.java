/*
 * WafSimpleException subtype for authentication failures; its own class is tried first during the
 * superclass lookup for a handler.
 */
package com.crawler.waf.exceptions.extendExceptions;

import org.springframework.http.HttpStatus;

/**
 * 自定义接口认证异常
 */
public class UcAuthenticationException extends WafSimpleException {

    private static final long serialVersionUID = 1L;

    public UcAuthenticationException(HttpStatus status, String code, String message) {
        super(status, code, message);
    }
}
