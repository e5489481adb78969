/*
 * Authenticates bearer-token requests: the token service verifies the token, and the user's record
 * is looked up through a process-wide cache backed by the user details service. A successful
 * result is an authenticated UserAuthentication holding a single ROLE_BEARER role, with the user
 * details attached. When the token does not verify or no user record is found, authenticate itself
 * returns null instead of throwing. supports accepts only the exact
 * PreAuthenticatedBearerTokenAuthentication class, which keeps the cast in authenticate from
 * failing when providers are chosen through it.
 */
package com.crawler.waf.security.authentication.bearer;

import com.crawler.waf.security.authens.BaseUserInfo;
import com.crawler.waf.security.authens.OauthAccessToken;
import com.crawler.waf.security.authens.UserAuthentication;
import com.crawler.waf.security.authens.UserCenterUserDetails;
import com.crawler.waf.security.authens.UserRole;
import com.crawler.waf.security.services.TokenService;
import com.crawler.waf.security.services.UserDetailsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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
 * 令牌验证处理类
 */
@Component
@Order(10)
public class BearerTokenAuthenticationProvider implements AuthenticationProvider
{
    /**
     * 日志
     */
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 认证用户信息缓存，单机内存缓存
     */
    private static Map<String, BaseUserInfo> bearerUserInfos = Collections.synchronizedMap(new HashMap<String, BaseUserInfo>());

    /**
     * 用户信息服务
     */
    private UserDetailsService ucUserDetailsService;

    /**
     * 令牌信息服务
     */
    private TokenService ucBearerTokenService;

    @Autowired
    public void setUcUserDetailsService(UserDetailsService ucUserDetailsService)
    {
        this.ucUserDetailsService = ucUserDetailsService;
    }

    /**
     * The qualifier picks the bearer_token_service bean out of the two TokenService beans.
     */
    @Autowired
    public void setTokenService(@Qualifier("bearer_token_service") TokenService ucBearerTokenService)
    {
        this.ucBearerTokenService = ucBearerTokenService;
    }

    /**
     * 验证授权信息
     * @param authentication Authentication
     * @return Authentication
     * @throws AuthenticationException 异常
     */
    public Authentication authenticate(Authentication authentication)
        throws AuthenticationException
    {
        Assert.notNull(authentication, "authentication");
        PreAuthenticatedBearerTokenAuthentication bearerTokenAuthentication =
            (PreAuthenticatedBearerTokenAuthentication)authentication;

        OauthAccessToken token = ucBearerTokenService.verifyToken(bearerTokenAuthentication);

        UserCenterUserDetails userDetails = null;
        UserAuthentication userAuthentication = null;
        if (null != token)
        {
            ArrayList<UserRole> roles = new ArrayList<UserRole>();
            UserRole role = new UserRole();
            role.setRoleName("ROLE_BEARER");
            roles.add(role);

            String userId = token.getUserId();
            // The cache is static, so it is shared by every instance and thread, and entries are
            // never removed here. A missing user is not cached, so each request for an unknown
            // user asks the service again.
            BaseUserInfo userInfo = bearerUserInfos.get(userId);
            if (userInfo == null)
            {
                userInfo = ucUserDetailsService.getUserInfo(userId);
                if (userInfo != null)
                {
                    bearerUserInfos.put(userId, userInfo);
                }
            }

            if (null != userInfo)
            {
                // This sets the type on the cached object itself, so every later request for the
                // same user works with that same instance.
                userInfo.setUserType("Bearer");

                logger.info("WafAuthenticationProvider#authenticate: userId:" + userId);

                userDetails = new UserCenterUserDetails(userInfo, roles);
                userAuthentication = new UserAuthentication(userDetails.getAuthorities());
                userAuthentication.setAuthenticated(true);
                userAuthentication.setDetails(userDetails);
            }
        }

        return userAuthentication;
    }

    /**
     * 是否支持该认证类型
     * @param authentication Class&lt;?&gt;
     * @return boolean
     */
    public boolean supports(Class<?> authentication)
    {
        // Class equality, not isAssignableFrom, so subclasses of the bearer token type are not
        // supported.
        if (authentication == PreAuthenticatedBearerTokenAuthentication.class)
        {
            return true;
        }

        return false;
    }
}
