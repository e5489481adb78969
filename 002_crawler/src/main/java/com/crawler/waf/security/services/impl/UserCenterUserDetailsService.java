package com.crawler.waf.security.services.impl;

import com.crawler.waf.security.authens.BaseUserInfo;
import com.crawler.waf.security.authens.UserCenterUserDetails;
import com.crawler.waf.security.authens.UserRole;
import com.crawler.waf.security.services.UserDetailsService;
import com.crawler.waf.uc.service.RoleBaseService;
import com.crawler.waf.uc.service.UserBaseService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class UserCenterUserDetailsService implements UserDetailsService {
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Resource
    private UserBaseService userService;

    @Resource
    private RoleBaseService roleService;

    @Override
    public List<UserRole> getUserRoleList(String userId) {
        Assert.notNull(userId,"userId");
        return roleService.findRoles(userId);
    }

    @Override
    public BaseUserInfo getUserInfo(String userId) {
        Assert.notNull(userId,"userId");
        return userService.getUserInfo(userId);
    }

    @Override
    public UserCenterUserDetails loadUserDetailsByUserId(String userId){
        BaseUserInfo user = getUserInfo(userId);
        logger.info("user:" + user + ",userId:" + userId);
        List<UserRole> roleDetailsCollection = getUserRoleList(userId);
        UserCenterUserDetails details = new UserCenterUserDetails(user, roleDetailsCollection);

        return details;
    }
}
