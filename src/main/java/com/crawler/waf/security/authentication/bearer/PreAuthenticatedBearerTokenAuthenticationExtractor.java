/*
 * Turns the text after the Bearer prefix into a PreAuthenticatedBearerTokenAuthentication; its
 * order of 10 puts it ahead of the MAC extractor.
 */
package com.crawler.waf.security.authentication.bearer;

import com.crawler.waf.security.authentication.PreAuthenticatedAuthenticationExtractor;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * 解析 Bearer 令牌头信息
 */
@Component
@Order(value = 10)
public class PreAuthenticatedBearerTokenAuthenticationExtractor implements PreAuthenticatedAuthenticationExtractor {

    @Override
    public String getPrefix() {
        return "Bearer";
    }

    @Override
    public Authentication extractAuthentication(String authenticationValue, HttpServletRequest request) {
        // The manager leaves the space after the prefix, which trim drops, and quotes are removed
        // anywhere. For example, ` "abc"` becomes abc.
        return new PreAuthenticatedBearerTokenAuthentication(authenticationValue.trim().replace("\"", ""));
    }
}
