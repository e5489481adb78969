/*
 * Supplies error bodies: handleMessage returns a blank ErrorMessage, and handleServerInfo stamps
 * it with a fresh random UUID request id, the receiving host's local name and the current time.
 */
package com.crawler.waf.exceptions.providers;

import com.crawler.waf.exceptions.messages.ErrorMessage;

import java.util.Date;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

/**
 * 默认的异常信息提供者
 */
public class DefaultErrorMessageProvider implements ErrorMessageProvider {

    @Override
    public ErrorMessage handleMessage() {
        return new ErrorMessage();
    }

    @Override
    public void handleServerInfo(ErrorMessage em, HttpServletRequest req) {
        em.setRequestId(UUID.randomUUID().toString());
        em.setHostId(req.getLocalName());
        em.setServerTime(new Date());
    }
}
