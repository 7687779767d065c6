/*
 * A library whose set of library fragments can be cleared, added to and removed from.
 */
package com.ibm.xsp.registry;

public interface UpdatableLibrary extends FacesLibrary {
	public void clearLibraryFragments();
	public void addLibraryFragment(FacesLibraryFragment f);
	public boolean removeLibraryFragment(FacesLibraryFragment f);
}
