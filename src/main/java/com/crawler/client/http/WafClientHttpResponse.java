/*
 * ClientHttpResponse that forwards every standard method unchanged to the wrapped response and
 * also exposes the method and URI of the request that produced it. RestHttpClient's interceptor
 * builds one for each exchange, so the response handling there can report which call failed. Body,
 * headers and close all go to the same underlying response, so the caller must still close the
 * wrapper.
 */
package com.crawler.client.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;

/**
 * 带请求方法与地址的响应
 */
public class WafClientHttpResponse implements ClientHttpResponse {

    private final ClientHttpResponse response;

    private final HttpMethod httpMethod;

    private final URI uri;

    public WafClientHttpResponse(ClientHttpResponse response, HttpMethod httpMethod, URI uri) {
        this.response = response;
        this.httpMethod = httpMethod;
        this.uri = uri;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public URI getUri() {
        return uri;
    }

    @Override
    public HttpStatus getStatusCode() throws IOException {
        return response.getStatusCode();
    }

    @Override
    public int getRawStatusCode() throws IOException {
        return response.getRawStatusCode();
    }

    @Override
    public String getStatusText() throws IOException {
        return response.getStatusText();
    }

    /**
     * Forwarding close releases the underlying response; without it the connection would stay
     * held.
     */
    @Override
    public void close() {
        response.close();
    }

    @Override
    public InputStream getBody() throws IOException {
        return response.getBody();
    }

    @Override
    public HttpHeaders getHeaders() {
        return response.getHeaders();
    }
}
