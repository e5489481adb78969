/*
 * Gives every subclass of the base initializer WafWebSecurityConfigurerAdapter as its only root
 * configuration class. Servlet startup is passed to the parent unchanged.
 */
package com.crawler.waf;

import com.crawler.waf.config.WafWebSecurityConfigurerAdapter;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.springframework.core.annotation.Order;

/**
 * 默认Servlet初始化类
 *
 */
@Order(value = 1)
public abstract class AbstractWafWebApplicationInitializer extends AbstractWebBaseApplicationInitializer {
    @Override
    protected Class<?>[] getRootConfigClasses() {
        return new Class[]{WafWebSecurityConfigurerAdapter.class};
    }

    @Override
    public void onStartup(final ServletContext servletContext) throws ServletException{
        super.onStartup(servletContext);
    }
}
