/*
 * Holds one component's identifiers, its titles and descriptions by language, and its preference
 * manager, and logs entry and exit of most calls. Titles and descriptions live in two TrackMap
 * instances keyed by language code. The one-argument accessors take the language from
 * CAUtil.getCurrentLangCode, and the two-argument forms take it explicitly. The lists from each
 * map's getModified and getDeleted are passed straight out. Equality rests on the id alone, and
 * createCopy builds a new component with freshly generated ids.
 */
package com.ibm.rcp.ca.utils.internal.caapi.model.impl;

import com.ibm.rcp.ca.utils.internal.caapi.model.IComponent;
import com.ibm.rcp.ca.utils.internal.caapi.model.IPreferenceManager;
import com.ibm.rcp.ca.utils.internal.caapi.model.ListenerBase;
import com.ibm.rcp.ca.utils.internal.caapi.util.CAUtil;
import com.ibm.rcp.ca.utils.internal.caapi.util.TrackMap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * An object that represents a Component
 */
public class Component extends ListenerBase implements IComponent{
    /**
     * The logger is named after the package, so the three classes here write to the same logger;
     * CLAZZ is the source-class name given to every entering/exiting call.
     */
    private static Logger logger = Logger.getLogger(Component.class.getPackage().getName());
    private static final String CLAZZ = Component.class.getName();

    // local
    private String id = null;
    
    private String portletEntId = null;

    private String portletDefObjectId = null;
    
    private String portletDefId = null;
    
    /**
     * Neither constructor gives this a non-null value, so until setWindowId is called, getWindowId
     * derives a value from portletEntId.
     */
    private String windowId = null;
    
    //NL
    private TrackMap titleMap = null;
    
    /**
     * Both maps are keyed by language code strings and hold String values; the casts in the
     * getters depend on that.
     */
    private TrackMap descriptionMap = null;
    
    // Preferences
    private IPreferenceManager preferenceManager = null;
    
    /**
     * Starts with every id null and empty title and description maps; the default
     * PreferenceManager over an empty TrackMap means getPreferenceManager returns a non-null
     * manager right after construction.
     */
    public Component(){
        logger.entering(CLAZZ, "Component");
        
        //local
        this.id = null;
        this.portletDefId = null;
        this.portletEntId = null;
        this.windowId = null;
        this.portletDefObjectId = null;
        
        // NL
        this.titleMap = new TrackMap();
        this.descriptionMap = new TrackMap();
        
        //preferences
        this.preferenceManager = new PreferenceManager(new TrackMap());
        
        logger.exiting(CLAZZ, "Component");
    }
    
    /**
     * Each map argument is wrapped in a new TrackMap, and windowId is not a parameter, so it stays
     * null. A null preferenceManager is replaced by one over an empty TrackMap, the same default
     * the no-argument constructor uses.
     */
    public Component(String id, String portletDefId, String portletEntId, String portletDefObjectId, Map titles, Map descriptions, 
            IPreferenceManager preferenceManager){
        logger.entering(CLAZZ, "Component", new Object[] {id, portletDefId, portletEntId, portletDefObjectId, titles, descriptions, preferenceManager});
        
        //local
        this.id = id;
        this.portletDefId = portletDefId;
        this.portletEntId = portletEntId;
        this.portletDefObjectId = portletDefObjectId;
        
        //NL
        this.titleMap = new TrackMap(titles);
        this.descriptionMap = new TrackMap(descriptions);
        
        //preferences
        if (preferenceManager != null)
            this.preferenceManager = preferenceManager;
        else
            this.preferenceManager = new PreferenceManager(new TrackMap());
        
        logger.exiting(CLAZZ, "Component");
    }
    
    public String getId() {
        logger.exiting(CLAZZ, "getId", id);
        return id;
    }
    
    public void setId(String id){
        logger.entering(CLAZZ, "setId", new Object[] {id});
        this.id = id;
        logger.exiting(CLAZZ, "setId");
    }
    
    public String getPortletDefId(){
        logger.exiting(CLAZZ, "getPortletDefId", portletDefId);
        return portletDefId;
    }
    
