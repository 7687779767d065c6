/*
 * Represents a Notes document that is open in a window or preview pane and drives it from Java. It
 * extends the base document summary with the note and window handles, edit and preview flags, form
 * and UNID. Most UI-document operations send ExecuteCommandRequest XML to NotesDispatcherService,
 * aimed at the focus handle or else the window handle. Many reads resolve through getCurrent(),
 * which prefers the summary the owning AbstractNotesControl holds for the same note. Listeners are
 * kept per event kind. makeCurrent turns lifecycle strings and handle comparisons into modified,
 * edit, field and close notifications, which are delivered later on the UI thread.
 */
package com.ibm.workplace.noteswc.selection;

import com.ibm.notes.java.api.data.NotesDatabaseData;
import com.ibm.notes.java.api.data.NotesDocumentData;
import com.ibm.notes.java.api.data.NotesViewData;
import com.ibm.notes.java.ui.adapters.NotesBackgroundElement;
import com.ibm.notes.java.ui.documents.NotesBEDocument;
import com.ibm.notes.java.ui.documents.NotesUIDocument;
import com.ibm.notes.java.ui.documents.NotesUIField;
import com.ibm.notes.java.ui.events.DocumentFieldChangeEvent;
import com.ibm.notes.java.ui.listeners.DocumentFieldListener;
import com.ibm.rcp.ui.launcher.IMultiURIProvider;
import com.ibm.rcp.ui.views.AbstractViewPartWithPreview;
import com.ibm.workplace.notes.ipc.common.requests.ExecuteCommandRequest;
import com.ibm.workplace.noteswc.NotesListener;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.content.IDocumentTextExtractor;
import com.ibm.workplace.noteswc.content.internal.NotesTextExtractor;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.javaui.NotesBackendDocument;
import com.ibm.workplace.noteswc.javaui.NotesOpenDocUtil;
import com.ibm.workplace.noteswc.javaui.NotesOpenDocumentField;
import com.ibm.workplace.noteswc.selection.api.INotesAttachment;
import com.ibm.workplace.noteswc.selection.api.INotesOpenDocument;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;
import com.ibm.workplace.noteswc.views.NotesView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lotus.domino.NotesException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * <p>
 * This class contains information about an open Notes document and gives a 
 * mechanism to perform operations on the document.
 * </p><p>
 * This class keeps a reference to the handle of the open Notes document and
 * is able to perform some interactions with that document by sending 
 * commands to the Notes engine.
 * </p><p>
 * Commands invoked on the document will be sent to the window or pane that
 * last received focus, or to the document window if no focus handle is set.
 * </p>
 */
