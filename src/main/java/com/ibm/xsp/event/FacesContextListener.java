package com.ibm.xsp.event;

import javax.faces.context.FacesContext;
import javax.faces.event.FacesListener;

/**
 * Listener notified of FacesContext lifecycle events.
 */
public interface FacesContextListener extends FacesListener {

	/**
	 * Called before the FacesContext is released.
	 * 
	 * @param context the FacesContext about to be released
	 */
	public void beforeContextReleased(FacesContext context);

	/**
	 * Called before the rendering phase begins.
	 * 
	 * @param context the current FacesContext
	 */
	public void beforeRenderingPhase(FacesContext context);

}
