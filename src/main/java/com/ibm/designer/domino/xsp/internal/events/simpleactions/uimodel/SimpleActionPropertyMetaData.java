/*
 * Adapts one FacesProperty to ISimpleActionPropertyMetaData, reading the attribute name from the
 * property and the description and display name from its designer extension when there is one.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel;

import com.ibm.designer.domino.xsp.api.events.ISimpleActionPropertyMetaData;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.PropertyDesignerExtension;
import com.ibm.xsp.registry.FacesProperty;

public class SimpleActionPropertyMetaData implements ISimpleActionPropertyMetaData {

    private FacesProperty _prop;
    private PropertyDesignerExtension _extsn;

    public SimpleActionPropertyMetaData(FacesProperty prop) {
        _prop = prop;
        // The extension may be null; each getter that reads it checks for null first.
        _extsn = DesignerExtensionUtil.getPropertyExtension(prop);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.designer.domino.xsp.api.events.ISimpleActionPropertyMetaData#
     * getDescription()
     */
    @Override
    public String getDescription() {
        if (_extsn != null) {
            return _extsn.getDescription();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.designer.domino.xsp.api.events.ISimpleActionPropertyMetaData#
     * getAttrName()
     */
    @Override
    public String getAttrName() {
        if (_prop != null) {
            // The attribute name is the faces property name, which SimpleActionElement uses to
            // find the property's value on the element.
            return _prop.getName();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.designer.domino.xsp.api.events.ISimpleActionPropertyMetaData#
     * getDisplayName()
     */
    @Override
    public String getDisplayName() {
        // Falls back to the property name only when there is no extension; an extension with no
        // display name yields null rather than the name.
        if (_extsn != null) {
            return _extsn.getDisplayName();
        }
        if (_prop != null) {
            return _prop.getName();
        }
        return null;
    }

    @Override
    public String getType() {
        // No type is derived from the FacesProperty, so callers always get null.
        return null;
    }
}
