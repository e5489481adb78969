package com.crawler.waf.security.authentication;

import javax.security.sasl.AuthenticationException;
import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.Authentication;

/**
 * 预认证解析器
 *
 */
public interface PreAuthenticatedAuthenticationExtractor
{
    /**
     * 获取认证前缀
     * @return 前缀
     */
    String getPrefix();

    /**
     * 根据认证头解析认证内容
     * @param authorization 认证头
     * @param request ServletRequest
     * @return Authentication
     */
    Authentication extractAuthentication(String authorization, HttpServletRequest request)
        throws AuthenticationException;
}
