/*
 * Base for MVC tests. It loads the WAF security and MVC configuration plus SampleController into a
 * web context. Before each test it clears the security context and builds a MockMvc with
 * springSecurityFilterChain added, so every request goes through authentication. getAs, macHeader
 * and nonce build requests with an Authorization header and the fixed Host.
 */
package com.crawler.testsupport;

import com.crawler.waf.config.WafWebMvcConfig;
import com.crawler.waf.config.WafWebSecurityConfigurerAdapter;
import com.crawler.waf.security.authens.OauthAccessToken;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.Filter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.DigestUtils;
import org.springframework.web.context.WebApplicationContext;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * 测试基类：WAF 的安全与 MVC 配置，MockMvc 经过 springSecurityFilterChain
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = {WafWebSecurityConfigurerAdapter.class, WafWebMvcConfig.class, SampleController.class})
public abstract class AbstractWafMvcTest {

    // getAs sends this as Host and macHeader includes it in the signed text, so the signed host
    // and the sent host agree.
    protected static final String HOST = "api.example";

    @Autowired
    protected WebApplicationContext context;

    @Autowired
    @Qualifier("springSecurityFilterChain")
    private Filter springSecurityFilterChain;

    protected MockMvc mockMvc;

    @Before
    public void setUpMockMvc() {
        // Clearing first stops an authentication left on this thread by an earlier test from
        // leaking into the next one.
        SecurityContextHolder.clearContext();
        mockMvc = MockMvcBuilders.webAppContextSetup(context).addFilters(springSecurityFilterChain).build();
    }

    protected static MockHttpServletRequestBuilder getAs(String uri, String authorization) {
        return get(uri).header("Authorization", authorization).header("Host", HOST);
    }

    /**
     * GET uri 的 MAC 头，hmac256 或 md5 签名
     */
    protected static String macHeader(OauthAccessToken token, String nonce, String uri, boolean md5) throws Exception {
        // The signed text is nonce, method, URI and host, each followed by a newline. For example,
        // 123:ab, GET, /users/me and api.example give "123:ab\nGET\n/users/me\napi.example\n".
        String raw = nonce + "\nGET\n" + uri + "\n" + HOST + "\n";
        String mac;
        if (md5) {
            // md5 mode hashes the text with the key appended in braces and returns lowercase hex.
            mac = DigestUtils.md5DigestAsHex((raw + "{" + token.getMacKey() + "}").getBytes(StandardCharsets.UTF_8));
        } else {
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(token.getMacKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // HMAC mode returns standard Base64, which can end in '='; the MAC extractor's split
            // limit of 2 keeps that padding.
            mac = Base64.getEncoder().encodeToString(hmac.doFinal(raw.getBytes(StandardCharsets.UTF_8)));
        }
        return "MAC id=\"" + token.getAccessToken() + "\",nonce=\"" + nonce + "\",mac=\"" + mac + "\"";
    }

    protected static String nonce(long time) {
        // Millisecond time, a colon, then System.nanoTime in hex, so nonces made within one
        // millisecond differ whenever nanoTime has advanced.
        return time + ":" + Long.toHexString(System.nanoTime());
    }
}
