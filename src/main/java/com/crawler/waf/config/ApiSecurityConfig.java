/*
 * Abstract security configuration that keeps onConfigure abstract, so each concrete subclass must
 * supply its own HttpSecurity rules.
 */
package com.crawler.waf.config;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;

/**
 * webs安全配置
 *
 */
public abstract class ApiSecurityConfig extends AbstractWebSecurityConfigurerAdapter {
    protected ApiSecurityConfig() {
    }

    @Override
    protected abstract void onConfigure(HttpSecurity http) throws Exception;
}
