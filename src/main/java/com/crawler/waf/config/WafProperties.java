/*
 * Static property lookup. At class load it reads waf.properties from the classpath as UTF-8, and
 * every lookup prefers a JVM system property of the same key over the file value. If the file is
 * missing, only system properties apply. A read error fails class initialization. The typed
 * getters parse the trimmed value, or the default when the key is unset.
 */
package com.crawler.waf.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * WAF 配置读取
 * 读取 classpath 下的 waf.properties，同名的 JVM 系统属性优先
 */
public class WafProperties {

    private static final String CONFIG_FILE = "waf.properties";

    private static final Properties PROPERTIES = new Properties();

    static {
        InputStream in = WafProperties.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
        if (in != null) {
            try (InputStreamReader reader = new InputStreamReader(in, "UTF-8")) {
                PROPERTIES.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException("读取 " + CONFIG_FILE + " 发生异常", e);
            }
        }
    }

    public static String getProperty(String key) {
        // The file value is the fallback that System.getProperty returns when no system property
        // is set.
        return System.getProperty(key, PROPERTIES.getProperty(key));
    }

    public static String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : value;
    }

    public static boolean getPropertyForBoolean(String key, String defaultValue) {
        // Any text other than "true", in any case, gives false; defaultValue must be non-null when
        // the key may be absent, because trim is called on it.
        return Boolean.parseBoolean(getProperty(key, defaultValue).trim());
    }

    public static int getPropertyForInteger(String key, String defaultValue) {
        // Non-numeric text throws NumberFormatException; e.g. " 6379 " parses to 6379 after
        // trimming.
        return Integer.parseInt(getProperty(key, defaultValue).trim());
    }
}
