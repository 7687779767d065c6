package com.ibm.collaboration.realtime.contacts.storage;

import org.eclipse.core.runtime.Plugin;

/** Plug-in of the phone book; its state location holds contacts.xml. */
public class Activator extends Plugin {
	private static Activator plugin;

	public Activator() {
		// Null until the framework creates the plug-in; ContactMgr then keeps no file.
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;
	}
}
