/*
 * Represents the file attachments of a Notes document as a structured selection with a caret
 * element. buildAll copies the handles and metadata of an open-document summary and asks the
 * dispatcher service, through an XML request, for all attachments. It parses the reply into
 * attachment objects and binds each one to the document and to this container before setFiles
 * stores them. setFiles also picks the first attachment as caret and derives its name and
 * extension, which addPropertiesToMap publishes and testAttribute evaluates. When no attachments
 * are known, a placeholder caret stands in, so size is at least 1 and isEmpty is false.
 */
package com.ibm.workplace.noteswc.selection;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.selection.api.INotesAttachment;
import com.ibm.workplace.noteswc.selection.api.INotesAttachmentSelection;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.widgets.Display;

public class NotesFileSelection extends NotesFieldSelection implements INotesAttachmentSelection {

	private List files;

	private NotesFileAttachment cursor;

	private String cursorName;

	private String cursorExt;

	public NotesFileSelection() {
	}

	public int size() {
		// An absent or empty list still counts the placeholder caret, so this returns 1 rather
		// than 0, and the "!" test in testAttribute fails for instances of this class.
		return (files == null || files.size() == 0) ? 1 : files.size();
	}

	public Object getFirstElement() {
		return getCaret();
	}

	public Iterator iterator() {
		return Arrays.asList(getAttachments()).iterator();
	}

	public Object[] toArray() {
		return getAttachments();
	}

	public List toList() {
		return Arrays.asList(getAttachments());
	}

	public boolean isEmpty() {
		// Always false, matching size and getAttachments, which both supply the placeholder caret
		// when no files are known.
		return false;
	}

	public INotesAttachment getCaret() {
		// Lazily creates a placeholder attachment with no document and no name; it is kept until
		// setFiles or copyData replaces it.
		if (cursor == null) {
			cursor = new NotesFileAttachment(this, null, null);
		}
		return cursor;
	}

	public INotesAttachment[] getAttachments() {
		if (files == null || files.size() == 0)
			return new INotesAttachment[] { getCaret() };
		// Every list element must be a NotesFileAttachment, otherwise toArray throws
		// ArrayStoreException.
		return (NotesFileAttachment[]) files.toArray(new NotesFileAttachment[files.size()]);
	}

	protected void setFiles(List anAttachmentList) {
		files = anAttachmentList;
		// Caret, name and extension are cleared first so that a null or empty list leaves no stale
		// values from an earlier call.
		cursor = null;
		cursorExt = null;
		cursorName = null;
		if (anAttachmentList != null && anAttachmentList.size() > 0) {
			cursor = (NotesFileAttachment) anAttachmentList.get(0);
			String name = cursor.getName();
			if (name != null && name.length() > 0) {
				cursorName = name;
				// Example: "report.v2.pdf" gives extension "pdf"; index > 0 leaves the extension
				// null for a leading-dot name such as ".profile" and for a name with no dot.
				int index = name.lastIndexOf(".");
				if (index > 0) {
					cursorExt = name.substring(index + 1);
				}
			}
		}
	}

	public NotesTextCaretSelection getTextSelection() {
		NotesTextCaretSelection sel = new NotesTextCaretSelection();
		sel.setHandle(getHandle());
		sel.setNoteHandle(getNoteHandle());
		sel.setReadWrite(isReadWrite());

		sel.setFieldName(getFieldName());
		sel.setFieldType(getFieldType());
		sel.setPreview(isPreview());

		// The inherited emptiness is used because this class's own isEmpty always answers false.
		sel.setEmpty(super.isEmpty());

		sel.setDenyEdit(isDenyEdit());

		sel.setWorkbenchPart(getWorkbenchPart());
		sel.setViewContext(getViewContext());

		/** sets the url of the document corresponding to this text selection **/
		String url = getUrl();
		if (url != null) {
			sel.setUrl(url);
			// The document key is built from the url, so both are set only when a url is known.
			sel.setDocumentKey(new NotesDocumentKey(url));
		}

		return sel;
	}

	public Object getAdapter(Class clazz) {
		if (clazz.equals(ITextSelection.class) || clazz.equals(NotesTextCaretSelection.class))
			return getTextSelection();

		return super.getAdapter(clazz);
	}

	protected void addPropertiesToMap(Map map) {
		super.addPropertiesToMap(map);
		// Because size counts the placeholder, this property is never below "1".
		map.put("attachments.size", Integer.toString(size())); //$NON-NLS-1$
		if (cursorName != null) {
			map.put("attachment.name", cursorName); //$NON-NLS-1$
		}
		if (cursorExt != null) {
			map.put("attachments.extension", cursorExt); //$NON-NLS-1$
		}
		map.put("notesdoc.files", Boolean.toString(true)); //$NON-NLS-1$
	}

