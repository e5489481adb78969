/*
 * Handles Redis pub/sub messages. Each message is parsed as JSON, and when its event field equals
 * the kick constant, the data object is read as a KickEvent. That event's access token is then
 * removed from either the MAC or the bearer token cache bean of this instance. Messages with any
 * other event are ignored.
 */
package com.crawler.uc.listener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crawler.component.SpringContextUtil;
import com.crawler.uc.config.UcConstant;
import com.crawler.uc.push.event.KickEvent;
import com.crawler.waf.listener.RedisPubSubListener;
import com.crawler.waf.security.services.TokenService;
import com.crawler.waf.security.services.impl.UserCenterBearerTokenCacheService;
import com.crawler.waf.security.services.impl.UserCenterMacTokenCacheService;

/**
 * UC 事件监听：被踢的令牌从本实例的令牌缓存中移除
 */
public class UCPubSubListener extends RedisPubSubListener {

    @Override
    public void onMessage(String channel, String message) {
        JSONObject body = JSON.parseObject(message);
        if (UcConstant.PUSH_EVENT_KICK.equals(body.getString("event"))) {
            KickEvent event = body.getObject("data", KickEvent.class);
            // The match is exact: any type other than "MAC", including null or a different case,
            // selects the bearer token cache.
            TokenService tokenService = "MAC".equals(event.getType())
                    ? SpringContextUtil.getBean(UserCenterMacTokenCacheService.class)
                    : SpringContextUtil.getBean(UserCenterBearerTokenCacheService.class);
            tokenService.removeCache(event.getAccessToken());
        }
    }
}
