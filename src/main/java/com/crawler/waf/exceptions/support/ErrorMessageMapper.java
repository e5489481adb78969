/*
 * Pairs each exception type with the handler that turns it into a response. Spring MVC, binding
 * and Spring Security exceptions get a DefaultExceptionHandler with a fixed status and WAF error
 * code, while the WAF's own exception types get a CustomExceptionHandler. Each handler is created
 * once, when the enum is initialized, and is shared by every request routed to it. DEFAULT_ERROR
 * maps the root Exception class to a 500 handler carrying the default WAF/INTERNAL_SERVER_ERROR
 * code. The enum itself performs no lookup; callers read each pairing through getExClass and
 * getHandler.
 */
package com.crawler.waf.exceptions.support;

import com.crawler.waf.exceptions.extendExceptions.StandedException;
import com.crawler.waf.exceptions.extendExceptions.UcAuthenticationException;
import com.crawler.waf.exceptions.extendExceptions.WafSimpleException;
import com.crawler.waf.exceptions.handlers.CustomExceptionHandler;
import com.crawler.waf.exceptions.handlers.DefaultExceptionHandler;
import com.crawler.waf.exceptions.handlers.ExceptionHandler;

import org.springframework.beans.ConversionNotSupportedException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.validation.BindException;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.NoHandlerFoundException;
import org.springframework.web.servlet.mvc.multiaction.NoSuchRequestHandlingMethodException;

/**
 * 
 * @Enum ErrorMessageMapper
 *
 */
public enum ErrorMessageMapper {

	/**
	 * 	系统异常
	 */
	DEFAULT_ERROR(Exception.class, new DefaultExceptionHandler(HttpStatus.INTERNAL_SERVER_ERROR)),
	
	/**
	 * 	404 PATH_NOT_FOUND
	 */
	NO_SUCH_REQUEST_HANDLING_METHOD(NoSuchRequestHandlingMethodException.class,
			new DefaultExceptionHandler(HttpStatus.NOT_FOUND, "WAF/URI_NOT_FOUND")),

	/**
	 * 405 Method Not Allowed
	 */
	HTTP_METHOD_NOT_SUPPORTED(HttpRequestMethodNotSupportedException.class,
			new DefaultExceptionHandler(HttpStatus.METHOD_NOT_ALLOWED, "WAF/METHOD_NOT_ALLOWED")),

	/**
	 * 415 Unsupported Media Type
	 */
	HTTP_MEDIATYPE_NOT_SUPPORTED(HttpMediaTypeNotSupportedException.class,
			new DefaultExceptionHandler(HttpStatus.UNSUPPORTED_MEDIA_TYPE, "WAF/UNSUPPORTED_MEDIA_TYPE")),

	/**
	 * 约束校验未通过
	 */
	METHOD_ARGUMENT_NOT_VALID(MethodArgumentNotValidException.class,
			new DefaultExceptionHandler(HttpStatus.BAD_REQUEST, "WAF/INVALID_ARGUMENT")),
	
	/**
	 * 形参解析错误
	 */
	BIND_ERROR(BindException.class,
			new DefaultExceptionHandler(HttpStatus.BAD_REQUEST, "WAF/INVALID_ARGUMENT")),

	/**
	 * 400 不能处理ConversionNotSupported
	 */
	CONVERSION_NOT_SUPPORT(ConversionNotSupportedException.class,
			new DefaultExceptionHandler(HttpStatus.BAD_REQUEST, "WAF/BAD_REQUEST")),

	/**
	 * 406 媒体类型不能被接受
	 */
	HTTP_MEDIATYPE_NOT_ACCEPTABLE(HttpMediaTypeNotAcceptableException.class,
			new DefaultExceptionHandler(HttpStatus.NOT_ACCEPTABLE, "WAF/NOT_ACCEPTABLE")),

	/**
	 * 400 不能读取请求消息体
	 */
	HTTP_MESSAGE_NOT_READABLE(HttpMessageNotReadableException.class,
			new DefaultExceptionHandler(HttpStatus.BAD_REQUEST, "WAF/INVALID_ARGUMENT")),

	/**
	 * 不能写入响应消息体
	 */
	HTTP_MESSAGE_NOT_WRITABLE(HttpMessageNotWritableException.class,
			new DefaultExceptionHandler(HttpStatus.INTERNAL_SERVER_ERROR)),

