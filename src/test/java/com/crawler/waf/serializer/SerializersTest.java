/*
 * Serializes SampleDto with JacksonObjectMapper and reads the JSON back as a tree, so each field
 * serializer is checked on its output. The fields covered are image URL resizing, relative
 * creation times, gender names, embedded JSON text and comma-separated strings.
 */
package com.crawler.waf.serializer;

import com.crawler.testsupport.SampleDto;
import com.crawler.waf.config.JacksonObjectMapper;
import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * 应用 DTO 字段上的序列化器
 */
public class SerializersTest {

    private final JacksonObjectMapper mapper = new JacksonObjectMapper();

    /**
     * Writes to a string and parses it back, so tests compare nodes and do not depend on
     * formatting.
     */
    private JsonNode write(SampleDto dto) throws Exception {
        return mapper.readTree(mapper.writeValueAsString(dto));
    }

    @Test
    public void imageUrlsResizedWithoutQuery() throws Exception {
        SampleDto dto = new SampleDto();
        dto.imageUrl = "http://img.example/a.png?x=1";
        dto.thumbs = Arrays.asList("http://img.example/b.png?y=2", "http://img.example/c.png");
        JsonNode json = write(dto);
        // The query of each URL is dropped and a resize suffix is added: width 750 for image_url
        // and 300 for each entry of thumbs. A URL with no query gets the same suffix.
        assertEquals("http://img.example/a.png?imageView2/2/w/750/h/0/q/80", json.get("image_url").asText());
        assertEquals("http://img.example/b.png?imageView2/2/w/300/h/0/q/80", json.get("thumbs").get(0).asText());
        assertEquals("http://img.example/c.png?imageView2/2/w/300/h/0/q/80", json.get("thumbs").get(1).asText());
    }

    @Test
    public void datesRelativeToNow() throws Exception {
        long now = System.currentTimeMillis();
        // Each offset has one extra second, so it lands just past the whole minute or hour. Five
        // minutes and one second ago must give the five-minute text, not four.
        assertEquals("刚刚", createdAt(new Date(now - 10 * 1000)));
        assertEquals("5分钟前", createdAt(new Date(now - 5 * 60 * 1000 - 1000)));
        assertEquals("3小时前", createdAt(new Date(now - 3 * 3600 * 1000 - 1000)));

        Calendar calendar = Calendar.getInstance();
        // 00:01 on January 1 of this year is formatted as month-day with no year. The same moment
        // a year earlier includes a two-digit year.
        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 1);
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(calendar.getTime()), createdAt(calendar.getTime()));
        calendar.add(Calendar.YEAR, -1);
        assertEquals(new SimpleDateFormat("yy-MM-dd HH:mm").format(calendar.getTime()), createdAt(calendar.getTime()));
    }

    private String createdAt(Date date) throws Exception {
        SampleDto dto = new SampleDto();
        dto.createdAt = date;
        return write(dto).get("created_at").asText();
    }

    @Test
    public void genderNames() throws Exception {
        String[] names = {"女", "男", "未设置"};
        // Gender values 0, 1 and 2 map to the name at the same index of the array.
        for (int gender = 0; gender < names.length; gender++) {
            SampleDto dto = new SampleDto();
            dto.gender = gender;
            assertEquals(names[gender], write(dto).get("gender").asText());
        }
    }

    @Test
    public void jsonTextAndSplitValues() throws Exception {
        SampleDto dto = new SampleDto();
        // tags and extra hold JSON text, which is written as embedded JSON, not as a quoted
        // string. labels ",a,b," is split on commas, and the empty parts are dropped, giving
        // ["a","b"].
        dto.tags = "[1,\"two\"]";
        dto.extra = "{\"level\":3}";
        dto.labels = ",a,b,";
        JsonNode json = write(dto);
        assertEquals("[1,\"two\"]", json.get("tags").toString());
        assertEquals(3, json.get("extra").get("level").asInt());
        assertEquals("[\"a\",\"b\"]", json.get("labels").toString());
    }
}
