package com.ibm.jscript.debugger.internal.editor;

import com.ibm.designer.domino.debugger.IDebugSourcePart;

import org.eclipse.debug.core.model.IBreakpoint;

/**
 * A debug source part made of a given id, name and code; its lines map to themselves and its
 * breakpoints take no extra attributes.
 */
public class DebugSourcePart implements IDebugSourcePart {

	private final String id;
	private final String name;
	private final String code;

	/**
	 * All three values are stored as given, nulls included.
	 */
	public DebugSourcePart(String id, String name, String code) {
		this.id = id;
		this.name = name;
		this.code = code;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	/**
	 * This does nothing, because breakpoints in this part need no attributes beyond the marker's
	 * own.
	 */
	public void doSetAttributes(IBreakpoint breakpoint, SourceLoc loc) {
	}
}
