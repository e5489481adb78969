/*
 * Static entry point that hands out the client's bearer token through one BearerTokenProvider
 * shared by the whole JVM. The provider is built in the static initializer when the class first
 * loads, and both methods only delegate to it.
 */
package com.crawler.client.support;

import com.crawler.client.auth.BearerTokenProvider;
import com.crawler.client.auth.BearerTokenServiceImpl;
import com.crawler.client.entity.BearerToken;

public class ClientContextHolder {


    private static BearerTokenProvider bearerTokenProvider;

    static {
        bearerTokenProvider = new BearerTokenProvider(new BearerTokenServiceImpl());
    }

    /**
     * 获取 token
     *
     * @return token
     */
    public static BearerToken getToken() {
        return bearerTokenProvider.getToken();
    }

    /**
     * 是否已获取 token
     *
     * @return 是否已获取 token
     */
    public static boolean isAuthorized() {
        return bearerTokenProvider.isAuthorized();
    }
}
