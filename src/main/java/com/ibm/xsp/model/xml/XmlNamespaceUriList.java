/*
 * Holds an ordered list of XmlNamespaceUri prefix/URI pairs and exposes them as a
 * NamespaceContext. The returned context reads _list on every call, so pairs added later are
 * visible through it. State travels either through the StateHolder methods, as a count followed by
 * each pair's own saved state, or through serialize/deserialize, as a count followed by prefix and
 * URI strings. Each format must be read back by its matching method.
 */
package com.ibm.xsp.model.xml;

import com.ibm.commons.xml.NamespaceContext;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.StateHolder;
import javax.faces.context.FacesContext;

/**
 * List of XML namespace element.
 * <p>
 * This class implements the serialization API in order to encapsulate the
 * state of the list.
 * </p>
 */
public class XmlNamespaceUriList implements StateHolder {

    /**
     * Entries kept in insertion order; duplicates are allowed, and lookups stop at the first
     * match.
     */
    private List _list;
    
    public XmlNamespaceUriList() {
        _list = new ArrayList();
    }
    
    public void addNamespaceUri(XmlNamespaceUri o) {
        _list.add(o);
    }
    
    public int size() {
        return _list.size();
    }
    
    public NamespaceContext getNamespaceContext() {
        // With no pairs, callers receive null instead of an empty context.
        if(_list==null||_list.isEmpty()) {
            return null;
        }
        NamespaceContext r = new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                String result = null;
                for(Iterator it=_list.iterator(); it.hasNext(); ) {
                    XmlNamespaceUri o = (XmlNamespaceUri)it.next();
                    // A null prefix matches only entries whose prefix is also null, because equals
                    // cannot be called on null; for example, looking up null against the pair
                    // (null, "u") returns "u".
                    if(prefix==null) {
                        if(o.getPrefix()==null) {
                            result = o.getUri();
                            break;
                        }
                    } else {
                        if(prefix.equals(o.getPrefix())) {
                            result = o.getUri();
                            break;
                        }
                    }
                }
                return result;
            }

            // Mirrors getNamespaceURI in reverse: the first pair whose URI equals nsUri wins, and
            // a null URI matches only a null URI.
            public String getPrefix(String nsUri) {
                String result = null;
                for(Iterator it=_list.iterator(); it.hasNext(); ) {
                    XmlNamespaceUri o = (XmlNamespaceUri)it.next();
                    if(nsUri==null) {
                        if(o.getUri()==null) {
                            result = o.getPrefix();
                            break;
                        }
                    } else {
                        if(nsUri.equals(o.getUri())) {
                            result = o.getPrefix();
                            break;
                        }
                    }
                }
                return result;
            }

            // Unlike getPrefix, every matching pair contributes its prefix, so the pairs ("a","u")
            // and ("b","u") give an iterator over "a" then "b".
            public Iterator getPrefixes(String nsUri) {
                List r = new ArrayList();
                for(Iterator it=_list.iterator(); it.hasNext(); ) {
                    XmlNamespaceUri o = (XmlNamespaceUri)it.next();
                    if(nsUri==null) {
                        if(o.getUri()==null) {
                            r.add(o.getPrefix());
                        }
                    } else {
                        if(nsUri.equals(o.getUri())) {
                            r.add(o.getPrefix());
                        }
                    }
                }
                return r.iterator();
            }

            public Iterator getPrefixes() {
                List r = new ArrayList();
                for(Iterator it=_list.iterator(); it.hasNext(); ) {
                    XmlNamespaceUri o = (XmlNamespaceUri)it.next();
                    // Prefixes are de-duplicated with equals in first-seen order; a null prefix is
                    // kept once.
                    if(!r.contains(o.getPrefix())) {
                        r.add(o.getPrefix());
                    }
                }
                return r.iterator();
            }
        };
        return r;
    }

    // State Holder
	private boolean _transientFlag;
	
	public boolean isTransient() {
		return _transientFlag;
	}
	public void setTransient(boolean transientFlag) {
		this._transientFlag = transientFlag;
	}
	public Object saveState(FacesContext context) {
		if(isTransient()) {
			return null;
		}
		// Slot 0 holds the entry count and slots 1 to n hold each entry's saved state, so two
		// pairs become an array of length 3.
		Object[] state = new Object[_list.size()+1];
		state[0] = _list.size();
		for(int i=0; i<state.length-1; i++) {
		    state[i+1] = ((XmlNamespaceUri)_list.get(i)).saveState(context);
		}
		return state;
	}
	public void restoreState(FacesContext context, Object stateObj) {
		if(isTransient()) {
			return;
		}
		Object[] state = (Object[])stateObj;
		// The stored count drives the loop rather than the array length; the list is cleared
		// first, so restoring replaces entries instead of appending them.
		int sz = (Integer)state[0];
		_list.clear();
		XmlNamespaceUri o = null;
        for(int i=0; i<sz; i++) {
            o = new XmlNamespaceUri();
            o.restoreState(context, state[i+1]);
            _list.add(o);
		}
	}
	
	// Serialization
	public void serialize(ObjectOutput output) throws IOException {
		// After the count, each pair is written as two UTF strings; deserialize reads them back in
		// the same prefix-then-URI order.
		output.writeInt(_list.size());
		XmlNamespaceUri o = null;
        for(Iterator it=_list.iterator(); it.hasNext(); ) {
            o = (XmlNamespaceUri)it.next();
        	output.writeUTF(o.getPrefix());
        	output.writeUTF(o.getUri());
        }
	}
	public void deserialize(ObjectInput input) throws IOException {
		_list.clear();
		int sz = input.readInt();
        for(int i=0; i<sz; i++) {
            // Java evaluates arguments left to right, so the first readUTF supplies the prefix and
            // the second the URI, matching serialize.
            _list.add(new XmlNamespaceUri(input.readUTF(), input.readUTF()));
		}
	}
}
