/*
 * Implements TokenService for bearer tokens: it extracts the raw token string and has the injected
 * UcTokenService check it, then returns that service's result unchanged.
 */
package com.crawler.waf.security.services.impl;

import com.crawler.waf.security.authens.OauthAccessToken;
import com.crawler.waf.security.authentication.bearer.PreAuthenticatedBearerTokenAuthentication;
import com.crawler.waf.security.services.TokenService;
import com.crawler.waf.uc.service.UcTokenService;

import javax.annotation.Resource;

import org.springframework.security.core.Authentication;
import org.springframework.util.Assert;

public class UserCenterBearerTokenService implements TokenService {
	
	@Resource
	private UcTokenService ucTokenService;

	
	/**
	 * The argument must be non-null and a PreAuthenticatedBearerTokenAuthentication; otherwise the
	 * assert or the cast throws.
	 */
	@Override
	public OauthAccessToken verifyToken( Authentication preAuthenticatedAuthentication ) {
		Assert.notNull( preAuthenticatedAuthentication, "preAuthenticatedAuthentication" );
		PreAuthenticatedBearerTokenAuthentication bearerTokenAuthentication = 
				(PreAuthenticatedBearerTokenAuthentication)preAuthenticatedAuthentication;
		return ucTokenService.verifyBearerToken( bearerTokenAuthentication.getBearerToken() );  
	}

	
	/**
	 * Calling this has no effect for any token.
	 */
	@Override
	public void removeCache( String accessToken ) {
		// UC 未采用缓存
	}
}
