/*
 * Catches any exception thrown further down the filter chain, turns it into the exception the
 * error endpoint should see, and forwards the request to /exception with that exception in the
 * request attribute "exception". Authentication failures become a 403 WafSimpleException and also
 * log the request's URL, method, query string and body, with the Authorization value masked. SQL
 * errors are replaced by a generic message so database details are not passed on. Access-denied
 * errors pass through unchanged with a one-line log, and anything else is logged with its stack
 * trace and passed through.
 */
package com.crawler.waf.filter;

import com.alibaba.fastjson.JSONObject;
import com.crawler.waf.exceptions.extendExceptions.WafSimpleException;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 异常处理过滤器
 * 
 */
public class ExceptionFilter extends OncePerRequestFilter
{
    /**
     * 日志
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ExceptionFilter.class);
    
    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
        throws ServletException, IOException
    {
        try
        {
            filterChain.doFilter(request, response);
        }
        catch (Exception e)
        {
            Exception ex = e;
            
            if (ex instanceof AuthenticationException)
            {
                // The original authentication exception is dropped here, so the client only gets
                // this fixed code and message with status 403.
                ex = new WafSimpleException(HttpStatus.FORBIDDEN, "WAF/ACCESS_DENIED", "授权过程发生异常");
                printAuthenticationException(request);
                
            }
            else if (ex instanceof AccessDeniedException)
            {
                // 不在此处打印异常堆栈
                LOGGER.error(ex.getMessage() + ":" + request.getRequestURL());
                
            }
            else if (ex instanceof SQLException)
            {
                // DAO异常不透传给前端
                ex = new WafSimpleException("数据库操作异常");
                
            }
            else
            {
                LOGGER.error(ex.getMessage(), ex);
            }
            
            // 请求转发给错误处理Controller处理
            request.setAttribute("exception", ex);
            // Forwarding reuses the same request and response, so it can only succeed while the
            // response has not yet been committed.
            request.getRequestDispatcher("/exception").forward(request, response);
        }
    }
    
    /**
     * 打印验证失败异常代码
     * @param request ServletRequest
     */
    private void printAuthenticationException(HttpServletRequest request)
    {
        String bodyStr = "";
        try
        {
            // Reading can fail if the body stream was already consumed; any such failure is
            // ignored and the body is logged as the empty string set above.
            BufferedReader br = request.getReader();
            String inputLine;
            while ((inputLine = br.readLine()) != null)
            {
                bodyStr += inputLine;
            }
            br.close();
        }
        catch (Exception ex)
        {
            // ignore error
        }
        
        // OPTIONS requests skip this log entry.
        if (!"OPTIONS".equalsIgnoreCase(request.getMethod()))
        {
            JSONObject error = new JSONObject();
            error.put("requestURL", request.getRequestURL());
            error.put("method", request.getMethod());
            // 不输出令牌内容，只标明是否存在
            error.put("authorization", request.getHeader("Authorization") != null ? "***" : null);
            error.put("queryString ", request.getQueryString());
            error.put("body", bodyStr);
            LOGGER.error("=============异常输出===============");
            LOGGER.error(error.toString());
        }
    }
}
