/*
 * Base for tokens parsed from a header but not yet verified. It is built with null authorities and
 * reports null credentials and principal; subclasses add the parsed fields.
 */
package com.crawler.waf.security.authentication;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * 预认证令牌基类：从请求头解析出、尚未验证的认证信息
 */
public abstract class WafAbstractAuthenticationToken extends AbstractAuthenticationToken {

    private static final long serialVersionUID = 1L;

    protected WafAbstractAuthenticationToken() {
        super(null);
    }

    /**
     * 验证前没有凭证
     */
    @Override
    public Object getCredentials() {
        return null;
    }

    /**
     * 验证前没有主体
     */
    @Override
    public Object getPrincipal() {
        return null;
    }
}
