/*
 * Emulates a user-center token service on Redis. It issues authorization codes, generates MAC or
 * Bearer tokens and stores users with a single role, all under keys scoped by app id and type.
 * generate builds a token and passes it to set. set may first kick the user's current token, then
 * writes three entries with one lifetime. kick follows the user-id mapping to remove, which
 * deletes entries and clears Spring token caches, then publishes a kick event through UcPusher.
 * Overloads without an app id use app.id.
 */
package com.crawler.uc.utils;

import com.crawler.component.SpringContextUtil;
import com.crawler.uc.config.UcConstant;
import com.crawler.uc.push.EventPushBody;
import com.crawler.uc.push.UcPusher;
import com.crawler.uc.push.event.KickEvent;
import com.crawler.waf.config.WafProperties;
import com.crawler.waf.security.authens.BaseUserInfo;
import com.crawler.waf.security.authens.OauthAccessToken;
import com.crawler.waf.security.authens.UserRole;
import com.crawler.waf.security.services.impl.UserCenterBearerTokenCacheService;
import com.crawler.waf.security.services.impl.UserCenterMacTokenCacheService;
import com.crawler.waf.utils.Encrypt;
import com.crawler.waf.utils.StringUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * uc模拟服务
 *
 */
public class UcSimulator {

    private static final Logger logger = LoggerFactory.getLogger(UcSimulator.class);

    private static final String APP_ID = WafProperties.getProperty("app.id", "app");

    /**
     * Suffixes appended to the app id; with app id "app" an access token key reads
     * app:uc:token:Bearer:access:<token>.
     */
    private static final String UC_TOKEN = ":uc:token";
    private static final String UC_USER = ":uc:user";

    private static final String ACCESS_TOKEN = "access";
    private static final String MAPPING = "mapping";
    private static final String REFRESH_TOKEN = "refresh";
    private static final String AUTH_CODE = "code";

    /**
     * Minutes an authorization code lives; the default 5 gives 300 seconds in saveCode.
     */
    public static final int CODE_EXPIRE_MINUTE = WafProperties.getPropertyForInteger("code_expire_minute", "5");

    /**
     * Lifetimes in seconds: 7200 (two hours) for ordinary tokens, 604800 (seven days) for admin
     * tokens in multi-device mode.
     */
    private static final int TOKEN_TIMEOUT = WafProperties.getPropertyForInteger("token.timeout", "7200");
    private static final int ADMIN_TOKEN_TIMEOUT = WafProperties.getPropertyForInteger("token.admin.timeout", "604800");

    /**
     * 授权码保存
     *
     * @param code   授权码
     * @param userId 用户id
     */
    public static void saveCode(String code, Long userId) {
        saveCode(APP_ID, code, String.valueOf(userId));
    }

    public static void saveCode(String code, String userId) {
        saveCode(APP_ID, code, userId);
    }

    public static void saveCode(String appId, String code, String userId) {
        // The code maps to the user id as a string and is written with this lifetime in seconds.
        int seconds = 60 * CODE_EXPIRE_MINUTE;
        UcRedisManager.set(codeKey(appId, code), userId, seconds);
    }

    /**
     * 获取AuthCode
     *
     * @param code 授权码
     * @return userId
     */
    public static Long findCode(String code) {
        return findCode(APP_ID, code);
    }

    public static Long findCode(String appId, String code) {
        return UcRedisManager.get(codeKey(appId, code), Long.class);
    }

    /**
     * 删除授权码
     *
     * @param code 授权码
     */
    public static void removeCode(String code) {
        removeCode(APP_ID, code);
    }

    public static void removeCode(String appId, String code) {
        UcRedisManager.del(codeKey(appId, code));
    }

    /**
     * 生成token
     *
     * @param userId uid
     * @param type   MAC/Bearer
     */
    public static OauthAccessToken generate(Long userId, String type) {
        return generate(APP_ID, String.valueOf(userId), type);
    }

    public static OauthAccessToken generate(String userId, String type) {
        return generate(APP_ID, userId, type);
    }

