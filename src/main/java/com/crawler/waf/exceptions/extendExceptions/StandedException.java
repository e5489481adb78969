/*
 * WafSimpleException subtype with the same status, code and message; its own class is tried first
 * during the superclass lookup for a handler.
 */
package com.crawler.waf.exceptions.extendExceptions;

import org.springframework.http.HttpStatus;

/**
 * WAF 自定义异常2
 */
public class StandedException extends WafSimpleException {

    private static final long serialVersionUID = 1L;

    public StandedException(HttpStatus status, String code, String message) {
        super(status, code, message);
    }
}
