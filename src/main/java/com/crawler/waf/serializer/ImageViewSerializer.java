/*
 * Jackson serializer that rewrites image URLs on output. Each URL loses any query string and gets
 * a fixed resize query with the configured maximum width, height 0 and quality 80. It handles a
 * single String and a List of Strings. Any other value, and null, is written unchanged.
 */
package com.crawler.waf.serializer;

import com.crawler.waf.config.WafProperties;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description 图片切割的返回类
 */
public class ImageViewSerializer extends JsonSerializer<Object> {

    /**
     * Read once, when the class loads, from image.maxwidth, with "750" passed as the second
     * argument.
     */
    private static final Integer WIDTH = WafProperties.getPropertyForInteger("image.maxwidth", "750");

    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers) throws IOException,
            JsonProcessingException {
        if (value != null) {
            if (value instanceof String) {
                String url = (String) value;
                // Everything from the first '?' onward is dropped, so with WIDTH 750 "a.jpg?x=1"
                // becomes "a.jpg?imageView2/2/w/750/h/0/q/80".
                url = url.split("\\?")[0] + "?imageView2/2/w/" + WIDTH + "/h/0/q/80";

                value = url;

            } else if (value instanceof List) {
                // The results go into a new list, so the caller's list is left unmodified.
                List<String> list = new ArrayList<>();
                List<String> items = (List<String>) value;
                for (String url : items) {
                    url = url.split("\\?")[0] + "?imageView2/2/w/" + WIDTH + "/h/0/q/80";
                    list.add(url);
                }
                value = list;
            }
        }

        gen.writeObject(value);
    }

}
