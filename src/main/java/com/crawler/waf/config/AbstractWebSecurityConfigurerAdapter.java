/*
 * Spring Security base setup. Every AuthenticationProvider bean is registered with the
 * authentication manager. The HTTP chain drops CSRF and sessions, places ExceptionFilter right
 * after SecurityContextPersistenceFilter, and places the token authentication filter before
 * UsernamePasswordAuthenticationFilter. Subclasses add their own rules in onConfigure, which runs
 * last on the same HttpSecurity.
 */
package com.crawler.waf.config;

import com.crawler.waf.filter.ExceptionFilter;
import com.crawler.waf.filter.TokenAuthenticationProcessFilter;
import com.crawler.waf.security.authentication.PreAuthenticatedAuthenticationExtractorManager;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.context.SecurityContextPersistenceFilter;

/**
 * WAF 安全配置基类：注册认证提供者，把令牌认证与异常处理过滤器加入过滤链
 */
public abstract class AbstractWebSecurityConfigurerAdapter extends WebSecurityConfigurerAdapter {

    @Autowired
    private List<AuthenticationProvider> authenticationProviders;

    @Autowired
    private PreAuthenticatedAuthenticationExtractorManager extractorManager;

    @Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {
        // Providers are registered in the injected list's order, and the manager tries them in
        // that order.
        for (AuthenticationProvider provider : authenticationProviders) {
            auth.authenticationProvider(provider);
        }
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // STATELESS means no HTTP session holds the security context, so each request must carry
        // its own token. The token filter gets this adapter's authentication manager, which holds
        // the providers registered above.
        http.csrf().disable()
            .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
            .addFilterAfter(new ExceptionFilter(), SecurityContextPersistenceFilter.class)
            .addFilterBefore(new TokenAuthenticationProcessFilter(authenticationManager(), extractorManager),
                UsernamePasswordAuthenticationFilter.class);
        // Runs after the shared filters are in place, so subclass rules add to them rather than
        // replace them.
        onConfigure(http);
    }

    /**
     * 应用的安全配置
     */
    protected abstract void onConfigure(HttpSecurity http) throws Exception;
}
