/*
 * Carries the raw bearer token string, still unverified, to the authentication manager.
 * BearerTokenAuthenticationProvider claims only this exact class and hands it to the bearer token
 * service for verification.
 */
package com.crawler.waf.security.authentication.bearer;

import com.crawler.waf.security.authentication.WafAbstractAuthenticationToken;

public class PreAuthenticatedBearerTokenAuthentication extends WafAbstractAuthenticationToken
{
    private static final long serialVersionUID = 4835868017048568755L;
    
    /**
     * BearerToken串
     */
    private String bearerToken;
    
    public PreAuthenticatedBearerTokenAuthentication(String bearerToken)
    {
        this.bearerToken = bearerToken;
    }
    
    public String getBearerToken()
    {
        return bearerToken;
    }
}
