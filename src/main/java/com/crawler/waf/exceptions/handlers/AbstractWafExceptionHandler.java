/*
 * Base for handlers that turn an exception into a ResponseEntity. handleException logs first, then
 * takes the body from the subclass's createBody and headers from createHeaders, which are empty
 * unless overridden, and then picks the status. That status is the exception's own when it
 * implements ExceptionSupport. Otherwise it is the handler's configured status, falling back to
 * 500 when none was set. The exception class and the ErrorMessageProvider are kept for callers;
 * the provider is DefaultErrorMessageProvider unless a constructor supplies one.
 */
package com.crawler.waf.exceptions.handlers;

import com.crawler.waf.exceptions.extendExceptions.CustomExceptionSupport;
import com.crawler.waf.exceptions.extendExceptions.ExceptionSupport;
import com.crawler.waf.exceptions.providers.DefaultErrorMessageProvider;
import com.crawler.waf.exceptions.providers.ErrorMessageProvider;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Waf Core 框架异常处理中心
 * 
 * desc: 分发 ExceptionHandler
 *
 */
public abstract class AbstractWafExceptionHandler implements ExceptionHandler {

	private static final Logger LOG = LoggerFactory.getLogger(ExceptionHandler.class);

	private Class<?> exceptionClass = null;

	private HttpStatus status;

	private ErrorMessageProvider provider = new DefaultErrorMessageProvider();
		
	protected AbstractWafExceptionHandler(HttpStatus status) {
		this.status = status;
	}

	protected AbstractWafExceptionHandler(Class<?> exceptionClass) {
		this.exceptionClass = exceptionClass;
	}
	
	protected AbstractWafExceptionHandler(HttpStatus status, ErrorMessageProvider provider) {
		this.provider = provider;
		this.status = status;
	}
	
	protected AbstractWafExceptionHandler(Class<?> exceptionClass, HttpStatus status, ErrorMessageProvider provider) {
		this.exceptionClass = exceptionClass;
		this.status = status;
		this.provider = provider;
	}
	
	protected AbstractWafExceptionHandler(Class<?> exceptionClass, HttpStatus status) {
		this.exceptionClass = exceptionClass;
		this.status = status;
	}
	
	public abstract Object createBody(Exception ex, HttpServletRequest req);

	@Override
	public ResponseEntity<?> handleException(Exception ex, HttpServletRequest req) {
		logException(ex, req);

		Object body = createBody(ex, req);
		HttpHeaders headers =  createHeaders(ex, req);
		return new ResponseEntity<>(body, headers, getStatus(ex));
	}
	
	public Class<?> getExceptionClass() {
		return exceptionClass;
	}

	/**
	 * A missing status is filled in with 500 and stored, so handlers built only from an exception
	 * class report INTERNAL_SERVER_ERROR.
	 */
	public HttpStatus getStatus() {
		if(status == null){
			status = HttpStatus.INTERNAL_SERVER_ERROR;
		}
		return status;
	}

	/**
	 * 本次异常的状态：WAF 自定义异常用其自带的状态，不改动处理器（多个请求共用）的状态
	 */
	protected HttpStatus getStatus(Exception ex) {
		if (ex instanceof ExceptionSupport) {
			return ((ExceptionSupport) ex).getStatus();
		}
		return getStatus();
	}

	protected HttpHeaders createHeaders(Exception ex, HttpServletRequest req) {
		return new HttpHeaders();
	}
	
	/**
	 * 
	 * @Description: 打印异常日志
	 * @param ex
	 * @param req
	 */
	protected void logException(Exception ex, HttpServletRequest req) {
		// Since && binds tighter than ||, this runs when info is enabled, or when error is enabled
		// and the status is 500 or more; e.g. with info off, a 404 logs nothing while a 503 is
		// logged.
		if (LOG.isErrorEnabled() && getStatus(ex).value() >= 500 || LOG.isInfoEnabled()) {

			Marker marker = MarkerFactory.getMarker(ex.getClass().getName());
			String uri = req.getRequestURI();
			if (req.getQueryString() != null) {
				uri = uri + '?' + req.getQueryString();
			}

			String msg = String.format("%s %s ~> %s", req.getMethod(), uri, getStatus(ex));
			if (getStatus(ex).value() >= 500) {
				// Exceptions marked CustomExceptionSupport are logged with their message only,
				// without a stack trace; any other 5xx exception is logged with its full trace.
				if (ex instanceof CustomExceptionSupport) {
					LOG.error(marker, msg + "\n" + ex.getMessage());
				} else {
					LOG.error(marker, msg, ex);
				}
			} else if (LOG.isDebugEnabled()) {
				// Below 500 the stack trace appears only at debug level; at info level the line
				// carries just the method, the URI with its query and the status.
				LOG.debug(marker, msg, ex);
			} else {
				LOG.info(marker, msg);
			}
		}
	}

	public ErrorMessageProvider getProvider() {
		return provider;
	}
	
}
