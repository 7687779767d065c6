package com.ibm.commons.script;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plug-in class of the embedded script editor (bundle com.ibm.commons.script).
 */
public class Activator extends AbstractUIPlugin {

	private static Activator plugin;

	public Activator() {
		// Each construction replaces the shared instance; getDefault returns null before the first
		// one.
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;
	}
}
