/*
 * Models a composite application as a tree of pages under one root page, plus a separately stored
 * guid. All title and description calls delegate to the root page, so the application's name and
 * description live on that page. The component, wire and layout walks each recurse depth-first
 * over child pages. Each walk visits a page before its children and gathers results into fresh
 * lists. setRootPage guards the root slot and admits only pages that report isRoot.
 */
package com.ibm.rcp.ca.utils.internal.caapi.model.impl;

import com.ibm.rcp.ca.utils.internal.caapi.model.ICompositeApplication;
import com.ibm.rcp.ca.utils.internal.caapi.model.ILayout;
import com.ibm.rcp.ca.utils.internal.caapi.model.IPage;
import com.ibm.rcp.ca.utils.internal.caapi.model.ListenerBase;
import com.ibm.rcp.ca.utils.internal.caapi.util.CAUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * An object that represents a user's CompositeApplication current working set
 */
public class CompositeApplication
    extends ListenerBase
    implements ICompositeApplication
{
    
    private static Logger logger = Logger.getLogger(CompositeApplication.class.getPackage().getName());
    private static final String CLAZZ = CompositeApplication.class.getName();
    
    // ---------------- fields --------------------

    /** Root composite application page */
    private IPage rootPage = null;
    
    // The internal representation of the CA GUID
    private String guid;
    
    // ---------------- constructors --------------------
  
    
    /** Constructor.  A default root page is created and set. */ 
    public CompositeApplication (){
        logger.entering(CLAZZ, "CompositeApplication");
        setRootPage(Page.newRootPage(CAUtil.createUniqueId()));
        logger.exiting(CLAZZ, "CompositeApplication");
    }

    /** Constructor. */ 
    public CompositeApplication (Page root){
        logger.entering(CLAZZ, "CompositeApplication", new Object[] {root});
        // setRootPage rejects a root argument whose isRoot is false, which leaves rootPage null;
        // the delegating title and description methods need a root page before use.
        setRootPage(root);
        logger.exiting(CLAZZ, "CompositeApplication");
    }
    
    // ---------------- Methods to implement ICompositeApplication  --------------------

    /* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.internal.caapi.model.ICompositeApplication#addPage(com.ibm.rcp.ca.utils.internal.caapi.model.IPage)
     */
    public void addPage(IPage page) {
        // Attaches the page directly under the root; the two-argument form attaches the new page
        // under any given parent.
        logger.entering(CLAZZ, "addPage", new Object[] {page});
        rootPage.addChildPage(page);
        logger.exiting(CLAZZ, "addPage");
    }
    
    public void addPage(IPage page, IPage newPage) {
        logger.entering(CLAZZ, "addPage", new Object[] {page, newPage});
        page.addChildPage(newPage);
        logger.exiting(CLAZZ, "addPage");
    }

    public IPage[] getPages() {
        return new IPage[0];
    }

    public boolean setRootPage(IPage root){
        logger.entering(CLAZZ, "setRootPage", new Object[] {root});
        // A page that is not a root is rejected with false, and the current rootPage is kept.
        if (root.isRoot()){
            rootPage = root;
            logger.exiting(CLAZZ, "setRootPage", Boolean.TRUE);
            return true;
        }
        logger.exiting(CLAZZ, "setRootPage", Boolean.FALSE);
        return false;
    }
    
    public IPage getRootPage() {
        logger.exiting(CLAZZ, "getRootPage", rootPage);
        return rootPage;
    }
    
    public void removePage(IPage page) {
        logger.entering(CLAZZ, "removePage", new Object[] {page});
        // does nothing
        logger.exiting(CLAZZ, "removePage");
    }

    public List getAllComponents() {
        logger.entering(CLAZZ, "getAllComponents");
        List comps = new ArrayList(0);
        // The root's own components are returned, along with all descendants' components, only
        // when the root has at least one child page; a childless root, or no root, gives an empty
        // list.
        if (rootPage != null && rootPage.hasChildPages()){
            comps = recurseForComponents(rootPage);
            logger.exiting(CLAZZ, "getAllComponents", comps);
            return comps;
        }
        logger.exiting(CLAZZ, "getAllComponents", comps);
        return comps;
    }
    
    /**
     * Collects in pre-order: the page's own components first, then each child subtree in iteration
     * order. For example, root R with children A and B, where A has child A1, yields the
     * components of R, A, A1 and B in that order.
     */
    private List recurseForComponents(IPage page){
        logger.entering(CLAZZ, "recurseForComponents", new Object[] {page});
        List list = new ArrayList();
        list.addAll (page.getComponents());
        if (page.hasChildPages()){
            Iterator iter = page.getChildPages().iterator();
            while (iter.hasNext())
                list.addAll (recurseForComponents((IPage)iter.next()));
        }
        logger.exiting(CLAZZ, "recurseForComponents", list);
        return list;
    }

    public List getAllWires() {
        logger.entering(CLAZZ, "getAllWires");
        List wires = new ArrayList(0);
        if (rootPage == null)
            return wires;
        
        // Unlike getAllComponents, the root page's own wires are not collected here; only child
        // pages and their descendants contribute, each page's wires before its subtree's. For
        // example, R with children A (which has child A1) and B yields the wires of A, A1 and B.
        Iterator iter = rootPage.getChildPages().iterator();
		while (iter.hasNext()){
			IPage childPage = (IPage) iter.next();
			wires.addAll(childPage.getWires());
			
			List recurseWires = _getChildWires(childPage);
	    	if (recurseWires.size() > 0) {
	    		wires.addAll(recurseWires);
	    	}
		}
        logger.exiting(CLAZZ, "getAllWires", wires);
        return wires;
    }
    
    /**
     * Runs the same pre-order walk as getAllWires, starting below the given parent; a page with no
     * children contributes an empty list, which ends the recursion.
     */
    private List _getChildWires(IPage parent){
    	List wires = new ArrayList();
    	
    	Iterator iter = parent.getChildPages().iterator();
		while (iter.hasNext()){
			IPage childPage = (IPage) iter.next();
			wires.addAll(childPage.getWires());
			
	    	List recurseWires = _getChildWires(childPage);
	    	if (recurseWires.size() > 0) {
	    		wires.addAll(recurseWires);
	    	}
		}
    	return wires;
    }
    
    public Map getUnmodifiableTitles() {
        // Titles and descriptions are stored only on the root page; this method and the title and
        // description methods below forward to it and need rootPage to be non-null.
        Map titleMap = rootPage.getUnmodifiableTitles();
        logger.exiting(CLAZZ, "getTitle", titleMap);
        return titleMap;
    }

    public String getTitle() {
        String title = rootPage.getTitle();
        logger.exiting(CLAZZ, "getTitle", title);
        return title;
    }
    
    public String getTitle(String langCode) {
        logger.entering(CLAZZ, "getTitle", new Object[] {langCode});
        String title =rootPage.getTitle(langCode);
        logger.exiting(CLAZZ, "getTitle", title);
        return title;
    }
    
    public void setTitle(String title) {
        logger.entering(CLAZZ, "setTitle", new Object[] {title});
        rootPage.setTitle(title);
        logger.exiting(CLAZZ, "setTitle");
    }

    public void setTitle(String langCode, String title){
        logger.entering(CLAZZ, "setTitle", new Object[] {langCode, title});
        rootPage.setTitle(langCode, title);
        logger.exiting(CLAZZ, "enclosing_method");
    }

	/* (non-Javadoc)
	 * @see com.ibm.rcp.ca.utils.internal.caapi.model.ICompositeApplication#setGuid(java.lang.String)
	 */
	public void setGuid(String guid) {
		logger.entering(CLAZZ, "setGuid", new Object[] {guid});
		// The guid is held only in this field and is not passed on to the page tree.
		this.guid = guid;
		logger.exiting(CLAZZ, "getGuid");
	}

	/* (non-Javadoc)
	 * @see com.ibm.rcp.ca.utils.internal.caapi.model.ICompositeApplication#getGuid()
	 */
	public String getGuid() {
		logger.exiting(CLAZZ, "getGuid", guid);
		return guid;
	}
	
	public void setDescription(String description) {
		logger.entering(CLAZZ, "setDescription", new Object[] {description});
	    rootPage.setDescription(description);
	    logger.exiting(CLAZZ, "setDescription");
	}
	
    public void setDescription(String langCode, String description){
    	logger.entering(CLAZZ, "setDescription", new Object[] {langCode, description});
        rootPage.setDescription(langCode, description);
        logger.exiting(CLAZZ, "setDescription");
    }

    public Map getUnmodifiableDescriptions() {
    	Map descriptionMap = rootPage.getUnmodifiableDescriptions();
	    logger.exiting(CLAZZ, "getUnmodifiableDescriptions", descriptionMap);
	    return descriptionMap;
    }

	public String getDescription() {
		String desc = rootPage.getDescription();
	    logger.exiting(CLAZZ, "getDescription", desc);
	    return desc;
	}

	public String getDescription(String langCode) {
		logger.entering(CLAZZ, "getDescription", new Object[] {langCode});
	    String desc = rootPage.getDescription(langCode);
	    logger.exiting(CLAZZ, "enclosing_method", desc);
		return desc;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rcp.ca.utils.internal.caapi.model.ICompositeApplication#getLayoutElements()
	 */
	public ILayout[] getLayoutElements() {
		logger.entering(CLAZZ, "getLayoutElements");
		ILayout[] layouts = new ILayout[0];
		// The result is an empty array when there is no root or the root has no children;
		// otherwise the list from getChildLayouts is copied into an array of exactly its size.
		if (rootPage != null && rootPage.hasChildPages()){
			List temp = getChildLayouts(rootPage);
			layouts = (ILayout[]) temp.toArray(new ILayout[temp.size()]);
			logger.exiting(CLAZZ, "getLayoutElements", layouts);
			return layouts;
		}
		logger.exiting(CLAZZ, "getLayoutElements", layouts);
		return layouts;
	}
	 
	private List getChildLayouts(IPage page){
		logger.entering(CLAZZ, "getChildLayouts", new Object[] {page});
		List layouts = new ArrayList();
		// The root's own layout is skipped, so the result has one entry per non-root page in
		// pre-order, such as [A, A1, B] for root R with children A (child A1) and B; a page whose
		// getLayout returns null still adds a null entry.
		if (page.isRoot() == false)
			layouts.add(page.getLayout());
		if (page.hasChildPages()){
            Iterator iter = page.getChildPages().iterator();
            while (iter.hasNext())
            	layouts.addAll (getChildLayouts((IPage)iter.next()));
        }
		logger.exiting(CLAZZ, "getChildLayouts", layouts);
		return layouts;
	}
}
