/*
 * Unverified MAC credentials: the token id, nonce and signature, plus the HTTP method, URI with
 * its query, and Host header that the signature covers. The extractor uses the six-argument
 * constructor; the one-argument form carries only the id and leaves the other fields null.
 */
package com.crawler.waf.security.authentication.mac;

import com.crawler.waf.security.authentication.WafAbstractAuthenticationToken;

/**
 * MAC 预认证信息，以令牌 id 作为缓存键
 */
public class PreAuthenticatedMacTokenAuthentication extends WafAbstractAuthenticationToken {

    private static final long serialVersionUID = 1L;

    private String id;

    private String nonce;

    private String mac;

    private String httpMethod;

    private String requestUri;

    private String host;

    /**
     * UcTokenServiceImpl.verifyMacToken uses this when only a token string is known.
     */
    public PreAuthenticatedMacTokenAuthentication(String accessToken) {
        this.id = accessToken;
    }

    public PreAuthenticatedMacTokenAuthentication(String id, String nonce, String mac, String httpMethod,
            String requestUri, String host) {
        this.id = id;
        this.nonce = nonce;
        this.mac = mac;
        this.httpMethod = httpMethod;
        this.requestUri = requestUri;
        this.host = host;
    }

    public String getId() {
        return id;
    }

    public String getNonce() {
        return nonce;
    }

    public String getMac() {
        return mac;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public String getHost() {
        return host;
    }

    /**
     * Equality and hash use only id, so two requests with one token but different nonces or URIs
     * compare equal. id must be non-null for both methods.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof PreAuthenticatedMacTokenAuthentication
                && id.equals(((PreAuthenticatedMacTokenAuthentication) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
