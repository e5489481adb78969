/*
 * Wraps the parent's user info and role lookups in two per-instance Guava caches keyed by user id.
 * On a miss, each cache loads from the parent method. Both caches use the settings from
 * newCacheBuilder, read from WafProperties while the instance is constructed.
 */
package com.crawler.waf.security.services.impl;

import com.crawler.waf.config.WafProperties;
import com.crawler.waf.security.authens.BaseUserInfo;
import com.crawler.waf.security.authens.UserRole;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 用户信息与角色缓存
 */
public class UserCenterUserDetailsCacheService extends UserCenterUserDetailsService {

    public static final String USER_DETAILS_CACHE_EXPIRE = "userDetails.cache.expire";
    public static final String USER_DETAILS_CACHE_MAX_SIZE = "userDetails.cache.maxSize";

    /**
     * The qualified super reaches the parent lookup; calling the override below would loop back
     * into this cache.
     */
    private final LoadingCache<String, BaseUserInfo> userInfoCache = newCacheBuilder()
        .build(new CacheLoader<String, BaseUserInfo>() {
            @Override
            public BaseUserInfo load(String userId) throws Exception {
                return UserCenterUserDetailsCacheService.super.getUserInfo(userId);
            }
        });

    private final LoadingCache<String, List<UserRole>> userRolesCache = newCacheBuilder()
        .build(new CacheLoader<String, List<UserRole>>() {
            @Override
            public List<UserRole> load(String userId) throws Exception {
                return UserCenterUserDetailsCacheService.super.getUserRoleList(userId);
            }
        });

    private static CacheBuilder<Object, Object> newCacheBuilder() {
        // Defaults allow 10000 entries per cache, each expiring 10 minutes after loading, so a
        // changed role can take that long to show.
        return CacheBuilder.newBuilder().maximumSize(WafProperties.getPropertyForInteger(USER_DETAILS_CACHE_MAX_SIZE, "10000"))
            .expireAfterWrite(WafProperties.getPropertyForInteger(USER_DETAILS_CACHE_EXPIRE, "10"), TimeUnit.MINUTES);
    }

    @Override
    public BaseUserInfo getUserInfo(String userId) {
        // getUnchecked wraps checked loader failures in an unchecked exception. A null from the
        // parent is not cached and raises InvalidCacheLoadException.
        return userInfoCache.getUnchecked(userId);
    }

    @Override
    public List<UserRole> getUserRoleList(String userId) {
        return userRolesCache.getUnchecked(userId);
    }
}
