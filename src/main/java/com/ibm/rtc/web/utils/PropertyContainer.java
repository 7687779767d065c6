/*
 * Holds one property change, with its old and new value, as public mutable strings.
 */
package com.ibm.rtc.web.utils;

class PropertyContainer
{
    public String id = null;
    public String propertyName = null;
    public String oldValue = null;
    public String newValue = null;
    public String commId = null;

    /**
     * Argument order differs from field order: the community id comes first and the change id
     * last.
     */
    public PropertyContainer( String communityId, String propName,
            String oldVal, String newVal, String id )
    {
        this.id = id;
        this.commId = communityId;
        this.propertyName = propName;
        this.oldValue = oldVal;
        this.newValue = newVal;
    }
}
