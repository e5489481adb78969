package com.crawler.waf.uc.service;

import com.crawler.waf.security.authens.UserRole;

import java.util.List;

/**
 * Looks up the roles held by the given user id.
 */
public interface RoleBaseService {
	/**
	 * 查询用户角色信息
	 * @param userId  用户ID
	 * @return 角色列表
	 */
	public List<UserRole> findRoles(String userId);
}
