/*
 * Parses JSON text into the given type using one static JacksonCustomObjectMapper reused for every
 * call; malformed text surfaces as IOException.
 */
package com.crawler.client.util;

import com.crawler.waf.o2o.JacksonCustomObjectMapper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonMapper {

    private static final ObjectMapper MAPPER = new JacksonCustomObjectMapper();

    public static <T> T parse(String text, Class<T> type) throws IOException {
        return MAPPER.readValue(text, type);
    }
}
