/*
 * Checks the DEBUG, Bearer and MAC authentication schemes of the security chain, and the JSON
 * error responses. DEBUG headers work only while the token.support_debug system property is set.
 * Bearer and MAC tokens come from UcSimulator and go to /users/me. Errors carry a code and a
 * request_id, which can later be looked up under /$waf/errors.
 */
package com.crawler.waf;

import com.crawler.testsupport.AbstractWafMvcTest;
import com.crawler.uc.utils.UcRedisManager;
import com.crawler.uc.utils.UcSimulator;
import com.crawler.waf.exceptions.extendExceptions.StandedException;
import com.crawler.waf.exceptions.extendExceptions.WafSimpleException;
import com.crawler.waf.exceptions.handlers.DefaultExceptionHandler;
import com.crawler.waf.security.authens.OauthAccessToken;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.http.HttpStatus;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.filter.OncePerRequestFilter;

import redis.clients.jedis.Jedis;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.sameInstance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * DEBUG/Bearer/MAC 认证与 JSON 错误响应
 */
public class WafWebSecurityTest extends AbstractWafMvcTest {

    @Test
    public void debugHeaderOnlyWhenSupported() throws Exception {
        // The property is cleared in finally, so the next request sees DEBUG disabled and must get
        // 403 with WAF/ACCESS_DENIED.
        System.setProperty("token.support_debug", "true");
        try {
            mockMvc.perform(getAs("/users/me", "DEBUG userId=7"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.user_id").value("7"))
                .andExpect(jsonPath("$.user_type").value("Debug"));
        } finally {
            System.clearProperty("token.support_debug");
        }
        mockMvc.perform(getAs("/users/me", "DEBUG userId=7"))
            .andExpect(status().isForbidden()).andExpect(jsonPath("$.code").value("WAF/ACCESS_DENIED"));
        // 未配置 token.sandbox_url 时，origin 不能打开 DEBUG
        mockMvc.perform(getAs("/users/me", "DEBUG userId=7").header("Origin", "http://api.sandbox.example"))
            .andExpect(status().isForbidden());
    }

    @Test
    public void bearerTokenFromSimulator() throws Exception {
        OauthAccessToken token = UcSimulator.generate("21", "Bearer");
        mockMvc.perform(getAs("/users/me", "Bearer " + token.getAccessToken()))
            .andExpect(status().isOk()).andExpect(jsonPath("$.user_id").value("21"));
        // An unknown bearer value is refused with the same code as a request that has no login.
        mockMvc.perform(getAs("/users/me", "Bearer UNKNOWN"))
            .andExpect(status().isForbidden()).andExpect(jsonPath("$.code").value("WAF/ACCESS_DENIED"));
    }

    @Test
    public void macTokenSignedWithHmacOrMd5() throws Exception {
        OauthAccessToken token = UcSimulator.generate("31", "MAC");
        String nonce = nonce(System.currentTimeMillis());
        mockMvc.perform(getAs("/users/me", macHeader(token, nonce, "/users/me", false)))
            .andExpect(status().isOk()).andExpect(jsonPath("$.user_id").value("31"));
        // Both values of the last macHeader argument must be accepted, and the user type reported
        // is Mac.
        mockMvc.perform(getAs("/users/me", macHeader(token, nonce(System.currentTimeMillis()), "/users/me", true)))
            .andExpect(status().isOk()).andExpect(jsonPath("$.user_type").value("Mac"));

        // nonce 记录 5 分钟，重复使用被拒绝
        try (Jedis jedis = UcRedisManager.getResource()) {
            // The nonce of the first request is stored under uc:token:nonce:<nonce> with a TTL of
            // at most 300 s. Sending that same header again then gets 403.
            long ttl = jedis.ttl("uc:token:nonce:" + nonce);
            assertTrue(ttl > 0 && ttl <= 300);
        }
        mockMvc.perform(getAs("/users/me", macHeader(token, nonce, "/users/me", false)))
            .andExpect(status().isForbidden());

        // 同一 nonce 的并发请求只有一个通过
        String header = macHeader(token, nonce(System.currentTimeMillis()), "/users/me", false);
        // Eight threads wait on one latch, so they all send the same signed header at almost the
        // same moment. Counting the 200 responses, the test expects exactly one.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        CountDownLatch start = new CountDownLatch(1);
        List<Future<Integer>> statuses = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            statuses.add(pool.submit(() -> {
                start.await();
                return mockMvc.perform(getAs("/users/me", header)).andReturn().getResponse().getStatus();
            }));
        }
        start.countDown();
        int passed = 0;
        for (Future<Integer> status : statuses) {
            passed += status.get() == 200 ? 1 : 0;
        }
        pool.shutdown();
        assertEquals(1, passed);
    }

    @Test
    public void macTokenRefusedForWrongMacOrOldNonce() throws Exception {
        OauthAccessToken token = UcSimulator.generate("32", "MAC");
        String wrongUri = macHeader(token, nonce(System.currentTimeMillis()), "/other", false);
        mockMvc.perform(getAs("/users/me", wrongUri)).andExpect(status().isForbidden());
        // A MAC signed for /other but sent to /users/me is refused. So is a nonce built from a
        // time six minutes back, which is older than the 300 s nonce TTL checked above.
        String old = macHeader(token, nonce(System.currentTimeMillis() - 6 * 60 * 1000), "/users/me", false);
        mockMvc.perform(getAs("/users/me", old)).andExpect(status().isForbidden());
    }

    @Test
    public void errorsAnsweredAsJson() throws Exception {
        // A missing login gives 403 ACCESS_DENIED, an unknown path gives 404 URI_NOT_FOUND, and a
        // wrong method gives 405. Each of these has a non-empty request_id.
        mockMvc.perform(get("/users/me"))
            .andExpect(status().isForbidden()).andExpect(jsonPath("$.code").value("WAF/ACCESS_DENIED"))
            .andExpect(jsonPath("$.request_id").isNotEmpty());
        mockMvc.perform(get("/nowhere"))
            .andExpect(status().isNotFound()).andExpect(jsonPath("$.code").value("WAF/URI_NOT_FOUND"))
            .andExpect(jsonPath("$.request_id").isNotEmpty());
        mockMvc.perform(post("/users/me"))
            .andExpect(status().isMethodNotAllowed()).andExpect(jsonPath("$.code").value("WAF/METHOD_NOT_ALLOWED"))
            .andExpect(jsonPath("$.request_id").isNotEmpty());
        // 响应体无法写出是服务端错误
        mockMvc.perform(get("/unwritable"))
            .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.code").value("WAF/INTERNAL_SERVER_ERROR"));
    }

    @Test
    public void errorsKeepTheirOwnStatus() throws Exception {
        // 共用的处理器不被上一个异常的状态改写
        DefaultExceptionHandler handler = new DefaultExceptionHandler(HttpStatus.INTERNAL_SERVER_ERROR);
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/any");
        // The handler defaults to 500. A 400 StandedException is handled first, and the plain
        // IllegalStateException after it must still get 500, not the 400 from before.
        handler.handleException(new StandedException(HttpStatus.BAD_REQUEST, "APP/BAD", "bad"), request);
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR,
            handler.handleException(new IllegalStateException("boom"), request).getStatusCode());

        // 下游（令牌过滤器之后）的业务异常原样交给异常处理，不变成授权异常
        WafSimpleException notFound = new WafSimpleException(HttpStatus.NOT_FOUND, "APP/NOT_FOUND", "没有该资源");
        // A separate MockMvc runs the security filter chain followed by a filter that always
        // throws. The request must end up forwarded to /exception, with the very same exception
        // object in the "exception" attribute.
        MockMvc failing = MockMvcBuilders.webAppContextSetup(context)
            .addFilters(context.getBean("springSecurityFilterChain", Filter.class), new OncePerRequestFilter() {
                @Override
                protected void doFilterInternal(HttpServletRequest req, HttpServletResponse resp, FilterChain chain) {
                    throw notFound;
                }
            }).build();
        failing.perform(get("/users/me"))
            .andExpect(forwardedUrl("/exception")).andExpect(request().attribute("exception", sameInstance(notFound)));
    }

    @Test
    public void lastErrorsListedWithStackTrace() throws Exception {
        String body = mockMvc.perform(get("/users/me")).andReturn().getResponse().getContentAsString();
        // The request_id comes from an unauthenticated request's error body. /$waf/errors must
        // list an entry with that id whose message names WafSimpleException, and /$waf/errors/{id}
        // must return its code and message.
        String requestId = JsonPath.read(body, "$.request_id");

        mockMvc.perform(get("/$waf/errors"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$[?(@.request_id == '" + requestId + "')].message",
                hasItem(containsString("WafSimpleException"))));
        mockMvc.perform(get("/$waf/errors/" + requestId))
            .andExpect(jsonPath("$.code").value("WAF/ACCESS_DENIED"))
            .andExpect(jsonPath("$.message").value("请登录后操作"));
    }
}
