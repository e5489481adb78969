/*
 * Daemon thread, named after its channel, that subscribes one listener to one Redis channel.
 * jedis.subscribe blocks until the listener unsubscribes, after which the connection goes back to
 * the pool. A runtime error is logged and ends the thread, with no resubscribe.
 */
package com.crawler.uc.thread;

import com.crawler.uc.utils.UcRedisManager;
import com.crawler.waf.listener.RedisPubSubListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

/**
 * redis 频道订阅线程
 */
public class UcRedisSubThread extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(UcRedisSubThread.class);

    private final RedisPubSubListener listener;

    private final String channel;

    public UcRedisSubThread(RedisPubSubListener listener, String channel) {
        super("uc-redis-sub-" + channel);
        this.listener = listener;
        this.channel = channel;
        // As a daemon thread, it does not keep the JVM alive on shutdown.
        setDaemon(true);
    }

    @Override
    public void run() {
        try (Jedis jedis = UcRedisManager.getResource()) {
            jedis.subscribe(listener, channel);
        } catch (RuntimeException e) {
            logger.error("redis 订阅 {} 发生异常", channel, e);
        }
    }
}
