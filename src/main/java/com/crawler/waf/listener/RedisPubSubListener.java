package com.crawler.waf.listener;

import redis.clients.jedis.JedisPubSub;

/**
 * redis 订阅消息监听
 */
public abstract class RedisPubSubListener extends JedisPubSub {

    /**
     * 收到订阅频道的消息
     *
     * @param channel 频道
     * @param message 消息内容
     */
    @Override
    public abstract void onMessage(String channel, String message);
}
