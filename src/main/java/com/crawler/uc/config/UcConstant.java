/*
 * Holds uc and token settings. The flags and strings are read from WafProperties once, when the
 * class loads, each with a default argument, so later property changes do not reach these fields.
 */
package com.crawler.uc.config;

import com.crawler.waf.config.WafProperties;

public class UcConstant {
    /**
     * uc 服务是否启用
     */
    public static final boolean UC_ENABLE = WafProperties.getPropertyForBoolean("uc.enable", "false");

    /**
     * 是否支持 uc
     */
    public static final boolean SUPPORT_UC = WafProperties.getPropertyForBoolean("uc.support", "true");

    /**
     * 是否支持多设备登录
     */
    public static final boolean MULTI_DEVICE = WafProperties.getPropertyForBoolean("token.multi_device", "false");

    /**
     * 超级管理角色，逗号分隔
     * token 允许多设备登录 情况下，超级管理 仍只允许单设备登录
     */
    public static final String ADMIN_ROLES = WafProperties.getProperty("token.role.admin", "ROLE_ADMIN");

    /**
     * host 替换配置
     */
    public static final String HOST_REPLACE = WafProperties.getProperty("token.host_replace", "");
    /**
     * uri 配置 key
     */
    public static final String UC_URI = "uc.uri";
    /**
     * Only the key name is held here, unlike the values above, which are resolved at class load.
     */
    public static final String UC_HOST = "uc.host";

    /**
     * push 通道
     */
    public static final String PUSH_CHANNEL = "UC";
    /**
     * push 类型
     */
    public static final String PUSH_EVENT_KICK = "kick";

}
