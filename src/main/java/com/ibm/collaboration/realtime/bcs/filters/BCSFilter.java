/*
 * Abstract base for message filters, holding the filter key and enabled flag set by the
 * constructor; each subclass decides validity in checkValid and writes its own XML in toXML.
 */
package com.ibm.collaboration.realtime.bcs.filters;

public abstract class BCSFilter {
	public static final String TYPE_ADAPTIVE = "adaptive";
	public static final String TYPE_MANUAL = "manual";

	/**
	 * Protected so subclasses can read it directly; the store uses it as its map key.
	 */
	protected String filterKey;
	private boolean enabled;

    public BCSFilter(String filterKey, boolean isEnabled) {
    	setFilterKey(filterKey);
    	setEnabled(isEnabled);
    }
	
	
	/**
	 * Check if message is valid or not
	 * @param msg a String
	 * @return boolean validity
	 */
	public abstract boolean checkValid(String msg);

	public abstract String toXML();
	
	public String getFilterKey() {
		return filterKey;
	}

	public void setFilterKey(String filterName) {
		this.filterKey = filterName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
}
