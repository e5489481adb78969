/*
 * Push message with an event name and data; fastjson writes them as the "event" and "data" fields
 * that UCPubSubListener reads.
 */
package com.crawler.uc.push;

/**
 * UC 推送消息体
 */
public class EventPushBody {

    /**
     * 事件类型，如 kick
     */
    private String event;

    private Object data;

    public EventPushBody(String event, Object data) {
        this.event = event;
        this.data = data;
    }

    public String getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
