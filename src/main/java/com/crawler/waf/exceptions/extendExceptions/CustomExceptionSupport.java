package com.crawler.waf.exceptions.extendExceptions;

/**
 * 
 * @desc WAF系统自定义异常类统一接口
 *
 */
public interface CustomExceptionSupport {

}
