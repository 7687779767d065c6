/*
 * Wraps an HttpServletResponseAdapter in a standard HttpServletResponse and forwards every call to
 * it. When the servlet-wrapper logger has trace debugging on, each call also writes a trace line
 * with its arguments, and for getters with the returned value. The wrapper keeps no response state
 * of its own. Headers, status, buffer and streams all live in the delegate. The only difference
 * between the traced and untraced paths is whether the log entry is written, and whether it comes
 * before or after the delegate call.
 */
package com.ibm.designer.runtime.domino.adapter.servlet;

import com.ibm.designer.runtime.domino.adapter.ComponentModule;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletResponseAdapter;
import com.ibm.domino.xsp.adapter.AdapterLogger;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("unchecked")
public class LCDAdapterHttpServletResponse implements HttpServletResponse {

	private ComponentModule module;
	/**
	 * Target of every call; all response state (headers, status, buffer, streams) lives there, so
	 * this wrapper holds none of its own.
	 */
	private HttpServletResponseAdapter delegate;

	public LCDAdapterHttpServletResponse(ComponentModule module,
			HttpServletResponseAdapter delegate) {
		this.module = module;
		this.delegate = delegate;
	}

	/**
	 * Hands out the underlying adapter directly, so calls made on it skip the trace output of this
	 * wrapper.
	 */
	public HttpServletResponseAdapter getDelegate() {
		return delegate;
	}

