/*
 * Turns an error response from a remote API into an exception that carries the parsed error body.
 * Spring's DefaultResponseErrorHandler calls handleError once a response counts as an error. The
 * method reads the body as UTF-8 text and parses it as ErrorMessage JSON, then throws
 * ResourceAccessException with the status, headers, method and URI. If parsing fails it throws
 * IOException instead, so it never returns normally.
 */
package com.crawler.client.http;

import com.crawler.client.ResourceAccessException;
import com.crawler.client.exception.ErrorMessage;
import com.crawler.client.util.JsonMapper;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;

class WafApiErrorHandler extends DefaultResponseErrorHandler {

    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        // Requires a WafClientHttpResponse, since that type supplies the HTTP method and URI used
        // in both exceptions; any other response type fails here with ClassCastException.
        WafClientHttpResponse wafResponse = (WafClientHttpResponse) response;
        // 处理错误异常
        ErrorMessage errorMessage = null;
        HttpHeaders headers = null;
        HttpStatus status;
        // The body is read into a string before parsing, so the raw text is still there for the
        // failure message and the info log.
        String responseText = IOUtils.toString(wafResponse.getBody(), "UTF-8");
        try {
            errorMessage = JsonMapper.parse(responseText, ErrorMessage.class);
            headers = wafResponse.getHeaders();
            status = wafResponse.getStatusCode();
        } catch (IOException e) {
            String msg = "将 api \"" + wafResponse.getHttpMethod() + " " + wafResponse
                    .getUri() + "\" 的响应内容 \"" + responseText + "\" 转换为 " + ErrorMessage.class.toString() + " 发生异常。";
            log.error(msg, e);
            throw new IOException(msg, e);
        }
        log.info("Remote api response error. Response content: {}", responseText);
        ResponseEntity<ErrorMessage> responseEntity = new ResponseEntity<>(errorMessage, headers, status);
        // Callers receive the parsed ErrorMessage inside this exception rather than as a return
        // value.
        throw new ResourceAccessException(responseEntity, wafResponse.getHttpMethod(), wafResponse.getUri());
    }
}
