/*
 * Describes how a page arranges its windows as a tree of containers, each with a type, an
 * orientation, child containers and windows keyed by window id. The layout keeps a current root
 * container, a separate list of containers added through addContainer, and deleted and modified
 * flags that callers set and read. addWindow(String) follows the first child at each level from
 * the root and places a new window in the innermost container it reaches. Container and Window are
 * inner classes, so each instance is bound to an enclosing Layout and uses its logger.
 */
package com.ibm.rcp.ca.utils.internal.caapi.model.impl;

import com.ibm.rcp.ca.utils.internal.caapi.model.ILayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * An object that represents a user's Page Layout
 */
public class Layout implements ILayout 
{
	private static Logger logger = Logger.getLogger(Layout.class.getPackage().getName());
	private static final String CLAZZ = Layout.class.getName();
	
	/**
	 * Both setRootContainer and addContainer replace this.
	 */
	private ILayout.IContainer rootContainer = null;
	private String id = null;
	/**
	 * Holds only containers passed to addContainer; neither constructor puts the root container
	 * here.
	 */
	private List containers = null;
	/**
	 * Construction leaves both flags false; only the flag setters change them, and
	 * setRootContainer and addContainer set isModified to true.
	 */
	private boolean isDeleted = false;
	private boolean isModified = false;

	public Layout(String id) {
		logger.entering(CLAZZ, "Layout", new Object[] {id});
		this.id = id;
		// A fresh layout starts with one empty container of type "SimpleContainer" and orientation
		// "column" as its root.
		rootContainer = new Container("SimpleContainer", "column");
		containers = new ArrayList();
		logger.exiting(CLAZZ, "Layout");
	}
	
