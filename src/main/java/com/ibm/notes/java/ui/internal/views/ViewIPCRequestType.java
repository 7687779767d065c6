package com.ibm.notes.java.ui.internal.views;

/** Which entries of a view a request to the mail client asks for. */
public final class ViewIPCRequestType {
	public static final ViewIPCRequestType SELECTED_ENTRIES = new ViewIPCRequestType("selected");
	public static final ViewIPCRequestType ACTIONABLE_ENTRIES = new ViewIPCRequestType("actionable");

	private final String name;

	/**
	 * Only the two constants can exist, so == compares request types.
	 */
	private ViewIPCRequestType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
