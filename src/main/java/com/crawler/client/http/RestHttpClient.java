/*
 * RestTemplate set up entirely in its constructor. It has a single Jackson converter using
 * JacksonCustomObjectMapper, a request factory that buffers the request body, WafApiErrorHandler
 * for error responses, and an interceptor that wraps each response in WafClientHttpResponse.
 * Subclasses add their interceptors after this one, so the wrapper runs first in the chain, and
 * the handler and extractors receive the wrapped response.
 */
package com.crawler.client.http;

import com.crawler.waf.o2o.JacksonCustomObjectMapper;

import java.io.IOException;
import java.util.Collections;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * REST 客户端：JSON 使用 JacksonCustomObjectMapper，错误响应转为 ResourceAccessException
 */
public class RestHttpClient extends RestTemplate {

    public RestHttpClient() {
        // Replaces the default converter list, so this client reads and writes bodies only as JSON
        // through this mapper.
        super(Collections.<HttpMessageConverter<?>>singletonList(
                new MappingJackson2HttpMessageConverter(new JacksonCustomObjectMapper())));
        // 非流式输出请求体，401 等错误响应才能读出错误信息
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setOutputStreaming(false);
        setRequestFactory(requestFactory);
        setErrorHandler(new WafApiErrorHandler());
        // Wrapping keeps the request's method and URI alongside the response for the error
        // handler, which has only the response to work with.
        getInterceptors().add(new ClientHttpRequestInterceptor() {
            @Override
            public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
                    throws IOException {
                return new WafClientHttpResponse(execution.execute(request, body), request.getMethod(), request.getURI());
            }
        });
    }
}
