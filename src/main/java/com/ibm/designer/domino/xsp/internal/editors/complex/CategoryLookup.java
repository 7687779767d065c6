/*
 * Presents a list of complex-property categories as a lookup, where each list index yields the
 * category's id as its code and its label as its label. It also tests whether a category id is
 * present.
 */
package com.ibm.designer.domino.xsp.internal.editors.complex;

import com.ibm.commons.iloader.node.lookups.api.AbstractLookup;
import com.ibm.commons.util.StringUtil;

import java.util.Iterator;
import java.util.List;

public class CategoryLookup extends AbstractLookup {
    public CategoryLookup(List<ComplexPropertyCategory> cats){
        _categories = cats;
    }
    private List<ComplexPropertyCategory> _categories ;

    public String getCode(int index) {
        // The index must be between zero and size() minus one, or List.get throws.
        ComplexPropertyCategory c = _categories.get(index);
        return c.getId();
    }

    public String getLabel(int index) {
        ComplexPropertyCategory c = _categories.get(index);
        return c.getLabel();
    }

    public int size() {
        return _categories.size();
    }
    
    /**
     * Does a linear scan in list order and returns false when the list is empty.
     */
    public boolean hasCategory(String catId){
        for (ComplexPropertyCategory cat: _categories){
            if (StringUtil.equals(cat.getId(), catId)){
                return true;
            }
        }
        return false;
    }

}
