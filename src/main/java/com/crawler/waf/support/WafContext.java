/*
 * Static accessors over Spring Security's current SecurityContext, exposing the authentication's
 * details, principal, credentials and authorities as this framework's own types, plus a
 * pass-through that sets the error message queue capacity. Only getCurrertUserInfo tolerates a
 * missing authentication or an unexpected principal, returning null; the other readers expect an
 * authenticated context.
 */
package com.crawler.waf.support;

import com.crawler.waf.exceptions.extendExceptions.WafSimpleException;
import com.crawler.waf.exceptions.handlers.ErrorMessageQueueHandler;
import com.crawler.waf.security.authens.BaseUserInfo;
import com.crawler.waf.security.authens.OauthAccessToken;
import com.crawler.waf.security.authens.UserCenterUserDetails;
import com.crawler.waf.security.authens.UserRole;

import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public final class WafContext {
	public static UserCenterUserDetails getCurrentDetails(){
		return (UserCenterUserDetails) SecurityContextHolder.getContext()
				.getAuthentication().getDetails();
	}
	
	public static BaseUserInfo getCurrertUserInfo(){
		Authentication authentication = SecurityContextHolder.getContext()
				.getAuthentication();
		if(authentication==null){
			 return null;
		 }
		Object principal = authentication.getPrincipal();
		if(principal instanceof BaseUserInfo){
			return (BaseUserInfo) principal;
		}else{
			return null;
		}
	}
	
	/**
	 * 获取当前的token
	 */
	public static OauthAccessToken getCurrentToken(){
		try {
			return (OauthAccessToken) SecurityContextHolder.getContext()
					.getAuthentication().getCredentials();
		} catch (ClassCastException e) {
			// The actual credential class is printed before the cast failure is turned into a
			// WafSimpleException, so callers get the framework exception instead of a
			// ClassCastException.
			System.out.println(SecurityContextHolder.getContext()
			.getAuthentication().getCredentials().getClass());
			throw new WafSimpleException("获取授权信息失败");
		}	
	}
	
	/**
	 * 获取当前的权限列表
	 */
	public static List<UserRole> getCurrentUserRoles(){
		// The cast is unchecked: element types are not verified here, and an authorities
		// collection that is not a List fails with ClassCastException.
		return (List<UserRole>) SecurityContextHolder.getContext()
					.getAuthentication().getAuthorities();
	}
	
	/**
	 * 设置错误消息队列容量
	 * @param capacity
     */
	public static void setCapacity(int capacity) {
		ErrorMessageQueueHandler.setCapacity(capacity);
	}
}