	/**
	 * 400 缺少参数
	 */
	MISSING_REQUEST_PARAMETER(MissingServletRequestParameterException.class,
			new DefaultExceptionHandler(HttpStatus.BAD_REQUEST, "WAF/REQUIRE_ARGUMENT")),

	/**
	 * 400 缺少请求Body
	 */
	MISSING_REQUEST_PART(MissingServletRequestPartException.class,
			new DefaultExceptionHandler(HttpStatus.BAD_REQUEST, "WAF/REQUIRE_ARGUMENT")),

	/**
	 * 404 页面未找到
	 */
	NOT_FOUND(NoHandlerFoundException.class,
			new DefaultExceptionHandler(HttpStatus.NOT_FOUND, "WAF/URI_NOT_FOUND")),

	/**
	 * 请求参数绑定异常
	 */
	REQUEST_BIND_ERROR(ServletRequestBindingException.class,
			new DefaultExceptionHandler(HttpStatus.BAD_REQUEST, "WAF/BAD_REQUEST")),
	
	/**
	 * 400 参数类型匹配异常
	 */
	TYPE_MISMATCH(TypeMismatchException.class,
			new DefaultExceptionHandler(HttpStatus.BAD_REQUEST, "WAF/BAD_REQUEST")),
	
	/**
	 * org.springframework.security.access.AccessDeniedException
	 */
	ACCESS_DENIED(AccessDeniedException.class,
			new DefaultExceptionHandler(HttpStatus.FORBIDDEN, "WAF/ACCESS_DENIED")),
	
	/**
	 * org.springframework.security.authentication.InsufficientAuthenticationException
	 */
	INSUFFICIENT_AUTHENTICATION(InsufficientAuthenticationException.class,
			new DefaultExceptionHandler(HttpStatus.UNAUTHORIZED, "WAF/AUTH_INVALID_TOKEN")),
	
	/**
	 * 自定义接口认证异常
	 */
	WAF_AUTHENTICATION_ERROR(UcAuthenticationException.class,
			new CustomExceptionHandler(HttpStatus.UNAUTHORIZED)),
	
	/**
	 * 身份验证不对
	 */
	AUTHENTICATION_CREDENTIAL_NOT_FOUND(AuthenticationCredentialsNotFoundException.class,
			new DefaultExceptionHandler(HttpStatus.UNAUTHORIZED, "WAF/AUTH_ERROR")),
	
	/**
	 * 自定义的WAF异常
	 */
	WAF_SIMPLE_ERROR(WafSimpleException.class,
			new CustomExceptionHandler(HttpStatus.INTERNAL_SERVER_ERROR)),

	/**
	 * 自定义的WAF异常2
	 */
	WAF_STANDED_ERROR(StandedException.class,
			new CustomExceptionHandler(HttpStatus.INTERNAL_SERVER_ERROR));
	
	/**
	 * The classes overlap: every one is an Exception, and MissingServletRequestParameterException
	 * is a ServletRequestBindingException. A subtype check would therefore match more than one
	 * entry, and which entry wins depends on the order a caller tests them in.
	 */
	private final Class<?> exClass;
	
	/**
	 * For DefaultExceptionHandler entries, the status given here is used unless the thrown
	 * exception implements ExceptionSupport, in which case its own status wins. For example, a
	 * MissingServletRequestParameterException routed to MISSING_REQUEST_PARAMETER yields status
	 * 400, code WAF/REQUIRE_ARGUMENT and the exception's own message, because 400 is below 500.
	 * HTTP_MESSAGE_NOT_WRITABLE, at 500, instead returns only the reason phrase.
	 */
	private final ExceptionHandler handler;

	/**
	 * Runs once per constant during class initialization, so every handler listed above is built
	 * eagerly before first use.
	 */
	private ErrorMessageMapper(Class<?> exClass, ExceptionHandler handler) {
		this.exClass = exClass;
		this.handler = handler;
	}
	
	/**
	 * Returns the exception type this entry stands for, which callers compare against the thrown
	 * exception.
	 */
	public Class<?> getExClass() {
		return exClass;
	}

	/**
	 * Returns the shared handler, on which callers invoke handleException with the thrown
	 * exception and the current request.
	 */
	public ExceptionHandler getHandler() {
		return handler;
	}

}
