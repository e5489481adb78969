/*
 * Turns any handler exception into a JSON error response. It finds the ExceptionHandler mapped to
 * the exception's class or to its nearest mapped superclass, falling back to DEFAULT_ERROR, and
 * that handler supplies the status, headers and body. When the body is an ErrorMessage, the stack
 * trace is attached and the message is added to the recent-error queue. The response is then
 * written with the shared Jackson mapper.
 */
package com.crawler.waf.exceptions;

import com.crawler.waf.config.JacksonObjectMapper;
import com.crawler.waf.exceptions.handlers.ErrorMessageQueueHandler;
import com.crawler.waf.exceptions.handlers.ExceptionHandler;
import com.crawler.waf.exceptions.messages.ErrorMessage;
import com.crawler.waf.exceptions.support.ErrorMessageMapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.servlet.ModelAndView;

/**
 * WAF 异常解析器
 * 按 ErrorMessageMapper 找到异常（或其最近父类）对应的处理器，以 JSON 输出错误信息并放入错误队列
 */
public class HandlerExceptionResolver implements org.springframework.web.servlet.HandlerExceptionResolver {

    private static final Logger LOG = LoggerFactory.getLogger(HandlerExceptionResolver.class);

    @Autowired
    private JacksonObjectMapper objectMapper;

    @Override
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler,
            Exception ex) {
        ResponseEntity<?> entity = getHandler(ex).handleException(ex, request);
        Object body = entity.getBody();
        if (body instanceof ErrorMessage) {
            StringWriter stackTrace = new StringWriter();
            // The trace is set on the same object that is queued and then written out below.
            ex.printStackTrace(new PrintWriter(stackTrace));
            ((ErrorMessage) body).setStackTrace("\n" + stackTrace);
            ErrorMessageQueueHandler.release((ErrorMessage) body);
        }
        try {
            response.setStatus(entity.getStatusCodeValue());
            // Headers are added, not set, so a value already on the response is kept next to the
            // entity's value.
            for (Map.Entry<String, List<String>> header : entity.getHeaders().entrySet()) {
                for (String value : header.getValue()) {
                    response.addHeader(header.getKey(), value);
                }
            }
            response.setContentType(MediaType.APPLICATION_JSON_UTF8_VALUE);
            // A write failure is only logged; the status and headers already set stay on the
            // response.
            response.getOutputStream().write(objectMapper.writeValueAsBytes(body));
        } catch (IOException e) {
            LOG.error("输出错误信息发生异常", e);
        }
        // A non-null, empty ModelAndView tells DispatcherServlet the exception is handled and no
        // view should render.
        return new ModelAndView();
    }

    /**
     * 异常自身类型优先，其次最近的父类
     */
    private ExceptionHandler getHandler(Exception ex) {
        // Each superclass level scans every mapper before moving up, so an exact class match beats
        // a superclass match whatever the enum order. E.g. StandedException is tried as itself,
        // then WafSimpleException, then RuntimeException.
        for (Class<?> clazz = ex.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (ErrorMessageMapper mapper : ErrorMessageMapper.values()) {
                if (mapper.getExClass() == clazz) {
                    return mapper.getHandler();
                }
            }
        }
        // Reached when no class up to Object has a mapper.
        return ErrorMessageMapper.DEFAULT_ERROR.getHandler();
    }
}
