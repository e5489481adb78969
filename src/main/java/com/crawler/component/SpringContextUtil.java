/*
 * Keeps the Spring application context and servlet context in static fields so that code not
 * managed by Spring can look up beans by type. Spring fills both fields through the two Aware
 * callbacks when it creates this component. Until then, the static getters return null.
 */
package com.crawler.component;

import javax.servlet.ServletContext;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ServletContextAware;

/**
 * Spring容器上下文辅助类
 */
@Component
@Order(value=1)
public class SpringContextUtil implements ApplicationContextAware,ServletContextAware{
	private static ApplicationContext applicationContext;
	private static ServletContext servletContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		SpringContextUtil.applicationContext = applicationContext;
	}

	public static ApplicationContext getApplicationContext(){
		return applicationContext;
	}

	@Override
	public void setServletContext(ServletContext servletContext) {
		SpringContextUtil.servletContext = servletContext;
	}

	public static ServletContext getServletContext(){
		return servletContext;
	}

	/**
	 * 通过类型获取Bean实例
	 */
	public static <T> T getBean(Class<T> clazz) throws BeansException{
		// This throws NullPointerException if it is called before Spring has set the context.
		// Otherwise, any failure comes from getBean, for example when no bean, or more than one
		// bean, of that type exists.
		return applicationContext.getBean(clazz);
	}
}
