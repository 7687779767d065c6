/*
 * Represents one file attachment of an open Notes document, identified by a name and an object
 * string, and fetches it as a local file on request. getTempFile and saveFile both go through
 * getFile. That method sends an XML docattselection request with the document's window and note
 * handles to the Notes dispatcher, then reads the path element of the reply. The file extension is
 * rederived whenever the name is set. testAttribute checks the attachment's own keys first, then
 * defers to the container selection and the owning document. getAdapter likewise serves File
 * itself and forwards every other class to the document.
 */
package com.ibm.workplace.noteswc.selection;

import com.ibm.workplace.notes.ipc.surrogates.UnicodeSurrogatePairSaxReader;
import com.ibm.workplace.notes.ipc.xml.exporter.XMLExporter;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.selection.api.INotesAttachment;
import com.ibm.workplace.noteswc.selection.api.INotesOpenDocument;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings( { "unchecked" })
public class NotesFileAttachment  implements INotesAttachment, IAdaptable{

	private String name;
	private String object;
	private String ext;
	// Owning document. It supplies the handles for getFile and receives forwarded attribute tests
	// and adapter requests. While it is null, both file methods return null.
	private NotesOpenDocumentSummary doc;
	// Optional container selection set through setContainer. testAttribute consults it only when
	// it is a different object from doc.
	private NotesFileSelection cont;
	
	public NotesFileAttachment(NotesOpenDocumentSummary doc, String name, String object) {
		this.name = name;
		this.object = object;
		this.doc = doc;
		this.ext = buildExt(name);
	}
	
	// Leaves all state null for subclasses to fill through the protected setters. Until
	// setDocument is called, getFile returns null.
	protected NotesFileAttachment() {
		this.name = null;
		this.object = null;
		this.doc = null;
		this.ext = null;
	}
	
	public String getName() {
		return name;
	}
	
	public String getObject() {
		return object;
	}
	
	public NotesOpenDocumentSummary getOpenDocument() {
		return doc;
	}
	
	public INotesOpenDocument getDocument() {
		return doc;
	}
	
	protected void setContainer(NotesFileSelection container) {
		cont = container;
	}
	
	protected void setDocument(NotesOpenDocumentSummary doc) {
		this.doc = doc;
	}
	
	protected void setName(String name) {
		this.name = name;
		ext = buildExt(name);
	}
	
	protected void setObject(String object) {
		this.object = object;
	}
	
	// Takes the text after the last dot: "report.pdf" gives "pdf" and "a.b.txt" gives "txt". A
	// leading dot (".profile") or no dot gives null, and "name." gives an empty string.
	private String buildExt(String val) {
		if (val == null)
			return null;
		
		int index = val.lastIndexOf("."); //$NON-NLS-1$
		if (index > 0) {
			return val.substring(index+1);
		}
		return null;
	}
	
	// A null path requests a temporary copy, while saveFile passes its target path instead.
	public File getTempFile() {
			return getFile(doc, name, object, null);
	}

	public File saveFile(String path) {
			return getFile(doc, name, object, path);
	}
	
