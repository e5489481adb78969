/*
 * Pre-authentication token that carries only the user id for the debug provider to load; the id is
 * fixed at construction and has no setter.
 */
package com.crawler.waf.security.authentication.debug;

import com.crawler.waf.security.authentication.WafAbstractAuthenticationToken;

public class PreAuthenticatedDebugTokenAuthentication extends WafAbstractAuthenticationToken{
	private static final long	serialVersionUID	= 6860284183764421468L;
	
	private String userId; 
	
	public PreAuthenticatedDebugTokenAuthentication( String userId ) {
		this.userId = userId;
	}
	
	public String getUserId() {
		return userId;
	}
}
