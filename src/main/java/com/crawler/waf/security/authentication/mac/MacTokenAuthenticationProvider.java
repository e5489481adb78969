/*
 * Authenticates a MAC-signed request in two steps. First, the token service qualified as
 * mac_token_service verifies the incoming PreAuthenticatedMacTokenAuthentication and returns an
 * access token. Then the token's user id is loaded through UserDetailsService. On success, the
 * result carries the user's authorities, the details tagged with user type "Mac", and the verified
 * token. When verification yields null, authenticate returns null, which Spring's ProviderManager
 * treats as this provider not deciding, so later providers get a chance.
 */
package com.crawler.waf.security.authentication.mac;

import com.crawler.waf.security.authens.OauthAccessToken;
import com.crawler.waf.security.authens.UserAuthentication;
import com.crawler.waf.security.authens.UserCenterUserDetails;
import com.crawler.waf.security.authentication.WafAuthenticationException;
import com.crawler.waf.security.services.TokenService;
import com.crawler.waf.security.services.UserDetailsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * Order value 20 ranks this ahead of beans with higher values, such as the debug provider at 30,
 * wherever Spring sorts the providers.
 */
@Component @Order(20)
public class MacTokenAuthenticationProvider implements AuthenticationProvider {
	protected final Logger logger = LoggerFactory.getLogger( this.getClass() );
	
	private UserDetailsService ucUserDetailsService; 
	@Autowired public void setUcUserDetailsService( UserDetailsService ucUserDetailsService) {
		this.ucUserDetailsService = ucUserDetailsService;
	}
	
	private TokenService ucMacTokenService; 
	@Autowired public void setTokenService( @Qualifier("mac_token_service")TokenService ucMacTokenService ) {
		this.ucMacTokenService = ucMacTokenService;
	}
	
	@Override
	public Authentication authenticate( Authentication authentication ) 
			throws AuthenticationException {
		Assert.notNull( authentication, "authentication" );
		PreAuthenticatedMacTokenAuthentication macAuthentication=
				(PreAuthenticatedMacTokenAuthentication)authentication;
		
		// A null token skips the user lookup and leaves the returned authentication null.
		OauthAccessToken token = ucMacTokenService.verifyToken( macAuthentication );
		
		UserCenterUserDetails userDetails = null;
		UserAuthentication userAuthentication = null;
		if ( token!=null ) {
			try {
				userDetails = 
						ucUserDetailsService.loadUserDetailsByUserId( token.getUserId() );
			}catch( RuntimeException ex ) {
				logger.error( ex.getMessage() ,ex );
				throw new WafAuthenticationException( 
						"授权过程发生异常 " + ex.getMessage(), ex );
			}

			userDetails.getUserInfo().setUserType("Mac");
			userAuthentication = new UserAuthentication( userDetails.getAuthorities() );
			userAuthentication.setAuthenticated( true );
			userAuthentication.setDetails( userDetails );
			userAuthentication.setToken( token );
		}
		
		return userAuthentication;
	}
	
	/**
	 * Uses an exact class match, so subclasses of the MAC token class are not accepted.
	 */
	@Override
	public boolean supports( Class<?> authentication ) {
		return authentication==PreAuthenticatedMacTokenAuthentication.class ;
	}
	
}