    public void setPortletDefId(String portletDefId){
        logger.entering(CLAZZ, "setPortletDefId", new Object[] {portletDefId});
        this.portletDefId = portletDefId;
        logger.exiting(CLAZZ, "setPortletDefId");
    }

    public String getPortletEntId() {
        logger.exiting(CLAZZ, "getPortletEntId", portletEntId);
        return portletEntId;
    }

    public void setPortletEntId(String portletEntId) {
        logger.entering(CLAZZ, "setPortletEntId", new Object[] {portletEntId});
        this.portletEntId = portletEntId;
        logger.exiting(CLAZZ, "setPortletEntId");
    }

    public String getPortletDefObjectId() {
        logger.exiting(CLAZZ, "getPortletDefObjectId", portletDefObjectId);
        return portletDefObjectId;
    }

    public void setPortletDefObjectId(String portletDefObjectId) {
        logger.entering(CLAZZ, "setPortletDefObjectId", new Object[] {portletDefObjectId});
        this.portletDefObjectId = portletDefObjectId;
        logger.exiting(CLAZZ, "setPortletDefObjectId");
    }

	public void setWindowId(String windowId) {
		logger.entering(CLAZZ, "setWindowId", new Object[] {windowId});
		this.windowId = windowId;
		logger.exiting(CLAZZ, "setWindowId");
	}
    
    /**
     * When no window id was set, this falls back to the entity id plus a literal suffix: a
     * portletEntId of "P7" yields "P7window", and a null portletEntId yields "nullwindow" through
     * string concatenation. The finally block runs the exit log after either return.
     */
    public String getWindowId() {
		try {
			if (windowId != null)
				return windowId;
			else
				return portletEntId + "window";
		} finally {
			logger.exiting(CLAZZ, "getWindowId", portletEntId + "window");
		}
    
	}
    
    /**
     * The view reads through to the live title map, so later setTitle calls show up in it, but
     * callers cannot write through it.
     */
    public Map getUnmodifiableTitles() {
        Map map = Collections.unmodifiableMap(titleMap);
        logger.exiting(CLAZZ, "getUnmodifiableTitles", map);
        return map;
    }
    
    /**
     * The language is resolved at call time; the result is null when no title exists for that
     * language.
     */
    public String getTitle() {
        return getTitle(CAUtil.getCurrentLangCode());
    }
    
    public String getTitle(String langCode) {
        logger.entering(CLAZZ, "getTitle", new Object[] {langCode});
        
        String title = (String) titleMap.get(langCode);
        
        logger.exiting(CLAZZ, "getTitle", title);
        return title;
    }
    
    /**
     * Stores the title under the current language code. The result is true only when put returns a
     * previous value, so the first title for a language returns false and replacing a title
     * returns true, even when the text is the same.
     */
    public boolean setTitle(String newTitle) {
        boolean changed = titleMap.put(CAUtil.getCurrentLangCode(), newTitle) != null;
        logger.exiting(CLAZZ, "setTitle", Boolean.valueOf(changed));
        return changed;
    }

    public boolean setTitle(String langCode, String newTitle) {
        boolean changed = titleMap.put(langCode, newTitle) != null;
        logger.exiting(CLAZZ, "setTitle", Boolean.valueOf(changed));
        return changed;
    }
    
    public Collection getModifiedTitles() {
        List modList = titleMap.getModified();
        logger.exiting(CLAZZ, "enclosing_method", modList);
        return modList;
    }
    
	public Collection getDeletedTitles() {
		List delList = titleMap.getDeleted();
		logger.exiting(CLAZZ, "getDeletedTitles", delList);
		return delList;
	}
	
	
	public Map getUnmodifiableDescriptions() {
		Map map = Collections.unmodifiableMap(descriptionMap);
        logger.exiting(CLAZZ, "getUnmodifiableDescriptions", map);
        return map;
	}
	
	/**
	 * Delegates to the one-argument getDescripton with the current language code; both return null
	 * when no description exists for that language.
	 */
	public String getDescription(){
		return getDescripton(CAUtil.getCurrentLangCode());
	}

