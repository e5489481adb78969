/*
 * Handles /exception by reading an Exception from the request attribute "exception" and passing it
 * to the injected HandlerExceptionResolver, with this controller as the handler.
 */
package com.crawler.waf.controllers;

import com.crawler.waf.exceptions.HandlerExceptionResolver;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 全局安全管理异常控制
 *
 */
@RestController
public class SecurityExceptionController {

    @Autowired
    private HandlerExceptionResolver resolver;

    /**
     * 将请求属性中的异常交给异常解析器处理
     */
    @RequestMapping("/exception")
    public void  throwException(HttpServletRequest request,HttpServletResponse response) {
        // The cast fails if the attribute holds something that is not an Exception.
        Exception exception = (Exception) request.getAttribute("exception");
        // When the attribute is missing, this throws IllegalArgumentException, so the resolver is
        // never called with null.
        Assert.notNull(exception);
        resolver.resolveException(request,response,this, exception);
    }

}
