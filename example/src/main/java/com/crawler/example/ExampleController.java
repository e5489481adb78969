/*
 * Serves two HTTP endpoints by delegating to static helpers: GET /users/me returns the current
 * user's info from UcManager, and POST /tokens asks UcSimulator to issue an access token for a
 * user id and token type.
 */
package com.crawler.example;

import com.crawler.uc.utils.UcManager;
import com.crawler.uc.utils.UcSimulator;
import com.crawler.waf.security.authens.BaseUserInfo;
import com.crawler.waf.security.authens.OauthAccessToken;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例接口
 */
@RestController
public class ExampleController {

    /**
     * 当前登录用户，未登录返回 403
     */
    @RequestMapping(value = "/users/me", method = RequestMethod.GET)
    public BaseUserInfo me() {
        // The returned id is discarded; only the call itself matters, and it runs before the user
        // info is read.
        UcManager.getUserId();
        return UcManager.getUserInfo();
    }

    /**
     * 登录：由 UcSimulator 颁发令牌（type 为 MAC 或 Bearer）
     */
    @RequestMapping(value = "/tokens", method = RequestMethod.POST)
    public OauthAccessToken login(@RequestParam("user_id") String userId,
            @RequestParam(value = "type", defaultValue = "MAC") String type) {
        // Spring rejects requests without user_id, while a missing type falls back to MAC.
        return UcSimulator.generate(userId, type);
    }
}
