/*
 * Starts, at most once per JVM, a background thread that subscribes a UCPubSubListener to the UC
 * Redis channel that UcPusher publishes to.
 */
package com.crawler.uc.config;

import com.crawler.uc.listener.UCPubSubListener;
import com.crawler.uc.thread.UcRedisSubThread;
import com.crawler.waf.listener.RedisPubSubListener;

/**
 * uc-redis 订阅
 *
 */
public class UcSubscribeInitializer {

    /**
     * 初始状态
     */
    private static boolean initialized = false;

    /**
     * redis 订阅初始化
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        // The flag is set before subscribing and under the class lock, so repeated or concurrent
        // init calls return early and never start a second subscriber thread.
        initialized = true;

        /**
         * UC 事件
         */
        subscribe(UcConstant.PUSH_CHANNEL, new UCPubSubListener());
    }

    private static synchronized void subscribe(String channel, RedisPubSubListener listener) {
        UcRedisSubThread subThread = new UcRedisSubThread(listener, channel);
        subThread.start();
    }
}
