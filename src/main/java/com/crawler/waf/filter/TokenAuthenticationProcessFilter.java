/*
 * Reads a token from the Authorization header, or from a request parameter of that name when the
 * header is absent. It turns the token into an Authentication through the extractor manager,
 * authenticates it with the AuthenticationManager and stores the result in the
 * SecurityContextHolder. A failed authentication does not stop the request: the chain always runs,
 * and the failure is only reported if something downstream throws, in which case it replaces the
 * downstream exception. With no token, or an empty one, no authentication is attempted and the
 * request passes through unchanged.
 */
package com.crawler.waf.filter;

import com.crawler.waf.security.authentication.PreAuthenticatedAuthenticationExtractorManager;
import com.crawler.waf.security.authentication.WafAuthenticationException;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.Assert;
import org.springframework.web.filter.GenericFilterBean;

/**
 * 请求令牌验证处理过滤器
 *
 */
public class TokenAuthenticationProcessFilter extends GenericFilterBean
{
    /**
     * 日志
     */
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    
    /**
     * 验证管理器
     */
    private AuthenticationManager authenticationManager;
    
    /**
     * 认证头解析管理器
     */
    private PreAuthenticatedAuthenticationExtractorManager extractorManager;
    
    /**
     * 构造函数
     * @param authenticationManager AuthenticationManager
     * @param extractorManager PreAuthenticatedAuthenticationExtractorManager
     */
    public TokenAuthenticationProcessFilter(AuthenticationManager authenticationManager,
        PreAuthenticatedAuthenticationExtractorManager extractorManager)
    {
        this.authenticationManager = authenticationManager;
        this.extractorManager = extractorManager;
    }
    
    /**
     * 执行过滤器
     */
    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
        throws IOException, ServletException
    {
        HttpServletRequest request = (HttpServletRequest)req;
        HttpServletResponse response = (HttpServletResponse)resp;
        
        String authorization = request.getHeader("Authorization");
        
        // 尝试从请求参数里获取Authorization
        if (null == authorization)
        {
            authorization = request.getParameter("Authorization");
            request.removeAttribute("Authorization");
        }
        
        Exception authException = null;
        // 如有有授权信息才进行验证
        if (null != authorization && !"".equals(authorization))
        {
            long beginTime = System.currentTimeMillis();
            logger.info("TokenAuthenticationProcessFilter doFilter start beginTime:" + beginTime);
            try
            {
                Authentication authentication = extractorManager.extractAuthentication(authorization, request);
                // A null result from the extractor fails here with an IllegalArgumentException,
                // which the generic catch below wraps as a WafAuthenticationException.
                Assert.notNull(authentication, "authentication");
                
                Authentication successAuthentication = authenticationManager.authenticate(authentication);
                SecurityContextHolder.getContext().setAuthentication(successAuthentication);
            }
            catch (AuthenticationException ex)
            {
                // Only Spring authentication failures clear the context; other exceptions are
                // wrapped below without clearing it.
                SecurityContextHolder.clearContext();
                authException = ex;
            }
            catch (Exception ex)
            {
                logger.info(ex.getMessage());
                authException = new WafAuthenticationException("授权过程发生异常 " + ex.getMessage(), ex);
            }
            finally
            {
                long endTime = System.currentTimeMillis();
                logger.info("TokenAuthenticationProcessFilter doFilter end, endTime:" + endTime);
                logger.info("TokenAuthenticationProcessFilter doFilter the total time:" + (endTime - beginTime) + "ms");
            }
        }
        
        try
        {
            // Runs even after an authentication failure, so whether an unauthenticated request is
            // refused depends on what runs after this filter.
            chain.doFilter(request, response);
        }
        catch (Exception e)
        {
            Exception ex = e;
            
            // Example: the token is rejected and a later access check throws
            // AccessDeniedException. Here ex becomes the stored authentication failure and skips
            // the AccessDeniedException branch, since that type is not an AuthenticationException.
            // It is then rethrown as a WafAuthenticationException, which ExceptionFilter maps to
            // 403.
            if (null != authException)
            {
                ex = authException;
            }
            
            if (ex instanceof AccessDeniedException)
            {
                // Reached only when no authentication failure was stored; the exception is rebuilt
                // from its message alone, so its cause and stack trace are not carried over.
                throw new AccessDeniedException(ex.getMessage());
            }
            else if (null != authException)
            {
                throw new WafAuthenticationException(ex.getMessage(), ex);
            }
            
            // 授权成功或未带授权信息时，下游异常原样抛出
            throw e;
        }
    }
    
}
