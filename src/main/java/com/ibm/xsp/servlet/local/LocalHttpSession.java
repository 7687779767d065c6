package com.ibm.xsp.servlet.local;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

/**
 * The single session of the in-process requests: attributes in memory, binding listeners told,
 * invalidated on demand.
 */
@SuppressWarnings("deprecation")
public class LocalHttpSession implements HttpSession {

    /**
     * A random id, distinct for each session object.
     */
    private final String _id = UUID.randomUUID().toString();
    private final long _created = System.currentTimeMillis();
    private long _lastAccessed = _created;
    /**
     * -1 means the session never times out; the value is only recorded here.
     */
    private int _maxInactive = -1;
    /**
     * Synchronized, as several in-process requests may share the session.
     */
    private final Map<String, Object> _attributes = Collections.synchronizedMap(new HashMap<String, Object>());
    private boolean _valid = true;

    public long getCreationTime() {
        return _created;
    }

    public String getId() {
        return _id;
    }

    public long getLastAccessedTime() {
        return _lastAccessed;
    }

    public void access() {
        // isNew stays true until access() moves the time on; an access in the same millisecond as
        // creation leaves it new.
        _lastAccessed = System.currentTimeMillis();
    }

    public ServletContext getServletContext() {
        // There is no servlet context for this session.
        return null;
    }

    public void setMaxInactiveInterval(int interval) {
        _maxInactive = interval;
    }

    public int getMaxInactiveInterval() {
        return _maxInactive;
    }

    public HttpSessionContext getSessionContext() {
        return null;
    }

    public Object getAttribute(String name) {
        checkValid();
        return _attributes.get(name);
    }

    public Object getValue(String name) {
        return getAttribute(name);
    }

    public Enumeration getAttributeNames() {
        checkValid();
        // The names are copied, so the enumeration is not affected by later changes to the
        // attributes.
        return Collections.enumeration(new java.util.ArrayList<String>(_attributes.keySet()));
    }

    public String[] getValueNames() {
        checkValid();
        return _attributes.keySet().toArray(new String[0]);
    }

    public void setAttribute(String name, Object value) {
        checkValid();
        // A null value removes the attribute, with its unbind notice.
        if (value == null) {
            removeAttribute(name);
            return;
        }
        Object old = _attributes.put(name, value);
        // The old value is unbound only when a different object replaces it; setting the same
        // listener again calls valueBound again without an unbind.
        if (old instanceof HttpSessionBindingListener && old != value) {
            ((HttpSessionBindingListener) old).valueUnbound(new HttpSessionBindingEvent(this, name, old));
        }
        if (value instanceof HttpSessionBindingListener) {
            ((HttpSessionBindingListener) value).valueBound(new HttpSessionBindingEvent(this, name, value));
        }
    }

    public void putValue(String name, Object value) {
        setAttribute(name, value);
    }

    public void removeAttribute(String name) {
        checkValid();
        Object old = _attributes.remove(name);
        if (old instanceof HttpSessionBindingListener) {
            ((HttpSessionBindingListener) old).valueUnbound(new HttpSessionBindingEvent(this, name, old));
        }
    }

    public void removeValue(String name) {
        removeAttribute(name);
    }

    public void invalidate() {
        checkValid();
        // getValueNames returns a copy, so removing while iterating is allowed; every listener is
        // unbound before the session turns invalid.
        for (String name : getValueNames()) {
            removeAttribute(name);
        }
        // From here on every attribute method throws IllegalStateException.
        _valid = false;
    }

    public boolean isNew() {
        return _lastAccessed == _created;
    }

    private void checkValid() {
        if (!_valid) {
            throw new IllegalStateException();
        }
    }
}
