/* Stand-in for the client platform's launcher and window switcher (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.IParameterValues;

/** A free-text parameter of a launcher item's command. */
public class LauncherItemParameter implements IParameter {
	private final String id;
	private final String name;

	public LauncherItemParameter(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public IParameterValues getValues() {
		return null;
	}

	public boolean isOptional() {
		return true;
	}
}
