/*
 * A lazily created, shared registry that maps XPagesKey values to panel configurations.
 * Configurations are added with registerXfacesPanelConfiguration. lookupPanels then asks the
 * matching configuration to build its pages for a given attributes-view folder. Registering again
 * under an equal key replaces the earlier configuration.
 */
package com.ibm.designer.domino.xsp.internal.panels.provider;

import com.ibm.designer.domino.xsp.api.panels.XPagesAVPage;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.internal.registry.XFacesPanelsConfiguration;
import com.ibm.etools.attrview.sdk.AVFolder;

import java.util.HashMap;

public class XFacesPanelRegistry {
	
	private static XFacesPanelRegistry xfacesPanelRegistry = null;
	private HashMap<XPagesKey, XFacesPanelsConfiguration> panelsMap = new HashMap<XPagesKey, XFacesPanelsConfiguration>();
	
	private XFacesPanelRegistry(){
		
	}
	
	public static XFacesPanelRegistry getInstance(){
		// The single instance is created on the first call.
		if (xfacesPanelRegistry == null){
			xfacesPanelRegistry = new XFacesPanelRegistry();
		}
		return xfacesPanelRegistry;
	}
	
	public XPagesAVPage[] lookupPanels(XPagesKey key, AVFolder folder) {
		XFacesPanelsConfiguration configuration = panelsMap.get(key);
		// An unknown key yields an empty array rather than null, so callers can iterate the result
		// directly.
		if (configuration == null)
			return new XPagesAVPage[0];
		else {
			XPagesAVPage facesAVPages[] = configuration.getXFacesAVPages(folder);
			return facesAVPages;
		}
	}
	
	public void registerXfacesPanelConfiguration(XPagesKey key, XFacesPanelsConfiguration panelsConfig){
		panelsMap.put(key, panelsConfig);
	}
}
