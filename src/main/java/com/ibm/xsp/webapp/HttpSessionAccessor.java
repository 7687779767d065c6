/*
 * Exposes the HTTP session of the current Faces request as a Map, looking the session up again on
 * every call through getSession, so the accessor holds no state of its own. Keys are turned into
 * attribute names with toString. get, containsKey and keySet read attributes, put writes them, and
 * the other Map operations throw UnsupportedOperationException. Every working call needs a current
 * FacesContext on the calling thread.
 */
package com.ibm.xsp.webapp;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * HttpSessionAccessor.
 * <p>
 * This is an accessor for an HTTP Session. Used as a utility in identifying
 * session-scoped objects for Xpages.
 * </p>
 */
public class HttpSessionAccessor implements Map {
    /**
     * gets session
     * 
     * @return HttpSession
     */
    private HttpSession getSession() {
        // The current instance is bound to the thread, so outside a Faces request it is null and a
        // NullPointerException naming the call is thrown.
        FacesContext context = FacesContext.getCurrentInstance();
        
        if (context == null)
            throw new NullPointerException("FacesContext.getCurrentInstance()");
        
        Object request = context.getExternalContext().getRequest();
        
        // getSession() with no argument creates a session when none exists yet, so even a read can
        // start one.
        if (request instanceof HttpServletRequest)
            return ((HttpServletRequest) request).getSession();
        
        // Any request that is not an HttpServletRequest has no reachable session here and is
        // rejected.
        throw new UnsupportedOperationException(
                StringUtil
                        .format(
                                ResourceHandler
                                        .getString("HttpSessionAccessor.RuntimeerrorSessionmustbeoftype0"),
                                new Object[] { HttpSession.class.getName() }));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#clear()
     */
    public void clear() {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    public boolean containsKey(Object key) {
        // A null key fails on toString. Because the Servlet API treats setting a null value as
        // removal, this test matches get(key) != null.
        Object value = getSession().getAttribute(key.toString());
        if (value != null) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#entrySet()
     */
    public Set entrySet() {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#get(java.lang.Object)
     */
    public Object get(Object key) {
        return getSession().getAttribute(key.toString());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#isEmpty()
     */
    public boolean isEmpty() {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#keySet()
     */
    public Set keySet() {
        Set keySet = new HashSet();
        // Names are copied into a new HashSet, so changing the returned set does not touch the
        // session.
        for (Enumeration attrKeys = getSession().getAttributeNames(); attrKeys
                .hasMoreElements();) {
            Object key = attrKeys.nextElement();
            keySet.add(key.toString());
        }
        return keySet;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    public Object put(Object key, Object value) {
        // The old value is read before the write so it can be returned as the Map contract
        // requires. Putting null removes the attribute.
        Object retval = getSession().getAttribute(key.toString());
        getSession().setAttribute(key.toString(), value);
        return retval;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#putAll(java.util.Map)
     */
    public void putAll(Map t) {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#remove(java.lang.Object)
     */
    public Object remove(Object key) {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#size()
     */
    public int size() {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#values()
     */
    public Collection values() {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (Object key : this.keySet()) {
            // Each attribute is printed as key=value plus CRLF, so a session holding a->1 prints
            // "a=1\r\n". The order follows the HashSet, not the session.
            sb.append(key.toString()).append("=").append(this.get(key))
                    .append("\r\n");
        }
        return sb.toString();
    }
}
