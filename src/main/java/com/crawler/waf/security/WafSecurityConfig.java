/*
 * Registers the security service beans: the extractor manager, the user-center user details
 * service, the user-center token authentication service, and two TokenService beans that differ
 * only by name. Because two beans share the TokenService type, code that needs one must select it
 * by name, as BearerTokenAuthenticationProvider does with bearer_token_service. The single
 * UserDetailsService bean can be injected by type alone.
 */
package com.crawler.waf.security;

import com.crawler.waf.security.authentication.PreAuthenticatedAuthenticationExtractorManager;
import com.crawler.waf.security.services.TokenService;
import com.crawler.waf.security.services.UserDetailsService;
import com.crawler.waf.security.services.impl.UserCenterBearerTokenCacheService;
import com.crawler.waf.security.services.impl.UserCenterMacTokenCacheService;
import com.crawler.waf.security.services.impl.UserCenterUserDetailsCacheService;
import com.crawler.waf.uc.service.UcTokenService;
import com.crawler.waf.uc.service.impl.UcTokenServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 重要的Spring Security类的 Bean
 */
@Configuration
public class WafSecurityConfig
{
    /**
     * 预认证请求头解析管理器
     * @return PreAuthenticatedAuthenticationExtractorManager
     */
    @Bean
    public PreAuthenticatedAuthenticationExtractorManager preAuthenticatedAuthenticationExtractorManager()
    {
        return new PreAuthenticatedAuthenticationExtractorManager();
    }

    /**
     * 用户详情服务-用户中心
     * @return UserDetailsService
     */
    @Bean
    public UserDetailsService userDetailsService()
    {
        return new UserCenterUserDetailsCacheService();
    }

    /**
     * mac token服务
     * @return TokenService
     */
    @Bean(name = "mac_token_service")
    public TokenService getMacTokenService()
    {
        // The bean names mac_token_service and bearer_token_service are the keys that injection
        // points qualify on, so renaming them breaks those qualifiers.
        return new UserCenterMacTokenCacheService();
    }

    /**
     * bearer token服务
     * @return TokenService
     */
    @Bean(name = "bearer_token_service")
    public TokenService getBearerTokenService()
    {
        return new UserCenterBearerTokenCacheService();
    }

    /**
     * 用户中心令牌认证服务
     * @return UcTokenService
     */
    @Bean
    public UcTokenService ucTokenService()
    {
        return new UcTokenServiceImpl();
    }
}
