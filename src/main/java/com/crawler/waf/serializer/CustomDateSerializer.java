/*
 * Renders a Date as a Chinese relative-time string for Jackson: under a minute, minutes or hours
 * within a day, otherwise a timestamp that omits the year when it matches the current year.
 * serialize relies on the one-argument toString, which chooses by minute difference and calls the
 * pattern formatter and the year check.
 */
package com.crawler.waf.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomDateSerializer extends JsonSerializer<Date>{
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * 格式化为相对时间
	 */
	@Override
	public void serialize(Date value, JsonGenerator jsonGenerator,SerializerProvider provider)throws IOException, JsonProcessingException {
		//格式化为相对时间
		String relativeDate = toString(value);
		jsonGenerator.writeString(relativeDate);
	}
	
	/** 
	 * 将时间转化为相对时间 类似：2分钟前
	 * @param date 要转化的时间
	 * @return 相对时间
	 */
	private String toString(Date date) {
		Date now = new Date();
		// Integer division truncates, so a date 150 minutes 59 seconds ago gives 150 here and then
		// 2 hours below; a date in the future gives a negative value and takes the first branch.
		long minute = (now.getTime() - date.getTime())/(60*1000);
		if(minute < 1){
			//1分钟内
			return "刚刚";
		}else if(minute < 60){
			//60分钟内
			return minute+"分钟前";
		}else if(minute < 60 * 24){
			//24小时内
			long hour = minute/60;
			return hour +"小时前";
		}else if(isSameYear(date,now)){
			//是否同一年
			return toString(date,"MM-dd HH:mm");
		}else{
			return toString(date,"yy-MM-dd HH:mm");
		}
	}
	 
	
	private String toString(Date date,String pattern){
		String dateString = "";
		if(date!=null){
			try{
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				dateString = format.format(date);
			 }catch(Exception e){
				logger.error(e.getMessage(),e);
			 }
		}
		return dateString;
	}
	
	private boolean isSameYear(Date src,Date dest){
		// One Calendar is reused for both dates; each get reads the year in the JVM default time
		// zone, which the SimpleDateFormat in the pattern formatter also uses.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(src);
		int srcYear = calendar.get(Calendar.YEAR);
		calendar.setTime(dest);
		int destYear = calendar.get(Calendar.YEAR);
		
		return srcYear == destYear;
	}
}