    public static OauthAccessToken generate(String appId, String userId, String type) {
        OauthAccessToken oauthAccessToken = new OauthAccessToken();
        // Both tokens share a prefix derived from the user id and differ in a fresh random suffix
        // each.
        String accessToken = generateToken(userId);
        String refreshToken = generateToken(userId);
        // The long literal keeps the millisecond product in long range; the default gives now plus
        // 7,200,000 ms.
        Date expiresAt = new Date(System.currentTimeMillis() + TOKEN_TIMEOUT * 1000L);

        oauthAccessToken.setAccessToken(accessToken);
        oauthAccessToken.setRefreshToken(refreshToken);
        oauthAccessToken.setExpiresAt(expiresAt);
        oauthAccessToken.setUserId(userId);
        oauthAccessToken.setAppId(appId);
        oauthAccessToken.setServerTime(new Date());

        // Only the exact string "MAC" gets a 10-character random mac key; Bearer and any other
        // type get none.
        if ("MAC".equals(type)) {
            String macKey = getRandomString(10);
            oauthAccessToken.setMacKey(macKey);
        }

        set(appId, type, oauthAccessToken);

        // Returns the same instance that set stored, including any admin expiry that set wrote
        // into it.
        return oauthAccessToken;
    }


    /**
     * 踢掉用户
     *
     * @param type   MAC/Bearer
     * @param userId uid
     */
    public static void kick(String type, Long userId) {
        kick(APP_ID, type, String.valueOf(userId));
    }

    public static void kick(String type, String userId) {
        kick(APP_ID, type, userId);
    }

    public static void kick(String appId, String type, String userId) {
        // The mapping entry names the user's current access token for this app and type; when none
        // is stored, nothing is removed and no event is sent.
        String accessToken = UcRedisManager.get(mappingKey(appId, type, userId));
        if (!StringUtil.isNullOrEmpty(accessToken)) {
            /* 踢掉 */
            remove(appId, type, accessToken);
            // The event names the type and the access token just removed.
            KickEvent event = new KickEvent(type, accessToken);
            EventPushBody body = new EventPushBody(UcConstant.PUSH_EVENT_KICK, event);
            /* 推送踢掉消息 */
            UcPusher.send(body);
        }
    }

    /**
     * 设置token
     *
     * @param type             MAC/Bearer
     * @param oauthAccessToken token对象
     */
    public static void set(String type, OauthAccessToken oauthAccessToken) {
        set(APP_ID, type, oauthAccessToken);
    }

    public static void set(String appId, String type, OauthAccessToken oauthAccessToken) {
        String userId = oauthAccessToken.getUserId();

        // Single-device mode always kicks the previous token; in multi-device mode only users
        // whose role is listed in ADMIN_ROLES are kicked, and they also get the admin lifetime.
        boolean needKick = !UcConstant.MULTI_DEVICE;

        // 管理员多设备 需处理
        if (!needKick) {
            List<UserRole> userRoles = getRoleList(appId, oauthAccessToken.getUserId());
            for (UserRole userRole : userRoles) {
                // ADMIN_ROLES is split on commas with surrounding spaces, so "ROLE_ADMIN,
                // ROLE_ROOT" gives ROLE_ADMIN and ROLE_ROOT; the match is exact and
                // case-sensitive.
                if (Arrays.asList(UcConstant.ADMIN_ROLES.split("\\s*,\\s*")).contains(userRole.getRoleName())) {
                    needKick = true;
                    // Replaces the caller's expiry with now plus ADMIN_TOKEN_TIMEOUT seconds, and
                    // seconds below is then computed from it.
                    oauthAccessToken.setExpiresAt(new Date(System.currentTimeMillis() + ADMIN_TOKEN_TIMEOUT * 1000L));
                    break;
                }
            }
        }

        if (needKick) {
            // Must run before the writes below: kick reads the mapping key, and after them it
            // would find and remove the token being stored.
            kick(appId, type, userId);
        }
        // Remaining lifetime in whole seconds, truncated; an expiry 7,200,500 ms away gives 7200.
        int seconds = (int) ((oauthAccessToken.getExpiresAt().getTime() - System.currentTimeMillis()) / 1000);

        // 设置长期有效
        if (seconds == 0) {
            // When less than a whole second remains, the stored object's expiry moves a hundred
            // years ahead; seconds itself stays 0 for the writes below.
            oauthAccessToken.setExpiresAt(new Date(System.currentTimeMillis() + 100L * 365 * 24 * 3600 * 1000));
        }

        // Three entries share one lifetime: the token object by access token, the access token by
        // refresh token (read by findByRefreshToken) and the access token by user id (read by
        // kick).
        UcRedisManager.set(accessTokenKey(appId, type, oauthAccessToken.getAccessToken()), oauthAccessToken, seconds);
        UcRedisManager.set(refreshTokenKey(appId, type, oauthAccessToken.getRefreshToken()), oauthAccessToken.getAccessToken(), seconds);
        UcRedisManager.set(mappingKey(appId, type, userId), oauthAccessToken.getAccessToken(), seconds);
    }

