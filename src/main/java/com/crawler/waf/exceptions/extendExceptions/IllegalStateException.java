/*
 * A WAF exception for bad requests: the message-only constructor fills in HTTP 400 and code
 * WAF/BAD_REQUEST, while the other passes caller values straight to WafSimpleException.
 */
package com.crawler.waf.exceptions.extendExceptions;

import org.springframework.http.HttpStatus;

/**
 * 
 * desc @IllegalStateException
 *
 */
public class IllegalStateException extends WafSimpleException {

	private static final long serialVersionUID = 1L;

	private static String code = "WAF/BAD_REQUEST";
	
	private static HttpStatus status = HttpStatus.BAD_REQUEST;

	public IllegalStateException(HttpStatus status, String code, String message) {
		super(status, code, message);
	}
	
	public IllegalStateException(String message) {
		super(status, code, message);
	}

}
