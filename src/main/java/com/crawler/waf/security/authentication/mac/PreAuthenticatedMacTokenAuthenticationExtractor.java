/*
 * Parses the comma-separated key=value list after the MAC prefix and requires id, nonce and mac.
 * It then adds the request method, the path with its query, and the Host header, so the token
 * holds everything the signature was computed over.
 */
package com.crawler.waf.security.authentication.mac;

import com.crawler.waf.security.authentication.PreAuthenticatedAuthenticationExtractor;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * 解析 MAC id="...",nonce="...",mac="..." 头信息
 */
@Component
@Order(value = 20)
public class PreAuthenticatedMacTokenAuthenticationExtractor implements PreAuthenticatedAuthenticationExtractor {

    @Override
    public String getPrefix() {
        return "MAC";
    }

    @Override
    public Authentication extractAuthentication(String authenticationValue, HttpServletRequest request) {
        Map<String, String> values = new HashMap<>();
        for (String item : authenticationValue.split(",")) {
            // Limit 2 keeps later '=' signs in the value, as in Base64 padding. For example, `
            // mac="ab=="` gives key mac and value ab== after trimming and removing quotes.
            String[] pair = item.split("=", 2);
            // Items without '=' are skipped, and a repeated key keeps its last value.
            if (pair.length == 2) {
                values.put(pair[0].trim(), pair[1].trim().replace("\"", ""));
            }
        }
        if (!values.containsKey("id") || !values.containsKey("nonce") || !values.containsKey("mac")) {
            throw new InsufficientAuthenticationException("Authorization 头信息值错误 ");
        }

        // For example, /users/me with query a=1 becomes /users/me?a=1; with no query, the path is
        // used alone.
        String requestUri = request.getRequestURI();
        if (request.getQueryString() != null) {
            requestUri = requestUri + "?" + request.getQueryString();
        }
        return new PreAuthenticatedMacTokenAuthentication(values.get("id"), values.get("nonce"), values.get("mac"),
                request.getMethod(), requestUri, request.getHeader("Host"));
    }
}
