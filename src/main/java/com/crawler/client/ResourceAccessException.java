/*
 * Exception for a failed remote call that keeps the decoded error response, the request method and
 * the URI, so callers can read the remote error; the message is the method, a space, the URI, " ~>
 * " and the response status.
 */
package com.crawler.client;

import com.crawler.client.exception.ErrorMessage;

import java.net.URI;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;

/**
 * 远程 api 返回错误
 */
public class ResourceAccessException extends RestClientException {

    private static final long serialVersionUID = 1L;

    private final ResponseEntity<ErrorMessage> responseEntity;

    private final HttpMethod httpMethod;

    private final URI uri;

    public ResourceAccessException(ResponseEntity<ErrorMessage> responseEntity, HttpMethod httpMethod, URI uri) {
        super(httpMethod + " " + uri + " ~> " + responseEntity.getStatusCode());
        this.responseEntity = responseEntity;
        this.httpMethod = httpMethod;
        this.uri = uri;
    }

    public ResponseEntity<ErrorMessage> getResponseEntity() {
        return responseEntity;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public URI getUri() {
        return uri;
    }
}
