/*
 * A plain bean holding the fields of an error response: code, readable message, request id,
 * serving host, server time and stack trace. Jackson writes it through its getters.
 * DefaultErrorMessageProvider.handleMessage creates an empty instance, and handleServerInfo fills
 * requestId, hostId and serverTime; code, message and stackTrace are set elsewhere.
 */
package com.crawler.waf.exceptions.messages;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

/**
 * WAF 统一错误信息体
 */
public class ErrorMessage {

    /**
     * 错误码，如 WAF/ACCESS_DENIED
     */
    private String code;

    private String message;

    /**
     * 请求ID，可用于 /$waf/errors/{requestId} 查询
     */
    private String requestId;

    /**
     * 处理请求的服务器
     */
    private String hostId;

    /**
     * Set to new Date() by handleServerInfo, so it records when that method ran.
     */
    private Date serverTime;

    /**
     * 异常堆栈，不输出到响应体
     */
    private String stackTrace;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public Date getServerTime() {
        return serverTime;
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    @JsonIgnore
    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
