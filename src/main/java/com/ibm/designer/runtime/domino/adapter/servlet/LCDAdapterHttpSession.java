/*
 * Provides an HttpSession whose attributes and timestamps are held in this object rather than in
 * the server's session adapter, which contributes only its id. The static getAdaptedSession
 * factories build the wrapper. When the module uses persistent sessions, they reuse one cached
 * instance per id and refresh its context and access time. Otherwise they create a fresh instance
 * on every call. checkLogout is meant to be called per request with the current request; it
 * discards the attributes when the principal changes to an anonymous name. Access times move only
 * through the persistent paths, and isNew is derived from them.
 */
package com.ibm.designer.runtime.domino.adapter.servlet;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.runtime.domino.adapter.ComponentModule;
import com.ibm.designer.runtime.domino.adapter.LCDEnvironment;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletRequestAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpSessionAdapter;
import com.ibm.designer.runtime.domino.bootstrap.util.EmptyEnumeration;
import com.ibm.domino.xsp.adapter.AdapterLogger;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

@SuppressWarnings({"unchecked","deprecation"})
public class LCDAdapterHttpSession implements HttpSession {

	private ComponentModule module;
	private String id;
	private ServletContext servletContext;

	// Session attributes live only here. The table is created lazily by setAttribute and set back
	// to null by invalidate and checkLogout, so every reader must handle null.
	private Hashtable attributes;
	// In seconds, as the servlet contract defines it; it is seeded from the module timeout and
	// only stored, since nothing in this class expires the session by it.
	private int maxInactiveInterval;
	private long creationTime;
	// Starts equal to creationTime and changes only through the persistent-session paths in
	// getAdaptedSession and updateSessionLastAccess; isNew depends on this.
	private long lastAccessedTime;
	// Name of the principal last seen by checkLogout, compared ignoring case; it starts as
	// "Anonymous".
	private String user;


	static public LCDAdapterHttpSession getAdaptedSession(
			ComponentModule module, HttpSessionAdapter delegate, ServletContext context) {
		// Only the adapter's id is used; the adapter's own attributes and timestamps are not
		// consulted.
		return getAdaptedSession(module, delegate.getId(), context);
	}

	static public LCDAdapterHttpSession getAdaptedSession(
			ComponentModule module, String id, ServletContext servletContext) {
		// With persistent sessions, the module caches one wrapper per id so attributes survive
		// across requests. Otherwise each call builds a fresh wrapper with no attributes and its
		// own creation time, and the constructor notifies the environment every time.
		if(module.isPersistentSessions()) {
			// Avoid potentially multiple wrappers for the same adapted session
			LCDAdapterHttpSession session = module.getSession(id);
			if(session==null) {
				session = new LCDAdapterHttpSession(module, id, servletContext);
				module.addSession(id, session);
				// Set maxInactiveInterval from module, which is in minutes
				session.maxInactiveInterval = module.getSessionTimeout()*60;
			} else {
				// Rebinds the context of the current request and records the access, which is what
				// makes isNew turn false for a reused session.
				session.servletContext = servletContext;
				session.lastAccessedTime = System.currentTimeMillis();
			}
			return session;
		} else {
			LCDAdapterHttpSession session = new LCDAdapterHttpSession(module, id, servletContext);
			// Set maxInactiveInterval from module, which is in minutes
			session.maxInactiveInterval = module.getSessionTimeout()*60;
			return session;
		}
	}

	// Has an effect only for persistent sessions already cached under this id; in every other case
	// it silently does nothing.
	static public void updateSessionLastAccess(ComponentModule module, String id) {
		if(module.isPersistentSessions()) {
			LCDAdapterHttpSession session = module.getSession(id);
			if(session!=null) {
				session.lastAccessedTime = System.currentTimeMillis();
			}
		}
	}

	//
	// Private constructor
	//

	private LCDAdapterHttpSession(ComponentModule module, String id, ServletContext servletContext) {
		this.module = module;
		this.id = id;
		this.servletContext = servletContext;
		this.creationTime = System.currentTimeMillis();
		this.lastAccessedTime = this.creationTime;

		// Notify the environment of the new session
		LCDEnvironment.getInstance().sessionCreated(this);
		
		// A new session starts as anonymous
		user = "Anonymous";
	}
	
	// Detects a change of identity by comparing the request principal's name with the stored user,
	// ignoring case. Only a change to an anonymous name drops the attributes. Example: stored
	// "Anonymous" and principal "user1" keeps the attributes and stores "user1". A later request
	// whose principal is "anonymous" clears them and stores that name.
	public void checkLogout(HttpServletRequestAdapter req) {
		String cur = null;
		Principal principal = req.getUserPrincipal();
		if(principal!=null) {
			cur = principal.getName();
		}
		if(!StringUtil.equalsIgnoreCase(cur, user)) {
			if(StringUtil.equalsIgnoreCase(cur,"anonymous")) {
				attributes = null;
			}
			user = cur;
		}
	}

