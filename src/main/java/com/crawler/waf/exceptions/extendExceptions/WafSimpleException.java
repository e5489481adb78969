/*
 * Runtime exception carrying an HTTP status and an error code. getStatus reports the status, and
 * getErrorMessage builds an ErrorMessage from the code and the exception message. The one-argument
 * constructor defaults to 500 with WAF/INTERNAL_SERVER_ERROR.
 */
package com.crawler.waf.exceptions.extendExceptions;

import com.crawler.waf.exceptions.messages.ErrorMessage;

import org.springframework.http.HttpStatus;

/**
 * WAF 自定义异常：携带状态码、错误码与信息
 */
public class WafSimpleException extends RuntimeException implements ExceptionSupport, CustomExceptionSupport {

    private static final long serialVersionUID = 1L;

    private final HttpStatus status;

    private final String code;

    public WafSimpleException(String message) {
        this(HttpStatus.INTERNAL_SERVER_ERROR, "WAF/INTERNAL_SERVER_ERROR", message);
    }

    public WafSimpleException(HttpStatus status, String code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        // A new object on every call, so details a handler adds to one copy do not show up in
        // later calls.
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setCode(code);
        errorMessage.setMessage(getMessage());
        return errorMessage;
    }

    @Override
    public HttpStatus getStatus() {
        return status;
    }
}