	// Static and synchronized on the class, so only one attachment request runs at a time across
	// all instances. A window handle of 0 returns null before any message is sent.
	private static synchronized File getFile(NotesOpenDocumentSummary doc, String name, String object, String path) {
		if (doc == null) 
			return null;
		int winhandle = doc.getHandle();
		int hNote = doc.getNoteHandle();
		String unid = doc.getUnid();

		if (winhandle == 0)
			return null;

		File file = null;
		AttachmentResponse response = null;

		// Two slots are handed to the dispatcher; only slot 0 is parsed as the response.
		byte[][] responseAndError = new byte[2][];

		// build the XML message
		StringBuffer xmlReq = new StringBuffer(
			"<request>"); //$NON-NLS-1$
		xmlReq.append(
				"<docattselection"); //$NON-NLS-1$
		xmlReq.append(
				new StringBuilder(" handle=\"").append(winhandle).append("\"").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		xmlReq.append(
				new StringBuilder(" hnote=\"").append(hNote).append("\"").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		if (unid != null)
			xmlReq.append(
				new StringBuilder(" unid=\"").append(unid).append("\"").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		// Name, object and path go through XMLExporter.encodeXML before being placed in
		// attributes. The handles and the UNID are appended unencoded.
		if (name != null)
			xmlReq.append(
				new StringBuilder(" name=\"").append(XMLExporter.encodeXML(name)).append("\"").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		if (object != null)
			xmlReq.append(
				new StringBuilder(" object=\"").append(XMLExporter.encodeXML(object)).append("\"").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		if (path != null)
			xmlReq.append(
				new StringBuilder(" path=\"").append(XMLExporter.encodeXML(path)).append("\"").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		
		xmlReq.append(
		   "></docattselection>" //$NON-NLS-1$
		   + "</request>"); //$NON-NLS-1$

		// Display.getCurrent is null off the UI thread, which selects the plain send. On the UI
		// thread, the UI-thread variant is used.
		if (Display.getCurrent() == null)
			NotesDispatcherService.getInstance().sendMessage(xmlReq.toString(), responseAndError);
		else
			NotesDispatcherService.getInstance().sendMessageFromUIThread(xmlReq.toString(), responseAndError);
			
		// A ParserException is printed and the method returns null.
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(responseAndError[0]);
			
			response = new AttachmentResponse(bis);
			response.Parse();
			file = response.getFile();
			
		} catch (ParserException e) {
			e.printStackTrace();
		}
		
		return file;
	}
	
	// SAX reader for the reply. Only the path element, matched case-insensitively, is read with
	// surrogate-pair handling. Its trimmed text becomes the file, and a blank path gives a null
	// file.
	static class AttachmentResponse extends UnicodeSurrogatePairSaxReader {
		private static final String PATH = "path"; //$NON-NLS-1$
		private String path = null;
		
		public AttachmentResponse(InputStream in) throws ParserException {
			super(in);
		}

		public Object getResultObject() {
			return getFile();
		}

		public File getFile() {
			if (path == null)
				return null;
			return new File(path);
		}
		
		protected boolean doesElementContainSurrogatePairs(String currentElement) {
			return (currentElement.equalsIgnoreCase(PATH));
		}

		protected void surrogatePairEndElement(String currentElement, String resultingString) {
			if (currentElement.equalsIgnoreCase(PATH))
			{
				this.path = resultingString;
				path = path.trim();
				if (path.length() == 0)
					path = null;
			}
		}
	}

	// Checks the attachment's own keys, all case-insensitively. Name, object and extension must
	// equal value, so attachment.extension with "PDF" matches "report.pdf". notesdoc.file matches
	// whenever value is "true". A key that fails falls through to the container and then to the
	// document, whose answer is final.
	public boolean testAttribute(Object obj, String name, String value) {
		if (obj instanceof NotesFileAttachment) {
			NotesFileAttachment att = (NotesFileAttachment)obj;
		
			if (name.equalsIgnoreCase("notesfile.name")) { //$NON-NLS-1$
				String n = att.getName();
				if (value != null && n != null && n.equalsIgnoreCase(value))
					return true;
			}
			
			if (name.equalsIgnoreCase("notesdoc.file")) { //$NON-NLS-1$
				if (value != null && value.equalsIgnoreCase("true")) //$NON-NLS-1$
					return true;
			}
			
			if (name.equalsIgnoreCase("notesfile.obj")) { //$NON-NLS-1$
				String o = att.getObject();
				if (value != null && o != null && o.equalsIgnoreCase(value))
					return true;
			}
			
			if (name.equalsIgnoreCase("attachment.extension")) { //$NON-NLS-1$
				String e = att.ext;
				if (value != null && e != null && e.equalsIgnoreCase(value))
					return true;
			}
			
			// The identity check skips the container when it is the document itself, so the
			// document is not asked twice.
			if (att.cont != null && att.cont != att.doc && att.cont.testAttribute(att.cont, name, value))
				return true;
			
			if (att.doc != null)
				return att.doc.testAttribute(att.doc, name, value);
		}
		
		
		return false;
	}
	// Each File request sends a new dispatcher message and returns a fresh temporary file. Every
	// other class is answered by the document.
	@Override
	public Object getAdapter(Class clazz) {
		if (clazz.equals(File.class))
			return getTempFile();
		if (doc != null)
			return doc.getAdapter(clazz);
		return null;
	}
}
