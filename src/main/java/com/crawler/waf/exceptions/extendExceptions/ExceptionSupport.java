package com.crawler.waf.exceptions.extendExceptions;

import com.crawler.waf.exceptions.messages.ErrorMessage;

import org.springframework.http.HttpStatus;

/**
 * 
 * desc: WAF自定义异常类型设计
 */
public interface ExceptionSupport {

	/**
	 * <br>
	 * @Title: getErrorMessage                                     
	 * @Description: 获取自定义异常信息体
	 * @return ErrorMessage                                             
	 */
	public ErrorMessage getErrorMessage();
	
	/**
	 * 
	 * @Description: 获取自定义异常的状态码 
	 */
	public HttpStatus getStatus();
}
