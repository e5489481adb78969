/*
 * Holds the authenticated user's id, role name and authentication type as plain mutable
 * properties; the sample /users/me endpoint returns one, and its JSON carries user_id and role
 * keys.
 */
package com.crawler.waf.security.authens;

/**
 * 用户基本信息，应用可继承扩展
 */
public class BaseUserInfo {

    private String userId;

    /**
     * 用户角色名
     */
    private String role;

    /**
     * 认证方式：Mac、Bearer、Debug
     */
    private String userType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
