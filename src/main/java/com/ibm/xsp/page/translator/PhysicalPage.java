/*
 * Holds one generated variant of a page: its root component element, its platform and locale, and
 * the index given at construction, plus property sources for each locale. The property sources are
 * either resource bundles or lookup objects, and a page never mixes the two. They are stored in
 * arrays sized at the first add, from setPropertiesBufferSize or defaulting to 1. getPropertyValue
 * reads a source by slot index, and getLocalePropertiesIndex finds the slot whose locale name
 * matches the page's locale.
 */
package com.ibm.xsp.page.translator;

import com.ibm.xsp.page.parse.ComponentElement;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

/**
 * Holds the data for a single page.
 * 
 *
 */
public class PhysicalPage {
	private ComponentElement								root;
	private String			platform;
	private String			locale;

	private int												index;
	private int												propertiesBufferSize	= -1;
	private int												propertiesSize			= 0;

	private String[]										propertiesLocaleNames;
	private PropertyResourceBundle[]						propertiesBundles;
	private LocalePropertyLookup[]							propertiesLookup;

	private String											shortClassName;

	public PhysicalPage( String platform, ComponentElement root, String locale, int index ) {
		this.platform = platform;
		this.root = root;
		this.locale = locale;
		this.index = index;
	}

	public ComponentElement getRoot() {
		return this.root;
	}

	public void setPropertiesBufferSize(int size) {
		this.propertiesBufferSize = size;
	}

	public void addLocaleBundle(String propertiesLocaleName, PropertyResourceBundle propertiesBundle) {
		// The first call fixes the capacity and selects bundles as the kind of source. Later calls
		// throw once the arrays are full or if lookups were selected.
		if (null == this.propertiesLocaleNames) {
			if (-1 == this.propertiesBufferSize) {
				this.propertiesBufferSize = 1;
			}
			this.propertiesLocaleNames = new String[this.propertiesBufferSize];

			this.propertiesBundles = new PropertyResourceBundle[this.propertiesBufferSize];
		} else {
			if (this.propertiesSize >= this.propertiesLocaleNames.length) {
				throw new IllegalArgumentException("propertiesBufferSize");
			}
			if ((null != this.propertiesLookup)) {
				throw new IllegalArgumentException("useLocalePropertyLookupNotBundle");
			}
		}
		this.propertiesLocaleNames[this.propertiesSize] = propertiesLocaleName;
		this.propertiesBundles[this.propertiesSize] = propertiesBundle;
		this.propertiesSize++;
	}

	public void addLocalePropertyLookup(String propertiesLocaleName, LocalePropertyLookup propertiesLookup1) {
		if (null == this.propertiesLocaleNames) {
			if (-1 == this.propertiesBufferSize) {
				this.propertiesBufferSize = 1;
			}
			this.propertiesLocaleNames = new String[this.propertiesBufferSize];

			this.propertiesLookup = new LocalePropertyLookup[this.propertiesBufferSize];
		} else {
			if (this.propertiesSize >= this.propertiesLocaleNames.length) {
				throw new IllegalArgumentException("propertiesBufferSize");
			}
			if (null != this.propertiesBundles) {
				throw new IllegalArgumentException("useBundleNotLocalePropertyLookup");
			}
		}
		this.propertiesLocaleNames[this.propertiesSize] = propertiesLocaleName;
		this.propertiesLookup[this.propertiesSize] = propertiesLookup1;
		this.propertiesSize++;
	}

	public int getPropertiesCount() {
		return this.propertiesSize;
	}

	/**
	 * Bundles are used when they exist, otherwise the lookups are used; ResourceBundle.getString
	 * throws MissingResourceException for an unknown key.
	 */
	public String getPropertyValue(int propertiesIndex, String name) throws MissingResourceException {
		if (null != this.propertiesBundles) {
			return this.propertiesBundles[propertiesIndex].getString(name);
		}
		return this.propertiesLookup[propertiesIndex].getProperty(name);
	}

	public int getLocalePropertiesIndex() {
		if (null == this.propertiesLocaleNames || null == this.locale) {
			return -1;
		}
		// Scans the whole array, including empty slots past the count, which are null and never
		// match. For example, names {"en","fr"} with locale "fr" return 1.
		for (int i = 0; i < this.propertiesLocaleNames.length; i++) {
			String pln = this.propertiesLocaleNames[i];
			if (this.locale.equals(pln)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the internal array itself, whose length is the capacity rather than the count.
	 */
	public String[] getPropertiesLocaleNames() {
		return this.propertiesLocaleNames;
	}

	public String getPropertiesLocaleName(int propertiesIndex) {
		return this.propertiesLocaleNames[propertiesIndex];
	}

	public String getShortClassName() {
		return this.shortClassName;
	}

	public void setShortClassName(String shortClassName1) {
		this.shortClassName = shortClassName1;
	}

	public String getPlatform() {
		return this.platform;
	}

	public String getLocale() {
		return this.locale;
	}

	public int getLogicalIndex() {
		return this.index;
	}
}