	public String getDescripton(String langCode) {
		logger.entering(CLAZZ, "getDescripton", new Object[] {langCode});
        String desc = (String) descriptionMap.get(langCode);
        logger.exiting(CLAZZ, "getDescripton", desc);
        return desc;

	}

	/**
	 * Follows the same return rule as setTitle: the result is true only when a description already
	 * existed for the current language.
	 */
	public boolean setDescription(String newDesc) {
		logger.entering(CLAZZ, "setDescription", new Object[] {newDesc});
		boolean changed = descriptionMap.put(CAUtil.getCurrentLangCode(), newDesc) != null;
		logger.exiting(CLAZZ, "setDescription", Boolean.valueOf(changed));
		return changed;
	}
	
	public boolean setDescripton(String langCode, String newDesc) {
		logger.entering(CLAZZ, "setDescripton", new Object[] {langCode, newDesc});
		boolean changed = descriptionMap.put(langCode, newDesc) != null;
	    logger.exiting(CLAZZ, "setDescription", Boolean.valueOf(changed));
	    return changed;
	}

	public Collection getModifiedDescriptions(){
		List modList = descriptionMap.getModified();
		logger.exiting(CLAZZ, "getModifiedDescriptions", modList);
		return modList;
	}
	
	public Collection getDeletedDescriptions() {
		List delList = descriptionMap.getDeleted();
		logger.exiting(CLAZZ, "getDeletedDescriptions", delList);
		return delList;
	}

    public IPreferenceManager getPreferenceManager() {
        logger.exiting(CLAZZ, "getPreferenceManager", preferenceManager);
        return preferenceManager;
    }
    
    /**
     * Unlike the constructors, this accepts null without substituting a default; createCopy needs
     * a non-null manager because it calls creatCopy on it.
     */
    public void setPreferenceManager(IPreferenceManager manager) {
        logger.entering(CLAZZ, "setPreferenceManager", new Object[] {manager});
        this.preferenceManager = manager;
        logger.exiting(CLAZZ, "enclosing_method");
    }
    
	/**
     * Creates a copy with fresh ids; the titles, descriptions and
     * preference manager are copied as well.
	 */
	public IComponent createCopy() {
		logger.entering(CLAZZ, "createCopy");
		
		// Each of the four ids (component, definition, entity, definition object) comes from its
		// own CAUtil.createUniqueId call. The maps are passed as new TrackMaps built from the
		// current ones, and the manager supplies its own copy. windowId is not passed, so the
		// copy's getWindowId derives from its new entity id.
		IComponent copy = 
			new Component(CAUtil.createUniqueId(), 
						  CAUtil.createUniqueId(), 
						  CAUtil.createUniqueId(), 
						  CAUtil.createUniqueId(), 
						  new TrackMap(this.titleMap), 
						  new TrackMap(this.descriptionMap), 
						  preferenceManager.creatCopy());
		
		logger.exiting(CLAZZ, "createCopy", copy);
		return copy;
	}
	
    /**
     * Any IComponent, not only a Component, is equal when its getId equals this id; the argument's
     * id receives the equals call, so it must be non-null.
     */
    public boolean equals(Object obj) {
        logger.entering(CLAZZ, "equals", new Object[] {obj});
        
        if (this == obj){
            logger.exiting(CLAZZ, "equals", Boolean.TRUE);
            return true;
        }
        if (obj instanceof IComponent){
            boolean isEqual = ((IComponent)obj).getId().equals(this.getId());
            logger.exiting(CLAZZ, "equals", Boolean.valueOf(isEqual));
            return isEqual;
        }
        logger.exiting(CLAZZ, "equals", Boolean.FALSE);
        return false;
    }
    
    /**
     * Consistent with equals: only the id is hashed, and a null id gives 0.
     */
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
    
    /**
     * Shows the current-language title (printed as "null" if there is none), the id and the
     * definition id, each on its own line.
     */
    public String toString(){
        StringBuffer buf = new StringBuffer();
        buf.append("Component:");
        buf.append(titleMap.get(CAUtil.getCurrentLangCode()));
        buf.append("\nID: " + id);
        buf.append("\nP-Def: " + portletDefId);
        return buf.toString();
    }
}
