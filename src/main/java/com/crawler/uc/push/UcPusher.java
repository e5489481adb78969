/*
 * Publishes an event body on the UC Redis channel that UcSubscribeInitializer's subscriber listens
 * to.
 */
package com.crawler.uc.push;

import com.crawler.uc.config.UcConstant;
import com.crawler.uc.utils.UcRedisManager;

public class UcPusher {

    public static void send(EventPushBody body) {
        UcRedisManager.publish(UcConstant.PUSH_CHANNEL, body);
    }

}
