/*
 * Loads the security config, the MVC config and the sample controller. It then checks that
 * requests sent with no auth header are answered as the user set in initUserId.
 */
package com.crawler.waf.testconfig;

import com.crawler.testsupport.SampleController;
import com.crawler.uc.utils.UcSimulator;
import com.crawler.waf.config.WafWebMvcConfig;
import com.crawler.waf.config.WafWebSecurityConfigurerAdapter;
import com.crawler.waf.security.authens.BaseUserInfo;

import org.junit.Test;
import org.springframework.test.context.ContextConfiguration;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 应用测试类的写法：继承 AbstractSpringJunit4Config，在 initUserId 中指定用户
 */
@ContextConfiguration(classes = {WafWebSecurityConfigurerAdapter.class, WafWebMvcConfig.class, SampleController.class})
public class AppSpringJunit4ConfigTest extends AbstractSpringJunit4Config {

    @Override
    protected void initUserId() {
        // The user is registered with the simulator before setUserId, so ROLE_USER is the role
        // that /users/me reports.
        BaseUserInfo user = new BaseUserInfo();
        user.setUserId("61");
        user.setRole("ROLE_USER");
        UcSimulator.register(user);
        setUserId("61");
    }

    @Test
    public void requestsRunAsTheNamedUser() throws Exception {
        // No Authorization header is sent, yet the response names user 61 and its role.
        mockMvc.perform(get("/users/me")).andExpect(jsonPath("$.user_id").value("61"))
            .andExpect(jsonPath("$.role").value("ROLE_USER"));
    }
}
