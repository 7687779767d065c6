/*
 * Treats one field of an open Notes document as a UI field by exchanging small XML requests with
 * the dispatcher service. Each public accessor builds a request with buildXml from the document's
 * handle, note handle, unid, a method code and the field name. Writes (set, append, clear) are
 * posted without waiting for an answer. Reads (text, selected text, contains) go through getInfo,
 * which sends synchronously and parses the reply with NoteFieldInfo. The backgroundCommand flag is
 * set through the adapter from getAdapter and chooses how reads are sent from a UI thread.
 */
package com.ibm.workplace.noteswc.javaui;

import com.ibm.notes.java.ui.adapters.NotesBackgroundElement;
import com.ibm.notes.java.ui.documents.NotesUIDocument;
import com.ibm.notes.java.ui.documents.NotesUIField;
import com.ibm.workplace.notes.ipc.xml.exporter.XMLExporter;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Display;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotesOpenDocumentField implements NotesUIField, IAdaptable {
	private NotesOpenDocumentSummary doc;
	private String name;
	
	/**
	 * When true, reads made on a display thread are sent through the dispatcher's
	 * background-thread path instead of the UI-thread path; it starts false.
	 */
	private boolean backgroundCommand = false;
	
	/**
	 * Method codes written as the numeric method attribute of each request.
	 */
	private static final int EFI_CONTAINS = 0;
	private static final int EFI_GETNAME = 1;
	private static final int EFI_GETTEXT = 2;
	private static final int EFI_SETTEXT = 3;
	private static final int EFI_APPENDTEXT = 4;
	private static final int EFI_CLEARTEXT = 5;
	private static final int EFI_GETSELECTEDTEXT = 6;
	
	
	
	public NotesOpenDocumentField(NotesOpenDocumentSummary doc, String name) {
		this.doc = doc;
		this.name = name;
	}

	public NotesUIDocument getUIDocument() {
		return doc;
	}

	public NotesOpenDocumentSummary getOpenDocument() {
		return doc;
	}
	
	public void appendText(String text) {
		postMethod(EFI_APPENDTEXT, text);
	}
	
	public void clear() {
		postMethod(EFI_CLEARTEXT, null);
	}

	public boolean contains(String text) {
		return requestContains(text);
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return requestText(EFI_GETTEXT);
	}

	public String getSelectedText() {
		return requestText(EFI_GETSELECTEDTEXT);
	}

	public void setText(String text) {
		postMethod(EFI_SETTEXT, text);
	}
	
	public String toString() {
		return getName();
	}
	
	/**
	 * Returns null, which every caller treats as "do nothing", when the document handle is 0, or
	 * when the method is not EFI_GETNAME and the field name is null or empty. For example, handle
	 * 5, note handle 0, null unid, method 2 and field Subject give <request><docfieldinfo
	 * handle="5" method="2" field="Subject"></docfieldinfo></request>. editField may be null only
	 * for the name lookup.
	 */
	private static String buildXml(int method, String text, NotesOpenDocumentSummary doc, NotesOpenDocumentField editField) {
		String field = null;
		if (editField != null)
			field = editField.getName();
		
		int handle = doc.getHandle();
		if (handle == 0)
			return null;			
		
		// Every method except the name lookup needs a field name
		if (method != EFI_GETNAME && (field == null || field.length() == 0))
			return null;

		int hNote = doc.getNoteHandle();
		
		String unid = doc.getUnid();
		
		StringBuffer xmlReq = new StringBuffer("<request>");
		xmlReq.append("<docfieldinfo");
		xmlReq.append(" handle=\"" + handle + "\"");
		
		// The hnote and unid attributes are left out when the note handle is 0 or the unid is
		// null.
		if (hNote != 0) {
			xmlReq.append(" hnote=\"" + hNote + "\"");
		}
		
		if (unid != null) {
			xmlReq.append(" unid=\"" + unid + "\"");
		}
		
		xmlReq.append(" method=\"" + method + "\"");
		
		// Field and text values are passed through XMLExporter.encodeXML before they go into
		// attribute values.
		if (field != null)
			xmlReq.append(" field=\"" + XMLExporter.encodeXML(field) + "\"");

		if (text != null)
			xmlReq.append(" text=\"" + XMLExporter.encodeXML(text) + "\"");

		xmlReq.append("></docfieldinfo>");
		xmlReq.append("</request>");

		return xmlReq.toString();
	}
	
	/**
	 * Fire-and-forget: no reply is read, and the call does nothing when no request could be built.
	 */
	private void postMethod(int method, String text) {
		String xml = buildXml(method, text, getOpenDocument(), this);
		if (xml == null)
			return;
		
		NotesDispatcherService.getInstance().postMessage(xml);
	}

	/**
	 * With no current Display the caller is not on a UI thread, so the plain send is used.
	 * Otherwise the background flag picks the path. Only slot 0 of the reply array is parsed. If
	 * the reader's constructor throws, null is returned. If Parse throws, the reader is still
	 * returned with whatever it had set, else its defaults.
	 */
	private static NoteFieldInfo getInfo(String xml, boolean background) {
		NoteFieldInfo response = null;
		
		byte[][] responseAndError = new byte[2][];
		
		if (Display.getCurrent() == null) {
			NotesDispatcherService.getInstance().sendMessage(xml, responseAndError);
		}
		else {
			if (background) {
				NotesDispatcherService.getInstance().sendMessageToBackgroundThread(xml, responseAndError);
			}
			else {
				NotesDispatcherService.getInstance().sendMessageFromUIThread(xml, responseAndError);
			}
		}
		
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(responseAndError[0]);
			response = new NoteFieldInfo(bis);
			response.Parse();
		}
		catch (ParserException e) {
			e.printStackTrace();
		}
		
		return response;
	}

	
	/**
	 * A null search text is sent as an empty string. The result is false when no request is built
	 * or no reply is parsed.
	 */
	private boolean requestContains(String text) {
		if (text == null)
			text = "";
		
		String xml = buildXml(EFI_CONTAINS, text, getOpenDocument(), this);
		if (xml == null)
			return false;
		
		boolean answer = false;
		NoteFieldInfo info = getInfo(xml, backgroundCommand);
		if (info != null)
			answer = info.contains();
		
		return answer;
	}
	
	/**
	 * Returns an empty string when no request is built or no reply is parsed. Otherwise it returns
	 * the reply's text, which NoteFieldInfo never leaves null.
	 */
	private String requestText(int method) {
		String xml = buildXml(method, null, getOpenDocument(), this);
		if (xml == null)
			return "";
		
		String answer = "";
		NoteFieldInfo info = getInfo(xml, backgroundCommand);
		if (info != null)
			return info.getText();
		
		return answer;
	}
	

	/**
	 * SAX reader that only reacts to editfieldinfo elements, matched ignoring case. A missing text
	 * or field attribute becomes an empty string, and contains becomes true only for the value
	 * "true" in any case. If several such elements arrive, the last one sets text and field, and
	 * contains stays true once set.
	 */
	private static class NoteFieldInfo extends SAXReader {
		private String text = "";
		private String field = "";
		private boolean contains = false;
		
		public NoteFieldInfo(InputStream input) throws ParserException {
			super(input);
		}

		public Object getResultObject() {
			return null;
		}
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			String currElement;
			
			// qName may be empty depending on parser settings, so the local name is the fallback.
			if (qName.length() > 0)
				currElement = qName;
			else
				currElement = localName;
			
			if (currElement.equalsIgnoreCase("editfieldinfo")) {
				text = attributes.getValue("text");
				if (text == null)
					text = "";
				
				field = attributes.getValue("field");
				if (field == null)
					field = "";
				
				String val = attributes.getValue("contains");
				if (val != null && val.equalsIgnoreCase("true"))
					contains = true;
			}
		}
		
		public String getText() {
			return text;
		}
		
		public String getField() {
			return field;
		}
		
		public boolean contains() {
			return contains;
		}
	}
	
	/**
	 * Only NotesBackgroundElement is supported. The returned object writes this field's
	 * backgroundCommand, which changes how later reads are sent. Any other class gets null.
	 */
	public Object getAdapter(Class clazz) {
		if (clazz.equals(NotesBackgroundElement.class)) {
			return new NotesBackgroundElement() {
				public void setBackgroundJob(boolean background) {
					backgroundCommand = background;
				}
			};
		}
		
		return null;
	}
	
	/**
	 * Sends a name lookup with no field name and wraps the reported field. It returns null when
	 * the document handle is 0, when no reply is parsed, or when the reply names no field. The
	 * back flag applies only to this one call.
	 */
	public static NotesOpenDocumentField getCurrent(NotesOpenDocumentSummary d, boolean back) {
		String xml = buildXml(EFI_GETNAME, null, d, null);
		if (xml == null)
			return null;
		
		NoteFieldInfo info = getInfo(xml, back);
		if (info == null)
			return null;
		
		String field = info.getField();
		if (field == null || field.length() == 0)
			return null;
		
		return new NotesOpenDocumentField(d, field);
	}
	
	
}
