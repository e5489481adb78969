/*
 * Spring MVC configuration for WAF applications, built on WebMvcConfigurationSupport. It scans the
 * controller and component packages and imports the shared Jackson mapper and the ETag advice. It
 * sets that mapper on the Jackson converters, so response bodies, ETag hashes and error output are
 * serialized the same way. Every handler exception goes to the WAF HandlerExceptionResolver,
 * including requests that match no URL, which a lowest-priority catch-all mapping turns into
 * NoHandlerFoundException. Request mappings get an ApiVersionCondition from class or method
 * ApiVersion annotations, and each versioned mapping is recorded. At startup it also starts the UC
 * event subscription and creates an Ehcache-backed cache manager.
 */
package com.crawler.waf.config;

import com.crawler.uc.config.UcSubscribeInitializer;
import com.crawler.waf.annotations.ApiVersion;
import com.crawler.waf.exceptions.HandlerExceptionResolver;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.ehcache.CacheManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.HttpRequestHandler;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.NoHandlerFoundException;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;
import org.springframework.web.servlet.mvc.condition.RequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * WAF MVC 配置：控制器、异常解析、JSON 输出、API 版本、Etag 与本地用户缓存
 */
@Configuration
@ComponentScan(basePackages = {"com.crawler.waf.controllers", "com.crawler.component"})
@Import({JacksonObjectMapper.class, EtagResponseBodyAdvice.class})
public class WafWebMvcConfig extends WebMvcConfigurationSupport {

    // The same mapper instance is set on the Jackson converters in extendMessageConverters.
    @Autowired
    private JacksonObjectMapper objectMapper;

    /**
     * 启动时订阅 UC 事件
     */
    @PostConstruct
    public void subscribe() {
        // Runs once, after this bean's dependencies are injected.
        UcSubscribeInitializer.init();
    }

    @Bean
    public HandlerExceptionResolver wafHandlerExceptionResolver() {
        // Declared as a bean so Spring injects its mapper. In a Configuration class, the call from
        // configureHandlerExceptionResolvers returns this same singleton.
        return new HandlerExceptionResolver();
    }

    /**
     * 本地用户缓存，缓存定义见 ehcache.xml
     */
    @Bean
    public EhCacheCacheManager ehCacheCacheManager() {
        // CacheManager.create returns Ehcache's process-wide singleton manager, configured from
        // ehcache.xml on the classpath when present.
        return new EhCacheCacheManager(CacheManager.create());
    }

    /**
     * 未匹配任何接口的请求交给异常解析器，返回 404 WAF/URI_NOT_FOUND
     */
    @Bean
    public HandlerMapping notFoundHandlerMapping() {
        SimpleUrlHandlerMapping mapping = new SimpleUrlHandlerMapping();
        mapping.setOrder(Ordered.LOWEST_PRECEDENCE);
        mapping.setUrlMap(Collections.singletonMap("/**", new HttpRequestHandler() {
            @Override
            public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws NoHandlerFoundException {
                // Throwing here sends unmatched requests through the exception resolver like any
                // other error, with the request's headers attached.
                throw new NoHandlerFoundException(request.getMethod(), request.getRequestURI(),
                        new ServletServerHttpRequest(request).getHeaders());
            }
        }));
        return mapping;
    }

    @Override
    protected void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        for (HttpMessageConverter<?> converter : converters) {
            // Only Jackson converters get the shared mapper; other converters keep their defaults.
            if (converter instanceof MappingJackson2HttpMessageConverter) {
                ((MappingJackson2HttpMessageConverter) converter).setObjectMapper(objectMapper);
            }
        }
    }

    @Override
    protected void configureHandlerExceptionResolvers(List<org.springframework.web.servlet.HandlerExceptionResolver> exceptionResolvers) {
        // Adding a resolver here stops WebMvcConfigurationSupport from adding its default
        // resolvers, so this is the only exception resolver.
        exceptionResolvers.add(wafHandlerExceptionResolver());
    }

    /**
     * 按 @ApiVersion 生成 ApiVersionCondition 并登记版本
     */
    @Override
    protected RequestMappingHandlerMapping createRequestMappingHandlerMapping() {
        return new RequestMappingHandlerMapping() {
            @Override
            protected RequestCondition<?> getCustomTypeCondition(Class<?> handlerType) {
                // Returning null for a class without ApiVersion means no custom condition at class
                // level.
                return createCondition(AnnotationUtils.findAnnotation(handlerType, ApiVersion.class));
            }

            @Override
            protected RequestCondition<?> getCustomMethodCondition(Method method) {
                // A method-level condition is combined with the class-level one by
                // RequestMappingHandlerMapping.
                return createCondition(AnnotationUtils.findAnnotation(method, ApiVersion.class));
            }

            @Override
            protected void registerHandlerMethod(Object handler, Method method, RequestMappingInfo mapping) {
                // Registering first means only mappings that pass the superclass's ambiguity check
                // reach the version record.
                super.registerHandlerMethod(handler, method, mapping);
                // Only mappings with a version condition are recorded; unversioned mappings are
                // skipped.
                if (mapping.getCustomCondition() instanceof ApiVersionCondition) {
                    ApiVersionCondition.add(mapping);
                }
            }
        };
    }

    private static ApiVersionCondition createCondition(ApiVersion apiVersion) {
        // No annotation gives null; otherwise the float value is carried over, e.g. 1.1f from
        // @ApiVersion(1.1f).
        return apiVersion == null ? null : new ApiVersionCondition(apiVersion.value());
    }
}
