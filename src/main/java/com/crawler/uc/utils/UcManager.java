/*
 * Reads the current user from WafContext and keeps a per-user local cache in one Ehcache region.
 * The id lookups throw a 403 WafSimpleException when nobody is logged in, unless anonymous access
 * is allowed, in which case they return null. Cache entries are keyed by user id with a user_
 * prefix. The helpers that work on the current user rely on those same id lookups.
 */
package com.crawler.uc.utils;

import com.crawler.component.SpringContextUtil;
import com.crawler.waf.config.WafProperties;
import com.crawler.waf.exceptions.extendExceptions.WafSimpleException;
import com.crawler.waf.security.authens.BaseUserInfo;
import com.crawler.waf.security.authens.OauthAccessToken;
import com.crawler.waf.support.WafContext;

import org.springframework.cache.Cache;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.http.HttpStatus;

/**
 * uc 操作
 */
public class UcManager {

    /**
     * Looked up once from SpringContextUtil at class initialization and reused by every cache
     * call.
     */
    private static EhCacheCacheManager cacheManager = SpringContextUtil.getBean(EhCacheCacheManager.class);

    /**
     * No default is given, so the cache region name comes only from the user.ehcache.name
     * property.
     */
    private static final String EHCACHE_NAME = WafProperties.getProperty("user.ehcache.name");

    private static final String KEY_PREFIX = "user_";

    public static String getUserId() {
        return getUserId(false);
    }

    public static Long getLongUserId() {
        return getLongUserId(false);
    }

    /**
     * @param anonymous 是否允许匿名访问
     */
    public static String getUserId(boolean anonymous) {
        BaseUserInfo baseUserInfo = WafContext.getCurrertUserInfo();
        if (baseUserInfo == null) {
            if (anonymous) {
                return null;
            }
            throw new WafSimpleException(HttpStatus.FORBIDDEN, "WAF/ACCESS_DENIED", "请登录后操作");
        }
        return baseUserInfo.getUserId();
    }

    /**
     * @param anonymous 是否允许匿名访问
     */
    public static Long getLongUserId(boolean anonymous) {
        String userId = getUserId(anonymous);
        // "42" gives 42L; a null id from an anonymous lookup passes through as null, and a
        // non-numeric id throws NumberFormatException.
        return userId == null ? null : Long.parseLong(userId);
    }

    public static OauthAccessToken getUcToken() {
        return WafContext.getCurrentToken();
    }

    public static BaseUserInfo getUserInfo() {
        return WafContext.getCurrertUserInfo();
    }

    public static <T> T getLocalUser(Long userId, Class<T> clazz) {
        return getLocalUser(String.valueOf(userId), clazz);
    }

    /**
     * 本地 用户缓存 ehcache
     *
     * @param userId userId
     * @return T
     */
    public static <T> T getLocalUser(String userId, Class<T> clazz) {
        Cache cache = cacheManager.getCache(EHCACHE_NAME);
        Cache.ValueWrapper value = cache.get(getKey(userId));
        if (value == null) {
            return null;
        }
        // Unchecked cast: a stored value of another type only fails where the caller uses the
        // result.
        return (T) value.get();
    }

    public static <T> T getLocalUser(Class<T> clazz) {
        // Uses the non-anonymous lookup, so with nobody logged in this throws 403 instead of
        // returning null.
        return getLocalUser(getUserId(), clazz);
    }

    public static void setLocalUser(String userId, Object value) {
        Cache cache = cacheManager.getCache(EHCACHE_NAME);
        // Null values are skipped, so a null never overwrites or clears an existing entry.
        if (value != null) {
            cache.put(getKey(userId), value);
        }
    }

    public static void setLocalUser(Object value) {
        // Anonymous lookup, so with no logged-in user nothing is cached and nothing is thrown.
        String userId = getUserId(true);
        if (userId != null) {
            setLocalUser(userId, value);
        }
    }

    /**
     * User id 42 gives user_42; the getLocalUser and setLocalUser variants all key through this
     * method, so their keys match.
     */
    public static String getKey(String userId) {
        return KEY_PREFIX + userId;
    }

}
