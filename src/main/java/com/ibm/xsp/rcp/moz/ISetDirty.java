/*
 * Declares a single callback that sets or clears a dirty flag.
 */
package com.ibm.xsp.rcp.moz;

public interface ISetDirty {
	public void setDirty(boolean dirty); 
}
