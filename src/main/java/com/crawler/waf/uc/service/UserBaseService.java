/*
 * Contract for looking up a BaseUserInfo by user ID.
 */
package com.crawler.waf.uc.service;

import com.crawler.waf.security.authens.BaseUserInfo;

public interface UserBaseService {
	/**
	 * 通过用户ID获取用户信息
	 * @param userId 用户ID
	 */
	public BaseUserInfo getUserInfo(String userId);
}
