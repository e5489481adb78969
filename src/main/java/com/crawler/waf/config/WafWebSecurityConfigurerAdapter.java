/*
 * Concrete root security configuration. It enables Spring MVC web security, imports
 * WafSecurityConfig and scans the security package. Its own onConfigure adds no HttpSecurity
 * rules.
 */
package com.crawler.waf.config;

import com.crawler.waf.security.WafSecurityConfig;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.servlet.configuration.EnableWebMvcSecurity;

/**
 * WEB安全管理配置
 */
@EnableWebMvcSecurity
@Import(value = WafSecurityConfig.class)
@ComponentScan(basePackages = "com.crawler.waf.security.*")
public class WafWebSecurityConfigurerAdapter extends ApiSecurityConfig {
    protected WafWebSecurityConfigurerAdapter() {
    }

    @Override
    protected void onConfigure(HttpSecurity http) throws Exception {
    }
}
