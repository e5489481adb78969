/*
 * Checks three MVC behaviours against the sample controller. Dates written by the Jackson mapper
 * must round-trip through the client JsonMapper. Version-prefixed URLs must be routed correctly,
 * and handlers with ETag enabled must answer conditional requests.
 */
package com.crawler.waf;

import com.crawler.client.util.JsonMapper;
import com.crawler.testsupport.AbstractWafMvcTest;
import com.crawler.testsupport.SampleDto;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * MVC 的 JSON 输出、API 版本与 Etag
 */
public class WafMvcTest extends AbstractWafMvcTest {

    @Test
    public void responsesWrittenByJacksonObjectMapperAndReadByClient() throws Exception {
        // Epoch 0 is written in +0800 as 08:00 on 1970-01-01. Parsing it back with JsonMapper must
        // give 0 ms again, so writer and reader agree on format and zone.
        String body = mockMvc.perform(get("/dto"))
            .andExpect(jsonPath("$.update_time").value("1970-01-01T08:00:00.000+0800"))
            .andReturn().getResponse().getContentAsString();
        assertEquals(0L, JsonMapper.parse(body, SampleDto.class).updateTime.getTime());
    }

    @Test
    public void apiVersionsPickNearestLowerVersion() throws Exception {
        mockMvc.perform(get("/v1/echo")).andExpect(content().string("1"));
        mockMvc.perform(get("/v2/echo")).andExpect(content().string("2"));
        // /v3 has no handler of its own and falls back to v2, the nearest lower version. /v0.5 is
        // below every defined version, so it gets 404.
        mockMvc.perform(get("/v3/echo")).andExpect(content().string("2"));
        mockMvc.perform(get("/v0.5/echo")).andExpect(status().isNotFound());
    }

    @Test
    public void etagEnabledHandlersAnswerNotModified() throws Exception {
        String etag = mockMvc.perform(get("/etag"))
            .andExpect(status().isOk()).andExpect(jsonPath("$.value").value("cached"))
            .andReturn().getResponse().getHeader("ETag");
        // The ETag from the first response, sent back as If-None-Match, yields 304 with an empty
        // body. /plain is not ETag-enabled, so it still gives 200 and sets no ETag.
        mockMvc.perform(get("/etag").header("If-None-Match", etag))
            .andExpect(status().isNotModified()).andExpect(content().string(""));
        mockMvc.perform(get("/plain").header("If-None-Match", etag))
            .andExpect(status().isOk()).andExpect(header().doesNotExist("ETag"));
    }
}
