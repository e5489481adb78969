/*
 * Static Redis helper over one JedisPool created at class load from redis.host and redis.port.
 * Each operation borrows a connection and returns it through try-with-resources. Values are
 * written through toJSONString, so a String is stored as is and any other object as fastjson JSON.
 * get with a type reverses this.
 */
package com.crawler.uc.utils;

import com.alibaba.fastjson.JSON;
import com.crawler.waf.config.WafProperties;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * uc redis 操作：字符串原样保存，其他对象保存为 JSON
 */
public class UcRedisManager {

    /**
     * Port defaults to 6379; a non-numeric redis.port makes class initialization fail, and every
     * later use of the class then fails too.
     */
    private static final JedisPool POOL = new JedisPool(new JedisPoolConfig(), WafProperties.getProperty("redis.host"),
            WafProperties.getPropertyForInteger("redis.port", "6379"));

    public static Jedis getResource() {
        return POOL.getResource();
    }

    public static void set(String key, Object value) {
        set(key, value, 0);
    }

    /**
     * @param seconds 有效秒数，0 为长期有效
     */
    public static void set(String key, Object value, int seconds) {
        try (Jedis jedis = getResource()) {
            // Zero or a negative value stores the key with no expiry; a positive value uses SETEX.
            if (seconds > 0) {
                jedis.setex(key, seconds, toJSONString(value));
            } else {
                jedis.set(key, toJSONString(value));
            }
        }
    }

    /**
     * key 不存在时才保存
     *
     * @return 是否保存成功
     */
    public static boolean setIfAbsent(String key, Object value, int seconds) {
        try (Jedis jedis = getResource()) {
            // SET with NX and EX is one atomic command: it replies "OK" when stored and null when
            // the key already exists. seconds must be positive, because Redis rejects an EX of
            // zero.
            return "OK".equals(jedis.set(key, toJSONString(value), "NX", "EX", seconds));
        }
    }

    public static String get(String key) {
        try (Jedis jedis = getResource()) {
            return jedis.get(key);
        }
    }

    public static <T> T get(String key, Class<T> type) {
        String text = get(key);
        // A missing key gives null for any type. String.class returns the raw text without
        // parsing, so a string stored by set comes back unchanged, e.g. "abc" stays "abc". Other
        // types are parsed as JSON.
        return text == null || type == String.class ? type.cast(text) : JSON.parseObject(text, type);
    }

    public static void del(String key) {
        try (Jedis jedis = getResource()) {
            jedis.del(key);
        }
    }

    public static boolean exists(String key) {
        try (Jedis jedis = getResource()) {
            return jedis.exists(key);
        }
    }

    public static void publish(String channel, Object body) {
        try (Jedis jedis = getResource()) {
            jedis.publish(channel, toJSONString(body));
        }
    }

    public static String toJSONString(Object value) {
        // A String is not JSON-quoted, so reading it back as a non-String type needs the string
        // itself to be valid JSON.
        return value instanceof String ? (String) value : JSON.toJSONString(value);
    }
}
