/*
 * Puts a process-wide Guava LoadingCache in front of the user-center MAC token lookup, so the
 * superclass is asked for token details only on a cache miss. Every request is still
 * signature-checked in checkMac against the cached mac key. checkMac rebuilds the signed text from
 * nonce, HTTP method, URI and host and compares the client's MAC with HMAC-SHA256 (Base64) or
 * salted MD5 (hex), as token.algorithm selects. It uses Redis to reject reused nonces, and it
 * rejects timestamps more than five minutes from the server clock. The cache is static, shared by
 * all instances and built on the first verifyToken; until then removeCache does nothing.
 */
package com.crawler.waf.security.services.impl;

import com.crawler.uc.config.UcConstant;
import com.crawler.uc.utils.UcRedisManager;
import com.crawler.waf.config.WafProperties;
import com.crawler.waf.exceptions.extendExceptions.WafSimpleException;
import com.crawler.waf.security.authens.OauthAccessToken;
import com.crawler.waf.security.authentication.WafAuthenticationException;
import com.crawler.waf.security.authentication.mac.PreAuthenticatedMacTokenAuthentication;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.crypto.codec.Base64;
import org.springframework.security.crypto.codec.Hex;
import org.springframework.util.Assert;

public class UserCenterMacTokenCacheService extends UserCenterMacTokenService {

    /**
     * Volatile so that the double-checked locking in initMacCache publishes a fully built cache to
     * other threads.
     */
    private static volatile LoadingCache<PreAuthenticatedMacTokenAuthentication, OauthAccessToken> macTokenCache;

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    public static final String MAC_TOKEN_CACHE_EXPIRE = "macToken.cache.expire";
    public static final String MAC_TOKEN_CACHE_MAX_SIZE = "macToken.cache.maxSize";

    private void initMacCache() {
        if (macTokenCache == null) {
            synchronized (UserCenterMacTokenCacheService.class) {
                if (macTokenCache == null) {
                    // Size and expiry are read only once, when the cache is built; by default it
                    // holds 10000 entries, each expiring 120 minutes after it is loaded.
                    macTokenCache = CacheBuilder.newBuilder().maximumSize(WafProperties.getPropertyForInteger(MAC_TOKEN_CACHE_MAX_SIZE, "10000"))
                        .expireAfterWrite(WafProperties.getPropertyForInteger(MAC_TOKEN_CACHE_EXPIRE, "120"), TimeUnit.MINUTES)
                        .build(new CacheLoader<PreAuthenticatedMacTokenAuthentication, OauthAccessToken>() {
                            @Override
                            public OauthAccessToken load(PreAuthenticatedMacTokenAuthentication key) throws Exception {
                                // Goes through invoke to reach the superclass lookup, because
                                // calling this class's verifyToken here would re-enter the cache.
                                return invoke(key);
                            }
                        });
                }
            }
        }
    }

    private OauthAccessToken invoke(Authentication preAuthenticatedAuthentication) {
        return super.verifyToken(preAuthenticatedAuthentication);
    }

    @Override
    public OauthAccessToken verifyToken(Authentication preAuthenticatedAuthentication) {
        Assert.notNull(preAuthenticatedAuthentication, "preAuthenticatedAuthentication");
        // Any other Authentication type fails this cast with ClassCastException.
        PreAuthenticatedMacTokenAuthentication authentication = (PreAuthenticatedMacTokenAuthentication) preAuthenticatedAuthentication;
        this.initMacCache();

        OauthAccessToken ucCheckToken = null;
        try {
            // On a miss Guava runs the loader; a checked exception from the loader arrives wrapped
            // in ExecutionException and is rethrown as an unchecked RuntimeException.
            ucCheckToken = macTokenCache.get(authentication);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }

        Assert.notNull(ucCheckToken, "ucCheckToken");
        return checkMac(ucCheckToken, authentication);
    }

    @Override
    public void removeCache(String accessToken) {
        // Invalidates whatever entry has a key equal to an authentication built from the raw
        // access token.
        PreAuthenticatedMacTokenAuthentication authentication = new PreAuthenticatedMacTokenAuthentication(accessToken);

        if (macTokenCache != null) {
            macTokenCache.invalidate(authentication);
        }
    }

