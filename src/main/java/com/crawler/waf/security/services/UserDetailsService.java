/*
 * Loads user data by user id: either the full details with authorities for authentication, or the
 * basic user info and the role list separately.
 */
package com.crawler.waf.security.services;

import com.crawler.waf.security.authens.BaseUserInfo;
import com.crawler.waf.security.authens.UserCenterUserDetails;
import com.crawler.waf.security.authens.UserRole;

import java.util.List;

/**
 * 用户信息查询service
 * @ClassName: UserDetailsService 
 */
public interface UserDetailsService {
	public UserCenterUserDetails loadUserDetailsByUserId( String userId );
	public BaseUserInfo getUserInfo(String userId);
	public List<UserRole> getUserRoleList(String userId);
}
