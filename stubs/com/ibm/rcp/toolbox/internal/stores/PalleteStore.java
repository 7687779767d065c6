/* Stand-in for the client platform's com.ibm.rcp.toolbox.internal.stores.PalleteStore (outside code that cannot be had): called members only. */
package com.ibm.rcp.toolbox.internal.stores;

import com.ibm.rcp.toolbox.Widget;

/** The widgets of the tool box's palette; no widget catalogue is installed here, so it holds none. */
public class PalleteStore {

	private static final PalleteStore INSTANCE = new PalleteStore();

	public static PalleteStore getInstance() {
		return INSTANCE;
	}

	public Widget[] getPalleteItems() {
		return new Widget[0];
	}
}