    public OauthAccessToken checkMac(OauthAccessToken ucCheckToken, PreAuthenticatedMacTokenAuthentication authRequest) {
        Assert.notNull(ucCheckToken, "ucCheckToken");
        Assert.notNull(authRequest, "authRequest");

        String host = authRequest.getHost();
        // HOST_REPLACE has the form "from=>to": with "inner=>outer", host "inner" is signed as
        // "outer". Other hosts, and values that do not split into exactly two parts, leave the
        // host unchanged.
        if (UcConstant.HOST_REPLACE != null) {
            String[] arr = UcConstant.HOST_REPLACE.split("=>");
            if (arr.length == 2 && host.equals(arr[0].trim())) {
                host = arr[1].trim();
            }
        }

        // 验证Nonce 是否重复
        String nonce = authRequest.getNonce();
        String key = "uc:token:nonce:" + nonce;
        // Early rejection before any hashing; the setIfAbsent after verification is what actually
        // claims the nonce.
        if (UcRedisManager.exists(key)) {
            throw new WafSimpleException("当前nonce已使用");
        }

        // 验证timestamp，如果超过5分钟，也认为认证失败
        long timestamp = Long.parseLong(nonce.split(":")[0]);
        // The window is 300000 ms in either direction, so client clocks up to five minutes ahead
        // are also accepted.
        if (Math.abs(timestamp - System.currentTimeMillis()) > 5 * 60 * 1000) {
            logger.error("时间戳异常：{} <==> {}", timestamp, System.currentTimeMillis());
            throw new WafSimpleException("时间戳超过有效时间");
        }

        // The signed text is four newline-terminated lines in this order: nonce, upper-cased
        // method, URI, and host after replacement. A client must build the same bytes for its MAC
        // to match.
        StringBuilder sbRawMac = new StringBuilder();
        sbRawMac.append(authRequest.getNonce()).append("\n");
        sbRawMac.append(authRequest.getHttpMethod().toUpperCase()).append("\n");
        sbRawMac.append(authRequest.getRequestUri()).append("\n");
        sbRawMac.append(host).append("\n");

        String hmac256 = encryptHMac256(sbRawMac.toString(), ucCheckToken.getMacKey());
        String md5 = md5(sbRawMac.toString(), ucCheckToken.getMacKey());

        String mac = authRequest.getMac();
        String algorithm = WafProperties.getProperty("token.algorithm");

        // With algorithm "md5" only the MD5 value passes, and with "hmac256" only the HMAC passes.
        // With any other or no setting, either value passes; all comparisons ignore case.
        boolean verify = true;
        if ("md5".equalsIgnoreCase(algorithm) && !mac.equalsIgnoreCase(md5)) {
            verify = false;
        } else if ("hmac256".equalsIgnoreCase(algorithm) && !mac.equalsIgnoreCase(hmac256)) {
            verify = false;
        } else if (!mac.equalsIgnoreCase(hmac256) && !mac.equalsIgnoreCase(md5)) {
            verify = false;
        }

        if (!verify) {
            logger.error(authRequest.getMac() + ":" + sbRawMac.toString());

            throw new WafAuthenticationException("授权校验失败");
        }

        // 记录已使用的 nonce，有效期内不可重复使用；同一 nonce 并发请求时只有先记录的一个通过
        if (!UcRedisManager.setIfAbsent(key, timestamp, 5 * 60)) {
            throw new WafSimpleException("当前nonce已使用");
        }
        return ucCheckToken;
    }

    public static String encryptHMac256(String content, String key) {
        Assert.notNull(content, "content");
        Assert.notNull(key, "key");

        // Key and content bytes use the platform default charset here, while md5 encodes as UTF-8.
        SecretKey secretKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
        Mac mac = null;
        try {
            mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        byte[] digest = mac.doFinal(content.getBytes());
        // A 32-byte SHA-256 MAC encodes to 44 Base64 characters.
        return new String(Base64.encode(digest));
    }

    public static String md5(String content, String key) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // A non-empty key is appended as a salt, so content "abc" with key "k" digests
            // "abc{k}"; an empty or null key hashes the content alone.
            if (key != null && !"".equals(key)) {
                content = content + "{" + key + "}";
            }
            byte[] digest = messageDigest.digest(content.getBytes("utf-8"));
            return new String(Hex.encode(digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            // A null result here never equals the client's MAC in checkMac, so that branch fails.
            return null;
        }
    }

    public static void main(String[] args) {
        System.out.println(md5( "123456",""));
    }

}
