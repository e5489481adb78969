/*
 * Endpoints the WAF tests call. They cover the current user and roles, two echo versions on one
 * path, an ETag-enabled map and an identical plain one, a body whose serialization throws, and a
 * DTO built for the WAF serializers.
 */
package com.crawler.testsupport;

import com.crawler.uc.utils.UcManager;
import com.crawler.waf.annotations.ApiVersion;
import com.crawler.waf.annotations.Etag;
import com.crawler.waf.security.authens.BaseUserInfo;
import com.crawler.waf.security.authens.UserRole;
import com.crawler.waf.support.WafContext;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 测试用的应用接口
 */
@RestController
public class SampleController {

    @RequestMapping(value = "/users/me", method = RequestMethod.GET)
    public BaseUserInfo me() {
        UcManager.getUserId();
        return UcManager.getUserInfo();
    }

    @RequestMapping(value = "/users/me/roles", method = RequestMethod.GET)
    public List<UserRole> roles() {
        UcManager.getUserId();
        // Returns the roles of the user authenticated for this request.
        return WafContext.getCurrentUserRoles();
    }

    @ApiVersion(1)
    @RequestMapping(value = "/v{version}/echo", method = RequestMethod.GET)
    public String echoV1() {
        return "1";
    }

    @ApiVersion(2)
    @RequestMapping(value = "/v{version}/echo", method = RequestMethod.GET)
    public String echoV2() {
        return "2";
    }

    @Etag(enabled = true)
    @RequestMapping(value = "/etag", method = RequestMethod.GET)
    public Map<String, String> etag() {
        return Collections.singletonMap("value", "cached");
    }

    @RequestMapping(value = "/plain", method = RequestMethod.GET)
    public Map<String, String> plain() {
        return Collections.singletonMap("value", "cached");
    }

    /**
     * Its getter throws, so writing the response fails after the handler has already returned.
     */
    public static class Unwritable {
        public String getValue() {
            throw new IllegalStateException("不能写出");
        }
    }

    @RequestMapping(value = "/unwritable", method = RequestMethod.GET)
    public Unwritable unwritable() {
        return new Unwritable();
    }

    @RequestMapping(value = "/dto", method = RequestMethod.GET)
    public SampleDto dto() {
        SampleDto dto = new SampleDto();
        // Date(0) is the epoch; every other field stays null.
        dto.updateTime = new Date(0);
        return dto;
    }
}
