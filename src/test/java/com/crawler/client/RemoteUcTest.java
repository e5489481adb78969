/*
 * Runs the WAF filter chain against a local user center stub started on a free port. The stub
 * holds alice as user 1 and the service account named in the uc.account properties. One test logs
 * alice in through the stub and sends the resulting MAC and bearer tokens through MockMvc. Another
 * checks that SecurityHttpClient renews its service token after the stub's two-second lifetime. A
 * third checks that a tokenless RestHttpClient call surfaces the stub's error. The uc.* system
 * properties are set once in startUc.
 */
package com.crawler.client;

import com.crawler.client.http.RestHttpClient;
import com.crawler.client.http.SecurityHttpClient;
import com.crawler.client.support.ClientContextHolder;
import com.crawler.testsupport.AbstractWafMvcTest;
import com.crawler.waf.security.authens.OauthAccessToken;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

import stubs.UcServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * uc.enable=true（见 pom 的 remote-uc 执行）：令牌与用户信息来自 UC 替身
 */
public class RemoteUcTest extends AbstractWafMvcTest {

    /**
     * Token lifetime handed to the stub, in seconds; the refresh test sleeps past it.
     */
    private static final long TOKEN_SECONDS = 2;

    private static HttpServer server;

    private static String ucUri;

    @BeforeClass
    public static void startUc() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for ucUri.
        server = UcServerStub.start(0, TOKEN_SECONDS, "1:alice:secret:ROLE_USER", "9:service:svcpass:ROLE_SERVICE");
        ucUri = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("uc.uri", ucUri);
        System.setProperty("uc.account.name", "service");
        System.setProperty("uc.account.password", "svcpass");
    }

    @AfterClass
    public static void stopUc() {
        server.stop(0);
    }

    /**
     * Posts alice's login name and password to the given stub path; the tests use tokens for a MAC
     * token and bearer_tokens for a bearer token.
     */
    private static OauthAccessToken login(String path) {
        Map<String, String> account = new HashMap<>();
        account.put("login_name", "alice");
        account.put("password", "secret");
        return new RestHttpClient().postForObject(ucUri + path, account, OauthAccessToken.class);
    }

    @Test
    public void tokensIssuedByUcAuthenticateItsUser() throws Exception {
        OauthAccessToken mac = login("tokens");
        // Each request gets a fresh nonce, and the MAC covers the exact URI requested.
        mockMvc.perform(getAs("/users/me/roles", macHeader(mac, nonce(System.currentTimeMillis()), "/users/me/roles", false)))
            .andExpect(status().isOk()).andExpect(jsonPath("$[0].role_name").value("ROLE_USER"));
        mockMvc.perform(getAs("/users/me", macHeader(mac, nonce(System.currentTimeMillis()), "/users/me", false)))
            .andExpect(status().isOk()).andExpect(jsonPath("$.user_id").value("1"))
            .andExpect(jsonPath("$.role").value("ROLE_USER"));

        OauthAccessToken bearer = login("bearer_tokens");
        mockMvc.perform(getAs("/users/me", "Bearer " + bearer.getAccessToken()))
            .andExpect(status().isOk()).andExpect(jsonPath("$.user_id").value("1"));

        // Keeping the real macKey while changing the id lets a valid-looking signature be built
        // for a token the UC never issued, which must yield 403.
        mac.setAccessToken("NEVER-ISSUED");
        mockMvc.perform(getAs("/users/me", macHeader(mac, nonce(System.currentTimeMillis()), "/users/me", false)))
            .andExpect(status().isForbidden());
        mockMvc.perform(getAs("/users/me", "Bearer NEVER-ISSUED")).andExpect(status().isForbidden());
    }

    @Test
    public void securityClientCarriesAndRefreshesServiceToken() throws Exception {
        SecurityHttpClient client = new SecurityHttpClient();
        assertEquals("alice", client.getForObject(ucUri + "user/{user_id}", Map.class, "1").get("user_name"));
        // The service token the client obtained for the first call, read from ClientContextHolder.
        String first = ClientContextHolder.getToken().getAccessToken();

        // Sleeps half a second past the token lifetime, so the next call needs a new token.
        Thread.sleep(TOKEN_SECONDS * 1000 + 500);
        assertEquals("alice", client.getForObject(ucUri + "user/{user_id}", Map.class, "1").get("user_name"));
        assertNotEquals(first, ClientContextHolder.getToken().getAccessToken());
    }

    @Test
    public void remoteErrorThrownWithItsMessage() {
        try {
            new RestHttpClient().getForObject(ucUri + "user/{user_id}", Map.class, "1");
            // The stub refuses requests with no token, so reaching this line means no exception
            // was thrown.
            fail("the UC refuses a request without token");
        } catch (ResourceAccessException e) {
            // The exception carries the status, parsed error body, headers, method and URI of the
            // failed call.
            assertEquals(HttpStatus.UNAUTHORIZED, e.getResponseEntity().getStatusCode());
            assertEquals("UC/AUTH_TOKEN_MISSING", e.getResponseEntity().getBody().getCode());
            assertEquals("application/json;charset=UTF-8", e.getResponseEntity().getHeaders().getFirst("Content-Type"));
            assertEquals(HttpMethod.GET, e.getHttpMethod());
            assertEquals("/user/1", e.getUri().getPath());
        }
    }
}
