/*
 * Gets and refreshes the service account's bearer token by posting to UC endpoints. Each endpoint
 * path comes from WafProperties, or from a default path when the key is unset, and is joined onto
 * uc.uri. getBearerToken posts the configured login name and password as a JSON map.
 * refreshBearerToken posts no body and fills the {refresh_token} path variable from the current
 * token.
 */
package com.crawler.client.auth;

import com.crawler.client.entity.BearerToken;
import com.crawler.client.http.RestHttpClient;
import com.crawler.client.util.UrlUtil;
import com.crawler.waf.config.WafProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * 向 UC 获取服务账号（uc.account.*）的 BearerToken
 */
public class BearerTokenServiceImpl implements BearerTokenService {

    public static final String UC_BEARER_TOKENS = "uc.bearerTokens";
    public static final String UC_BEARER_TOKEN_REFRESH = "uc.bearerToken.refresh";

    private RestHttpClient apiClient = new RestHttpClient();

    /**
     * For example, a uc.uri ending in "/" joined with the default "bearer_tokens" gets exactly one
     * slash between the two parts.
     */
    private String getUrl(String key, String defaultPath) {
        return UrlUtil.combine(WafProperties.getProperty("uc.uri"), WafProperties.getProperty(key, defaultPath));
    }

    @Override
    public BearerToken getBearerToken() {
        Map<String, String> account = new HashMap<>();
        account.put("login_name", WafProperties.getProperty("uc.account.name"));
        account.put("password", WafProperties.getProperty("uc.account.password"));
        return apiClient.postForObject(getUrl(UC_BEARER_TOKENS, "bearer_tokens"), account, BearerToken.class);
    }

    @Override
    public BearerToken refreshBearerToken(BearerToken bearerToken) {
        // RestTemplate expands {refresh_token} from the trailing URI-variable argument, and the
        // null request body sends an empty POST.
        return apiClient.postForObject(getUrl(UC_BEARER_TOKEN_REFRESH, "bearer_tokens/{refresh_token}/actions/refresh"),
                null, BearerToken.class, bearerToken.getRefreshToken());
    }
}