	public ComponentModule getModule() {
		return module;
	}

	// Returns the live table, not a copy, or null when nothing has been set since creation,
	// invalidation or an anonymous logout.
	public Map<?, ?> getAttributes() {
		return attributes;
	}

	public Object getAttribute(String name) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			Object attribute =  attributes!=null ? attributes.get(name) : null;
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpSession.getAttribute({0}), ={1}", name, attribute);
			return attribute;
		}
		return attributes!=null ? attributes.get(name) : null;
	}

	@Override
	public java.util.Enumeration getAttributeNames() {
	   if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
		      AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpSession.getAttributeNames()");
      }
      
      // An empty enumeration stands in for a missing or empty table, so callers never receive
      // null.
      if( this.attributes == null || this.attributes.size() <= 0 ) {
         return new EmptyEnumeration();
	   }
	   return attributes.keys();
	}

	@Override
	public void removeAttribute(String name) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER
					.traceDebug("HttpSession.removeAttribute({0})", name);
		}
		if(attributes!=null) {
			attributes.remove(name);
		}
	}

	@Override
	public void setAttribute(String name, Object attribute) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpSession.setAttribute({0},{1})", name, attribute);
		}
		// Hashtable rejects null keys and values, so a null name is ignored and a null value
		// becomes a removal, matching setAttribute(name, null) in the servlet contract.
		if (name == null)
			return;
		if(attributes==null) {
			attributes = new Hashtable();
		}
		if (attribute != null) {
			attributes.put(name, attribute);
		} else {
			attributes.remove(name);
		}
	}

	public long getCreationTime() {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			long creationTime = this.creationTime;
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpSession.getCreationTime(), ={0}", creationTime);
			return creationTime;
		}
		return this.creationTime;
	}

	public String getId() {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			String id = this.id;
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpSession.getId(), ={0}", id);
			return id;
		}
		return this.id;
	}

	public long getLastAccessedTime() {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			long lastAccessedTime = this.lastAccessedTime;
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpSession.getLastAccessedTime(), ={0}", lastAccessedTime);
			return lastAccessedTime;
		}
		return this.lastAccessedTime;
	}

	public int getMaxInactiveInterval() {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			int maxInactiveInterval = this.maxInactiveInterval;
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpSession.getMaxInactiveInterval(), ={0}",
					maxInactiveInterval);
			return maxInactiveInterval;
		}
		return this.maxInactiveInterval;
	}

	public void setMaxInactiveInterval(int interval) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpSession.setMaxInactiveInterval({0})", interval);
		}
		this.maxInactiveInterval = interval;
	}

	public ServletContext getServletContext() {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER
					.traceDebug("HttpSession.getServletContext()");
		}
		return servletContext;
	}

	public HttpSessionContext getSessionContext() {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER
					.traceDebug("HttpSession.getSessionContext()");
		}

		// Return an empty session context

		return new HttpSessionContext() {
			// A new empty context is returned on each call; it lists no ids and every lookup
			// yields null.
			public Enumeration getIds() {
				return new EmptyEnumeration();
			}

			public HttpSession getSession(String sessionId) {
				return null;
			}
		};
	}

	public Object getValue(String name) {
		// Under tracing this writes two entries, one from getAttribute and one here, both labelled
		// getAttribute.
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			Object value = getAttribute(name);
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpSession.getAttribute({0}), ={1}", name, value);
			return value;
		}
		return getAttribute(name);
	}

	@Override
	public String[] getValueNames() {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER
					.traceDebug("HttpSession.getValueNames()");
		}
		if (attributes != null) {
			// Builds a snapshot array sized to the current count; each key is cast to String,
			// which holds for keys added through setAttribute.
			String[] names = new String[attributes.size()];
			int i = 0;
			for (Enumeration ee = attributes.keys(); ee.hasMoreElements(); i++)
				names[i] = (String) ee.nextElement();
			return names;
		}

		return new String[0];
	}

	@Override
	public void putValue(String name, Object value) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug(
					"HttpSession.putValue({0},{1})", name, value);
		}
		setAttribute(name, value);
	}

	@Override
	public void removeValue(String name) {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER
					.traceDebug("HttpSession.removeValue({0})", name);
		}
		removeAttribute(name);
	}

	public void invalidate() {
		if (AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER
					.traceDebug("HttpSession.invalidate()");
		}
		// Only the attributes are dropped; id, timestamps and the module are left untouched, so
		// the object keeps working and a later setAttribute starts a new table.
		attributes = null;
	}

	@Override
	public boolean isNew() {
		// A session stays new until its access time differs from its creation time. Non-persistent
		// wrappers never get their access time updated, so they always report true. An update
		// within the same millisecond as creation also keeps it true.
		if (this.creationTime == this.lastAccessedTime) {
			return true;
		}
		return false;
	}
}
