package com.ibm.designer.domino.xsp.api.util;

import com.ibm.commons.iloader.node.lookups.api.StringLookup;

/**
 * LookUp represents Element which defines the default property sheet
 * 
 * 
 *         The LookUp object has two elements: An array of
 *         XPagesKeys, IFK_List - List of induced facet keys in this property
 *         sheet An array of strings CODE - Used to generate the filenames - the
 *         same as IFK_List in the same order
 * 
 */

public class XPagesKeyLookup extends StringLookup {
    /**
     * keys[i] pairs with the code at the same index i in the array passed to the superclass.
     */
    private XPagesKey[] keys = null;

    public XPagesKeyLookup(XPagesKey[] keys,
            String[] CODE) {
        super(CODE);
        this.keys = keys;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.commons.iloader.node.lookups.api.StringLookup#getCode(int)
     */
    public String getCode(int p_Index) {
        return super.getCode(p_Index);
    }

    /**
     * Returns null for an index past the end of keys or when keys is null.
     */
    public XPagesKey getKey(int p_Index) {
        XPagesKey result = null;
        if (keys != null && keys.length > p_Index) {
            result = keys[p_Index];
        }
        return result;
    }

    /**
     * Keys are compared only after the superclass finds the codes equal. Pairs that are the same
     * instance, or both null, count as matching.
     */
    public boolean equals(Object obj) {
        boolean result = super.equals(obj);
        if (result) {
            if (obj instanceof XPagesKeyLookup) {
                // here I assume both Lookups have the same size.
                for (int i = 0; i < size(); i++) {
                    XPagesKey key =((XPagesKeyLookup) obj).getKey(i);
                    XPagesKey targetKey = this.getKey(i);
                    if (key != targetKey) {
                        if (key == null || targetKey == null) {
                            result = false;
                            break;
                        } else if (!key.equals(targetKey)) {
                            result = false;
                            break;
                        }
                    }
                }

            }
        }

        return result;
    }
}