    /**
     * get token
     *
     * @param type        MAC/Bearer
     * @param accessToken accessToken
     */
    public static OauthAccessToken get(String type, String accessToken) {
        return get(APP_ID, type, accessToken);
    }

    public static OauthAccessToken get(String appId, String type, String accessToken) {
        return UcRedisManager.get(accessTokenKey(appId, type, accessToken), OauthAccessToken.class);
    }

    /**
     * get token
     *
     * @param type         MAC/Bearer
     * @param refreshToken refreshToken
     */
    public static OauthAccessToken findByRefreshToken(String type, String refreshToken) {
        return findByRefreshToken(APP_ID, type, refreshToken);
    }

    public static OauthAccessToken findByRefreshToken(String appId, String type, String refreshToken) {
        // Two-step lookup: from the refresh key to the access token string, then from the access
        // key to the token object; a missing or empty link gives null.
        String accessToken = UcRedisManager.get(refreshTokenKey(appId, type, refreshToken));
        if (StringUtil.isNullOrEmpty(accessToken)) {
            return null;
        }
        return get(appId, type, accessToken);
    }

    /**
     * remove token
     *
     * @param type        MAC/Bearer
     * @param accessToken accessToken
     */
    public static void remove(String type, String accessToken) {
        remove(APP_ID, type, accessToken);
    }

    public static void remove(String appId, String type, String accessToken) {
        // Read before deleting so the refresh token, and so its key, is still known; if the access
        // entry is already gone, the refresh entry is left in place.
        OauthAccessToken oauthAccessToken = get(appId, type, accessToken);
        UcRedisManager.del(accessTokenKey(appId, type, accessToken));
        if (oauthAccessToken != null) {
            UcRedisManager.del(refreshTokenKey(appId, type, oauthAccessToken.getRefreshToken()));
        }
        // Also clears the Spring cache service for the matching type; any other type string only
        // loses its Redis entries.
        if ("MAC".equals(type)) {
            UserCenterMacTokenCacheService userCenterMacTokenCacheService = SpringContextUtil.getBean(UserCenterMacTokenCacheService.class);
            userCenterMacTokenCacheService.removeCache(accessToken);
        } else if ("Bearer".equals(type)) {
            UserCenterBearerTokenCacheService userCenterBearerTokenCacheService = SpringContextUtil.getBean(UserCenterBearerTokenCacheService.class);
            userCenterBearerTokenCacheService.removeCache(accessToken);
        }
    }

    /**
     * 注册用户
     *
     * @param userInfo 用户信息
     */
    public static void register(BaseUserInfo userInfo) {
        register(APP_ID, userInfo);
    }

    public static void register(String appId, BaseUserInfo userInfo) {
        setUser(appId, userInfo);
    }

    /**
     * 保存用户
     *
     * @param userInfo 用户信息
     */
    public static void setUser(BaseUserInfo userInfo) {
        setUser(APP_ID, userInfo);
    }

    public static void setUser(String appId, BaseUserInfo userInfo) {
        String key = userKey(appId, userInfo.getUserId());
        // Written with no lifetime argument, unlike tokens and codes; register and updateUser both
        // land here and replace the whole entry.
        UcRedisManager.set(key, userInfo);
    }

