/*
 * Pairs a required user record with its list of roles, and exposes the roles as Spring
 * GrantedAuthority values, which compiles only because UserRole is a GrantedAuthority.
 */
package com.crawler.waf.security.authens;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.util.Assert;

/**
 * 核心用户信息
 */
public class UserCenterUserDetails
{
    /**
     * 用户信息：知道用户是谁（用户ID）
     */
    private BaseUserInfo userInfo;

    /**
     * 用户角色列表
     */
    private List<UserRole> authorities;

    /**
     * 构造函数
     * @param userInfo 用户信息
     * @param roles 角色列表
     */
    public UserCenterUserDetails(BaseUserInfo userInfo, List<UserRole> roles)
    {
        Assert.notNull(userInfo, "userInfo");
        this.userInfo = userInfo;

        this.authorities = roles;

        // A null role list becomes an empty one, so getAuthorities never returns null.
        if (null == this.authorities)
        {
            this.authorities = new ArrayList<UserRole>();
        }
    }

    /**
     * 获取用户信息
     * @return UserInfo
     */
    public BaseUserInfo getUserInfo()
    {
        return userInfo;
    }

    /**
     * 获取角色列表
     * @return List&lt;? extends GrantedAuthority&gt;
     */
    public List<? extends GrantedAuthority> getAuthorities()
    {
        // The stored list itself is returned, so changes made by a caller show up in this object.
        return authorities;
    }

}
