/*
 * Models one node of a navigation tree, either a page that can hold components and wires or a
 * label that cannot, and tracks whether anything about it has changed. Instances come only from
 * the static factories, which pick the nav element id, the root flag and the page/label flag, then
 * call setId. Most mutators set isModified, which stays set until resetModified clears it.
 * setDeletedFlag, setPageAlias and edits made through the live lists from getChildPages, getWires
 * and getNavigationContent do not set it. Titles and descriptions are kept per language code. Each
 * page owns its own preference manager, and each non-root page owns a layout whose element id is
 * generated at construction.
 */
package com.ibm.rcp.ca.utils.internal.caapi.model.impl;

import com.ibm.rcp.ca.utils.internal.caapi.model.IComponent;
import com.ibm.rcp.ca.utils.internal.caapi.model.ILayout;
import com.ibm.rcp.ca.utils.internal.caapi.model.IPage;
import com.ibm.rcp.ca.utils.internal.caapi.model.IPreference;
import com.ibm.rcp.ca.utils.internal.caapi.model.IPreferenceManager;
import com.ibm.rcp.ca.utils.internal.caapi.model.IWire;
import com.ibm.rcp.ca.utils.internal.caapi.model.ListenerBase;
import com.ibm.rcp.ca.utils.internal.caapi.util.CAUtil;
import com.ibm.rcp.ca.utils.internal.caapi.util.NVPair;
import com.ibm.rcp.ca.utils.internal.caapi.util.TrackMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public final class Page extends ListenerBase implements IPage {
    
    private static Logger logger = Logger.getLogger(Page.class.getPackage().getName());
    private static final String CLAZZ = Page.class.getName();
    
    private String navElemId = null;
    private String objectId = null;
    /**
     * True for pages and false for labels; the factories set it after construction, and
     * addComponent and addWire read it to refuse content on labels.
     */
    private boolean isPage = false;
    private boolean isRoot = false;
    private boolean isDeleted = false;
    private boolean isModified = false;
    /**
     * Null for root pages; for other pages it is the generated id that the constructor also hands
     * to the Layout, though setLayoutEleRef and setLayout can later change either one without the
     * other.
     */
    private String layoutEleRef = null;
    private NVPair parentTreeRef = null;
    
    /**
     * Child pages, wires and navigation content are plain lists that their getters return live, so
     * they accept duplicates and edits through them leave isModified unchanged; components are
     * only ever handed out as an unmodifiable view.
     */
    private final List childPages;
    private final List components;
    private final List wires;
    private final List navigationConent;
    
    /**
     * Keyed by language code; the single-argument getters and setters use
     * CAUtil.getCurrentLangCode() as the key, so their result depends on the language current at
     * call time.
     */
    private Map titles;
    private Map descriptions;
    
    /**
     * Per-page preferences; getPageAlias and setPageAlias keep the alias under the key
     * com.ibm.rcp.alias.
     */
    private IPreferenceManager prefMan;
    private ILayout layout;
    
    /**
     * Builds empty collections and a preference manager over a fresh HashMap. A root page gets no
     * layout and keeps layoutEleRef null, so code using getLayout() must allow for null; any other
     * page gets a unique id and a Layout built from it.
     */
    private Page(String navElemId, boolean isRoot) {
        logger.entering(CLAZZ, "Page", new Object[] {navElemId, isRoot});
        
        childPages = new ArrayList();
        components = new ArrayList();
        wires = new ArrayList();
        navigationConent = new ArrayList();
        titles = new TrackMap();
        descriptions = new TrackMap();
        
        this.navElemId = navElemId;
        this.isRoot = isRoot;
        this.prefMan = new PreferenceManager(new HashMap());
        
        if (isRoot) {
            // hit the floor, since this should always be null at this point
        } else {
            layoutEleRef = CAUtil.createUniqueId();
            layout = new Layout(layoutEleRef);
        }
        
        logger.exiting(CLAZZ, "Page");
    }
    
    public static Page newRootPage(final String id) {
        logger.entering(CLAZZ, "newRootPage", new Object[] {id});
        
        // Every root page receives the same fixed nav element id, whereas non-root pages get a
        // generated one unless the caller supplies it.
        Page page = new Page("TMP_10000", true);
        // setId marks the new page modified unless id is null, in which case the id stays null and
        // isModified stays false.
        page.setId(id);
        page.isPage = true;
        
        logger.exiting(CLAZZ, "newRootPage", page);
        return page;
    }
    
    public static Page newPage(final String id) {
        logger.entering(CLAZZ, "newPage", new Object[] {id});
        
        Page page = new Page(CAUtil.createUniqueId(), false);
        page.setId(id);
        page.isPage = true;
        
        logger.exiting(CLAZZ, "newPage", page);
        return page;
    }

    /**
     * Same as newPage(String) but with a caller-chosen nav element id, which is not checked for
     * null or uniqueness.
     */
    public static Page newPage(final String navElemId, final String id) {
        logger.entering(CLAZZ, "newPage", new Object[] {navElemId, id});
        
        Page page = new Page(navElemId, false);
        page.setId(id);
        page.isPage = true;

        logger.exiting(CLAZZ, "newPage", page);
        return page;
    }
    
    /**
     * Labels are non-root and so still get a layout, but addComponent and addWire refuse them, so
     * no window is added to that layout through this class.
     */
    public static Page newLabel(final String id) {
        logger.entering(CLAZZ, "newLabel", new Object[] {id});
        
        Page page = new Page(CAUtil.createUniqueId(), false);
        page.setId(id);
        page.isPage = false;
        
        logger.exiting(CLAZZ, "newLabel", page);
        return page;
    }

    public static Page newLabel(final String navElemId, final String id) {
        logger.entering(CLAZZ, "newLabel", new Object[] {navElemId, id});
        
        Page page = new Page(navElemId, false);
        page.setId(id);
        page.isPage = false;
        
        logger.exiting(CLAZZ, "newLabel", page);
        return page;
    }
    
    
    public boolean isPage() {
        logger.exiting(CLAZZ, "isPage", new Boolean(this.isPage));
        return this.isPage;
    }
    
    public boolean isRoot() {
        logger.exiting(CLAZZ, "isRoot", new Boolean(this.isRoot));
        return this.isRoot;
    }
    
    public boolean isDeleted() {
        logger.exiting(CLAZZ, "isDeleted", new Boolean(this.isDeleted));
        return this.isDeleted;
    }
    
    public boolean isModified() {
        logger.exiting(CLAZZ, "isModified", new Boolean(this.isModified));
        return this.isModified;
    }
    
    /**
     * Only records the flag and echoes it back; unlike most setters here it leaves isModified
     * untouched.
     */
    public boolean setDeletedFlag(boolean delete) {
        logger.entering(CLAZZ, "setDeletedFlag", new Object[] {Boolean.valueOf(delete)});
        this.isDeleted = delete;
        logger.exiting(CLAZZ, "setDeletedFlag", new Boolean(this.isDeleted));
        return this.isDeleted;
    }

    public ILayout getLayout() {
        logger.exiting(CLAZZ, "getLayout", layout);
        return layout;
    }

    /**
     * Replaces the layout object but not layoutEleRef, so the two match only if the caller also
     * calls setLayoutEleRef.
     */
    public void setLayout(ILayout l) {
        logger.entering(CLAZZ, "setLayout", new Object[] {l});
        this.layout = l;
        this.isModified = true;
        logger.exiting(CLAZZ, "setLayout");
    }

    public String getDescription() { 
        return getDescription(CAUtil.getCurrentLangCode());
    }
    
    public String getDescription(String langCode) { 
        logger.entering(CLAZZ, "getDescription", new Object[] {langCode});
        String desc = (String) descriptions.get(langCode);
        logger.exiting(CLAZZ, "getDescription", desc);
        return desc;
    }

    public String getId() { 
        logger.exiting(CLAZZ, "getId", objectId);
        return objectId; 
    }

    public void setId(String id) {
        logger.entering(CLAZZ, "setId", new Object[] {id});
        // A null id is ignored rather than stored, leaving both the previous id and the modified
        // flag as they were.
        if (id == null) {
            logger.finest("pageId cannot be null");
            logger.exiting(CLAZZ, "setId");
            return;
        }

        this.isModified = true;
        this.objectId = id;
        logger.exiting(CLAZZ, "setId");
    }

    public String getLayoutEleRef() { 
        logger.exiting(CLAZZ, "getLayoutEleRef", layoutEleRef);
        return layoutEleRef;
    }

    /**
     * Returns the first value of the alias preference, or an empty string when no such preference
     * exists; the result can still be null when the preference's getFirstValue returns null.
     */
    public String getPageAlias() { 
        logger.entering(CLAZZ, "getPageAlias");
        IPreference pref = this.prefMan.getPreference("com.ibm.rcp.alias");
        if (pref != null) {
            String str = pref.getFirstValue();
            logger.exiting(CLAZZ, "getPageAlias", str);
            return str;
        }
        logger.exiting(CLAZZ, "getPageAlias", "");
        return "";
    }

    public String getTitle() { 
        return getTitle(CAUtil.getCurrentLangCode());
    }

    public String getTitle(String langCode) { 
        logger.entering(CLAZZ, "getTitle", new Object[] {langCode});
        String title = (String) titles.get(langCode);
        logger.exiting(CLAZZ, "getTitle", title);
        return title;
    }

    public List getWires() { 
        logger.exiting(CLAZZ, "getWires", wires);
        return wires;
    }

    public void setDescription(String description) {
        logger.entering(CLAZZ, "setDescription", new Object[] {description});
        setDescription(CAUtil.getCurrentLangCode(), description);
        this.isModified = true;
        logger.exiting(CLAZZ, "setDescription");
    }

    public void setDescription(String langCode, String description) {
        logger.entering(CLAZZ, "setDescription", new Object[] {langCode, description});
        this.descriptions.put(langCode, description);
        this.isModified = true;
        logger.exiting(CLAZZ, "setDescription");
    }

    public void setTitle(String title) {
        logger.entering(CLAZZ, "setTitle", new Object[] {title});
        setTitle(CAUtil.getCurrentLangCode(), title);
        this.isModified = true;
        logger.exiting(CLAZZ, "setTitle");
    }

    public void setTitle(String langCode, String title) {
        logger.entering(CLAZZ, "setTitle", new Object[] {langCode, title});
        this.titles.put(langCode, title);
        this.isModified = true;
        logger.exiting(CLAZZ, "setTitle");
    }

    public boolean addChildPage(IPage page) {
        logger.entering(CLAZZ, "addChildPage", new Object[] {page});
        
        // Only the direct self case is rejected; an ancestor of this page, or a page already in
        // the list, can still be added.
        if (this == page) {
            logger.finest("Cannot add page as a child of itself");
            logger.exiting(CLAZZ, "addChildPage", Boolean.valueOf(false));
            return false; // dont allow pages to be children of themselves.
        }
        
        // ArrayList.add always returns true, so once past the self check the page is appended and
        // isModified is set.
        boolean result = childPages.add(page);
        
        if (result) {
        	this.isModified = true;
        }
        
        logger.exiting(CLAZZ, "addChildPage", Boolean.valueOf(result));
        return result;
    }

    public boolean removeChildPage(IPage page) {
        logger.entering(CLAZZ, "removeChildPage", new Object[] {page});
        
        if (this == page) {
            logger.exiting(CLAZZ, "removeChildPage", Boolean.valueOf(false));
            return false; // shouldnt happen, but dont do anything...
        }
        
        // Removes only the first element equal to page, so a page added twice needs two calls;
        // returns false and leaves isModified alone when it is absent.
        boolean result = childPages.remove(page);
        
        if (result) {
        	this.isModified = true;
        }
        
        logger.exiting(CLAZZ, "removeChildPage", Boolean.valueOf(result));
        return result;
    }

    public List getChildPages() {
        logger.exiting(CLAZZ, "getChildPages", childPages);
        return childPages;
    }

    public boolean hasChildPages() {
        boolean result = !childPages.isEmpty(); 
        logger.exiting(CLAZZ, "hasChildPages", Boolean.valueOf(result));
        return result;
    }

    public void setLayoutEleRef(String layoutEleRef) {
        logger.entering(CLAZZ, "setLayoutEleRef", new Object[] {layoutEleRef});
        this.layoutEleRef = layoutEleRef;
        this.isModified = true;
        logger.exiting(CLAZZ, "setLayoutEleRef");
    }
    
    public void addNavigationConent(NVPair pair) {
        logger.entering(CLAZZ, "addNavigationConent", new Object[] {pair});
        // Appends without any null or duplicate check.
        navigationConent.add(pair);
        this.isModified = true;
        logger.exiting(CLAZZ, "addNavigationConent");
    }
        
	public List getNavigationContent() {
        logger.exiting(CLAZZ, "getNavigationContent", navigationConent);
		return navigationConent;
	}

    public NVPair getParentTreeRef() {
    	logger.exiting(CLAZZ, "getParentTreeRef", parentTreeRef);
        return parentTreeRef;
	}

	public void setParentTreeRef(NVPair parentTreeRef) {
		logger.entering(CLAZZ, "setParentTreeRef", new Object[] {parentTreeRef});
        this.parentTreeRef = parentTreeRef;
        this.isModified = true;
        logger.exiting(CLAZZ, "setParentTreeRef");
	}

	public boolean addComponent(IComponent c) {
		boolean result = true;
		
        logger.entering(CLAZZ, "addComponent");
		
        
		// Checks run in order: labels refuse everything, then null is refused, then a component
		// already in the list by equals; any of these leaves result false and skips the add.
		if (isPage == false) {
			result = false;
			logger.finest("Components can only be added to pages.");
		} else if (c == null) {
			result = false;
			logger.finest("Component is null.");
		} else if (components.contains(c)) {
			result = false;
			logger.finest("Component already present.");
		}
		
		if (result == true) {
			result = components.add(c);
        
	        if (result) {
	        	logger.finest("Component added, this page (" + this.getTitle() + " now has " + components.size() + "components.");
	            // The component's window is added to the page layout, when there is one, on every successful add.
	            // removeComponent does not remove that window again.
	            if (layout != null) {
	                // Root pages have no layout, so on them the component is stored without any
	                // window being registered.
	                layout.addWindow(c.getWindowId());
	            }
                this.isModified = true;
                logger.exiting(CLAZZ, "addComponent", new Boolean(result));
	            return result;
	        }
		}
		// Reached for every rejected component and also if components.add returned false.
		logger.exiting(CLAZZ, "addComponent", new Boolean(false));
        return false;
	}

	public boolean removeComponent(IComponent c) {
        logger.entering(CLAZZ, "removeComponent", new Object[] {c});
        
		// components never holds null because addComponent rejects it, so a null or absent c just
		// yields false.
		boolean result = components.remove(c);
        
        if (result) {
        	this.isModified = true;
        }
        
        logger.exiting(CLAZZ, "removeComponent", Boolean.valueOf(result));
        return result;
	}

	public List getComponents() {
		// Read-only view over the live list: callers see later adds and removes but must go
		// through addComponent and removeComponent to change it.
		List list = Collections.unmodifiableList(components);
        logger.exiting(CLAZZ, "getComponents", list);
        return list;
	}

	public boolean addWire(IWire w) {
        logger.entering(CLAZZ, "addWire", new Object[] {w});
        
        // Unlike addComponent there is no duplicate check, so the same wire can be added more than
        // once and removeWire then takes out one occurrence per call.
        if (isPage == false || w == null) {
            logger.exiting(CLAZZ, "addWire", Boolean.valueOf(false));
        	return false;
        }
        
        boolean result = wires.add(w);
        
        if (result) {
            this.isModified = true;
        }
        
        logger.exiting(CLAZZ, "addWire", Boolean.valueOf(result));
        return result;
    }
	
	public boolean removeWire(IWire w) {
        logger.entering(CLAZZ, "removeWire", new Object[] {w});
        
        // this one is not an error, can always remove if it's not there
        boolean result = wires.remove(w);
        
        if (result) {
            this.isModified = true;
        }
        
        logger.exiting(CLAZZ, "removeWire", Boolean.valueOf(result));
        return result;
    }

	public IPreferenceManager getPreferenceManager() {
        logger.exiting(CLAZZ, "getPreferenceManager", prefMan);
        return prefMan;
    }

	public Map getUnmodifiableTitles() {
        // Read-only view that reflects later setTitle calls but rejects writes; the descriptions
        // view below behaves the same way.
        Map map = Collections.unmodifiableMap(titles);
        logger.exiting(CLAZZ, "getUnmodifiableTitles", map);
        return map;
    }
	
    public Map getUnmodifiableDescriptions() {
        Map map = Collections.unmodifiableMap(descriptions);
        logger.exiting(CLAZZ, "getUnmodifiableDescriptions", map);
        return map;
    }

	public boolean hasComponents() {
        boolean result = !components.isEmpty();
        logger.exiting(CLAZZ, "hasComponents", Boolean.valueOf(result));
        return result;
	}

	public String getNavElemId() {
		logger.exiting(CLAZZ, "getNavElemId", navElemId);
		return navElemId;
	}

	public void setNavElemId(String navElemId) {
		logger.entering(CLAZZ, "setNavElemId", new Object[] {navElemId});
		this.navElemId = navElemId;
		this.isModified = true;
		logger.exiting(CLAZZ, "enclosing_method");
	}

	public boolean isLabel() {
		// Derived from isPage, so a node is exactly one of page or label; root pages are pages.
		boolean result = !isPage();
		logger.exiting(CLAZZ, "isLabel", Boolean.valueOf(result));
		return result;
	}

	public void setPageAlias(String alias){
		logger.entering(CLAZZ, "setPageAlias", new Object[] {alias});
		// Stores the alias in this page's preference manager; the page's own isModified is not set
		// here.
		this.prefMan.setPreference("com.ibm.rcp.alias", alias);
		logger.exiting(CLAZZ, "enclosing_method");
	}

	public boolean hasWires() {
		boolean result = !wires.isEmpty();
		logger.exiting(CLAZZ, "hasWires", Boolean.valueOf(result));
		return result;
	}

	public IPage createCopy() {
		return null;
	}

	public boolean resetModified() {
		logger.entering(CLAZZ, "resetModified");
        // Clears only this page's flag, not those of its preferences or child pages, and so always
        // returns false.
        this.isModified = false;
        logger.exiting(CLAZZ, "resetModified", Boolean.valueOf(this.isModified));
        return this.isModified;
	}
}
