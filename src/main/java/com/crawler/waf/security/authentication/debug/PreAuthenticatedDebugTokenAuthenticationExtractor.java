/*
 * Turns a DEBUG-prefixed Authorization value into a debug authentication for the user id it names.
 * Debug use is allowed only when the token.support_debug property is true or the request's origin
 * header equals the configured token.sandbox_url. The value must take the form userId=<id>, and
 * anything else is rejected with InsufficientAuthenticationException.
 */
package com.crawler.waf.security.authentication.debug;

import com.crawler.waf.config.WafProperties;
import com.crawler.waf.security.authentication.PreAuthenticatedAuthenticationExtractor;

import javax.security.sasl.AuthenticationException;
import javax.servlet.http.HttpServletRequest;

import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

@Component
@Order(value = 30)
public class PreAuthenticatedDebugTokenAuthenticationExtractor implements PreAuthenticatedAuthenticationExtractor {

	@Override
	public String getPrefix() {
		return "DEBUG";
	}

	@Override
	public Authentication extractAuthentication(String authenticationValue, HttpServletRequest request) throws AuthenticationException {

		// 判断是否可以使用调试模式
		boolean supportDebug = WafProperties.getPropertyForBoolean("token.support_debug", "false");
		String sandboxUrl = WafProperties.getProperty("token.sandbox_url");

		// The origin header may be absent, giving null, and then the sandbox comparison fails, so
		// only the support_debug flag can open debug mode.
		String origin = request.getHeader("origin");
		/**
		 * 为支持沙箱模式， 配置了 sandboxUrl 且 origin 指向它时， 也直接开放DEBUG 模式
		 */
		if (!supportDebug && (sandboxUrl == null || !sandboxUrl.equals(origin))) {
			throw new InsufficientAuthenticationException("不支持DEBUG模式");
		}

		// Splitting "userId = 42" gives ["userId ", " 42"], which trims to id "42"; "userId=a=b"
		// keeps only "a"; "userId=" splits to one element because trailing empty strings are
		// dropped, so it is rejected.
		String[] tokenSplits = authenticationValue.split("=");
		if (tokenSplits.length < 2 || !tokenSplits[0].trim().equals("userId")) {
			throw new InsufficientAuthenticationException("Authorization 头信息值错误 ");
		}
		String userId = tokenSplits[1].trim();
		
		return new PreAuthenticatedDebugTokenAuthentication(userId);
	}

}
