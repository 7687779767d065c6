package com.ibm.xsp.el;

import com.ibm.xsp.context.FacesContextEx;

import javax.faces.context.FacesContext;

/**
 * This interface is used to add extensions to the implicit objects that
 * are part of the XPage runtime.
 */
public interface ImplicitObjectFactory {
	/**
	 * Method used to create all implicit objects for a given Facescontext. This is
	 * called to create the implicit scope for the current facescontext.
	 * 
	 * @param context  The application's facescontext.
	 */
	public void createImplicitObjects(FacesContextEx context);

	/**
	 * Method used to get a dynamically created implicit object for a given name.
	 * This is used for implicit objects that do not need to be created regardless.
	 * Their creation can be deferred until they are first requested.
	 * 
     * <p><code>null</code> should be returned from this method 
     * if this <code>ImplicitObjectFactory</code> has no corresponding implicit object
     * for the given name.
     * </p>
	 * 
	 * @param context  The current facescontext.
	 * @param name  The name of a possibly dynamic implicit object name.
	 * @return A non-null object if the name corresponds to an implicit object created by this method.
	 */
	public Object getDynamicImplicitObject(FacesContextEx context, String name);

	/**
	 * Method to cleanup implicit objects that hold on to resources. The destroy method
	 * allows for non memory based resources to be freed during a controlled part of the
	 * request in addition to the release of memory resources.
	 * 
	 * @param context  The current facescontext.
	 */
	public void destroyImplicitObjects(FacesContext context);
	
	/**
	 * Method that returns the available implicit objects that this factory returns.
	 * @return This method returns a String array that corresponds to the implicit types and their descriptions.
	 * [][0] identifies the name, [][1] is the description of the name which can be HTML for the UI.
	 */
	public String[][] getImplicitObjectList();
}
