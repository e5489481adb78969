/*
 * An ObjectMapper preconfigured in its constructor, so every instance writes and reads snake_case
 * JSON: a property userId appears as user_id.
 */
package com.crawler.waf.o2o;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

/**
 * 重写序列化规则
 */
public class JacksonCustomObjectMapper extends ObjectMapper
{
    /**
     * 序列化标识
     */
    private static final long serialVersionUID = 69280282829720294L;

    /**
     * 构造函数配置ObjectMapper
     */
    public JacksonCustomObjectMapper()
    {
        setOptions();
    }

    /**
     * 配置ObjectMapper
     */
    private void setOptions()
    {
        setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
        // Dates are written in text form rather than as numeric timestamps, and unknown JSON
        // properties are ignored instead of failing the read.
        configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        setAnnotationIntrospector(new JacksonAnnotationIntrospector());

        // enums use toString method for serialization
        configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
        // Enums are written and read through their toString value in both directions, so changing
        // an enum's toString changes its JSON form and what input it accepts.
        configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true);

        // do not write null map values to the output
        configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);

        // do not write big decimals as plain values
        configure(SerializationFeature.WRITE_BIGDECIMAL_AS_PLAIN, false);
    }
}
