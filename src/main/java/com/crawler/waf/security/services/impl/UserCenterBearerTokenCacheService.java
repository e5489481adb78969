/*
 * Caches bearer verification results keyed by the raw token string, so one token reaches the
 * parent service once per expiry window. The cache is static, so every instance shares it. It is
 * built lazily on the first verifyToken call, with size and expiry read from WafProperties at that
 * moment. Misses load through invoke, and removeCache evicts one token.
 */
package com.crawler.waf.security.services.impl;

import com.crawler.waf.config.WafProperties;
import com.crawler.waf.security.authens.OauthAccessToken;
import com.crawler.waf.security.authentication.bearer.PreAuthenticatedBearerTokenAuthentication;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.springframework.security.core.Authentication;
import org.springframework.util.Assert;

/**
 * Bearer 令牌验证结果缓存
 */
public class UserCenterBearerTokenCacheService extends UserCenterBearerTokenService {

    /**
     * volatile makes the double-checked creation in initBearerCache publish a fully built cache to
     * other threads.
     */
    private static volatile LoadingCache<String, OauthAccessToken> bearerTokenCache;

    public static final String BEARER_TOKEN_CACHE_EXPIRE = "bearerToken.cache.expire";
    public static final String BEARER_TOKEN_CACHE_MAX_SIZE = "bearerToken.cache.maxSize";

    private void initBearerCache() {
        if (bearerTokenCache == null) {
            synchronized (UserCenterBearerTokenCacheService.class) {
                if (bearerTokenCache == null) {
                    // Defaults allow 10000 tokens, each dropped 120 minutes after loading.
                    // Property changes after the cache is built have no effect.
                    bearerTokenCache = CacheBuilder.newBuilder().maximumSize(WafProperties.getPropertyForInteger(BEARER_TOKEN_CACHE_MAX_SIZE, "10000"))
                        .expireAfterWrite(WafProperties.getPropertyForInteger(BEARER_TOKEN_CACHE_EXPIRE, "120"), TimeUnit.MINUTES)
                        .build(new CacheLoader<String, OauthAccessToken>() {
                            @Override
                            public OauthAccessToken load(String key) throws Exception {
                                return invoke(new PreAuthenticatedBearerTokenAuthentication(key));
                            }
                        });
                }
            }
        }
    }

    /**
     * Going to super rather than this.verifyToken keeps a cache miss from re-entering the cache.
     */
    private OauthAccessToken invoke(Authentication preAuthenticatedAuthentication) {
        return super.verifyToken(preAuthenticatedAuthentication);
    }

    @Override
    public OauthAccessToken verifyToken(Authentication preAuthenticatedAuthentication) {
        Assert.notNull(preAuthenticatedAuthentication, "preAuthenticatedAuthentication");
        // Only bearer pre-authentications are accepted; any other type fails this cast.
        PreAuthenticatedBearerTokenAuthentication authentication = (PreAuthenticatedBearerTokenAuthentication) preAuthenticatedAuthentication;
        this.initBearerCache();

        try {
            // Checked loader failures arrive as ExecutionException and are rethrown unchecked.
            // Guava caches no null result and raises InvalidCacheLoadException instead.
            return bearerTokenCache.get(authentication.getBearerToken());
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void removeCache(String accessToken) {
        // Before the first verification the cache does not exist yet, so there is nothing to
        // evict.
        if (bearerTokenCache != null) {
            bearerTokenCache.invalidate(accessToken);
        }
    }
}
