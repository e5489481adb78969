/*
 * A DTO whose fields each name one WAF Jackson serializer, so a test can observe what each one
 * writes. updateTime has no custom serializer and shows the default Date output.
 */
package com.crawler.testsupport;

import com.crawler.waf.serializer.CustomDateSerializer;
import com.crawler.waf.serializer.GenderSerializer;
import com.crawler.waf.serializer.ImageViewSerializer;
import com.crawler.waf.serializer.JSONArraySerializer;
import com.crawler.waf.serializer.JSONObjectSerializer;
import com.crawler.waf.serializer.SplitSerializer;
import com.crawler.waf.serializer.ThumbViewSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;
import java.util.List;

/**
 * 测试用的应用 DTO
 */
public class SampleDto {

    @JsonSerialize(using = ImageViewSerializer.class)
    public String imageUrl;

    @JsonSerialize(using = ThumbViewSerializer.class)
    public List<String> thumbs;

    @JsonSerialize(using = CustomDateSerializer.class)
    public Date createdAt;

    @JsonSerialize(using = GenderSerializer.class)
    public Integer gender;

    @JsonSerialize(using = JSONArraySerializer.class)
    public String tags;

    @JsonSerialize(using = JSONObjectSerializer.class)
    public String extra;

    @JsonSerialize(using = SplitSerializer.class)
    public String labels;

    /**
     * SampleController sets this to Date(0), leaving the serialized fields null.
     */
    public Date updateTime;
}
