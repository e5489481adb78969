package com.crawler.waf.exceptions.providers;

import com.crawler.waf.exceptions.messages.ErrorMessage;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * desc: WAF异常信息提供封装接口
 *
 */
public interface ErrorMessageProvider {

	/**
	 * 
	 * @Description: 异常信息归一化方法
	 * @return ErrorMessage
	 */
	public ErrorMessage handleMessage();
	
	/**
	 * 
	 * @Description: 异常请求处理方法
	 */
	public void handleServerInfo(ErrorMessage em, HttpServletRequest req);
	
}
