/*
 * Adapts a JFace menu manager for top-level Notes menus. It always reports itself as not dynamic
 * and not dirty, and keeps its own key/value data. When addAdditions is called, it makes sure an
 * "additions" separator exists and fills the menu from the workbench menu service under "menu:"
 * plus its id. The service is looked up lazily and released again on dispose.
 */
package com.ibm.workplace.noteswc.menus;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.IMenuService;

 /**
 * A MenuManager for Notes top menus that is never dynamic or dirty,
 * keeps its own key/value data and pulls its contributions from the
 * workbench menu service.
 */
public class NotesTopMenuManager extends MenuManager {

	/**
	 * Backs setData and getData; null keys are never stored, so getData(null) finds nothing.
	 */
	private Map _table = new HashMap(2);
	/**
	 * Set the first time addAdditions finds a service, and cleared by dispose after releasing
	 * contributions; stays null while the manager has no id.
	 */
	private IMenuService _menuService = null;

	public NotesTopMenuManager(String menuText) {
		super(menuText);
	}

	public NotesTopMenuManager(String menuText, String id) {
		super(menuText, id);
	}

	/**
	 * Returns null when the manager has no id, because the contribution location is built from it,
	 * or when no workbench is available.
	 */
	private IMenuService createMenuService(){
		String id = getId();
		if (id == null) {
			return null;
		}
		final IWorkbench wb=PlatformUI.getWorkbench();
		if (wb==null) return null;
		IMenuService service = (IMenuService) wb.getService(IMenuService.class);
		return service;
	}

	public boolean isDynamic() {
		return false;
	}

	public boolean isDirty() {
		return false;
	}

	public void setData(String key, Object value) {
		if (key != null) {
			_table.put(key, value);
		}
	}

	public Object getData(String key) {
		return _table.get(key);
	}
	/**
	 * Return a string representation of this object for debugging purposes.
	 */
	public String toString() {
		return super.toString();
	}

	/*
	 * see IContributionManager
	 */
    public void dispose() {
    	if (_menuService!=null) {
    		_menuService.releaseContributions(this);
    		_menuService = null;
    	}
    	super.dispose();
    }

    private boolean hasAdditionsItem() {
    	IContributionItem additionsItem = find("additions");
    	if (additionsItem == null) {
    		return false;
    	} else {
    		return true;
    	}
    }

	/**
	 * Returns false only when the separator already existed and no service could be obtained; true
	 * otherwise.
	 */
	protected boolean addAdditions(){
		boolean did = false;
		if (!hasAdditionsItem()) {
			add(new Separator("additions"));
			did = true;
		}
		// Retried on every call while still null, so a later call can still populate the menu once
		// an id or workbench is available.
		if (_menuService==null){
			_menuService = createMenuService();
		}
		if (_menuService!=null){
			String id = getId();
			// A manager with id "file" is populated from the location "menu:file".
			_menuService.populateContributionManager(this,"menu:"+id);
			did = true;
		}
		return did;  
	}

}
