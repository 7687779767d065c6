/*
 * Keeps parsed item values in an ordered list that checks each element's type at runtime. The
 * indexed getters cast through PersistUtil, and the is methods test an element's kind. Both rely
 * on the list's own bounds checks.
 */
package com.ibm.xsp.page.parse.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a collection of objects that represent 
 * the intermediary forms of values that occur in the parsing process.
 * 
 */
public class FacesValueCollectionImpl implements FacesValueCollection {

    private final List<FacesItemInstance> _list;
    
    public FacesValueCollectionImpl() {
        // checkedList makes add throw ClassCastException for an element of the wrong type, even
        // through a raw reference. Null elements are still accepted.
        _list = Collections.checkedList(new ArrayList<FacesItemInstance>(), FacesItemInstance.class);
    }
    
    public boolean isBinding(int iIndex) {
        return PersistUtil.isBindingValue(get(iIndex));
    }

    public boolean isFacesInstance(int iIndex) {
        return PersistUtil.isInstanceValue(get(iIndex));
    }

    public boolean isPrimitive(int iIndex) {
        return PersistUtil.isPrimitiveValue((get(iIndex)));
    }

    /**
     * False for an index at or past size, or for a null element. A negative index still reaches
     * get and throws IndexOutOfBoundsException.
     */
    public boolean isSet(int i) {
        if (i < size() && get(i) != null) {
            return true;
        }
        return false;
    }

    public boolean add(FacesItemInstance fii) {
        return _list.add(fii);
    }

    public FacesPrimitiveInstance getPrimitive(int iIndex) {
        FacesItemInstance fii = get(iIndex);
        FacesPrimitiveInstance fpi = PersistUtil.getAsPrimitive(fii);
        return fpi;
    }

    public FacesInstance getInstance(int iIndex) {
        FacesItemInstance fii = get(iIndex);
        FacesInstance fi = PersistUtil.getAsInstance(fii);
        return fi;
    }

    public FacesBindingInstance getBinding(int iIndex) {
        FacesItemInstance fii = get(iIndex);
        FacesBindingInstance fbi = PersistUtil.getAsBinding(fii);
        return fbi;
    }

    public FacesItemInstance get(int index) {
        return _list.get(index);
    }

    public Iterator<FacesItemInstance> iterator() {
        return _list.iterator();
    }

    public int size() {
        return _list.size();
    }

    /**
     * Formats the items as "[a, b]" using each item's toString. An empty list gives "[]".
     */
    public String toString() {

        StringBuffer sb = new StringBuffer();
        sb.append('[');

        for (int i = 0; i < this._list.size(); i++) {
            sb.append(_list.get(i));

            if (i < this._list.size() - 1) {
                sb.append(',');
                sb.append(' ');
            }
        }
        sb.append(']');
        return sb.toString();
    }
}