	@Override
	public void addCookie(Cookie cookie) {
		// With tracing on, the delegate is called first and the entry written after, so an
		// exception from the delegate leaves no log line. addDateHeader, addHeader, addIntHeader
		// and flushBuffer follow the same order.
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			delegate.addCookie(cookie);
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.addCookie({0})", cookie);
			return;
		}
		delegate.addCookie(cookie);
	}

	@Override
	public void addDateHeader(String name, long value) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			delegate.addDateHeader(name, value);
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.addDateHeader({0},{1})", name, value);
			return;
		}
		delegate.addDateHeader(name, value);
	}

	@Override
	public void addHeader(String name, String value) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			delegate.addHeader(name, value);
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.addHeader({0},{1})", name, value);
			return;
		}
		delegate.addHeader(name, value);
	}

	@Override
	public void addIntHeader(String name, int value) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			delegate.addIntHeader(name, value);
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.addIntHeader({0},{1})", name, value);
			return;
		}
		delegate.addIntHeader(name, value);
	}

	public boolean containsHeader(String name) {
		// Under tracing the result is fetched once, logged with the argument and that same value
		// returned, so the delegate is queried exactly once on either branch. Every
		// value-returning method below except getOutputStream and getWriter follows this pattern.
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			boolean containsHeader = delegate.containsHeader(name);
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.containsHeader({0}), ={1})", name,
					containsHeader);
			return containsHeader;
		}
		return delegate.containsHeader(name);
	}

	public String encodeRedirectUrl(String url) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			// encodeRedirectUrl and encodeUrl are the deprecated servlet spellings; each spelling
			// is forwarded to the delegate method of the same name, not to its counterpart.
			String encodeRedirectUrl = delegate.encodeRedirectUrl(url);
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.encodeRedirectUrl({0}), ={1})", url,
					encodeRedirectUrl);
			return encodeRedirectUrl;
		}
		return delegate.encodeRedirectUrl(url);
	}

	public String encodeRedirectURL(String url) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			String encodeRedirectURL = delegate.encodeRedirectURL(url);
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.encodeRedirectURL({0}), ={1})", url,
					encodeRedirectURL);
			return encodeRedirectURL;
		}
		return delegate.encodeRedirectURL(url);
	}

	public String encodeUrl(String url) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			String encodeUrl = delegate.encodeUrl(url);
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.encodeUrl({0}), ={1})", url,
					encodeUrl);
			return encodeUrl;
		}
		return delegate.encodeUrl(url);
	}

	public String encodeURL(String url) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			String encodeURL = delegate.encodeURL(url);
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.encodeURL({0}), ={1})", url, encodeURL);
			return encodeURL;
		}
		return delegate.encodeURL(url);
	}

	public void flushBuffer() throws IOException {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			delegate.flushBuffer();
			AdapterLogger.SERVLET_WRAPPER
					.traceDebug("HttpServletResponse.flushBuffer()");
			return;
		}
		delegate.flushBuffer();
	}

	public int getBufferSize() {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			int bufferSize = delegate.getBufferSize();
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.getBufferSize(), ={0})", bufferSize);
			return bufferSize;
		}
		return delegate.getBufferSize();
	}

	public String getCharacterEncoding() {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			String characterEncoding = delegate.getCharacterEncoding();
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.getCharacterEncoding(), ={0})",
					characterEncoding);
			return characterEncoding;
		}
		return delegate.getCharacterEncoding();
	}

	@Override
	public String getContentType() {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			String contentType = delegate.getContentType();
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.getContentType(), ={0})", contentType);
			return contentType;
		}
		return delegate.getContentType();
	}

	public java.util.Locale getLocale() {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			java.util.Locale locale = delegate.getLocale();
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.getLocale(), ={0})", locale);
			return locale;
		}
		return delegate.getLocale();
	}

	@Override
	public javax.servlet.ServletOutputStream getOutputStream()
			throws IOException {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			// The stream comes straight from the delegate without wrapping, so bytes written to it
			// are not traced, only the act of obtaining it; getWriter behaves the same way.
			AdapterLogger.SERVLET_WRAPPER
					.traceDebug("HttpServletResponse.getOutputStream()");
		}
		return delegate.getOutputStream();
	}

	@Override
	public java.io.PrintWriter getWriter() throws IOException {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER
					.traceDebug("HttpServletResponse.getWriter()");
		}
		return delegate.getWriter();
	}

	@Override
	public boolean isCommitted() {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			boolean isCommitted = delegate.isCommitted();
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.isCommitted(), ={0})", isCommitted);
			return isCommitted;
		}
		return delegate.isCommitted();
	}

	@Override
	public void reset() {
		// From here on every void method except setStatus(int, String) logs before forwarding. A
		// trace entry therefore appears even when the delegate call then throws, the opposite of
		// the add methods above.
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER
					.traceDebug("HttpServletResponse.reset()");
		}
		delegate.reset();
	}

	public void resetBuffer() {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER
					.traceDebug("HttpServletResponse.resetBuffer()");
		}
		delegate.resetBuffer();
	}

	@Override
	public void sendError(int sc, String msg) throws IOException {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.sendError({0},{1})", sc, msg);
		}
		delegate.sendError(sc, msg);
	}

	@Override
	public void sendError(int sc) throws IOException {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.sendError({0})", sc);
		}
		delegate.sendError(sc);
	}

	@Override
	public void sendRedirect(String location) throws IOException {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.sendRedirect({0})", location);
		}
		delegate.sendRedirect(location);
	}

	@Override
	public void setBufferSize(int bufSize) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.setBufferSize({0})", bufSize);
		}
		delegate.setBufferSize(bufSize);
	}

	@Override
	public void setCharacterEncoding(String charEncoding) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.setCharacterEncoding({0})",
					charEncoding);
		}
		delegate.setCharacterEncoding(charEncoding);
	}

	@Override
	public void setContentLength(int len) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.setContentLength({0})", len);
		}
		delegate.setContentLength(len);
	}

	@Override
	public void setContentType(String type) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.setContentType({0})", type);
		}
		delegate.setContentType(type);
	}

	@Override
	public void setDateHeader(String name, long date) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.setDateHeader({0},{1})", name, date);
		}
		delegate.setDateHeader(name, date);
	}

	@Override
	public void setHeader(String name, String value) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.setHeader({0},{1})", name, value);
		}
		delegate.setHeader(name, value);
	}

	@Override
	public void setIntHeader(String name, int value) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.setIntHeader({0},{1})", name, value);
		}
		delegate.setIntHeader(name, value);
	}

	@Override
	public void setLocale(java.util.Locale loc) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.setLocale({0})", loc);
		}
		delegate.setLocale(loc);
	}

	@Override
	public void setStatus(int code, String msg) {
		// Unlike the other setters, the delegate is called before logging, so a failed call leaves
		// no trace entry.
		delegate.setStatus(code, msg);
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.setStatus({0},{1})", code, msg);
		}
	}

	@Override
	public void setStatus(int code) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpServletResponse.setStatus({0})", code);
		}
		delegate.setStatus(code);
	}
}
