/*
 * Writes an Integer gender code as a Chinese label: 0 becomes female, 1 becomes male, and null or
 * any other number becomes the not-set label.
 */
package com.crawler.waf.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class GenderSerializer extends JsonSerializer<Integer>{
	@Override
	public void serialize(Integer value, JsonGenerator jsonGenerator,SerializerProvider provider)throws IOException, JsonProcessingException {
		String genderName = "未设置";
		if(value!=null){
			// Unboxing happens only after the null check above.
			if(value==0){
				genderName = "女";
			}else if(value==1){
				genderName = "男";
			}
		}
		jsonGenerator.writeString(genderName);
	}
}
