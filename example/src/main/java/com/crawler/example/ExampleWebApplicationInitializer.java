/*
 * Builds the servlet context from the WAF MVC configuration plus ExampleController, so the WAF
 * setup and the example endpoints are served together.
 */
package com.crawler.example;

import com.crawler.waf.AbstractWafWebApplicationInitializer;
import com.crawler.waf.config.WafWebMvcConfig;

/**
 * 示例应用的 Servlet 初始化：WAF 的安全与 MVC 配置，加上应用自己的接口
 */
public class ExampleWebApplicationInitializer extends AbstractWafWebApplicationInitializer {

    @Override
    protected Class<?>[] getServletConfigClasses() {
        // The controller is listed directly as a config class, so no component scanning is needed.
        return new Class[]{WafWebMvcConfig.class, ExampleController.class};
    }
}
