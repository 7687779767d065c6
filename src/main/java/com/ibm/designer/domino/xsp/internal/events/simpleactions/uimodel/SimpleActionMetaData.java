/*
 * Adapts a FacesComplexDefinition from the faces registry to ISimpleActionMetaData, taking display
 * text and the client or server side from its designer extension when there is one. The
 * constructor builds the property array once, with one SimpleActionPropertyMetaData per property
 * name of the definition. Every getter then reads from the stored definition, extension or array.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.api.events.ISimpleActionMetaData;
import com.ibm.designer.domino.xsp.api.events.ISimpleActionPropertyMetaData;
import com.ibm.designer.domino.xsp.registry.ComplexDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class SimpleActionMetaData implements ISimpleActionMetaData {

    private FacesComplexDefinition _complexDef = null;
    private ComplexDesignerExtension _extsn = null;
    /**
     * Stays null when the definition is null, so getProperties then returns null.
     */
    private ISimpleActionPropertyMetaData[] _props = null;

    public SimpleActionMetaData(FacesComplexDefinition def) {
        _complexDef = def;
        _extsn = DesignerExtensionUtil.getComplexExtension(_complexDef);

        if (_complexDef != null) {
            ArrayList<ISimpleActionPropertyMetaData> datas = new ArrayList<ISimpleActionPropertyMetaData>();
            // The result of getPropertyNames is cast to a String collection; each name is looked
            // up and wrapped in the collection's own iteration order.
            Iterator<String> ps = ((Collection<String>) (Collection) _complexDef.getPropertyNames()).iterator();
            while (ps.hasNext()) {
                String prop = ps.next();
                FacesProperty fprop = _complexDef.getProperty(prop);
                datas.add(new SimpleActionPropertyMetaData(fprop));
            }
            _props = datas.toArray(new ISimpleActionPropertyMetaData[datas.size()]);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.designer.domino.xsp.api.events.ISimpleActionMetaData#getDisplayName()
     */
    @Override
    public String getDisplayName() {
        // Prefers the extension's display name, even when that is null, and only without an
        // extension falls back to the definition's tag name.
        if (_extsn != null) {
            return _extsn.getDisplayName();
        }
        if (_complexDef != null) {
            return _complexDef.getTagName();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.designer.domino.xsp.api.events.ISimpleActionMetaData#getDescription
     * ()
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
     * com.ibm.designer.domino.xsp.api.events.ISimpleActionMetaData#isClientSide
     * ()
     */
    @Override
    public boolean isClientSide() {
        // Only an extension whose action type equals "client" marks the action client-side; with
        // no extension or any other type, the action counts as server-side.
        if (_extsn != null && StringUtil.equals(_extsn.getActionType(), "client")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    @Override
    public ISimpleActionPropertyMetaData[] getProperties() {
        return _props;
    }

    @Override
    public FacesDefinition getFacesDefinition() {
        return _complexDef;
    }

}
