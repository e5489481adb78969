/*
 * Exercises the Redis-backed user-centre simulator from end to end: auth codes, token creation and
 * lookup, kicking of earlier tokens, user and role records, and the static accessors that read the
 * logged-in user from the Spring security context. Most tests create a token through UcSimulator
 * and send it to /users/me with the shared mockMvc. The resulting 200 or 403 shows whether the
 * token filter accepted it. Each test uses its own user id, 41 to 48, so records one test leaves
 * in Redis are not read by another.
 */
package com.crawler.uc;

import com.crawler.testsupport.AbstractWafMvcTest;
import com.crawler.uc.push.EventPushBody;
import com.crawler.uc.push.UcPusher;
import com.crawler.uc.push.event.KickEvent;
import com.crawler.uc.utils.UcManager;
import com.crawler.uc.utils.UcRedisManager;
import com.crawler.uc.utils.UcSimulator;
import com.crawler.waf.exceptions.extendExceptions.WafSimpleException;
import com.crawler.waf.security.authens.BaseUserInfo;
import com.crawler.waf.security.authens.OauthAccessToken;
import com.crawler.waf.security.authens.UserAuthentication;
import com.crawler.waf.security.authens.UserCenterUserDetails;
import com.crawler.waf.security.services.TokenService;
import com.crawler.waf.security.services.UserDetailsService;

import java.util.Collections;

import org.junit.Test;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.context.SecurityContextHolder;

import redis.clients.jedis.Jedis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * redis 中的模拟用户中心
 */
public class UcSimulatorTest extends AbstractWafMvcTest {

    /**
     * An application user type with one extra field. It checks that getUserInfo with a class
     * argument returns the subclass field as well as the base ones.
     */
    public static class AppUser extends BaseUserInfo {
        private String nickname;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

    @Test
    public void authCodeSavedFoundRemovedAndExpiring() {
        UcSimulator.saveCode("code-41", 41L);
        assertEquals(Long.valueOf(41), UcSimulator.findCode("code-41"));
        try (Jedis jedis = UcRedisManager.getResource()) {
            // The key is read straight from Redis. Redis ttl is in seconds and is negative when
            // the key is missing or has no expiry, so the value must be above 0 and at most
            // CODE_EXPIRE_MINUTE minutes.
            long ttl = jedis.ttl("app:uc:token:code:code-41");
            assertTrue(ttl > 0 && ttl <= 60 * UcSimulator.CODE_EXPIRE_MINUTE);
        }
        UcSimulator.removeCode("code-41");
        assertNull(UcSimulator.findCode("code-41"));
        // 字符串原样保存，也原样读出
        UcRedisManager.set("text-41", "plain text");
        assertEquals("plain text", UcRedisManager.get("text-41", String.class));
    }

    @Test
    public void tokenStoredFoundAndVerifiedUntilRemoved() throws Exception {
        OauthAccessToken token = UcSimulator.generate("42", "Bearer");
        assertNull(token.getMacKey());
        // token.timeout 为秒数（默认 7200）
        assertTrue(token.getExpiresAt().getTime() - System.currentTimeMillis() <= 7200 * 1000L);
        // Creating a MAC token for the same user must not invalidate the Bearer token, which is
        // looked up again on the next line.
        assertNotNull(UcSimulator.generate("42", "MAC").getMacKey());
        assertEquals("42", UcSimulator.get("Bearer", token.getAccessToken()).getUserId());
        assertEquals(token.getAccessToken(),
            UcSimulator.findByRefreshToken("Bearer", token.getRefreshToken()).getAccessToken());
        // The header is "Bearer " followed by the access token. After remove, the same request
        // must get 403, and lookups by access token and by refresh token both give null.
        mockMvc.perform(getAs("/users/me", "Bearer " + token.getAccessToken())).andExpect(status().isOk());

        UcSimulator.remove("Bearer", token.getAccessToken());
        assertNull(UcSimulator.get("Bearer", token.getAccessToken()));
        assertNull(UcSimulator.findByRefreshToken("Bearer", token.getRefreshToken()));
        mockMvc.perform(getAs("/users/me", "Bearer " + token.getAccessToken())).andExpect(status().isForbidden());
    }

    @Test
    public void secondLoginKicksFirstToken() throws Exception {
        // Two MAC logins for user 43. The second must remove the first from Redis. A request
        // signed with the first token's key then gets 403, while one signed with the second's gets
        // 200. Each request builds a fresh nonce from the current time, so a replayed nonce is not
        // what causes the 403.
        OauthAccessToken first = UcSimulator.generate("43", "MAC");
        OauthAccessToken second = UcSimulator.generate("43", "MAC");
        assertNull(UcSimulator.get("MAC", first.getAccessToken()));
        mockMvc.perform(getAs("/users/me", macHeader(first, nonce(System.currentTimeMillis()), "/users/me", false)))
            .andExpect(status().isForbidden());
        mockMvc.perform(getAs("/users/me", macHeader(second, nonce(System.currentTimeMillis()), "/users/me", false)))
            .andExpect(status().isOk());
    }

