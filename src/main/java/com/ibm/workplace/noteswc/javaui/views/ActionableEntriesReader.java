/*
 * Reads an XML stream through the SAX base class and, from each actionableentries element, takes a
 * handle and two counts and keeps them as int fields for the getters. Each attribute value is
 * parsed as a decimal int. A value that fails to parse is logged as a warning, and the field keeps
 * what it had, which starts at 0.
 */
package com.ibm.workplace.noteswc.javaui.views;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.workplace.noteswc.NotesWcLogger;

import java.io.InputStream;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActionableEntriesReader extends SAXReader {
	private static final String ACTIONABLE_ENTRIES_COUNT = "actionableentriescount";
	private static final String SELECTED_ENTRIES_COUNT = "selectedentriescount";
	private static final String ACTIONABLE_ENTRIES = "actionableentries";
	
	private static final String HANDLE = "handle";

	private int hwnd = 0;
	private int actionableEntriesCount = 0;
	private int selectedEntriesCount = 0;

	public ActionableEntriesReader(InputStream sourceDataStream)
			throws ParserException {
		super(sourceDataStream);
	}

	public void startElement(String uri, String lName, // local name
			String qName, // qualified name
			Attributes attributes) throws SAXException {
		// The qualified name is preferred; the local name is used only when the parser reports an
		// empty qualified name.
		String currentElement;
		if (qName.length() > 0) {
			currentElement = qName;
		} else {
			currentElement = lName;
		}
		// let's just match the elemnts being searched for
		if (currentElement.equals(ACTIONABLE_ENTRIES)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				qName = attributes.getQName(i);
				if (qName.equalsIgnoreCase(HANDLE)) {
					String handle = attributes.getValue(i);
					// An empty or absent handle leaves hwnd untouched without logging, whereas an
					// empty count string reaches parseInt and is logged as a warning.
					if (handle != null && handle.length() > 0) {
						try {
							hwnd = Integer.parseInt(handle);
						} catch (NumberFormatException e) {
							NotesWcLogger.get().log(Level.WARNING, "Could not parse hwnd.", e);
						}
					}
				} else if (qName.equalsIgnoreCase(ACTIONABLE_ENTRIES_COUNT)) {
					String sActionableEntriesCount = attributes.getValue(i);
					try {
						actionableEntriesCount = Integer.parseInt(sActionableEntriesCount);
					} catch (NumberFormatException e) {
						NotesWcLogger.get().log(Level.WARNING, "Could not parse actionable entries count.", e);
					}
				} else if (qName.equalsIgnoreCase(SELECTED_ENTRIES_COUNT)) {
					String sSelectedEntriesCount = attributes.getValue(i);
					try {
						selectedEntriesCount = Integer.parseInt(sSelectedEntriesCount);
					} catch (NumberFormatException e) {
						NotesWcLogger.get().log(Level.WARNING, "Could not parse selected entries count.", e);
					}
				}
			}
		}
	}

	public Object getResultObject() {
		// The int is autoboxed to an Integer, so callers get 0 when no handle was read or parsing
		// failed.
		return hwnd;
	}

	public int getHwnd() {
		return hwnd;
	}

	public int getActionableEntriesCount() {
		return actionableEntriesCount;
	}

	public int getSelectedEntriesCount() {
		return selectedEntriesCount;
	}
}
