package com.ibm.workplace.noteswc.views;

import com.ibm.notes.java.ui.views.NotesUIViewColumn;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.javaui.views.NotesColumnSummary;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotesContextReader extends SAXReader{

	/* NotesViewContext object to return results in */
	private NotesViewContext context = null;

	/* internal variable to see if we have created our NotesViewContext object */
	private boolean contextCreated = false;

	/* Constants used to search for in the XML - corresponds to location codes */
	private static final String VIEW = "VIEW";

	private static final String DATABASE = "DATABASE";

	private static final String DOCUMENT = "DOCUMENT";

	private static final String WELCOME = "_HOME";

	private static final String WORKSPACE = "DESK";

	private static final String REPLICATION = "_BCASE";

	/* Constants for Default attribute tags */
	private static final String ALIAS = "alias";

	private static final String VIEW_NAME = "name";

	/* Column Constants */
	private static final String HIDDEN = "hidden";

	private static final String RESPONSE = "responsesonly";

	private static final String CATEGORIZED = "categorized";

	private static final String COLUMN = "column";

	private static final String COLUMN_HEADER = "columnheader";

	private static final String COLUMNS = "columns";

	private static final String TITLE = "title";

	private NotesColumnSummary column;

	private List<NotesUIViewColumn> columns;

	private int columnCount = 0;

	/*
	 * Maps the value of a location attribute to the NotesViewContext location
	 * code; unknown or missing values map to 0.
	 */
	private static int getLocationFromString(String loc) {
		if (loc == null) {
			return 0;
		} else if (loc.equalsIgnoreCase(VIEW)) {
			return 1;
		} else if (loc.equalsIgnoreCase(DATABASE)) {
			return 2;
		} else if (loc.equalsIgnoreCase(DOCUMENT)) {
			return 3;
		} else if (loc.equalsIgnoreCase(WELCOME)) {
			return 4;
		} else if (loc.equalsIgnoreCase(WORKSPACE)) {
			return 5;
		} else if (loc.equalsIgnoreCase(REPLICATION)) {
			return 6;
		} else {
			return 0;
		}
	}

	/**
	 * After creating an instance of the NotesContextReader and parsing the XML,
	 * one can acquire the NotesViewContext object with this method.
	 * 
	 * @link com.ibm.workplace.noteswc.NotesViewContext
	 * @return NotesViewContext object with a state meaning of what the XML
	 *         represented
	 */
	public Object getResultObject() {
		return context;
	}

	public NotesContextReader(InputStream aXMLStream) throws ParserException {
		super(aXMLStream);
	}

	public NotesContextReader(Reader xmlReader) throws ParserException {
		super(xmlReader);
	}

	/**
	 * This method receives notification of the beginning of an element, it is
	 * defined directly in the SAX API to notify inheriting classes of element's
	 * beginnings.
	 */
	public void startElement(String arg0, String lName, String qName,
			Attributes attributes) throws SAXException {
		String currElement;
		// The qualified name is preferred; the local name is used only when the parser reports no
		// qualified name, so element matching works with or without namespace processing.
		if (qName.length() > 0) {
			currElement = qName;
		} else {
			currElement = lName;
		}

		/* See if we are at the start element of the objects we are intereste in */
		if (currElement.equalsIgnoreCase("viewcontext")) {
			/* Create a new NotesViewContext object */
			context = new NotesViewContext();
			/* Track that we created the object */
			contextCreated = true;
			/*
			 * Since the viewcontext tag holds scope for the entire XML process
			 * all the rest of the elements after this one, we go ahead and try
			 * to check for all the attributes we want now
			 */
			for (int i = 0; i < attributes.getLength(); i++) {
				// The qName parameter is reused for attribute names from here on, so later
				// branches in this method no longer see the element's qualified name.
				qName = attributes.getQName(i);
				if (qName.equalsIgnoreCase("hwnd")) {
					int value = 0;
					String name = attributes.getValue(i);
					try {
						value = Integer.parseInt(name);

						context.setHandleNotesNative(value);
					} catch (NumberFormatException nfex) {
						if (NotesWcLogger.get().isLoggable(Level.FINE)) {
							NotesWcLogger.get().log(Level.FINE,
                                                    "Exception in parsing the hwnd of xml:", nfex);
						}

					}
				} else if (qName.equalsIgnoreCase("location")) {
					String name = attributes.getValue(i);
					context.setLocation(getLocationFromString(name), true);
				} else if (qName.equalsIgnoreCase("notesurl")) {
					String name = attributes.getValue(i);
					context.setUrl(name);
				} else if (qName.equalsIgnoreCase("notesurlWithPath")) {
					String name = attributes.getValue(i);
					context.setUrlWithPath(name);
				} else if (qName.equalsIgnoreCase("homepage")) {
					// The homepage attribute's value is ignored; its mere presence sets location
					// 4, the same code getLocationFromString gives for "_HOME".
					context.setLocation(4, false);
				} else if (qName.equalsIgnoreCase("externalurl")) {
					String name = attributes.getValue(i);
					context.setExternalUrl(name);
				} else if (qName.equalsIgnoreCase("focuswindow")) {
					// Presence alone sets the focus flag, so focuswindow="false" still turns it
					// on.
					context.setFocusWindow(true);
				} else if (qName.equalsIgnoreCase("replicaid")) {
					String name = attributes.getValue(i);
					context.setReplicaId(name);
				} else if (qName.equalsIgnoreCase("hashid")) {
					String name = attributes.getValue(i);
					context.setHashId(name);
				} else if (qName.equalsIgnoreCase("server")) {
					String name = attributes.getValue(i);
					context.setServerName(name);
				} else if (qName.equalsIgnoreCase("clientType")) {
					String name = attributes.getValue(i);
					context.setClientType(name);
				}
			}// for

		}// viewcontext
		/* Or did we hit a welcome page tab? */
		else if (currElement.equalsIgnoreCase("tab") && contextCreated) {
			/*
			 * Since welcome page tabs have scope for the entire process, we go
			 * ahead and scan for the attributes here
			 */
			for (int i = 0; i < attributes.getLength(); i++) {
				qName = attributes.getQName(i);
				if (qName.equalsIgnoreCase("title")) {
					context.setTitle(attributes.getValue(i));
				} else if (qName.equalsIgnoreCase("imageref")) {
					context.setImageRef(attributes.getValue(i));
				} else if (qName.equalsIgnoreCase("pageid")) {
					context.setPageId(attributes.getValue(i));
				} else if (qName.equalsIgnoreCase("alias")) {
					context.setDesignAlias(attributes.getValue(i));
				} else if (qName.equalsIgnoreCase("wctwndrefid")) {
					context.setWindowReference(attributes.getValue(i));
				} else if (qName.equalsIgnoreCase("opennewwnd")) {
					String isOpenInNewWindow = attributes.getValue(i);
					// Only a case-insensitive "true" sets the flag; any other value leaves the
					// earlier setting untouched rather than clearing it.
					if ("true".equalsIgnoreCase(isOpenInNewWindow)) {
						context.setOpenInNewWindow(true);
					}
				} else if (qName.equalsIgnoreCase("openindesigner")) {
					String openInDesigner = attributes.getValue(i);
					if ("true".equalsIgnoreCase(openInDesigner)) {
						context.setCanOpenInDesigner(true);
					}
				}
			}
		}
		/* Or use the references above to see if we are a View */
		else if (currElement.equalsIgnoreCase("view") && contextCreated) {
			// The location codes 1, 2 and 3 match those getLocationFromString returns for VIEW,
			// DATABASE and DOCUMENT.
			setCommonAttributes(attributes, context, 1);
		} else if (currElement.equalsIgnoreCase("database") && contextCreated) {
			setCommonAttributes(attributes, context, 2);
		} else if (currElement.equalsIgnoreCase("document") && contextCreated) {
			setCommonAttributes(attributes, context, 3);
		} else if (currElement.equalsIgnoreCase("notesinternal")
				&& contextCreated) {
			for (int i = 0; i < attributes.getLength(); i++) {
				qName = attributes.getQName(i);
				// Unlike the other attribute names, "id" is matched case-sensitively.
				if (qName.equals("id")) {
					String notesInternal = attributes.getValue(i);
					// A non-numeric id throws NumberFormatException out of startElement and stops
					// the parse.
					if (notesInternal != null)
						context.setNotesInternal(Integer
								.parseInt(notesInternal));
					else
						context.setNotesInternal(-1);
				}
			}
		} else if (currElement.equalsIgnoreCase("designType")
				&& contextCreated) {
			for (int i = 0; i < attributes.getLength(); i++) {
				qName = attributes.getQName(i);
				if (qName.equalsIgnoreCase("value")) {
					context.setDesignType(attributes.getValue(i));
				}
			}
		} else if (qName.equalsIgnoreCase(COLUMNS)) {

			// Starting a columns element discards any list in progress and restarts column indexes
			// at 0.
			columns = new ArrayList<>();
			columnCount = 0;
		}

		else {
			if (qName.equalsIgnoreCase(COLUMN)) {

				parseColumn(attributes);
			} else {
				// Unlike column and columns, columnheader is matched case-sensitively.
				if (qName.equals(COLUMN_HEADER)) {

					parseColumnHeader(attributes);
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// The parent's bookkeeping runs before this class's handling of closing tags.
		super.endElement(uri, localName, qName);

		// The collected list is handed to the context and then dropped, so each columns element
		// produces its own list.
		if (qName.equals(COLUMNS)) {

			context.setColumns(columns);

			columnCount = 0;
			columns = null;

		}
		// Each closing column tag appends the current summary and advances the index, so the next
		// column gets the next position: the third column in a list gets index 2.
		if (qName.equalsIgnoreCase(COLUMN)) {
			
			columns.add(column);
			// Clearing the field makes createColumn build a fresh summary for the next column.
			column = null;
			
			columnCount ++;
			
					
		}

	}

	/*
	 * 
	 * Name = Column Attributes - Categorize, Hidden, Response
	 */
	private void parseColumn(Attributes attributes) {

		// The index is taken from the running count, so it is the column's position within the
		// current columns element.
		createColumn();
		column.setIndex(columnCount);

		String qName = null;
		String value = null;
		
		for (int i = 0; i < attributes.getLength(); i++) {
			qName = attributes.getQName(i);
			if (qName.equalsIgnoreCase(HIDDEN)) {
				value = attributes.getValue(i);

				// Boolean.valueOf yields true only for a case-insensitive "true"; anything else,
				// including a missing value, gives false.
				column.setHidden(Boolean.valueOf(value));

			}
			if (qName.equalsIgnoreCase(RESPONSE)) {
				value = attributes.getValue(i);

				column.setResponse(Boolean.valueOf(value));

			}

			if (qName.equalsIgnoreCase(CATEGORIZED)) {
				value = attributes.getValue(i);

				column.setCategory(Boolean.valueOf(value));
			}
		}
	}

	private void createColumn() {
		// The summary is reused if it already exists, so a columnheader and its enclosing column
		// fill the same object whichever start tag comes first.
		if (column == null)
			column = new NotesColumnSummary();
	}

	/*
	 * Tag = Column Tag - Attributes - Title
	 */
	private void parseColumnHeader(Attributes attributes) {

		createColumn();

		String qName = null;
		String value = null;

		for (int i = 0; i < attributes.getLength(); i++) {
			qName = attributes.getQName(i);
			if (qName.equalsIgnoreCase(TITLE)) {
				value = attributes.getValue(i);

				column.setName(value);


			}
		}
	}

	/**
	 * For VIEW, DATABASE, and DOCUMENT <**-Section> elements there are the same
	 * set of common attributes to extract. We do that here.
	 * 
	 * @param attributes
	 *            to scan thru
	 * @param context
	 *            NotesViewContext object to update as we find things
	 * @param location
	 *            NotesViewContext constant finding location in context object
	 *            to store values
	 */
	private void setCommonAttributes(Attributes attributes,
			NotesViewContext context, int location) {
		// The location is set even when the element has no attributes.
		context.setLocation(location, false);
		for (int i = 0; i < attributes.getLength(); i++) {
			String qName = attributes.getQName(i);
			if (qName.equalsIgnoreCase("title")) {
				String name = attributes.getValue(i);
				context.setTitle(location, name);
			} else if (qName.equalsIgnoreCase("search")) {
				String name = attributes.getValue(i);
				// Only search values starting with "notes:" in any case become the URL, but every
				// search attribute marks the location as having a search URL.
				if (name.toLowerCase().startsWith("notes:")) {
					context.setUrl(location, name);
				}

				context.setHasSearchUrl(location);

			} else if (qName.equalsIgnoreCase("url")) {
				String name = attributes.getValue(i);
				context.setUrl(location, name);
			} else if (qName.equalsIgnoreCase("searchbar")) {
				String name = attributes.getValue(i);
				// Only "open" in any case shows the search bar; other values leave it as it was.
				if (name.equalsIgnoreCase("open")) {
					context.setIsSearchBarVisible(true);
				}
			} else if (qName.equalsIgnoreCase("hasqueryclose")) {
				String hasQueryClose = attributes.getValue(i);
				if ("true".equalsIgnoreCase(hasQueryClose)) {
					context.setQueryClose(true);
				}
			} else if (qName.equalsIgnoreCase(VIEW_NAME)) {
				context.setViewName(attributes.getValue(i));
			} else if (qName.equalsIgnoreCase(ALIAS)) {
				String alias = attributes.getValue(i);
				// The alias list holds exactly one entry and replaces any list set before.
				List<String> aliases = new ArrayList<>();
				aliases.add(alias);
				context.setAlias(aliases);
			}
		}
	}
}
