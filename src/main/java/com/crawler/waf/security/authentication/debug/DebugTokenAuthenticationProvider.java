/*
 * Authenticates a request that names a user id, with no token check: the id from a
 * PreAuthenticatedDebugTokenAuthentication is looked up through the injected UserDetailsService,
 * and the loaded details are wrapped in an authenticated UserAuthentication tagged with user type
 * "Debug". The setter must run before authenticate, because the lookup service is held only in
 * that field.
 */
package com.crawler.waf.security.authentication.debug;

import com.crawler.waf.security.authens.UserAuthentication;
import com.crawler.waf.security.authens.UserCenterUserDetails;
import com.crawler.waf.security.authentication.WafAuthenticationException;
import com.crawler.waf.security.services.UserDetailsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component @Order(30)
public class DebugTokenAuthenticationProvider implements AuthenticationProvider {
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private UserDetailsService ucUserDetailsService; 
	@Autowired public void setUcUserDetailsService( UserDetailsService ucUserDetailsService) {
		this.ucUserDetailsService = ucUserDetailsService;
	}
	
	
	/**
	 * Any RuntimeException from the lookup is logged and rethrown as WafAuthenticationException,
	 * so callers see an authentication failure with the original exception as its cause. The cast
	 * relies on supports having admitted only the exact debug token class; any other
	 * Authentication type fails the cast.
	 */
	@Override
	public Authentication authenticate( Authentication authentication ) 
			throws AuthenticationException {
		Assert.notNull( authentication, "authentication");
		PreAuthenticatedDebugTokenAuthentication debugAuthentication = 
				(PreAuthenticatedDebugTokenAuthentication)authentication;
		
		UserCenterUserDetails userDetails = null;
		try {
			userDetails = ucUserDetailsService.loadUserDetailsByUserId( 
					debugAuthentication.getUserId() );
		}catch( RuntimeException ex ) {
			logger.error( ex.getMessage() ,ex );
			throw new WafAuthenticationException( 
					"授权过程发生异常 " + ex.getMessage(), ex );
		}
		
		UserAuthentication userAuthentication = new 
				UserAuthentication(userDetails.getAuthorities()) ;
		
		// Marks the loaded user info as debug-authenticated, and that same details object becomes
		// the details of the returned result.
		userDetails.getUserInfo().setUserType("Debug");
		userAuthentication.setDetails( userDetails );
		userAuthentication.setAuthenticated(true);
		return userAuthentication;
	}

	
	@Override
	public boolean supports( Class<?> authentication ) {
		return authentication == PreAuthenticatedDebugTokenAuthentication.class;
	}
}
