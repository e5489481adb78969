/*
 * Kick payload naming the token type and the access token to evict; the no-argument constructor
 * and setters let fastjson build it from a message's data field.
 */
package com.crawler.uc.push.event;

/**
 * 踢下线事件
 */
public class KickEvent {

    /**
     * 令牌类型 MAC/Bearer
     */
    private String type;

    private String accessToken;

    public KickEvent() {
    }

    public KickEvent(String type, String accessToken) {
        this.type = type;
        this.accessToken = accessToken;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
