/*
 * Fetches a user's profile and role list from the user center over HTTP when UC_ENABLE is set, or
 * from UcSimulator when it is not. loadUserDetailsByUserId combines the two into a
 * UserCenterUserDetails. Both URLs join uc.uri with a configurable path template holding a
 * {user_id} placeholder, and userId is passed as the URL argument. The roles response is read as a
 * generic map whose "items" list holds maps with role_id, role_name and update_time.
 */
package com.crawler.waf.security.services.impl;

import com.crawler.client.http.SecurityHttpClient;
import com.crawler.client.util.UrlUtil;
import com.crawler.uc.config.UcConstant;
import com.crawler.uc.utils.UcSimulator;
import com.crawler.waf.config.WafProperties;
import com.crawler.waf.security.authens.BaseUserInfo;
import com.crawler.waf.security.authens.UserCenterUserDetails;
import com.crawler.waf.security.authens.UserRole;
import com.crawler.waf.security.services.UserDetailsService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class UserCenterUserDetailsService implements UserDetailsService {

	protected  final Logger logger = LoggerFactory.getLogger(this.getClass());
	private static  final String UC_GET_USER_INFO = "uc.get.userInfo";
	private static  final String UC_GET_USER_ROLES = "uc.get.userRoles";

	protected SecurityHttpClient securityApiClient = new SecurityHttpClient();

	String getUserInfoUrl() {
		return UrlUtil.combine(WafProperties.getProperty("uc.uri"), WafProperties.getProperty(UC_GET_USER_INFO, "user/{user_id}"));
	}

	String getUserRolesUrl() {
		return UrlUtil.combine(WafProperties.getProperty("uc.uri"), WafProperties.getProperty(UC_GET_USER_ROLES, "user/{user_id}/roles"));
	}

	@Override
	public List<UserRole> getUserRoleList(String userId) {
		Assert.notNull(userId, "userId");

		if (UcConstant.UC_ENABLE) {
			String userRolesUrl = getUserRolesUrl();
			Map<String, Object> resMap = securityApiClient.getForObject(userRolesUrl, Map.class, userId);

			if (resMap != null) {
				// Each item is read as a LinkedHashMap of raw JSON fields, because the response
				// was bound to an untyped Map.
				List<LinkedHashMap<String, Object>> lists = (List<LinkedHashMap<String, Object>>) resMap.get("items");

				List<UserRole> roles = new ArrayList<>();

				for (LinkedHashMap<String, Object> linkedMap : lists) {
					UserRole role = new UserRole();
					// role_id, role_name and update_time must each be present, since calling
					// toString on a missing one throws NullPointerException.
					role.setRoleId(linkedMap.get("role_id").toString());
					role.setRoleName(linkedMap.get("role_name").toString());

					try {
						String dateString = linkedMap.get("update_time").toString();
						// The pattern needs milliseconds and a numeric zone offset such as +0800;
						// text ending in a literal Z or in +08:00 fails to parse and aborts the
						// whole list with a RuntimeException.
						String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
						SimpleDateFormat formatDate = new SimpleDateFormat(pattern);
						role.setUpdateTime(formatDate.parse(dateString));
					} catch (ParseException e) {
						throw new RuntimeException("解析时间发生异常 " + linkedMap.get("update_time").toString(), e);
					}
					roles.add(role);
				}

				return roles;
			} else {
				// A null response yields an empty role list rather than an error.
				return new ArrayList<>();
			}
		} else {
			return UcSimulator.getRoleList(userId);
		}
	}

	@Override
	public BaseUserInfo getUserInfo(String userId) {
		Assert.notNull(userId, "userId");

		if (UcConstant.UC_ENABLE) {
			String userInfoUrl = getUserInfoUrl();
			return securityApiClient.getForObject(userInfoUrl, BaseUserInfo.class, userId);
		} else {
			return UcSimulator.getUserInfo(userId);
		}
	}

	@Override
	  public UserCenterUserDetails loadUserDetailsByUserId(String userId) {
		
		// The profile is fetched before the roles, and neither result is checked for null before
		// both go into the details object.
		BaseUserInfo user=getUserInfo(userId);
		logger.info("user:"+user+",userId:"+userId);
		  List<UserRole> roleDetailsCollection = getUserRoleList(userId);
		  return new UserCenterUserDetails(user,roleDetailsCollection);
	  }
}
