/*
 * Builds a generic ErrorMessage through the inherited provider, stamped with a fixed error code
 * and with request and server details. The code is WAF/INTERNAL_SERVER_ERROR unless a constructor
 * overrides it.
 */
package com.crawler.waf.exceptions.handlers;

import com.crawler.waf.exceptions.messages.ErrorMessage;
import com.crawler.waf.exceptions.providers.ErrorMessageProvider;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;

/**
 * 
 * desc: WAF默认的异常封装及处理，用于CXF请求及其他请求的异常封装处理，返回通用封装的ErrorMessage
 */
public class DefaultExceptionHandler extends AbstractWafExceptionHandler {

	/**
	 * This initializer runs after the super constructor. No constructor here passes a provider, so
	 * the field holds the DefaultErrorMessageProvider.
	 */
	private ErrorMessageProvider provider = super.getProvider();

	private String errorCode = "WAF/INTERNAL_SERVER_ERROR";

	public DefaultExceptionHandler(HttpStatus status) {
		super(status);
	}

	public DefaultExceptionHandler(HttpStatus status, String errorCode) {
		super(status);
		this.errorCode = errorCode;
	}

	public DefaultExceptionHandler(Class<?> exceptionClass) {
		super(exceptionClass);
	}

	public DefaultExceptionHandler(Class<?> exceptionClass, String errorCode) {
		super(exceptionClass);
		this.errorCode = errorCode;
	}

	public DefaultExceptionHandler(Class<?> exceptionClass, HttpStatus status, String errorCode) {
		super(exceptionClass, status);
		this.errorCode = errorCode;
	}

	/**
	 * 默认处理异常（非用户主动抛出）
	 */
	@Override
	public Object createBody(Exception ex, HttpServletRequest req) {
		ErrorMessage em = provider.handleMessage();

		em.setCode(errorCode);

		// 处理异常的请求及服务端信息
		provider.handleServerInfo(em, req);

		// An empty message gets the status reason phrase. DataIntegrityViolationException names
		// get a fixed database text. Statuses of 500 or more hide the real message, e.g. "Internal
		// Server Error". Below 500 the exception's own message is returned.
		if (ex == null || "".equals(ex.getMessage())) {
			em.setMessage(getStatus(ex).getReasonPhrase());
		} else if (ex.getClass().getName().indexOf("DataIntegrityViolationException") > -1) {
			em.setMessage("数据库异常");
		} else if (getStatus(ex).value() >= 500) {
			em.setMessage(getStatus(ex).getReasonPhrase());
		} else {
			em.setMessage(ex.getMessage());
		}
		return em;
	}
}
