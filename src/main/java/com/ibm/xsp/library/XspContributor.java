package com.ibm.xsp.library;

import java.util.List;

import com.ibm.commons.extension.ExtensionManager;

/**
 * A plug-in's contribution to the page runtime: the factories it adds (implicit objects, ...), each
 * a row { name, factory class }. Contributors are the services of id "com.ibm.xsp.library.Contributor".
 */
public abstract class XspContributor {

	public static final String SERVICE_ID = "com.ibm.xsp.library.Contributor"; //$NON-NLS-1$

	/** The factories of this contribution: rows of { name, Class }, or null. */
	public abstract Object[][] getFactories();

	/** The contributors registered with the runtime. */
	public static List<XspContributor> getContributors() {
		// The services are looked up on every call, through this class's loader; nothing is cached
		// here.
		return ExtensionManager.findServices(null, XspContributor.class.getClassLoader(), SERVICE_ID, XspContributor.class);
	}
}
