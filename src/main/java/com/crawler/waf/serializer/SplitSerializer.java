/*
 * Writes a comma-separated String field as a JSON array of strings.
 */
package com.crawler.waf.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplitSerializer extends JsonSerializer<String>{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Override
	public void serialize(String value, JsonGenerator gen,SerializerProvider provider)throws IOException,JsonProcessingException {
		String[] array = new String[]{};
		try {
			if(value!=null && !"".equals(value)){
				// One leading and one trailing comma are stripped first, and split drops trailing
				// empty strings, so ",a,b," yields ["a","b"] while "a,,b" keeps an empty middle
				// element; null or empty input writes [].
				array = value.replaceAll("^,|,$", "").split(",");
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
		}
		gen.writeObject(array);
	}

}
