package com.crawler.client.entity;

import com.crawler.waf.security.authens.OauthAccessToken;

/**
 * 服务账号的 Bearer 令牌，与 UC 颁发的令牌结构相同
 */
public class BearerToken extends OauthAccessToken {
}
