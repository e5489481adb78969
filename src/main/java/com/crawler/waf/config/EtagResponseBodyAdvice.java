/*
 * Applies to handler methods whose Etag annotation is enabled. Before the body is written, the
 * body is serialized with the shared JacksonObjectMapper, and the bytes are hashed with MD5 into a
 * quoted hex ETag. ServletWebRequest then compares that tag with the request's If-None-Match. On a
 * match the response becomes 304 and the body is dropped; otherwise the body is written as usual.
 */
package com.crawler.waf.config;

import com.crawler.waf.annotations.Etag;
import com.fasterxml.jackson.core.JsonProcessingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * Etag缓存控制：@Etag(enabled = true) 的接口按响应内容生成 ETag，If-None-Match 相同时返回 304
 */
@ControllerAdvice
public class EtagResponseBodyAdvice implements ResponseBodyAdvice<Object> {

    @Autowired
    private JacksonObjectMapper objectMapper;

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Only an annotation on the method itself is read here; a missing annotation or
        // enabled=false leaves the body untouched.
        Etag etag = returnType.getMethodAnnotation(Etag.class);
        return etag != null && etag.enabled();
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
            Class<? extends HttpMessageConverter<?>> selectedConverterType, ServerHttpRequest request,
            ServerHttpResponse response) {
        String etag;
        try {
            // The tag is 32 hex characters in quotes (a strong ETag). Equal serialized bytes give
            // an equal tag, so any change in field order or formatting changes it too.
            etag = "\"" + DigestUtils.md5DigestAsHex(objectMapper.writeValueAsBytes(body)) + "\"";
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
        // The casts require servlet-based request and response objects.
        ServletWebRequest webRequest = new ServletWebRequest(((ServletServerHttpRequest) request).getServletRequest(),
                ((ServletServerHttpResponse) response).getServletResponse());
        // checkNotModified also sets the ETag header and, on a match, the 304 status; returning
        // null means no body is written.
        return webRequest.checkNotModified(etag) ? null : body;
    }
}
