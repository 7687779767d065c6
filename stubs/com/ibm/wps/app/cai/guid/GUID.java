/* Stand-in for the portal composite-application API (outside code that cannot be had): called members only. */
package com.ibm.wps.app.cai.guid;

/** The id of a composite application. */
public class GUID {
	private final String id;

	public GUID(String id) {
		this.id = id;
	}

	public boolean equals(Object o) {
		return o instanceof GUID && ((GUID) o).id.equals(id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
