package com.crawler.client.exception;

/**
 * 远程 WAF 服务返回的错误信息
 */
public class ErrorMessage extends com.crawler.waf.exceptions.messages.ErrorMessage {
}
