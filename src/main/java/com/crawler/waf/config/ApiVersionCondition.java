/*
 * A Spring MVC request condition that routes a URL's "vN/" segment to a handler version. At
 * startup, add records, for each mapping pattern containing {version}, the versions registered for
 * that pattern and HTTP method. getMatchingCondition accepts an exact version. If the requested
 * version is higher, it uses match to find the registered version list and accepts only the
 * nearest version at or below the request. compareTo then prefers the higher version.
 */
package com.crawler.waf.config;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.condition.RequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;

/**
 * api版本条件
 *
 */
public class ApiVersionCondition implements RequestCondition<ApiVersionCondition> {

    // 路径中版本的前缀， 形如 v1/ 或 v1.1/
    private final static Pattern VERSION_PREFIX_PATTERN = Pattern.compile("v(\\d+(\\.\\d+)?)/");

    /**
     * Keys have the form "pattern:METHOD", e.g. "/v{version}/users:GET". Each value lists that
     * key's registered versions in descending order, e.g. [2.0, 1.0].
     */
    private static Map<String, List<Float>> versionMap = new HashMap<>();

    public static synchronized void add(RequestMappingInfo requestMappingInfo) {
        for (String key : requestMappingInfo.getPatternsCondition().getPatterns()) {
            if (!key.contains("{version}")) {
                continue;
            }
            // The mapping's custom condition must be an ApiVersionCondition; otherwise this cast
            // fails.
            float version = ((ApiVersionCondition) requestMappingInfo.getCustomCondition()).getApiVersion();
            String method = "GET";
            // Only the first declared HTTP method goes into the key. A mapping that declares no
            // method is stored under GET.
            if (requestMappingInfo.getMethodsCondition().getMethods().iterator().hasNext()) {
                method = requestMappingInfo.getMethodsCondition().getMethods().iterator().next().toString();
            }
            key = key + ":" + method;
            List<Float> versions = new ArrayList<>();
            if (versionMap.containsKey(key)) {
                versions = versionMap.get(key);
            }
            if (!versions.contains(version)) {
                versions.add(version);
            }
            // Sorting and then reversing keeps the list in descending order, which the bracket
            // search in getMatchingCondition depends on.
            Collections.sort(versions);
            Collections.reverse(versions);
            versionMap.put(key, versions);
        }
    }

    // 路径中携带的版本号
    private float apiVersion;

    public ApiVersionCondition(float apiVersion) {
        this.apiVersion = apiVersion;
    }

    @Override
    public ApiVersionCondition combine(ApiVersionCondition other) {
        // 采用最后定义优先原则，则方法上的定义覆盖类上面的定义
        return new ApiVersionCondition(other.getApiVersion());
    }

    @Override
    public ApiVersionCondition getMatchingCondition(HttpServletRequest request) {

        // Only the first "vN/" in the path is read. A path with no version segment falls through
        // to null, so it never matches.
        String path = request.getPathInfo() != null ? request.getPathInfo() : request.getServletPath();

        Matcher m = VERSION_PREFIX_PATTERN.matcher(path);
        if (m.find()) {
            String group = m.group(1);
            // 1. exact match
            Float version = Float.valueOf(group);
            if (version == this.apiVersion) {
                return this;
            }
            // 2. requested version is higher: match the nearest lower registered version
            else if (version > this.apiVersion) {
                // Every version segment becomes "v{version}/" again, so the lookup key has the
                // same shape as the keys stored by add. For example, a GET on "/v1.5/users/42"
                // gives "/v{version}/users/42:GET".
                String key = path.replaceAll("v(\\d+(\\.\\d+)?)/", "v{version}/") + ":" + request.getMethod();
                List<Float> versions = match(key);
                if (versions != null && versions.size() > 0) {
                    int length = versions.size();
                    // Each registered version owns the range from itself up to the next higher
                    // one. With [2.0, 1.0], a request for v1.5 falls in [1.0, 2.0) and selects
                    // 1.0. A request for v3 falls in [2.0, MAX) and selects 2.0.
                    for (int i = 0; i < length; i++) {
                        Float upper = Float.MAX_VALUE;
                        Float lower = versions.get(i);
                        if (i > 0) {
                            upper = versions.get(i - 1);
                        }
                        if (version >= lower && version < upper && this.apiVersion == lower) {
                            return this;
                        }
                    }
                }
            }
        }
        // 3. not match
        return null;
    }

    /**
     * This never returns 0. Equal versions give -1.
     */
    @Override
    public int compareTo(ApiVersionCondition other, HttpServletRequest request) {
        // 优先匹配最新的版本号
        return (other.getApiVersion() - this.apiVersion) > 0 ? 1 : -1;
    }

    public float getApiVersion() {
        return apiVersion;
    }

    /**
     * Stored path variables become wildcards, and the literal v{version} segment is protected
     * during the rewrite. "/v{version}/users/{id}:GET" becomes
     * "^/v\{version\}/users/[\w\.-]+:GET$". The method returns the version list of the matching
     * key with the fewest wildcards, or null when no key matches.
     */
    public List<Float> match(String key) {
        List<JSONObject> matchArray = new ArrayList<>();
        for (Map.Entry<String, List<Float>> entry : versionMap.entrySet()) {
            String pattern = entry.getKey().replace("v{version}", "VERSION_PLACEHOLD");
            pattern = pattern.replaceAll("\\{[\\w\\.:\\\\+-]+\\}", "[\\\\w\\\\.-]+");
            pattern = pattern.replace("VERSION_PLACEHOLD", "v\\{version\\}");
            String regex = "^" + pattern + "$";
            if (key.matches(regex)) {
                // Splitting on the wildcard text counts the wildcards. The regex always ends in
                // "$", so the split never drops a trailing piece.
                int placeholdCount = regex.split("\\[\\\\w\\\\.-\\]\\+").length - 1;
                JSONObject match = new JSONObject();
                match.put("key", entry.getKey());
                match.put("value", entry.getValue());
                match.put("flag", placeholdCount);

                matchArray.add(match);
            }
        }
        // Sorting ascending by wildcard count lets "/users/me" (0 wildcards) win over
        // "/users/{id}" (1) for the same request.
        if (matchArray.size() > 0) {
            if (matchArray.size() > 1) {
                Collections.sort(matchArray, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject o1, JSONObject o2) {
                        return o1.getInteger("flag")-o2.getInteger("flag");
                    }
                });
            }
            return (List<Float>) matchArray.get(0).get("value");
        }
        return null;
    }
}
