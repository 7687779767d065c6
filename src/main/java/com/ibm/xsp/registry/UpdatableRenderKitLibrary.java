/*
 * A render-kit library to which render-kit fragments can be added.
 */
package com.ibm.xsp.registry;

public interface UpdatableRenderKitLibrary extends FacesRenderKitLibrary {

	public void addRenderKitFragment(FacesRenderKitFragment renderKitFile);
	
}
