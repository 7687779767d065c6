/*
 * Layout model for a page: a tree of containers, each holding child containers and windows known
 * by string ids.
 */
package com.ibm.rcp.ca.utils.internal.caapi.model;

import java.util.List;

public interface ILayout {

	public String getId();
	
	public IContainer getRootContainer();
	
	public void setRootContainer( IContainer rootContainer);
	
	public void addWindow(String windowId);

	
	
	
	
	
	
	
	/*
	 * IContainer Interface
	 */
	static interface IContainer{
		/**
		 * The two string values that name the kinds of container, row or column.
		 */
		public static final String ROW = "row"; //$NON-NLS-1$
		public static final String COLUMN = "column"; //$NON-NLS-1$
		
		public String getType();
		
		public String getOrientation();
		
		public List getContents();
		
		public void addChild(IContainer container);
		
		public boolean hasChildren();
		
		public boolean hasWindows();
		
		public boolean addWindow(IWindow window);
		
		public boolean removeWindow(IWindow window);
		
		public IWindow[] getWindows();
	}
	
	
	/*
	 * IWindow  interface
	 */
	static interface IWindow {
		
		public String getId();
		
		public void setId(String id);
	}
}
