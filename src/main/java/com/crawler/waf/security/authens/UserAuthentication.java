/*
 * Authentication for a verified user: credentials are the stored OauthAccessToken, and the
 * principal is taken from the details object. getPrincipal returns a BaseUserInfo only when the
 * details are a UserCenterUserDetails; any other details, or none, yield null.
 */
package com.crawler.waf.security.authens;

import java.util.Collection;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * 认证通过的用户：主体为用户信息，凭证为访问令牌
 */
public class UserAuthentication extends AbstractAuthenticationToken {

    private static final long serialVersionUID = 1L;

    private OauthAccessToken token;

    public UserAuthentication(Collection<? extends GrantedAuthority> authorities) {
        super(authorities);
    }

    /**
     * Until this is called, getCredentials returns null.
     */
    public void setToken(OauthAccessToken token) {
        this.token = token;
    }

    @Override
    public Object getCredentials() {
        return token;
    }

    @Override
    public Object getPrincipal() {
        Object details = getDetails();
        return details instanceof UserCenterUserDetails ? ((UserCenterUserDetails) details).getUserInfo() : null;
    }
}
