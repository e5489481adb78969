package com.crawler.waf.exceptions.handlers;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;

/**
 * desc: WAF异常封装处理接口
 *
 */

public interface ExceptionHandler {

	/**
	 * 
	 * @Description: 异常处理方法
	 * @param req
	 * @return ResponseEntity
	 */
	public ResponseEntity<?> handleException(Exception e, HttpServletRequest req);

}
