/*
 * Base tree node for parsed page elements: keeps an ordered child list that is created on first
 * add, hands it out only as a read-only view, and builds toString from a base string plus a
 * description that subclasses extend.
 */
package com.ibm.xsp.page.parse;

import com.ibm.xsp.util.NullArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractFacesElement implements FacesElement {

    /**
     * Stays null until the first addElement, so leaf nodes allocate no list.
     */
    private List<FacesElement> _children;
    private List<FacesElement> _unmodifiableChildren;

    public boolean hasChildren() {
        return ( _children!=null && _children.size()>0 );
    }

    public List<FacesElement> getChildren() {
        if( _children==null ) {
            return Collections.emptyList();
        }
        // The view is created once and wraps the live list, so children added later still show
        // through it.
        if( _unmodifiableChildren==null ) {
            _unmodifiableChildren = Collections.unmodifiableList(_children);
        }
        return _unmodifiableChildren;
    }
    
    public void addElement(FacesElement child) {
        if( child==null ) {
            throw new NullArgumentException(FacesElement.class);
        }
        if( _children==null ) {
            _children = new ArrayList<FacesElement>();       
        }
        _children.add(child);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(toBaseString());
        toStringDescription(buf);
        return buf.toString();
    }

    protected String toBaseString() {
        return super.toString();
    }

    /**
     * Each child goes on a new line through its own toString, so a whole subtree prints
     * recursively.
     */
    protected void toStringDescription(StringBuffer buf) {
        if( _children!=null ) {
            for( Iterator<FacesElement> iter = _children.iterator(); iter.hasNext(); ) {
                FacesElement child = iter.next();
                buf.append('\n').append(child);
            }
        }
    }
}
