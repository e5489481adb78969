/*
 * An ObjectMapper component with all of its settings fixed in the constructor. Dates are written
 * as text in GMT+8. Property names use lower case with underscores. Enums are both written and
 * read through toString. Unknown incoming fields and empty beans do not raise errors.
 */
package com.crawler.waf.config;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

import java.util.TimeZone;

import org.springframework.stereotype.Component;

/**
 * Jackson配置
 */
@Component
public class JacksonObjectMapper extends ObjectMapper {
    private static final long serialVersionUID = -624755482354300157L;

    public JacksonObjectMapper() {
        super();
        // 设置时区为东八区
        super.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // 允许单引号
        super.enable(JsonParser.Feature.ALLOW_SINGLE_QUOTES);
        // 去掉默认的时间戳格式
        super.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        super.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);// 禁用空对象转换json校验
        // For example, a property userName is written and read as user_name.
        super.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);// 设置命名格式（大写转换为小写加下划线"_"）
        super.enable(SerializationFeature.WRITE_ENUMS_USING_TO_STRING);// 枚举使用toString序列化
        // Map entries whose value is null are left out of the output.
        super.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
        super.enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);
        // JSON fields that have no matching property are ignored, so no exception is thrown.
        super.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        super.setAnnotationIntrospector(new JacksonAnnotationIntrospector());
    }

}
