package com.ibm.xsp.page.parse.types;

/**
 * This class represents a provided primitive value within the parse process.
 * 
 * For example: <field fromnamespace:properyname="12345"/></p> 
 * where the value of the property is intended to be treated as a primitive.
 *
 */
public class FacesPrimitiveInstance implements FacesItemInstance {

    private String _primitive;
    private String _sourceReferenceId;
    
    /**
     * The value is kept exactly as given, with no trimming or checking. Text that looks like a
     * binding stays a primitive.
     */
    public FacesPrimitiveInstance(String value, String sourceRefId) {
        this._primitive = value;
        _sourceReferenceId = sourceRefId;
    }

    public String getValue() {
        return this._primitive;
    }

    public String getSourceReferenceId() {
        return _sourceReferenceId;
    }
    
    public String toString() {
        return this._primitive;
    }
}
