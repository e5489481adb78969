/*
 * A mutable token bean read from user center responses or UcSimulator. It holds the access and
 * refresh tokens, the MAC signing key, the owning user and app, the expiry and the server time.
 * Tests log in to get one, and macHeader signs with macKey while sending accessToken as the MAC
 * id.
 */
package com.crawler.waf.security.authens;

import java.util.Date;

/**
 * 用户中心颁发的访问令牌
 */
public class OauthAccessToken {

    private String accessToken;

    private String refreshToken;

    /**
     * MAC 令牌的签名密钥
     */
    private String macKey;

    private String userId;

    private String appId;

    /**
     * MultiDeviceTest subtracts the current time from this to measure the remaining lifetime.
     */
    private Date expiresAt;

    private Date serverTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getMacKey() {
        return macKey;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public Date getServerTime() {
        return serverTime;
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }
}
