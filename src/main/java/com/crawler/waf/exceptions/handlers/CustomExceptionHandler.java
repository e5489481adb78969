/*
 * Handles exceptions that implement ExceptionSupport: the body is the exception's own
 * ErrorMessage, filled in with server and request details by the provider, and the status comes
 * from the constructor argument.
 */
package com.crawler.waf.exceptions.handlers;

import com.crawler.waf.exceptions.extendExceptions.ExceptionSupport;
import com.crawler.waf.exceptions.messages.ErrorMessage;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;

/**
 * desc: WAF自定义异常的处理，返回异常自带的ErrorMessage
 */
public class CustomExceptionHandler extends AbstractWafExceptionHandler {

    public CustomExceptionHandler(HttpStatus status) {
        super(status);
    }

    @Override
    public Object createBody(Exception ex, HttpServletRequest req) {
        // The mapped exception must implement ExceptionSupport, or this cast throws
        // ClassCastException.
        ErrorMessage em = ((ExceptionSupport) ex).getErrorMessage();
        getProvider().handleServerInfo(em, req);
        return em;
    }
}
