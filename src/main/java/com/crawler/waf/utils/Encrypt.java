/*
 * Hex digests of UTF-8 text: SHA256 returns the 64-character lowercase SHA-256 hex, and shortMd5
 * returns the middle 16 characters of the 32-character MD5 hex.
 */
package com.crawler.waf.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.springframework.security.crypto.codec.Hex;

/**
 * 摘要工具
 */
public class Encrypt {

    /**
     * 16 位 md5（32 位 md5 的中间 16 位）
     */
    public static String shortMd5(String content) {
        // substring(8, 24) keeps hex characters 8 through 23, which is 16 characters.
        return digest("MD5", content).substring(8, 24);
    }

    public static String SHA256(String content) {
        return digest("SHA-256", content);
    }

    private static String digest(String algorithm, String content) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            return new String(Hex.encode(messageDigest.digest(content.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and SHA-256, so this is not expected.
            throw new RuntimeException(e);
        }
    }
}