	public boolean testAttribute(Object target, String name, String value) {
		if (target instanceof INotesAttachmentSelection) {
			INotesAttachmentSelection sel = (INotesAttachmentSelection) target;

			// Value codes: "*" matches any count, "!" zero, "?" zero or one, "+" one or more, "2+"
			// and "multiple" two or more; other values or names fall through to the superclass
			// test.
			if (name.equalsIgnoreCase("attachments.size")) {
				int size = sel.size();

				if (value.equals("*"))
					return true;

				if (value.equals("!"))
					return (size == 0);

				if (value.equals("?"))
					return (size == 0 || size == 1);

				if (value.equals("+"))
					return (size >= 1);

				if (value.equals("2+"))
					return (size >= 2);
				if (value.equalsIgnoreCase("multiple")) {
					return (size >= 2);
				}
			}
		}

		return super.testAttribute(target, name, value);
	}

	protected static NotesFileSelection buildAll(NotesOpenDocumentSummary doc) {
		NotesFileSelection files = new NotesFileSelection();
		files.setHandle(doc.getHandle());
		files.setNoteHandle(doc.getNoteHandle());
		files.setReadWrite(doc.isReadWrite());
		files.setAnnotation(doc.isAnnotation());
		files.setPreview(doc.isPreview());
		files.setUnid(doc.getUnid());
		files.setForm(doc.getForm());
		files.setTitle(doc.getTitle());
		files.setViewUrl(doc.getViewUrl());

		NotesSelectionReader.setDocumentUrl(files, doc.getUrl());

		List all = retrieveAll(doc);
		// A null result from retrieveAll leaves the file list unset, so the selection falls back
		// to the placeholder caret.
		if (all != null) {
			Iterator itr = all.iterator();
			while (itr.hasNext()) {
				NotesFileAttachment attach = (NotesFileAttachment) itr.next();
				attach.setDocument(doc);
				attach.setContainer(files);
			}
			files.setFiles(all);
			return files;
		}

		return files;
	}

	/**
	 * Static and synchronized, so requests from different threads run one at a time; a null
	 * document or a zero window handle yields null without any request.
	 */
	private static synchronized List retrieveAll(NotesOpenDocumentSummary doc) {
		if (doc == null) {
			return null;
		}

		List files = null;
		int winhandle = doc.getHandle();
		int hNote = doc.getNoteHandle();
		String unid = doc.getUnid();
		if (winhandle == 0) {
			return null;
		}

		AllResponse response = null;
		byte[][] responseAndError = new byte[2][];
		// Example request: <request><docattselection handle="12" hnote="34" unid="..."
		// allobjects="true"></docattselection></request>, with the unid attribute omitted when it
		// is null.
		StringBuffer xmlReq = new StringBuffer("<request>");
		xmlReq.append("<docattselection"); //$NON-NLS-1$
		xmlReq.append((" handle=\"" + winhandle + "\"")); //$NON-NLS-1$ //$NON-NLS-2$
		xmlReq.append((" hnote=\"" + hNote + "\"")); //$NON-NLS-1$ //$NON-NLS-2$
		if (unid != null) {
			xmlReq.append((" unid=\"" + unid + "\"")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		xmlReq.append(" allobjects=\"true\""); //$NON-NLS-1$
		xmlReq.append("></docattselection>"); //$NON-NLS-1$
		xmlReq.append("</request>"); //$NON-NLS-1$

		// Display.getCurrent() is null off an SWT UI thread, so the UI-thread send variant is used
		// only when called on a display thread.
		if (Display.getCurrent() == null) {
			NotesDispatcherService.getInstance().sendMessage(xmlReq.toString(), responseAndError);
		} else {
			NotesDispatcherService.getInstance().sendMessageFromUIThread(xmlReq.toString(), responseAndError);
		}

		try {
			// Only slot 0 of the array filled by the dispatcher is read here; a ParserException is
			// printed and null is returned.
			ByteArrayInputStream bis = new ByteArrayInputStream(responseAndError[0]);
			response = new AllResponse(bis);
			response.Parse();
			files = response.getList();
		} catch (ParserException e) {
			e.printStackTrace();
		}
		return files;
	}

	/**
	 * Adapts the attachment SAX reader so that its result object is the parsed attachment list.
	 */
	static class AllResponse extends FileAttachmentSaxReader {
		public AllResponse(InputStream inputStream) throws ParserException {
			super(inputStream);
		}

		public Object getResultObject() {
			return getList();
		}

		public List getList() {
			return getParsedAttachments();
		}
	}

	public void copyData(NotesDocumentSummary source) {
		if (source instanceof NotesFileSelection) {
			NotesFileSelection ofiles = (NotesFileSelection) source;
			// References are shared, not copied, so both selections point at the same caret and
			// list; the superclass then copies its own state.
			cursor = ofiles.cursor;
			cursorExt = ofiles.cursorExt;
			cursorName = ofiles.cursorName;
			files = ofiles.files;
		}
		super.copyData(source);
	}

}
