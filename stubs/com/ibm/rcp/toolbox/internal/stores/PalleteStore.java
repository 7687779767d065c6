/* Stand-in for the client platform's com.ibm.rcp.toolbox.internal.stores.PalleteStore (outside code that cannot be had): called members only. */
package com.ibm.rcp.toolbox.internal.stores;

import com.ibm.rcp.toolbox.Widget;
public class PalleteStore {

	public static PalleteStore getInstance() {
		return null;
	}

	public Widget[] getPalleteItems() {
		return null;
	}
}
