/*
 * Keeps one bearer token per instance: the first call fetches it from the service, and later calls
 * refresh it through the service once its expiry time has passed. Both methods lock the instance,
 * so concurrent callers share one fetch or refresh.
 */
package com.crawler.client.auth;

import com.crawler.client.entity.BearerToken;

import java.util.Date;

/**
 * BearerToken 提供者：首次获取，过期后刷新
 */
public class BearerTokenProvider {

    private final BearerTokenService bearerTokenService;

    private BearerToken bearerToken;

    public BearerTokenProvider(BearerTokenService bearerTokenService) {
        this.bearerTokenService = bearerTokenService;
    }

    public synchronized BearerToken getToken() {
        if (bearerToken == null) {
            bearerToken = bearerTokenService.getBearerToken();
        } else if (bearerToken.getExpiresAt() != null && bearerToken.getExpiresAt().before(new Date())) {
            bearerToken = bearerTokenService.refreshBearerToken(bearerToken);
        }
        return bearerToken;
    }

    /**
     * Stays false until a getToken call has stored a non-null token.
     */
    public synchronized boolean isAuthorized() {
        return bearerToken != null;
    }
}
