package com.ibm.designer.domino.xsp.palette;

import com.ibm.designer.domino.xsp.api.palette.XPagesPaletteDropActionDelegate;

import java.util.HashMap;

/**
 * The XFacesPaletteActionRegistry class holds IXFacesActionContributors and drop action
 * delegates for Palette Actions in the XFacesPalette
 */
public class XFacesPaletteActionRegistry {
	
	/**
	 * Created lazily and not synchronized, so getInstance is meant for a single thread.
	 */
	private static XFacesPaletteActionRegistry registry = null;
	
	private HashMap<String, IXFacesActionContributor> idToActionContributors = null;
	
	private HashMap<String, XPagesPaletteDropActionDelegate> idToAction = null;
	
	private XFacesPaletteActionRegistry() {
		
		idToActionContributors = new HashMap<String, IXFacesActionContributor>();
		
		idToAction = new HashMap<String, XPagesPaletteDropActionDelegate>();
		
	}
	
	public static XFacesPaletteActionRegistry getInstance() {
		
	    if(registry == null) {
			
	        registry = new XFacesPaletteActionRegistry();
		}
		
		return registry;
	}
	/**
	 * Register a drop action delegate with the given action id
	 */
	public void registerAction(String actionId, XPagesPaletteDropActionDelegate clazz) {
		
	    if(actionId != null && clazz != null) {
	        
	        idToAction.put(actionId, clazz);
	    }
	}

	/**
	 * Register an IXFacesActionContributor for the provided ID.
	 */
	public void registerActionContributor(String id, IXFacesActionContributor contributor) {
		
	    if(id != null && contributor != null) {
	        
	        idToActionContributors.put(id, contributor);
	    }
	}
	
	public IXFacesActionContributor getActionContributor(String id) {
				
	    return idToActionContributors.get(id);
	}
	
	/**
	 * Returns null for an unknown id; the contributor then uses a default delegate.
	 */
	public XPagesPaletteDropActionDelegate getAction(String actionId) {
		
	    return idToAction.get(actionId);
	}
	
}
