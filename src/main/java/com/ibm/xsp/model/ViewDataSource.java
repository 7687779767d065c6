package com.ibm.xsp.model;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;

/**
 * Extended @link DataSource interface for View data sources.
 */
public interface ViewDataSource extends ModelDataSource {

	/**
	 * Indicate if the object is a view supported by the DataSource. 
	 */
	public boolean isView(Object view);
	
	/**
	 * Opens the view and returns its data container.
	 */
	public DataContainer openView(FacesContext context) throws IOException;
	
    // Method binding for QueryOpenView event
    public void setQueryOpenView(MethodBinding queryOpenView);
    
    // Method binding for PostOpenView event
    public void setPostOpenView(MethodBinding postOpenView);
    
    /**
     * Returns the binding set by setQueryOpenView.
     */
    public MethodBinding getQueryOpenView();
    
    /**
     * Returns the binding set by setPostOpenView.
     */
    public MethodBinding getPostOpenView();
}
