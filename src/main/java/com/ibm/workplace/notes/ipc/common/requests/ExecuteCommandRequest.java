package com.ibm.workplace.notes.ipc.common.requests;

import com.ibm.workplace.notes.ipc.xml.util.XMLElement;
import com.ibm.workplace.notes.ipc.xml.util.XMLText;

/**
 * The request to run a mail-client command by its id:
 * &lt;request&gt;&lt;executecommand id=".." [target=".." activate=".."]&gt;&lt;parameter name=".." value=".."/&gt;...
 */
public class ExecuteCommandRequest {

	private final XMLText request = new XMLText("request");
	private final XMLElement command;

	public ExecuteCommandRequest(int commandId) {
		command = request.addChild("executecommand");
		command.addAttr("id", Integer.toString(commandId));
	}

	public void addParameter(String name, String value) {
		// Parameters are written in the order added. A repeated name gives a second parameter
		// element.
		XMLElement p = command.addChild("parameter");
		p.addAttr("name", name);
		p.addAttr("value", value);
	}

	/** The window the command runs in, and whether that window is brought to the front. */
	public void setTargetHandle(int handle, boolean activate) {
		// Calling this again replaces the earlier target and activate values, because attributes
		// are kept by name.
		command.addAttr("target", Integer.toString(handle));
		command.addAttr("activate", Boolean.toString(activate));
	}

	public String toXmlString() {
		return request.toString();
	}

	public String toString() {
		return toXmlString();
	}
}
