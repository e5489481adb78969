/*
 * Serves the errors kept by ErrorMessageQueueHandler under /$waf/errors. One endpoint looks up a
 * single error by request ID, and the other returns the whole list.
 */
package com.crawler.waf.controllers;

import com.crawler.waf.exceptions.handlers.ErrorMessageQueueHandler;
import com.crawler.waf.exceptions.messages.ErrorMessage;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 全局错误捕获信息
 *
 */
@RestController
@RequestMapping(value = "/$waf/errors")
public class ErrorMessageController {
    /**
     * 根据请求ID获取错误信息
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{requestId}")
    public ErrorMessage getErrorMessage(@PathVariable String requestId) {
        // The response is whatever the handler returns for this ID, with no null check or status
        // change here.
        return ErrorMessageQueueHandler.getReleasedException(requestId);
    }

    /**
     * 获取所有的错误信息列表
     */
    @RequestMapping(method = RequestMethod.GET)
    public ErrorMessage[] getErrorMessage() {
        ErrorMessage[] errorMessages = ErrorMessageQueueHandler.getReleasedExceptionQueue();
        // A null or empty array is returned as it is.
        if (errorMessages != null && errorMessages.length > 0) {
            for (int i = 0; i < errorMessages.length; i++) {
                ErrorMessage errorMessage = errorMessages[i];
                // The stack trace is appended directly to the message text, with no separator, and
                // the returned objects are changed in place.
                errorMessage.setMessage(errorMessage.getMessage() + errorMessage.getStackTrace());
            }
        }
        return errorMessages;
    }
}
