/*
 * Verifies MAC access tokens against the user center without caching. When UC_ENABLE is set it
 * POSTs the authentication to a verify URL built from configuration, passing the token id as a URL
 * argument. Otherwise it returns the simulated "MAC" token that UcSimulator holds for that id.
 * removeCache is a no-op here; the caching subclass overrides both methods.
 */
package com.crawler.waf.security.services.impl;

import com.crawler.client.http.RestHttpClient;
import com.crawler.client.util.UrlUtil;
import com.crawler.uc.config.UcConstant;
import com.crawler.uc.utils.UcSimulator;
import com.crawler.waf.config.WafProperties;
import com.crawler.waf.security.authens.OauthAccessToken;
import com.crawler.waf.security.authentication.mac.PreAuthenticatedMacTokenAuthentication;
import com.crawler.waf.security.services.TokenService;

import org.springframework.security.core.Authentication;
import org.springframework.util.Assert;

public class UserCenterMacTokenService implements TokenService {

	public static final String UC_MAC_TOKEN = "uc.macToken";

	private RestHttpClient apiClient = new RestHttpClient();

	String getTokenValidUrl() {
		// The path defaults to "token/verify/{access_token}" when uc.macToken is unset, and is
		// joined onto the uc.uri base.
		return UrlUtil.combine(WafProperties.getProperty("uc.uri"), WafProperties.getProperty(UC_MAC_TOKEN, "token/verify/{access_token}"));
	}

	@Override
	public OauthAccessToken verifyToken(Authentication preAuthenticatedAuthentication) {
		Assert.notNull(preAuthenticatedAuthentication, "preAuthenticatedAuthentication");
		PreAuthenticatedMacTokenAuthentication authentication = (PreAuthenticatedMacTokenAuthentication) preAuthenticatedAuthentication;
		if (UcConstant.UC_ENABLE) {
			String tokenValidUrl = getTokenValidUrl();
			// The authentication itself is the POST body, and its id is the trailing URL argument.
			return apiClient.postForObject(tokenValidUrl, preAuthenticatedAuthentication, OauthAccessToken.class, authentication.getId());
		} else {
			return UcSimulator.get("MAC", authentication.getId());
		}
	}

	@Override
	public void removeCache(String accessToken) {
	}

}
