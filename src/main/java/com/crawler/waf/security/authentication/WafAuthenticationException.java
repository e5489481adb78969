package com.crawler.waf.security.authentication;

import org.springframework.security.core.AuthenticationException;

/**
 * As a Spring Security AuthenticationException, ExceptionFilter maps this to a 403
 * WAF/ACCESS_DENIED response.
 */
public class WafAuthenticationException extends AuthenticationException
{
    private static final long serialVersionUID = 1L;

    /**
     * 构造函数 AuthenticationException的构造函数
     * @param msg 错误消息
     * @param t 例外
     */
    public WafAuthenticationException(String msg, Throwable t)
    {
        super(msg, t);
    }

    /**
     * 构造函数 AuthenticationException的构造函数
     * @param msg 错误消息
     */
    public WafAuthenticationException(String msg)
    {
        super(msg);
    }
}
