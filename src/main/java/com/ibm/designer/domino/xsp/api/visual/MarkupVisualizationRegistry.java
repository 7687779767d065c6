/*
 * Keeps one shared map from element keys to visualization factories. Registering an equal key
 * replaces the earlier factory, and lookup of an unregistered key returns null. A Notes ini
 * setting can switch custom visuals off.
 */
package com.ibm.designer.domino.xsp.api.visual;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.util.NsfUtil;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;

import java.util.HashMap;

/**
 * Registry of the visualization factories used to render custom tags in an <xp:view>.
 * 
 * @see AbstractVisualizationFactory
 *
 */
public class MarkupVisualizationRegistry {
	/**
	 * Notes ini variable checked by isCustomVisualAllowed.
	 */
	private  static String NOTES_INI_DISABLE_XP_VISUALIZERS = "DISABLE_XP_VISUALIZERS";	 //$NON-NLS-1$
	private HashMap<XPagesKey,AbstractVisualizationFactory> map;
	private static MarkupVisualizationRegistry instance = null;
	private MarkupVisualizationRegistry(){
		map = new HashMap<XPagesKey,AbstractVisualizationFactory>();
	}
	
	/**
	 * Built on first use; every caller then shares the same map, so registrations are seen
	 * everywhere.
	 */
	public static MarkupVisualizationRegistry getInstance(){
		if(instance == null){
			instance = new MarkupVisualizationRegistry();
		}
		return instance;
	}
	
	public void registerVisualizationFactory(XPagesKey key , AbstractVisualizationFactory factory){
		map.put(key, factory);
	}
	
	public AbstractVisualizationFactory getFactory(XPagesKey key){
		return map.get(key);
	}
	public static boolean isCustomVisualAllowed() {
		
		// An unset variable falls back to "false"; only a value that StringUtil.isTrueValue
		// accepts turns visuals off.
		String val = NsfUtil.getNotesIniVariable(NOTES_INI_DISABLE_XP_VISUALIZERS, String.valueOf(false));
		if(StringUtil.isNotEmpty(val) && StringUtil.isTrueValue(val)){
			return false;
		}
		return true;
	}
}
