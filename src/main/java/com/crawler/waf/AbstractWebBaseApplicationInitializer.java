/*
 * Servlet initializer base: subclasses supply the root configuration, while the DispatcherServlet
 * uses WafWebMvcConfig and is mapped to "/", making it the default servlet for every path.
 */
package com.crawler.waf;

import com.crawler.waf.config.WafWebMvcConfig;

import org.springframework.web.servlet.support.AbstractAnnotationConfigDispatcherServletInitializer;

/**
 * Servlet初始化基类：DispatcherServlet 映射到 /，使用 WAF 的 MVC 配置
 */
public abstract class AbstractWebBaseApplicationInitializer extends AbstractAnnotationConfigDispatcherServletInitializer {

    @Override
    protected Class<?>[] getServletConfigClasses() {
        return new Class[]{WafWebMvcConfig.class};
    }

    @Override
    protected String[] getServletMappings() {
        return new String[]{"/"};
    }
}
