/*
 * Supplies the text of a field selection in an open Notes document, either from a value set
 * explicitly or by asking the Notes dispatcher for it. getText falls back to requestTextSelection,
 * which builds an XML doctextselection request from the document and note handles, sends it
 * through the dispatcher and parses the reply with the nested SAX reader. The fetched length is
 * written back into the selection, so its length and empty state match the returned text.
 */
package com.ibm.workplace.noteswc.selection;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.selection.api.INotesTextSelection;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implements an open Text Selection
 */
public class NotesTextSelection extends NotesFieldSelection 
	implements INotesTextSelection {
	
	/**
	 * While this stays null, each getText call sends a new dispatcher request.
	 */
	private String text;
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		// Text set explicitly?
		if (text != null)
			return text;
		

		// Get the Text from the selected field
		return requestTextSelection(this, false);
	}
	
	// Adds the properties of this selection to the map
	protected void addPropertiesToMap(Map map) {

		// This is a Text Selection
		super.addPropertiesToMap(map);
		// Put after the superclass call, so this key overrides any same-named entry the superclass
		// added.
		map.put("notesdoc.text", "true");
		
	}

	protected static String requestTextSelection(NotesOpenDocumentSummary sel,
		boolean back) {
		
		int handle = sel.getHandle();
		int hnote = sel.getNoteHandle();
		String unid = sel.getUnid();
		
		String val = requestTextSelection(handle, hnote, unid, back);
		
		// val is never null here, because the private overload turns a null answer into an empty
		// string; a 5-character reply sets length 5 and empty false.
		int len = val.length();		
		if (sel instanceof NotesFieldSelection) {
			((NotesFieldSelection)sel).setLength(len);
			((NotesFieldSelection)sel).setEmpty(len == 0);
		}
		
		return val;
	}
	
	private static String requestTextSelection(int handle, int hNote, String unid, boolean back) {
		
		// Without a document handle there is nothing to select, just return
		// an empty string
		if (handle == 0)
			return "";

		String answer = "";
		TextSelectionResponse response = null;
		// Slot 0 receives the reply bytes. The send path depends on the thread: with no SWT
		// display on this thread the plain send is used; on the UI thread, back picks the
		// background thread, otherwise the from-UI send.
		byte[][] responseAndError = new byte[2][];

		// Prepare the GetSelection Request
		StringBuffer xmlReq = new StringBuffer("<request>");
		xmlReq.append("<doctextselection");
		xmlReq.append(" handle=\"" + handle + "\"");
		xmlReq.append(" hnote=\"" + hNote + "\"");
		// The unid attribute is left out when unid is null.
		if (unid != null)
			xmlReq.append(" unid=\"" + unid + "\"");
		xmlReq.append("></doctextselection>");
		xmlReq.append("</request>");
		
		// Send the request to the appropriate Dispatcher thread
		if (Display.getCurrent() == null)
			NotesDispatcherService.getInstance().sendMessage(xmlReq.toString(), responseAndError);
		else if (back)
			NotesDispatcherService.getInstance().sendMessageToBackgroundThread(xmlReq.toString(), responseAndError);
		else
			NotesDispatcherService.getInstance().sendMessageFromUIThread(xmlReq.toString(), responseAndError);
		
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(responseAndError[0]);
			response = new TextSelectionResponse(bis);
			response.Parse();
			answer = response.getText();
		}
		catch (ParserException e) {
			// A parse failure is only printed, so answer stays empty and "" is returned.
			e.printStackTrace();
		}

		// Check the result
		if (answer == null)
			answer = "";

		return answer;
	}
	
	

	/************************************************************************************************
	 *  
	 *  Implementation of parser for GetTextSelection response 
	 *
	 ************************************************************************************************/
	
	static class TextSelectionResponse extends SAXReader {
		
		// Response
		private String selection = "";

		public TextSelectionResponse(InputStream input) throws ParserException {
			super(input);
		}
		
		public Object getResultObject() {
			return selection;
		}

		public void startElement(String uri, String lName, String qName,
								 Attributes atts) throws SAXException {
			String currElement;
			// The qualified name is used when present, otherwise the local name, so the match
			// works whichever name the parser fills.
			if (qName.length() > 0)
				currElement = qName;
			else
				currElement = lName;
			if (currElement.equalsIgnoreCase("doctextselection")) {
				// Attributes.getValue gives null when the text attribute is absent, and the caller
				// turns that into "".
				selection = atts.getValue("text");
			}
		}
		
		public String getText() {
			return selection;
		}
	}

}
