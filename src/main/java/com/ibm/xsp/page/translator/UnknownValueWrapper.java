package com.ibm.xsp.page.translator;

/**
 * ValueWrapper of type Object that also remembers the class of the property it holds.
 */
public class UnknownValueWrapper extends ValueWrapper {

    private Class<?> _propertyClass;

    /**Constructor
     * 
     * @param protoValue proposed value
     * @param propertyClass class of the property value
     */
    public UnknownValueWrapper(String protoValue, Class<?> propertyClass) {
        // The wrapper is always typed Object. The real property class is kept separately and is
        // only informational.
        super(protoValue, Object.class);
        this._propertyClass = propertyClass;
    }

    public Class<?> getPropertyClass() {
        return _propertyClass;
    }
}
