package com.crawler.waf.security.services;

import com.crawler.waf.security.authens.OauthAccessToken;

import org.springframework.security.core.Authentication;

/**
 * Access token 验证service
 * @ClassName: TokenService 
 */
public interface TokenService {
	/**
	 * 校验token
	 */
	public OauthAccessToken verifyToken( Authentication preAuthenticatedAuthentication );
	
	/**
	 * 清空token 相关缓存
	 */
	public void removeCache(String accessToken);
}
