/*
 * Base for Spring JUnit 4 web tests. Before each test it builds a MockMvc over the web application
 * context and puts an authentication for userId into the security context. The user's details are
 * loaded from the user-center details service and attached to a UserAuthentication. userId has to
 * be assigned before setUp runs, which AbstractSpringJunit4Config arranges through initUserId.
 */
package com.crawler.waf.testconfig;

import com.crawler.waf.security.authens.UserAuthentication;
import com.crawler.waf.security.authens.UserCenterUserDetails;
import com.crawler.waf.security.authentication.WafAuthenticationException;
import com.crawler.waf.security.services.impl.UserCenterUserDetailsService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Description Spring-junit4的基类<br>
 */

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
public class BaseSpringJunit4Config {

    protected MockMvc mockMvc;

    @Autowired
    private WebApplicationContext webApplicationContext;

    /**
     * setUp reads this through getUserId. It stays null unless a subclass or the setter assigns it
     * first.
     */
    protected String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Before
    public void setUp() {
        // This is rebuilt for every test, so each test starts with a new MockMvc bound to the
        // autowired context.
        mockMvc = MockMvcBuilders.webAppContextSetup(webApplicationContext).build();
        // 模拟用户验证数据
        UserAuthentication authentication = getPrincipal(getUserId());

        // security context
        SecurityContextHolder.getContext().setAuthentication(authentication);
    }

    protected UserAuthentication getPrincipal(String userId) {

        // The service is constructed directly here instead of being taken from the Spring context.
        UserCenterUserDetailsService userCenterUserDetailsService = new UserCenterUserDetailsService();

        // It is created with null, and the loaded details are attached afterwards.
        UserAuthentication authentication = new UserAuthentication(null);

        try {
            UserCenterUserDetails userCenterUserDetails = userCenterUserDetailsService.loadUserDetailsByUserId(userId);
            authentication.setDetails(userCenterUserDetails);
            return authentication;
        } catch (RuntimeException ex) {
            throw new WafAuthenticationException("获取用户信息发生异常 " + ex.getMessage(), ex);
        }
    }

}