    @Test
    public void kickOverUcChannelDropsCachedToken() throws Exception {
        OauthAccessToken token = UcSimulator.generate("44", "Bearer");
        // This first request fills the instance's cache. The 200 after the Redis key is deleted
        // shows that the cache alone answered.
        mockMvc.perform(getAs("/users/me", "Bearer " + token.getAccessToken())).andExpect(status().isOk());
        // 其他实例已踢掉令牌：redis 中不存在，本实例只有缓存
        UcRedisManager.del("app:uc:token:Bearer:access:" + token.getAccessToken());
        mockMvc.perform(getAs("/users/me", "Bearer " + token.getAccessToken())).andExpect(status().isOk());

        // The kick is sent over the push channel, and its effect is awaited by polling. The loop
        // checks every 100 ms, up to 50 times (about 5 s), and stops at the first status that is
        // not 200. That status must be 403.
        UcPusher.send(new EventPushBody("kick", new KickEvent("Bearer", token.getAccessToken())));
        int statusCode = 200;
        for (int i = 0; i < 50 && statusCode == 200; i++) {
            Thread.sleep(100);
            statusCode = mockMvc.perform(getAs("/users/me", "Bearer " + token.getAccessToken()))
                .andReturn().getResponse().getStatus();
        }
        assertEquals(403, statusCode);
    }

    @Test
    public void usersAndRoles() {
        AppUser user = new AppUser();
        user.setUserId("45");
        user.setRole("ROLE_USER");
        user.setNickname("ann");
        // After register, getUserInfo with AppUser.class keeps the nickname, and the plain
        // getUserInfo gives the base info with the role.
        UcSimulator.register(user);
        assertEquals("ann", UcSimulator.getUserInfo("45", AppUser.class).getNickname());
        assertEquals("ROLE_USER", UcSimulator.getUserInfo("45").getRole());

        user.setRole("ROLE_EDITOR");
        UcSimulator.updateUser(user);
        // After updateUser, the first entry of the role list holds the new role. A user id that is
        // not registered gives an empty list, not null.
        assertEquals("ROLE_EDITOR", UcSimulator.getRoleList("45").get(0).getRoleName());
        assertTrue(UcSimulator.getRoleList("45-unknown").isEmpty());
    }

    @Test
    public void ucManagerGivesLoggedInUser() {
        OauthAccessToken token = UcSimulator.generate("46", "MAC");
        BaseUserInfo user = UcSimulator.getUserInfo("46");
        // The authentication is built by hand rather than through a request, so UcManager reads
        // the user id, token and user info straight from SecurityContextHolder. assertSame checks
        // that the very same objects come back.
        UserAuthentication authentication = new UserAuthentication(null);
        authentication.setDetails(new UserCenterUserDetails(user, null));
        authentication.setToken(token);
        SecurityContextHolder.getContext().setAuthentication(authentication);

        assertEquals("46", UcManager.getUserId());
        assertEquals(Long.valueOf(46), UcManager.getLongUserId());
        assertSame(token, UcManager.getUcToken());
        assertSame(user, UcManager.getUserInfo());
        Object local = Collections.singletonMap("name", "ann");
        UcManager.setLocalUser(local);
        assertSame(local, UcManager.getLocalUser(46L, Object.class));

        SecurityContextHolder.clearContext();
        // With the context cleared, getUserId(true) returns null for the anonymous case, while
        // getLongUserId throws WafSimpleException with 403.
        assertNull(UcManager.getUserId(true));
        try {
            UcManager.getLongUserId();
            fail("anonymous must be refused");
        } catch (WafSimpleException e) {
            assertEquals(HttpStatus.FORBIDDEN, e.getStatus());
        }
    }

    @Test
    public void verifyResultsAndUserDetailsCached() throws Exception {
        OauthAccessToken token = UcSimulator.generate("47", "MAC");
        mockMvc.perform(getAs("/users/me", macHeader(token, nonce(System.currentTimeMillis()), "/users/me", false)))
            .andExpect(status().isOk());
        // There are two cache layers. After the Redis key is deleted, the MAC token still verifies
        // from the service cache. Only after removeCache on the mac_token_service bean does the
        // request fail.
        UcRedisManager.del("app:uc:token:MAC:access:" + token.getAccessToken());
        mockMvc.perform(getAs("/users/me", macHeader(token, nonce(System.currentTimeMillis()), "/users/me", false)))
            .andExpect(status().isOk());
        context.getBean("mac_token_service", TokenService.class).removeCache(token.getAccessToken());
        mockMvc.perform(getAs("/users/me", macHeader(token, nonce(System.currentTimeMillis()), "/users/me", false)))
            .andExpect(status().isForbidden());

        BaseUserInfo user = new BaseUserInfo();
        user.setUserId("48");
        user.setRole("ROLE_A");
        UcSimulator.register(user);
        UserDetailsService userDetailsService = context.getBean(UserDetailsService.class);
        assertEquals("ROLE_A", userDetailsService.loadUserDetailsByUserId("48").getUserInfo().getRole());
        // User details are cached as well. After updateUser changes the role to ROLE_B,
        // getUserInfo and getUserRoleList still give ROLE_A, which was loaded by the earlier
        // loadUserDetailsByUserId call.
        user.setRole("ROLE_B");
        UcSimulator.updateUser(user);
        assertEquals("ROLE_A", userDetailsService.getUserInfo("48").getRole());
        assertEquals("ROLE_A", userDetailsService.getUserRoleList("48").get(0).getRoleName());
    }
}