	public Layout(String id, ILayout.IContainer rootContainer){
		logger.entering(CLAZZ, "Layout", new Object[] {id, rootContainer});
		this.id = id;
		this.rootContainer = rootContainer;
		this.containers = new ArrayList();
		logger.exiting(CLAZZ, "Layout");
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rcp.ca.utils.internal.caapi.model.ILayout#getId()
	 */
	public String getId(){
		logger.exiting(CLAZZ, "getId", this.id);
		return this.id;
	}

	/* (non-Javadoc)
	 * @see com.ibm.rcp.ca.utils.internal.caapi.model.ILayout#getRootContainer()
	 */
	public ILayout.IContainer getRootContainer() {
		logger.exiting(CLAZZ, "getRootContainer", rootContainer);
		return this.rootContainer;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rcp.ca.utils.internal.caapi.model.ILayout#setRootContainer()
	 */
	public void setRootContainer(ILayout.IContainer container) {
		logger.entering(CLAZZ, "setRootContainer", new Object[] {container});
		this.rootContainer = container;
		setModifiedFlag(true);
		logger.exiting(CLAZZ, "setRootContainer");
	}
	
	public void addContainer(ILayout.IContainer container) {
		logger.entering(CLAZZ, "addContainer", new Object[] {container});
		containers.add(container);
		// Besides being recorded, the added container becomes the new root, so addWindow(String)
		// starts from the most recently added container.
		rootContainer = container;
		setModifiedFlag(true);
		logger.exiting(CLAZZ, "addContainer");
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rcp.ca.utils.internal.caapi.model.ILayout#getContainers()
	 */
	public List getContainers() {
		logger.exiting(CLAZZ, "getContainers", containers);
		return this.containers;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rcp.ca.utils.internal.caapi.model.ILayout#isDeleted()
	 */
	public boolean isDeleted() {
		logger.exiting(CLAZZ, "isDeleted", Boolean.valueOf(isDeleted));
		return this.isDeleted;
	}
	
	public boolean isModified() {
		logger.exiting(CLAZZ, "isModified", Boolean.valueOf(isModified));
		return this.isModified;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rcp.ca.utils.internal.caapi.model.ILayout#setDeletedFlag(boolean)
	 */
	public void setDeletedFlag(boolean isDeleted) {
		logger.entering(CLAZZ, "setDeletedFlag", new Object[] {Boolean.valueOf(isDeleted)});
		// Marking the layout deleted leaves isModified as it was; the two flags are independent.
		this.isDeleted = isDeleted;
		logger.exiting(CLAZZ, "enclosing_method");
	}
	
	public void setModifiedFlag(boolean isModified) {
		logger.entering(CLAZZ, "setModifiedFlag", new Object[] {Boolean.valueOf(isModified)});
		this.isModified = isModified;
		logger.exiting(CLAZZ, "enclosing_method");
	}

	/**
	 * A layout container with a type and orientation, holding child
	 * containers and windows keyed by window id.
	 */
	public class Container implements ILayout.IContainer {
		/**
		 * Holds child containers only; windows are kept in the separate map.
		 */
		private List contents = new ArrayList(2);
		private String orientation;
		private String type;
		/**
		 * Keyed by window id, so a container holds at most one window per id.
		 */
		private Map windows = new HashMap(1);
		
		
		public Container(String type, String orientation) {
			logger.entering(CLAZZ, "Container", new Object[] {type, orientation});
			this.type = type;
			this.orientation = orientation;
			logger.exiting(CLAZZ, "Container");
		}
		
		public List getContents(){
			logger.exiting(CLAZZ, "getContents", contents);
			return this.contents;
		}
		
		public String getOrientation(){
			logger.exiting(CLAZZ, "getOrientation", orientation);
			return this.orientation;
		}
		
		public String getType(){
			logger.exiting(CLAZZ, "getType", type);
			return this.type;
		}
		
		public void addChild(ILayout.IContainer container) {
			logger.entering(CLAZZ, "addChild", new Object[] {container});
			contents.add(container);
			logger.exiting(CLAZZ, "addChild");
		}
		
		public boolean hasChildren(){
			boolean has = contents.isEmpty() == false;
			logger.exiting(CLAZZ, "enclosing_method", Boolean.valueOf(has));
			return has;
		}
		
		public boolean hasWindows() {
			boolean has = windows.isEmpty() == false;
			logger.exiting(CLAZZ, "hasWindows", Boolean.valueOf(has));
			return has;
		}
		
		public boolean addWindow(ILayout.IWindow window) {
			logger.entering(CLAZZ, "addWindow", new Object[] {window});
			// As with the component setters, the result is true when a stored window with the same
			// id was replaced; adding a new id returns false.
			boolean changed = windows.put(window.getId(), window) != null; 
			logger.exiting(CLAZZ, "addWindow", Boolean.valueOf(changed));
			return changed;
		}
		
		public ILayout.IWindow[] getWindows() {
			logger.entering(CLAZZ, "getWindows");
			Set entrySet = windows.entrySet();
			// The array is sized from the entry set and filled in HashMap iteration order, which
			// need not match the order of addition.
			Iterator iter = windows.entrySet().iterator();
			ILayout.IWindow[] result = new ILayout.IWindow[entrySet.size()];
			int i = 0;
			while(iter.hasNext())
				result[i++] = (ILayout.IWindow)((Map.Entry)(iter.next())).getValue();		
			logger.exiting(CLAZZ, "getWindows", result);
			return result;
		}
		
		public boolean removeWindow(ILayout.IWindow window){
			logger.entering(CLAZZ, "removeWindow", new Object[] {window});
			// Removal goes by id, so any window object carrying the same id removes the stored
			// one.
			boolean removed = windows.remove(window.getId()) != null;
			logger.exiting(CLAZZ, "removeWindow", Boolean.valueOf(removed));
			return removed;
		}
	}
	
	/**
	 * A window in a layout container, identified by its id.
	 */
	public class Window implements ILayout.IWindow {
		
		private String id = null;
		
		public Window(String id) {
			logger.entering(CLAZZ, "Window", new Object[] {id});
			this.id = id;
			logger.exiting(CLAZZ, "Window");
		}
		
		public String getId(){
			logger.exiting(CLAZZ, "getId", id);
			return this.id;	
		}
		
		public void setId(String id){
			logger.entering(CLAZZ, "setId", new Object[] {id});
			this.id = id;
			logger.exiting(CLAZZ, "setId");
		}
		
        public String toString(){
            StringBuffer buf = new StringBuffer();
            buf.append("window ");
            buf.append("id = ");
            buf.append(id);
            return buf.toString();
        }
		
        /**
         * Matches any IWindow with an equal id; this window's id receives the equals call, so it
         * must be non-null.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
            	logger.exiting(CLAZZ, "equals", Boolean.valueOf(true));
                return true;
            }
            if (obj instanceof ILayout.IWindow){
                boolean isEqual = this.getId().equals(((ILayout.IWindow)obj).getId());
                logger.exiting(CLAZZ, "equals", Boolean.valueOf(isEqual));
                return isEqual;
            }
            logger.exiting(CLAZZ, "equals", Boolean.valueOf(false));
            return false;
        }
	}
	
	/**
	 * For example, if root R has contents [C1, C2] and C1 holds a childless D, the window lands in
	 * D. Nothing is added when the search returns null.
	 */
	public void addWindow(String windowId) {
		IContainer container = findEndContainer(rootContainer);
		if (container != null) {
			container.addWindow(new Window(windowId));
		}
	}
	
	// Follows the first child at each level down to the innermost container.
	private IContainer findEndContainer(IContainer root) {		
		if (root.hasChildren()) {
			Iterator iter = root.getContents().iterator();
			if (iter.hasNext()) {
				root = (IContainer)iter.next();
				return findEndContainer(root);
			}
		}
		else {
			return root;
		}
		// Reached only when hasChildren is true but getContents yields no element; the current
		// container is then used.
		return root;
	}
	
}
