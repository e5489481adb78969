/*
 * Contract for verifying a bearer token or a MAC-signed query string, each yielding an
 * OauthAccessToken.
 */
package com.crawler.waf.uc.service;

import com.crawler.waf.security.authens.OauthAccessToken;

public interface UcTokenService {

    /**
     * bearer token认证
     */
    OauthAccessToken verifyBearerToken(String bearer);

    /**
     * mac token认证
     */
    OauthAccessToken verifyMacToken(String queryString);
}
