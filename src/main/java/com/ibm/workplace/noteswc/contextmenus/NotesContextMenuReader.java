/*
 * Turns an XML context-menu message into a list of NotesMenuItem objects and a numeric selection
 * handle. The reader is built on a stream, Parse is called, and then getResultObject and
 * getHandleNative return what startElement gathered during parsing into the actions and handle
 * fields. An action element adds one item, and a NotesSelection element sets the handle.
 */
package com.ibm.workplace.noteswc.contextmenus;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotesContextMenuReader extends SAXReader {

	/**
	 * Holds one item per action element, in document order. getResultObject returns this same
	 * Vector, which callers cast to Vector or List.
	 */
	Vector actions = new Vector();
	/**
	 * Stays 0 unless a NotesSelection element carries a handle attribute that parses as an int.
	 */
	private int handle;

	public NotesContextMenuReader(InputStream aXMLStream)
		throws ParserException {
		super(aXMLStream);
	}

	public Object getResultObject() {
		return actions;
	}

	public int getHandleNative() {
		return handle;
	}

	public void startElement(String uri, String lName, String qName,
		Attributes attributes)
		throws SAXException {

		NotesMenuItem item = null;

		String currElement;

		// Uses the qualified name, or the local name when the qualified name is empty.
		if (qName.length() > 0)
			currElement = qName;
		else
			currElement = lName;

		if (currElement.equalsIgnoreCase("NotesSelection")) {

			for (int i = 0; i < attributes.getLength(); i++) {

				qName = attributes.getQName(i);
				if (qName.equalsIgnoreCase("handle")) {
					String name = attributes.getValue(i);
					try {
						handle = Integer.parseInt(name);
					}
					catch (NumberFormatException e) {
						// A non-numeric handle, for example "abc", resets the handle to 0 rather
						// than failing the parse.
						handle = 0;
					}
				}
			}
		}
		
		else if (currElement.equalsIgnoreCase("action")) {
			item = new NotesMenuItem();

			for (int i = 0; i < attributes.getLength(); i++) {

				qName = attributes.getQName(i);

				if (qName.equalsIgnoreCase("name")) {

					String name = attributes.getValue(i);
					
					// Keeps only the text after the last backslash, so "File\Edit" becomes "Edit"
					// before trimming.
					if (name.lastIndexOf("\\") >= 0) {
						name = name.substring(name.lastIndexOf("\\") + 1, name.length());			
					}
					
					name = name.trim();
					item.setName(name);

				} else if (qName.equalsIgnoreCase("path")) {

					String path = attributes.getValue(i);

					// Removes only one leading backslash, so "\File\Edit" becomes "File\Edit".
					if (path.indexOf("\\") == 0)  {
						path = path.substring(1, path.length());
					}
						
					item.setPath(path);

				} else if (qName.equalsIgnoreCase("id")) {

					item.setId(attributes.getValue(i));

				} else if (qName.equalsIgnoreCase("accelerator")) {

					item.setAccelerator(attributes.getValue(i));

				} else if (qName.equalsIgnoreCase("displaytype")) {

					String typeValue = attributes.getValue(i);

					// Any other displaytype value leaves the item's type unchanged.
					if (typeValue.equalsIgnoreCase(NotesMenuItem.CHECKBOX)) {
						item.setType(NotesMenuItem.CHECKBOX);
					} else if (typeValue.equalsIgnoreCase(NotesMenuItem.MENUSEPERATOR)) {
						item.setType(NotesMenuItem.MENUSEPERATOR);
					}

				} else if (qName.equalsIgnoreCase("enabled")) {

					String enable = attributes.getValue(i);

					// Only "true", in any letter case, enables the item; any other value, such as
					// "yes", disables it.
					if (enable.compareToIgnoreCase("true") == 0) {
						item.setEnabled(true);
					} else {
						item.setEnabled(false);
					}

				} else if (qName.equalsIgnoreCase("addaction")) {

					String addAction = attributes.getValue(i);

					if (addAction != null && addAction.compareToIgnoreCase("true") == 0) {
						item.addActionHandler(true);
					} else {
						item.addActionHandler(false);
					}

				} else if (qName.equalsIgnoreCase("check")) {

					String checked = attributes.getValue(i);

					if (checked.compareToIgnoreCase("true") == 0) {
						item.setChecked(true);
					} else {
						item.setChecked(false);
					}
				}
			}
			
			// The item is added even when the action element has no attributes.
			actions.add(item);
		}
	}
	
	// For testing
	public static void main(String[] args) {
		// The first action's path is File\Edit with no leading backslash, so it prints unchanged.
		String xmlMsg = "<contextmenus>" +
			"<action path=\"File\\Edit\" name=\"File\" id=\"1\" displaytype=\"checkbox\"/>" +
			"<action name=\"Edit\" id=\"1\" displaytype=\"checkbox\"/>" +
			"</contextmenus>";
		
		try {
			NotesContextMenuReader _reader = new NotesContextMenuReader(new ByteArrayInputStream(xmlMsg.getBytes()));
			_reader.Parse();
			List items = (List)_reader.getResultObject();
			NotesMenuItem item = (NotesMenuItem) items.get(0);
			String name = item.getPath();
			System.out.println(name);
		} catch (ParserException e) {
			e.printStackTrace();
		}
	}
	
}
