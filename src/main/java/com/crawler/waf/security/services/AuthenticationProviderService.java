/*
 * Exposes two AuthenticationProvider getters, one named for testing and one for general use.
 */
package com.crawler.waf.security.services;

import org.springframework.security.authentication.AuthenticationProvider;

/**
 * 权限验证service
 * @ClassName: AuthenticationProviderService 
 */
public interface AuthenticationProviderService {
	public AuthenticationProvider getTestAuthenticationProvider();
	public AuthenticationProvider getAuthenticationProvider();
}
