package com.ibm.designer.domino.xsp.util;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * EMF object holding a list of palette entries, each added or removed by a preference scope id and
 * a key.
 */
public interface IDesignData extends EObject {

    public EList getPaletteEntries();
    
    public void addPaletteEntry(String preferenceScopeId, String key);
    
    public void removePaletteEntry(String preferenceScopeId, String key);

}
