package com.crawler.waf.security;

import org.springframework.core.annotation.Order;
import org.springframework.security.web.context.AbstractSecurityWebApplicationInitializer;

/**
 * 初始化DelegatingFilterProxy 其加载Bean的名字是：springSecurityFilterChain
 */
@Order(50)
public class SecurityWebApplicationInitializer extends AbstractSecurityWebApplicationInitializer
{
}
