/*
 * Verifies tokens for the UC client. Bearer tokens go either to the remote user center or to
 * UcSimulator, depending on UcConstant.UC_ENABLE. MAC tokens are passed to a
 * UserCenterMacTokenService that this object owns.
 */
package com.crawler.waf.uc.service.impl;

import com.crawler.client.http.RestHttpClient;
import com.crawler.client.util.UrlUtil;
import com.crawler.uc.config.UcConstant;
import com.crawler.uc.utils.UcSimulator;
import com.crawler.waf.config.WafProperties;
import com.crawler.waf.security.authens.OauthAccessToken;
import com.crawler.waf.security.authentication.mac.PreAuthenticatedMacTokenAuthentication;
import com.crawler.waf.security.services.impl.UserCenterMacTokenService;
import com.crawler.waf.uc.service.UcTokenService;

/**
 * 令牌认证：uc.enable 时请求 UC 服务，否则使用 UcSimulator
 */
public class UcTokenServiceImpl implements UcTokenService {

    public static final String UC_BEARER_TOKEN = "uc.bearerToken";

    private RestHttpClient apiClient = new RestHttpClient();

    private UserCenterMacTokenService macTokenService = new UserCenterMacTokenService();

    String getTokenValidUrl() {
        // Joins uc.uri with the uc.bearerToken path, which defaults to
        // bearer_tokens/verify/{access_token}; it is rebuilt on every call.
        return UrlUtil.combine(WafProperties.getProperty("uc.uri"), WafProperties.getProperty(UC_BEARER_TOKEN, "bearer_tokens/verify/{access_token}"));
    }

    @Override
    public OauthAccessToken verifyBearerToken(String bearer) {
        if (UcConstant.UC_ENABLE) {
            // POST with no body; bearer is passed as the value for the {access_token} placeholder.
            return apiClient.postForObject(getTokenValidUrl(), null, OauthAccessToken.class, bearer);
        } else {
            // The simulator looks the token up under the Bearer type.
            return UcSimulator.get("Bearer", bearer);
        }
    }

    @Override
    public OauthAccessToken verifyMacToken(String queryString) {
        // The argument becomes the token id only; nonce, mac and the request fields stay null.
        return macTokenService.verifyToken(new PreAuthenticatedMacTokenAuthentication(queryString));
    }
}
