package com.crawler.client.auth;

import com.crawler.client.entity.BearerToken;

import org.springframework.web.client.RestClientException;

/**
 * BearerToken 服务
 *
 */
public interface BearerTokenService {
    /**
     * 获取 BearerToken
     *
     * @return BearerToken
     */
    BearerToken getBearerToken() throws RestClientException;

    /**
     * 刷新 BearerToken
     *
     * @param bearerToken refreshToken 参数
     * @return BearerToken
     */
    BearerToken refreshBearerToken(BearerToken bearerToken) throws RestClientException;
}
