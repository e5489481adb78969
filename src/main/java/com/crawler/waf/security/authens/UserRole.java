/*
 * A role record usable as a Spring Security GrantedAuthority. getAuthority returns roleName, so
 * authority checks compare names such as ROLE_USER; roleId and updateTime are only carried along.
 * The /users/me/roles endpoint returns a list of these, serialized with a role_name key.
 */
package com.crawler.waf.security.authens;

import java.util.Date;

import org.springframework.security.core.GrantedAuthority;

/**
 * 用户角色
 */
public class UserRole implements GrantedAuthority {

    private static final long serialVersionUID = 1L;

    private String roleId;

    private String roleName;

    private Date updateTime;

    @Override
    public String getAuthority() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