public class NotesOpenDocumentSummary extends NotesDocumentSummary implements
		INotesOpenDocument, NotesUIDocument {

	/**
	 * Note handle. getCurrent, makeCurrent and hashCode use it to decide whether two summaries
	 * refer to the same note; 0 means unset, and hashCode then falls back to the superclass.
	 */
	private int hNote = 0;

	public void setNoteHandle(int handle) {
		hNote = handle;
	}

	public int getNoteHandle() {
		return hNote;
	}

	/**
	 * Window handle of the document. It is the command target when focusHandle is 0, the target of
	 * reload and close-preview window messages, and the key for NotesView.getNotesControl when the
	 * part gives no control.
	 */
	private int handle = 0;

	/**
	 * Sets the windowhandle for the document.
	 * 
	 * @param handle
	 *            The windowhandle.
	 */
	public void setHandle(int handle) {
		this.handle = handle;
	}

	/**
	 * @return Returns the windowhandle.
	 */
	public int getHandle() {
		return handle;
	}

	/**
	 * A value of 0 means no pane has focus, so runCommand and runFieldCommand target the window
	 * handle instead.
	 */
	private int focusHandle = 0;

	/**
	 * Sets the windowhandle that should be focused to execute commands.
	 * 
	 * @param handle
	 *            The windowhandle.
	 */
	public void setFocusHandle(int handle) {
		focusHandle = handle;
	}

	/**
	 * @return Returns the windowhandle that should be focused.
	 */
	public int getFocusHandle() {
		return focusHandle;
	}

	/**
	 * Gates insertText and insertHtml and is the starting value of isEditMode; makeCurrent
	 * compares it between the previous and new summary to raise edit events.
	 */
	private boolean readwrite = false;

	/**
	 * Sets if this document is read-write or read-only.
	 * 
	 * @param readwrite
	 *            True if the document is read-write.
	 */
	public void setReadWrite(boolean readwrite) {
		this.readwrite = readwrite;
	}

	/**
	 * @return True if the document is read-write.
	 */
	public boolean isReadWrite() {
		return readwrite;
	}

	/**
	 * isEditable returns the negation of this flag on the current summary and does not look at
	 * readwrite.
	 */
	private boolean denyedit = false;

	/**
	 * Sets if this document will never be editable.
	 * 
	 * @param denyedit
	 *            True if the document will never be editable.
	 */
	public void setDenyEdit(boolean denyedit) {
		this.denyedit = denyedit;
	}

	/**
	 * @return True if this document will never be editable, false otherwise.
	 */
	public boolean isDenyEdit() {
		return denyedit;
	}

	private boolean annotate = false;

	/**
	 * Sets that this document is an annotation.
	 * 
	 * @param annotate
	 *            True if this document is an annotation.
	 */
	public void setAnnotation(boolean annotate) {
		this.annotate = annotate;
	}

	/**
	 * @return True if this document is an annotation, false otherwise.
	 */
	public boolean isAnnotation() {
		return annotate;
	}

	private boolean preview = false;

	/**
	 * Sets that this document is in a preview pane.
	 * 
	 * @param preview
	 *            True if the document is in a preview pane, false otherwise.
	 */
	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	/**
	 * @return True if this document is in a preview pane, false otherwise.
	 */
	public boolean isPreview() {
		return preview;
	}

	private String form;

	/**
	 * Sets the form name associated with this document.
	 * 
	 * @param form
	 *            The form name.
	 */
	public void setForm(String form) {
		this.form = form;
	}

	/**
	 * @return The form name associated with this document.
	 */
	public String getForm() {
		return form;
	}

	/**
	 * getUnid reads this from the summary chosen by getCurrent, not necessarily from this object.
	 */
	private String unid = null;

	/**
	 * Sets the UNID for the document.
	 * 
	 * @param unid
	 *            The UNID.
	 */
	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getUnidInt() {
		return unid;
	}

	/**
	 * Open-document state is copied only when the source is also an open summary; the base data is
	 * copied by super in either case. Listeners, the registration flag, editToggled,
	 * fieldNavigated and backgroundCommand are not copied.
	 */
	public void copyData(NotesDocumentSummary ds) 
	{
		if (ds instanceof NotesOpenDocumentSummary) 
		{
			NotesOpenDocumentSummary doc = (NotesOpenDocumentSummary) ds;
			annotate = doc.annotate;
			denyedit = doc.denyedit;
			focusHandle = doc.focusHandle;
			form = doc.form;
			handle = doc.handle;
			hNote = doc.hNote;
			preview = doc.preview;
			readwrite = doc.readwrite;
			unid = doc.unid;
		}
		super.copyData(ds);
	}

	/*
	 * Internal helper method to obtain the title for the document.
	 */
	private String getTitleInternal() {
		// When the base title is null, falls back to the view context's title for location 3; with
		// no context or no such location the result stays null.
		String t = super.getTitle();
		if (t == null) {
			NotesViewContext context = getViewContext();
			if (context != null && context.hasLocation(3)) {
				t = context.getTitle(3);
			}
		}
		return t;
	}

	public INotesAttachment[] getAllAttachments() {
		// A new file selection is built over this summary on every call.
		return NotesFileSelection.buildAll(this).getAttachments();
	}

	/**
	 * Flags are written as the strings "true" or "false". isEditable and isNewDoc go through
	 * getCurrent, so those two entries can reflect the control's summary rather than this one.
	 */
	protected void addPropertiesToMap(Map map) {
		super.addPropertiesToMap(map);
		String rw = "false";
		if (isReadWrite()) {
			rw = "true";
		}
		map.put("notesdoc.readwrite", rw);

		String edit = "false";
		if (isEditable()) {
			edit = "true";
		}
		map.put("notesdoc.editable", edit);

		String newdoc = "false";
		if (isNewDoc()) {
			newdoc = "true";
		}
		map.put("notesdoc.newdoc", newdoc);

		String prev = "false";
		if (isPreview()) {
			prev = "true";
		}
		map.put("notesdoc.preview", prev);

		// notesdoc.form is left out when the form is null, while notesdoc.open is always "true".
		String form = getForm();
		if (form != null) {
			map.put("notesdoc.form", form);
		}
		map.put("notesdoc.open", "true");
	}

	/**
	 * Builds a fresh map from obj, not from this, and compares values case-insensitively. For
	 * example, name "notesdoc.readwrite" with value "TRUE" matches a read-write document; an
	 * absent key or any other obj type gives false.
	 */
	public boolean testAttribute(Object obj, String name, String value) {
		if (obj instanceof NotesOpenDocumentSummary) {
			Map map = new HashMap();
			((NotesOpenDocumentSummary) obj).addPropertiesToMap(map);
			Object val = map.get(name);
			if (val != null && val.toString().equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only documents in a preview pane supply a multi-URI provider; others return null.
	 */
	protected IMultiURIProvider buildMultiURIProvider() {
		if (!isPreview()) {
			return null;
		} else {
			return super.buildMultiURIProvider();
		}
	}

	/**
	 * Dispatch uses exact class equality, so a subtype of a listed class goes to super. The text
	 * extractor and background element are built anew for each request.
	 */
	public Object getAdapter(Class clazz) {
		if (clazz.equals(IDocumentTextExtractor.class)) {
			return new NotesTextExtractor();
		} else if (clazz.equals(NotesUIDocument.class)) {
			// When the document lives in the view whose site id is
			// com.ibm.workplace.noteswc.views.NotesHomepage, the UI-document adapter is refused
			// with null.
			IWorkbenchPart part = getWorkbenchPart();
			if (part != null
					&& part.getSite().getId().equals(
							"com.ibm.workplace.noteswc.views.NotesHomepage")) {
				return null;
			}
			return this;
		}
		else if (clazz.equals(NotesBackgroundElement.class))
		{
			// The background element only sets backgroundCommand on this summary, which runCommand
			// later uses to choose the dispatcher route.
			return new NotesBackgroundElement()
			{
				public void setBackgroundJob(boolean bool)
				{
					setBackgroundCommand(bool);
				}
			};
		}		
		else if (clazz.equals(NotesDatabaseData.class)) 
		{
			// Walks document data, then view data, then database data, returning null at the first
			// missing link.
			NotesDocumentData docData = getDocumentData();
			if(docData != null)
			{
				NotesViewData viewData = docData.getViewData();
				if(viewData != null)
				{
					return viewData.getDatabaseData();
				}
			}
			
			return null;		
		}
		else if (clazz.equals(NotesViewData.class)) 
		{
			NotesDocumentData docData = getDocumentData();
			if(docData != null)
			{
				return docData.getViewData();
			}
			
			return null;						
		}
		else if(clazz.equals(NotesDocumentData.class))
		{
			return getDocumentData();
		}
		else {
			return super.getAdapter(clazz);
		}
	}

	// NotesUIDocument: Document Information

	public String getUnid() {
		// Reads from the summary the control currently holds for this note, so an older wrapper
		// still sees current state.
		NotesOpenDocumentSummary d = getCurrent();
		return d.getUnidInt();
	}
	
	// NotesUIDocument: Selection API
	
	public void clearSelectedText() {
		// Clearing is an empty insert over the selection, so it does nothing when the document is
		// not read-write.
		insertText("");
	}
	
	public boolean isEditable()
	{
		NotesOpenDocumentSummary d = getCurrent();
		return !(d.isDenyEdit());
	}
	
	public boolean isEditMode() {
		NotesOpenDocumentSummary d = getCurrent();
		// The stored flag is used until setEditMode has sent a toggle. After that, Notes is asked
		// for "ReadWrite", and the stored value is kept if the answer is null.
		boolean edit = d.isReadWrite();
		if (d.editToggled) {
			Boolean b = NotesOpenDocUtil.getDocumentInfo(this,
					"ReadWrite", backgroundCommand);
			if (b != null) {
				edit = b.booleanValue();
			}
		}
		return edit;
	}

	/**
	 * Set on the current summary by setEditMode; once true, isEditMode asks Notes instead of
	 * trusting readwrite.
	 */
	private boolean editToggled = false;
	
	/**
	 * Keys of the listeners map, one per event kind; TYPE_FIELD lists hold DocumentFieldListener
	 * objects, the others hold SWT Listener objects.
	 */
	private static final short TYPE_READWRITE = 1;

	private static final short TYPE_MODIFIED = 2;

	private static final short TYPE_CLOSED = 3;

	private static final short TYPE_FIELD = 4;
	
	public void setEditMode(boolean edit) {
		NotesOpenDocumentSummary d = getCurrent();
		// The same command is sent for both directions, so it is sent only when the requested mode
		// differs from isEditMode; it is sent synchronously and without activation.
		if (!(d.isEditMode() == edit))
		{
			d.editToggled = true;
			runCommand(COMMON_CMD_OPEN_EDIT, true, false);
		}
	}
	
	public boolean isInPreviewPane() {
		NotesOpenDocumentSummary d = getCurrent();
		return d.isPreview();
	}
	
	public boolean isNewDoc() {
		NotesOpenDocumentSummary d = getCurrent();
		String url = d.getUrl();
		// A null or empty URL means the document is new; for example, "" returns true.
		if (url != null && url.length() > 0) {
			return false;
		} else {
			return true;
		}
	}

	public String getUrl() {
		NotesOpenDocumentSummary d = getCurrent();
		return d.getUrlValue();
	}

	public IWorkbenchWindow getWindow() {
		IWorkbenchPart part = getWorkbenchPart();
		if (part != null) {
			return part.getSite().getWorkbenchWindow();
		} else {
			return null;
		}
	}
	
	// NotesUIDocument: General Actions

	public void close() {
		// do some swt cleanup before sending command
		IWorkbenchPart part = getWorkbenchPart();
		// In a NotesView, a preview whose context's primary location is not 3 gets a close-preview
		// window message; otherwise the view closes itself. For other preview-capable parts the
		// preview is collapsed, and a non-preview document outside a NotesView is left open.
		if (part instanceof NotesView) {
			boolean preview = false;
			if (isPreview()) {
				NotesViewContext context = ((NotesView) part).getContext();
				if (context != null
						&& context.getPrimaryLocation() != 3) {
					preview = true;
					runWindowCommand(getHandle(), WM_DBSUB_CLOSEPREVIEW);
				}
			}
			if (!preview) {
				((NotesView) part).closeSelf();
			}
		} else if (isPreview() && part instanceof AbstractViewPartWithPreview) {
			((AbstractViewPartWithPreview) part).setPreviewCollapsed(true);
		}
	}
	
	public String getTitle() {
		NotesOpenDocumentSummary d = getCurrent();
		return d.getTitleInternal();
	}
	
	public String getSelectedText() {
		NotesOpenDocumentSummary d = getCurrent();
		return NotesTextSelection.requestTextSelection(d, backgroundCommand);
	}	
	
	public void insertText(String text) {
		NotesOpenDocumentSummary d = getCurrent();
		if (d.isReadWrite()) {
			NotesCaretSelection.insertPlainText(d.getHandle(), text);
		}
	}

	public void insertHtml(String html) {
		NotesOpenDocumentSummary d = getCurrent();
		if (d.isReadWrite()) {
			NotesCaretSelection.insertText(d.getHandle(), html);
		}
	}

	// returns null if the part's model element could not be found
	private String findPerspectiveId(IViewPart part) {
		// e4 model services are needed to map the view part's site id to its model element and
		// perspective.
		EModelService ems = (EModelService) PlatformUI.getWorkbench()
				.getService(EModelService.class);
		MApplication app = (MApplication) PlatformUI.getWorkbench().getService(
				MApplication.class);

		MUIElement element = ems.find(part.getSite().getId(), app);
		if (element != null) {
			MPerspective perspective = ems.getPerspectiveFor(element);
			return perspective.getElementId();
		}
		return null;
	}
	
	public void save() {
		runCommand(COMMON_CMD_SAVE, true, false);
	}
	
	public void activate() {
		// Sends command id 0 asynchronously with the activate flag set on the target window. Parts
		// other than NotesView then get their perspective shown, passing null when the part is not
		// a view or its model element is not found.
		runCommand(0, false, true);
		IWorkbenchPart part = getWorkbenchPart();
		if (part != null && !(part instanceof NotesView)) {
			String per = null;
			if (part instanceof IViewPart) {
				per = findPerspectiveId((IViewPart) part);
			}
			NotesListener.showPerspective(part, per);
		}
	}
	
	public void print() {
		runCommand(COMMON_CMD_FILE_PRINT, false, false);
	}

	public void copy() {
		runCommand(COMMON_CMD_COPY, false, false);
	}
	
	public void cut() {
		runCommand(COMMON_CMD_CUT, false, false);
	}
	
	public void paste() {
		runCommand(COMMON_CMD_PASTE, false, false);
	}
	
	public void deselectAll() {
		runCommand(COMMON_CMD_EDIT_DESELECT_ALL, false, false);
	}

	public void selectAll() {
		runCommand(COMMON_CMD_EDIT_SELECT_ALL, false, false);
	}
	
	public void refresh() {
		// Refresh is sent only in edit mode, which may itself query Notes when editToggled is set.
		if (isEditMode()) {
			runCommand(COMMON_CMD_REFRESH, false, false);
		}
	}

	public void refreshHideFormulas() {
		// The backend document is synced first, then the refresh-hide command is posted
		// asynchronously.
		NotesBackendDocument.syncDocument(this, backgroundCommand);
		runCommand(COMMON_CMD_REFRESH_HIDE, false, false);
	}

	public void reload() {
		if (isEditMode()) {
			// The window message goes to the window handle, not to the focus handle.
			runWindowCommand(getHandle(), WM_NEM_UPDATEHNOTE);
		}
	}

	// Listeners Section

	private Map listeners = new HashMap(3);

	/**
	 * The first listener of a type with no list calls registerDocument, which ignores repeats. A
	 * listener added twice is stored twice, so it is notified twice and needs two removals.
	 */
	private void addTypeListener(short type, Object listener) {
		synchronized (listeners) {
			List list = (List) listeners.get(new Short(type));
			if (list == null) {
				registerDocument();
				list = new ArrayList(2);
				listeners.put(new Short(type), list);
			}
			list.add(listener);
		}
	}

	/**
	 * Removing the last listener of the last type unregisters the document from the control;
	 * removing an unknown listener changes nothing.
	 */
	private void removeTypeListener(short type, Object listener) {
		synchronized (listeners) {
			List list = (List) listeners.get(new Short(type));
			if (list != null) {
				list.remove(listener);
				if (list.size() == 0) {
					listeners.remove(new Short(type));
					if (listeners.size() == 0) {
						unregisterDocument();
					}
				}
			}
		}
	}

	/**
	 * Delivery happens later as a system UIJob on the UI thread, so makeCurrent returns without
	 * waiting for listeners. Without an explicit event object, an SWT Event of swtType is built
	 * with the control as widget. The job fans out to every document registered with the control,
	 * or to this document alone when no control is found.
	 */
	private void notifyAllListeners(final short type, final int swtType,
			final Object other) {
		final AbstractNotesControl control = getNotesControl();
		Display display = null;
		UIJob job = new UIJob("NotesUIDocument Notification") {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				Object give = other;
				// A single event object is shared by all documents and listeners in this run.
				if (give == null) {
					Event e = new Event();
					e.type = swtType;
					e.display = display;
					e.widget = control;
					e.data = this;
					give = e;
				}
				// The control's document set is copied before iterating, so listeners may register
				// documents without disturbing the loop.
				if (control != null) {
					// copy set to avoid synchronization problems (adding new
					// listeners)
					Iterator itr = new HashSet(control.getDocuments())
							.iterator();
					while (itr.hasNext()) {
						NotesOpenDocumentSummary doc = (NotesOpenDocumentSummary) itr
								.next();
						doc.notifyTypeListeners(type, give);
					}
				} else {
					notifyTypeListeners(type, give);
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Listeners run while the listeners lock is held. Field events are cast to
	 * DocumentFieldChangeEvent and all others to SWT Event.
	 */
	private void notifyTypeListeners(short type, Object event) {
		synchronized (listeners) {
			List list = (List) listeners.get(new Short(type));
			if (list != null) {
				// copy set to avoid synchronization problems (adding new
				// listeners)
				Iterator itr = new ArrayList(list).iterator();
				while (itr.hasNext()) {
					if (type == TYPE_FIELD) {
						DocumentFieldChangeEvent e = (DocumentFieldChangeEvent) event;
						((DocumentFieldListener) itr.next()).fieldChanged(e);
					} else {
						Event e = (Event) event;
						// doit is reset before each listener, since the shared Event may have been
						// changed by the previous one.
						e.doit = true;
						((Listener) itr.next()).handleEvent(e);
					}
				}
			}
			// purge listeners on close
			if (type == TYPE_CLOSED) {
				// After a close event is delivered, all listeners are dropped and the document is
				// unregistered, so a later add registers it again.
				listeners.clear();
				unregisterDocument();
			}
		}
	}

	public void addCloseListener(Listener listener) {
		addTypeListener(TYPE_CLOSED, listener);
	}

	public void removeCloseListener(Listener listener) {
		removeTypeListener(TYPE_CLOSED, listener);
	}

	public void addEditListener(Listener listener) {
		addTypeListener(TYPE_READWRITE, listener);
	}

	public void removeEditListener(Listener listener) {
		removeTypeListener(TYPE_READWRITE, listener);
	}

	public void removeModifiedListener(Listener listener) {
		removeTypeListener(TYPE_MODIFIED, listener);
	}

	public void addModifiedListener(Listener listener) {
		addTypeListener(TYPE_MODIFIED, listener);
	}

	public void addFieldListener(DocumentFieldListener listener) {
		addTypeListener(TYPE_FIELD, listener);
	}
	
	public void removeFieldListener(DocumentFieldListener listener) {
		removeTypeListener(TYPE_FIELD, listener);
	}

	// helper method for registration of notifications of all events
	private boolean registered = false;

	/**
	 * The flag prevents double registration. If no control is found, the document stays
	 * unregistered until a listener of a type with no list is added again.
	 */
	private void registerDocument() {
		if (registered) {
			return;
		}
		AbstractNotesControl control = getNotesControl();
		if (control != null) {
			control.registerDocument(this);
			registered = true;
		}
	}

	private void unregisterDocument() {
		if (!registered) {
			return;
		}
		AbstractNotesControl control = getNotesControl();
		if (control != null) {
			control.unregisterDocument(this);
			registered = false;
		}
	}

	/**
	 * Prefers the control of the NotesView part, then falls back to a static lookup by window
	 * handle; the result may be null.
	 */
	private AbstractNotesControl getNotesControl() {
		AbstractNotesControl control = null;
		IWorkbenchPart part = getWorkbenchPart();
		if (part instanceof NotesView) {
			control = ((NotesView) part).getNotesControl();
		}
		if (control == null) {
			control = NotesView.getNotesControl(getHandle());
		}
		return control;
	}

	// Document Lifecycle Section

	private static final Object lifeMutex = new Object();

	public void makeCurrent(String lifecycle) {
		makeCurrent(getNotesControl(), lifecycle);
	}

	/**
	 * Notes command ids passed to ExecuteCommandRequest: COMMON_CMD_* go through runCommand, and
	 * RWDOC_CMD_* through runFieldCommand.
	 */
	private final static int COMMON_CMD_CUT = 0x60000001;

	private final static int COMMON_CMD_COPY = 0x60000002;

	private final static int COMMON_CMD_PASTE = 0x60000003;

	private final static int COMMON_CMD_SAVE = 0x6000000b;

	private final static int COMMON_CMD_FILE_PRINT = 0x60000017;

	private final static int COMMON_CMD_REFRESH = 0x60000033;

	private final static int COMMON_CMD_REFRESH_HIDE = 0x60020022;

	private final static int COMMON_CMD_OPEN_EDIT = 0x6000006a;

	private final static int COMMON_CMD_EDIT_SELECT_ALL = 0x60000006;

	private final static int COMMON_CMD_EDIT_DESELECT_ALL = 0x60000007;

	private final static int RWDOC_CMD_GOTO_PREV_FIELD = 0x400A0045;

	private final static int RWDOC_CMD_GOTO_NEXT_FIELD = 0x400A0046;

	/**
	 * Runs under a static lock shared by all instances. Unless lifecycle is null or "closed", this
	 * becomes the control's current document. Edit and field events fire only when the previous
	 * document has the same note handle. For example, a previous read-only summary and this
	 * read-write one raise an edit event, then a field event for this summary's field.
	 */
	public void makeCurrent(AbstractNotesControl control, String lifecycle) {
		synchronized (lifeMutex) {
			// status update to the control
			NotesOpenDocumentSummary previous = null;
			boolean closed = false;
			// if we are the first one into this document then status update
			// should come through here
			if (control != null) {
				previous = control.getDocument();
				// A null lifecycle leaves the control's document unchanged, and an empty one
				// triggers no lifecycle event.
				if (lifecycle != null
						&& !lifecycle.equalsIgnoreCase("closed")) {
					control.setDocument(this);
				}
			}
			if (lifecycle != null && lifecycle.length() > 0) {
				if (lifecycle.equalsIgnoreCase("modified")) {
					notifyAllListeners(TYPE_MODIFIED, SWT.Modify, null);
				} else if (lifecycle.equalsIgnoreCase("closed")) {
					closed = true;
				}
			}
			// notifications on doc change
			if (previous != null
					&& this.getNoteHandle() == previous.getNoteHandle()) {
				// nullfield means the focus leaves any field, either because a read-write document
				// is closing or because it switched to read-only; newField then stays null.
				boolean nullfield = false;
				if (closed) {
					if (isReadWrite()) {
						nullfield = true;
					}
				} else if (previous.isReadWrite() != this.isReadWrite()) {
					notifyAllListeners(TYPE_READWRITE, SWT.Modify, null);
					if (!this.isReadWrite()) {
						nullfield = true;
					}
				}
				// field change notifications (ignore prior field if not readwrite)
				// (ignore $body field)
				if (nullfield || this.isReadWrite()) {
					String oldField = null;
					String newField = null;
					// The previous field is reported only if the previous summary was read-write,
					// and a name equal to "$body" in any case is ignored.
					if (previous instanceof NotesFieldSelection && previous.isReadWrite()) {
						oldField = ((NotesFieldSelection) previous)
								.getName();
						if (oldField != null
								&& oldField.equalsIgnoreCase("$body")) {
							oldField = null;
						}
					}
					if (!nullfield && this instanceof NotesFieldSelection) {
						newField = ((NotesFieldSelection) this).getName();
						if (newField != null
								&& newField.equalsIgnoreCase("$body")) {
							newField = null;
						}
					}
					// Only old gives (old, null), only new gives (null, new), and different names
					// ignoring case give both; the same name gives no event. getField builds the
					// field objects against getCurrent().
					if (newField != null || oldField != null) {
						NotesUIField oldUI = null;
						NotesUIField newUI = null;
						boolean bNotify = false;
						if (newField == null && oldField != null) {
							bNotify = true;
							oldUI = getField(oldField);
						} else if (newField != null && oldField == null) {
							bNotify = true;
							newUI = getField(newField);
						} else if (!oldField.equalsIgnoreCase(newField)) {
							bNotify = true;
							newUI = getField(newField);
							oldUI = getField(oldField);
						}
						if (bNotify) {
							DocumentFieldChangeEvent event = new DocumentFieldChangeEvent(
									oldUI, newUI);
							notifyAllListeners(TYPE_FIELD, 0, event);
						}
					}
				}
			}
			// closed event
			if (closed) {
				// The close event is scheduled after any field event, so field listeners hear of
				// it before the close purges all listeners.
				notifyAllListeners(TYPE_CLOSED, SWT.Close, null);
			}
		}
	}

	/**
	 * For example, wrapper A with note handle 5 and a control holding B with handle 5 gives B. If
	 * the control holds C with handle 9 after being reused for another note, A is returned.
	 */
	private NotesOpenDocumentSummary getCurrent() {
		NotesOpenDocumentSummary current = null;
		AbstractNotesControl control = getNotesControl();
		if (control != null) {
			current = control.getDocument();
		}
		if (current != null && this.getNoteHandle() != current.getNoteHandle()) {
			// control has been reused
			current = null;
		}
		if (current == null) {
			current = this;
		}
		return current;
	}

	/**
	 * Chooses the synchronous dispatcher route in runCommand and is passed to the Notes query
	 * helpers.
	 */
	private boolean backgroundCommand = false;

	/**
	 * Window message ids, sent through runWindowCommand with the "windowmsg" parameter.
	 */
	private final static int WM_NEM_UPDATEHNOTE = 0x0438;

	private final static int WM_DBSUB_CLOSEPREVIEW = 0x05f4;

	protected void setBackgroundCommand(boolean back) {
		backgroundCommand = back;
	}

	protected boolean getBackgroundCommand() {
		return backgroundCommand;
	}

	public void runCommand(int id, boolean sync, boolean activate) {
		// Targets the focused pane if one is set, otherwise the document window.
		int handle = getFocusHandle();
		if (handle == 0) {
			handle = getHandle();
		}
		ExecuteCommandRequest req = new ExecuteCommandRequest(id);
		req.setTargetHandle(handle, activate);
		// Asynchronous requests are posted without a response. Synchronous ones use sendMessage
		// off the UI thread, the background-thread variant on the UI thread when backgroundCommand
		// is set, and the UI-thread variant otherwise. The response array is filled by the
		// dispatcher but not read here.
		if (!sync) {
			NotesDispatcherService.getInstance().postMessage(req.toXmlString());
		} else {
			byte[][] responseAndError = new byte[2][];
			if (Display.getCurrent() == null) {
				NotesDispatcherService.getInstance().sendMessage(
						req.toXmlString(), responseAndError);
			} else if (getBackgroundCommand()) {
				NotesDispatcherService.getInstance()
						.sendMessageToBackgroundThread(req.toXmlString(),
								responseAndError);
			} else {
				NotesDispatcherService.getInstance().sendMessageFromUIThread(
						req.toXmlString(), responseAndError);
			}
		}
	}

	/**
	 * Field navigation is always posted asynchronously with "keepfocus" and never activates the
	 * target window.
	 */
	public void runFieldCommand(int id) {
		int handle = getFocusHandle();
		if (handle == 0) {
			handle = getHandle();
		}
		ExecuteCommandRequest req = new ExecuteCommandRequest(id);
		req.addParameter("keepfocus", "true");
		req.setTargetHandle(handle, false);
		NotesDispatcherService.getInstance().postMessage(req.toXmlString());
	}

	/**
	 * The given handle is targeted directly, bypassing the focus handle.
	 */
	public void runWindowCommand(int handle, int id) {
		ExecuteCommandRequest req = new ExecuteCommandRequest(id);
		req.addParameter("windowmsg", "true");
		req.setTargetHandle(handle, false);
		String request = req.toXmlString();

		NotesDispatcherService.getInstance().postMessage(request);
	}

	/**
	 * Equality is identity, so two summaries of the same note are unequal but share a hash code
	 * from the note handle.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		int h = getNoteHandle();
		if (h != 0) {
			return h;
		}
		return super.hashCode();
	}

	/**
	 * Set on the current summary by gotoNextField and gotoPreviousField; once set, getCurrentField
	 * asks Notes instead of using the selection's field name.
	 */
	private boolean fieldNavigated;

	// NotesUIDocument: Fields API
	public NotesUIField getCurrentField() {
		NotesOpenDocumentSummary d = getCurrent();
		if (d.fieldNavigated) {
			return NotesOpenDocumentField.getCurrent(this,
					getBackgroundCommand());
		} else if (d instanceof NotesFieldSelection) {
			// Without navigation, only a NotesFieldSelection with a non-empty field name yields a
			// field; any other case returns null.
			String name = ((NotesFieldSelection) d).getFieldName();
			if (name != null && name.length() > 0) {
				return new NotesOpenDocumentField(d, name);
			}
		}
		return null;
	}

	// Controls the document only
	public NotesUIField getField(String name) {
		NotesOpenDocumentSummary d = getCurrent();
		// A field object is built for any name; the name is not checked against the document.
		return new NotesOpenDocumentField(d, name);
	}

	// Controls the document only
	public NotesUIField[] getFields() {
		// The query is made with this summary, not through getCurrent.
		return NotesOpenDocUtil.getFields(this, getBackgroundCommand());
	}

	public void gotoNextField() {
		NotesOpenDocumentSummary d = getCurrent();
		d.fieldNavigated = true;
		runFieldCommand(RWDOC_CMD_GOTO_NEXT_FIELD);
	}

	public void gotoPreviousField() {
		NotesOpenDocumentSummary d = getCurrent();
		d.fieldNavigated = true;
		runFieldCommand(RWDOC_CMD_GOTO_PREV_FIELD);
	}

	// NotesUIDocument: Backend Access API
	public NotesBEDocument getBEDocument() {
		NotesOpenDocumentSummary d = getCurrent();
		return new NotesBackendDocument(d);
	}
	
	
	public NotesDocumentData getDocumentData() 
	{
		try 
		{
			// Built from the current summary's URL; a NotesException is printed and null is
			// returned.
			return new NotesDocumentData(getUrl());
		} 
		catch (NotesException e) 
		{
			e.printStackTrace();
			return null;
		}
	}

	public NotesDatabaseData getDatabaseData() 
	{
		try 
		{
			// Built from server, file path and replica id rather than from the URL, with null as
			// the last argument.
			return new NotesDatabaseData(getServer(), getFilePath(), getReplicaID(), null);
		} catch (NotesException e) {			
			e.printStackTrace();
			return null;
		}
	}
}