    /**
     * 更新用户
     *
     * @param userInfo 用户信息
     */
    public static void updateUser(BaseUserInfo userInfo) {
        updateUser(APP_ID, userInfo);
    }

    public static void updateUser(String appId, BaseUserInfo userInfo) {
        setUser(appId, userInfo);
    }

    /**
     * 查找用户
     *
     * @param userId 用户id
     * @return BaseUserInfo
     */
    public static BaseUserInfo getUserInfo(String userId) {
        return getUserInfo(APP_ID, userId);
    }

    public static BaseUserInfo getUserInfo(String appId, String userId) {
        try {
            String key = userKey(appId, userId);
            BaseUserInfo userInfo = UcRedisManager.get(key, BaseUserInfo.class);
            logger.info("\n用户信息{}: {}", userId, UcRedisManager.toJSONString(userInfo));
            // A missing user yields a new BaseUserInfo holding only the id, so this overload
            // returns null only when the lookup throws.
            if (userInfo == null) {
                userInfo = new BaseUserInfo();
                userInfo.setUserId(userId);
            }
            return userInfo;
        } catch (Exception ex) {
            // The error is logged with the id and swallowed, and the method falls through to
            // return null.
            logger.error("{} => {}", userId, ex.getMessage());
        }
        return null;
    }

    /**
     * 查找用户
     *
     * @param userId 用户id
     * @return T
     */
    public static <T extends BaseUserInfo> T getUserInfo(Long userId, Class<T> clazz) {
        return getUserInfo(APP_ID, String.valueOf(userId), clazz);
    }

    public static <T extends BaseUserInfo> T getUserInfo(String userId, Class<T> clazz) {
        return getUserInfo(APP_ID, userId, clazz);
    }

    public static <T extends BaseUserInfo> T getUserInfo(String appId, String userId, Class<T> clazz) {
        String key = userKey(appId, userId);
        // Unlike the untyped overload, it builds no placeholder and catches no errors.
        return UcRedisManager.get(key, clazz);
    }

    /**
     * 查找用户角色列表
     *
     * @param userId 用户id
     * @return 角色列表
     */
    public static List<UserRole> getRoleList(String userId) {
        return getRoleList(APP_ID, userId);
    }

    public static List<UserRole> getRoleList(String appId, String userId) {
        List<UserRole> roles = new ArrayList<>();
        BaseUserInfo userInfo = getUserInfo(appId, userId);
        // At most one role: the user's role string becomes one UserRole, and a null role gives an
        // empty list, so set never treats such a user as admin.
        if (userInfo != null && userInfo.getRole() != null) {
            UserRole userRole = new UserRole();
            userRole.setRoleName(userInfo.getRole());
            roles.add(userRole);
        }
        return roles;
    }

    private static String userKey(String appId, Object userId) {
        // App id "app" and user 42 give app:uc:user:42.
        return String.format("%s:%s", appId + UC_USER, userId);
    }

    private static String mappingKey(String appId, String type, String userId) {
        return String.format("%s:%s:%s:%s", appId + UC_TOKEN, type, MAPPING, userId);
    }

    private static String accessTokenKey(String appId, String type, String accessToken) {
        return String.format("%s:%s:%s:%s", appId + UC_TOKEN, type, ACCESS_TOKEN, accessToken);
    }

    private static String refreshTokenKey(String appId, String type, String refreshToken) {
        return String.format("%s:%s:%s:%s", appId + UC_TOKEN, type, REFRESH_TOKEN, refreshToken);
    }

    private static String codeKey(String appId, String code) {
        // Codes are not scoped by token type: app:uc:token:code:<code>.
        return String.format("%s:%s:%s", appId + UC_TOKEN, AUTH_CODE, code);
    }

    private static String generateToken(String userId) {
        // Upper-cased join of a short MD5 of the user id and a SHA-256 of 8 random characters.
        return (Encrypt.shortMd5(userId) + Encrypt.SHA256(getRandomString(8))).toUpperCase();
    }

    private static String getRandomString(int length) {
        // 62 symbols; each position is drawn with SecureRandom.nextInt(62).
        String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuffer sb = new StringBuffer();
        Random random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

}
