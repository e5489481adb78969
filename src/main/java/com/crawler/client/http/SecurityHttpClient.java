/*
 * RestHttpClient that adds an Authorization header of "Bearer " plus the access token to every
 * request, reading the token from ClientContextHolder as each request is sent.
 */
package com.crawler.client.http;

import com.crawler.client.support.ClientContextHolder;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * 携带服务账号 Bearer 令牌的 REST 客户端
 */
public class SecurityHttpClient extends RestHttpClient {

    public SecurityHttpClient() {
        getInterceptors().add(new ClientHttpRequestInterceptor() {
            @Override
            public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
                    throws IOException {
                // set replaces any Authorization header the caller supplied. This interceptor runs
                // inside the parent's wrapping interceptor, so the response is still wrapped.
                request.getHeaders().set(HttpHeaders.AUTHORIZATION, "Bearer " + ClientContextHolder.getToken().getAccessToken());
                return execution.execute(request, body);
            }
        });
    }
}
