/*
 * Checks UcSimulator's login rule when several devices are allowed. A second bearer token for an
 * ordinary user leaves the first one valid, but a second login by a ROLE_ADMIN user removes the
 * first token. It also shows that the bare role ADMIN does not count as admin, and that stored
 * user info that cannot be read still allows login.
 */
package com.crawler.uc;

import com.crawler.testsupport.AbstractWafMvcTest;
import com.crawler.uc.utils.UcRedisManager;
import com.crawler.uc.utils.UcSimulator;
import com.crawler.waf.security.authens.BaseUserInfo;
import com.crawler.waf.security.authens.OauthAccessToken;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * token.multi_device=true（见 pom 的 multi-device 执行）：只有管理员仍单设备登录
 */
public class MultiDeviceTest extends AbstractWafMvcTest {

    @Test
    public void onlyAdminsAreKicked() {
        register("51", "ROLE_USER");
        OauthAccessToken userFirst = UcSimulator.generate("51", "Bearer");
        UcSimulator.generate("51", "Bearer");
        assertNotNull(UcSimulator.get("Bearer", userFirst.getAccessToken()));
        // 角色名只是管理角色名的一部分，不是管理员
        register("53", "ADMIN");
        OauthAccessToken partFirst = UcSimulator.generate("53", "Bearer");
        UcSimulator.generate("53", "Bearer");
        assertNotNull(UcSimulator.get("Bearer", partFirst.getAccessToken()));
        // 用户信息读不出时仍可登录
        UcRedisManager.set("app:uc:user:54", "not json");
        assertNotNull(UcSimulator.get("Bearer", UcSimulator.generate("54", "Bearer").getAccessToken()));

        register("52", "ROLE_ADMIN");
        OauthAccessToken adminFirst = UcSimulator.generate("52", "Bearer");
        OauthAccessToken adminSecond = UcSimulator.generate("52", "Bearer");
        assertNull(UcSimulator.get("Bearer", adminFirst.getAccessToken()));
        // The new admin token's remaining lifetime must be within one minute of 604800 seconds,
        // which is seven days.
        long lifetime = adminSecond.getExpiresAt().getTime() - System.currentTimeMillis();
        assertTrue(Math.abs(lifetime - 604800 * 1000L) < 60 * 1000);
    }

    /**
     * Registers a user with the simulator, so generate can read the user's role.
     */
    private static void register(String userId, String role) {
        BaseUserInfo user = new BaseUserInfo();
        user.setUserId(userId);
        user.setRole(role);
        UcSimulator.register(user);
    }
}
