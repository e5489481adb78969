/*
 * Sends an Authorization header value to the first injected extractor whose prefix it starts with,
 * cutting that prefix off before delegating. Spring injects every extractor bean sorted by @Order,
 * so Bearer (10) is tried before MAC (20).
 */
package com.crawler.waf.security.authentication;

import java.util.List;

import javax.security.sasl.AuthenticationException;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.Authentication;

/**
 * 预认证解析管理器：按 Authorization 头的前缀选择解析器
 */
public class PreAuthenticatedAuthenticationExtractorManager {

    @Autowired
    private List<PreAuthenticatedAuthenticationExtractor> extractors;

    public Authentication extractAuthentication(String authorization, HttpServletRequest request)
            throws AuthenticationException {
        for (PreAuthenticatedAuthenticationExtractor extractor : extractors) {
            // The match is case-sensitive: "MAC id=..." matches, but "mac id=..." falls through.
            // The caller must pass a non-null value.
            if (authorization.startsWith(extractor.getPrefix())) {
                return extractor.extractAuthentication(authorization.substring(extractor.getPrefix().length()), request);
            }
        }
        // Reached for an unknown scheme.
        throw new InsufficientAuthenticationException("不支持的 Authorization 头信息");
    }
}
