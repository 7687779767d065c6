/*
 * Opens a Notes view, or a document selected in it, in a separate window. runWithEvent resolves
 * the part, lazily when the action was built from a view reference, and captures the current
 * selection. It then either moves the whole view or, for a context menu, reopens the first
 * selected document. Moving the view chains jobs: a UI job detaches the native control and closes
 * the old view or window. On success, a background job asks the dispatcher for a window reference
 * id, and when that succeeds a new view is created from the updated context. _context, _hwnd and
 * _selection carry state between these jobs.
 */
package com.ibm.workplace.noteswc.action;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.workplace.noteswc.NotesListener;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.NotesWcDefaultJob;
import com.ibm.workplace.noteswc.NotesWcDefaultUIJob;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.selection.NotesDocumentSummary;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.workplace.noteswc.views.NotesView;
import com.ibm.workplace.noteswc.views.NotesViewHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/***
 * This class provides an action for 'Open in new window'.
 * 
 * This action opens either the current Notes view in a new window, or,
 * when run from a context menu, the selected document in a new window.
 */
public class OpenInNewWindowAction extends Action {

	private static Logger _logger = NotesWcLogger.get();

	private IWorkbenchPart _viewPart;

	/**
	 * Native handle read before the jobs are scheduled; the hide job and the reference request
	 * both use it.
	 */
	private int _hwnd;

	private NotesViewContext _context;

	private IViewReference _viewReference;

	/**
	 * Left false by the view-reference constructor, so that path always moves the whole view.
	 */
	private boolean _isForContextMenu;

	private ISelection _selection;

	/**
	 * Selections are matched by exact class name, so a subclass of StructuredSelection does not
	 * count as structured here.
	 */
	private final static String SRUCTUREDSELECTION_CLASS = StructuredSelection.class
			.getName();

	public OpenInNewWindowAction(IWorkbenchPart part, boolean isForContextMenu) {
		_viewPart = part;
		_isForContextMenu = isForContextMenu;
	}

	public OpenInNewWindowAction(IViewReference viewReference) {
		_viewReference = viewReference;
	}

	public void runWithEvent(Event event) {
		if (_logger.isLoggable(Level.FINEST)) {
			_logger
					.log(
							Level.FINEST,
							new StringBuilder(
									" Executing Open in new window action with event : ")
									.append(event).toString());
		}

		// Actions built from a view reference resolve their part lazily, without restoring it, on
		// first run. If getPart(false) returns null, the action does nothing this time.
		if (_viewPart == null) {
			if (_viewReference == null)
				return;
			_viewPart = _viewReference.getPart(false);
			if (_viewPart == null)
				return;
		}

		// Read on every run; when the site has no selection provider, _selection keeps whatever
		// value it already had.
		if (_viewPart.getSite().getSelectionProvider() != null) {
			_selection = _viewPart.getSite().getSelectionProvider()
					.getSelection();
		}

		if (!_isForContextMenu) {
			openInNewWindowAction();
		} else {
			if (_selection != null
					&& SRUCTUREDSELECTION_CLASS.equals(_selection.getClass()
							.getName())) {

				// Only the first selected element is considered; an element that is not a
				// NotesDocumentSummary does nothing.
				Object obj = ((StructuredSelection) _selection)
						.getFirstElement();
				
				if (obj instanceof NotesDocumentSummary) {
					NotesDocumentSummary documentSummary = (NotesDocumentSummary) obj;
					openInNewWindowAction(documentSummary);
				}
			}
		}
	}

	private void openInNewWindowAction(NotesDocumentSummary documentSummary) {
		// An open document that is not a preview moves the whole view; anything else is reopened
		// from its URL with an extra "oinw" flag.
		if(documentSummary instanceof NotesOpenDocumentSummary 
				&& !(((NotesOpenDocumentSummary) documentSummary).isPreview())) {
			openInNewWindowAction();
		} else {
			String url = documentSummary.getUrl();
			// Appends the flag as a query part: "x/y" becomes "x/y?oinw", while "x/y?a=1" becomes
			// "x/y?a=1&oinw".
			char seperartor = '?';
			int index = url.indexOf(seperartor);
			if (index != -1) {
				seperartor = '&';
			}
			final String notesUrl = url + seperartor + "oinw"; //$NON-NLS-1$

			NotesWcDefaultUIJob launchUrl = new NotesWcDefaultUIJob(
					"Launch notes preview in new window") { //$NON-NLS-1$
				public IStatus runInUIThread(IProgressMonitor monitor) {
					if (_logger.isLoggable(Level.FINE)) {
						_logger
								.log(Level.FINE,
										new StringBuilder(
												"launch notes preview  in new window, url = : ")
												.append(notesUrl).toString());
					}
					NotesViewHelper.createNotesView(notesUrl, 0, true);
					return Status.OK_STATUS;
				}
			};
			
			launchUrl.schedule();
		}
	}

	private void openInNewWindowAction() {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE,
					new StringBuilder(
							"Opening this perspective in new window, view  = : ")
							.append(_viewPart).toString());
		}

		// Parts that are not NotesView instances are ignored.
		if (_viewPart != null && _viewPart instanceof NotesView) {

			final NotesView notesView = (NotesView) _viewPart;
			_context = notesView.getContext();
			// Without a context there is nothing to recreate, so no job is scheduled.
			if (_context == null)
				return;
			final AbstractNotesControl notesControl = notesView
					.getNotesControl();

			_hwnd = notesControl.getHandleNative();
			NotesWcDefaultUIJob hideNotesControlJob = new NotesWcDefaultUIJob(
					"Hiding Notes control") {
				public IStatus runInUIThread(IProgressMonitor monitor) {
					try {
						notesControl.moveControl();
						notesControl.setupNewWindow(_hwnd);

						// Get current window and primary window
						IWorkbenchWindow window = notesView.getSite()
								.getWorkbenchWindow();
						IWorkbenchWindow priWindow = NoteswcPluginUtil
								.getPrimaryWindow();
						IWorkbenchPage page = window.getActivePage();

						// Closes only the view when it sits in the primary window, when there is
						// no active page, or when the page does not have exactly one perspective
						// open; otherwise it closes the whole secondary window.
						if (window == priWindow
								|| page == null
								|| page.getOpenPerspectives().length != 1) {
							notesView.closeSelf();
						} else {
							window.close();
						}
					} catch (Exception e) {
						if (_logger.isLoggable(Level.FINE)) {
							_logger
									.log(
											Level.FINE,
											" Exception during Open in new window action",
											e);
						}
					}

					return Status.OK_STATUS;
				}
			};

			NotesWcDefaultJob getWindowRef = new NotesWcDefaultJob(
					"Get window reference from Notes") {

				protected IStatus run(IProgressMonitor monitor) {

					StringBuilder xmlReq = new StringBuilder();
					// For a handle of 4660 this sends <request><getnewwndrefid
					// hwnd='4660'/></request>.
					xmlReq.append("<request><getnewwndrefid hwnd='").append(
							_hwnd).append("'/></request>");
					// Two slots are filled by sendMessage; only slot 0, the response bytes, is
					// read here.
					byte[] responseAndError[] = new byte[2][];

					// Send request to Notes
					int retCode = NotesDispatcherService.getInstance()
							.sendMessage(xmlReq.toString(), responseAndError);
					// A nonzero code returns CANCEL, so the done listener creates no view. A
					// missing response, a parse failure or a missing refid still return OK, and
					// the view is then created without a window reference.
					if (retCode == 0) {
						// Success
						if (responseAndError[0] != null) {

							// Parse response
							ByteArrayInputStream bis = new ByteArrayInputStream(
									responseAndError[0]);
							try {
								WindowReferenceReader windowRefReader = new WindowReferenceReader(
										bis);
								windowRefReader.Parse();
								if (windowRefReader.getWindowRefId() != null) {
									_context.setWindowReference(windowRefReader
											.getWindowRefId());
								}

							} catch (ParserException e) {
								if (_logger.isLoggable(Level.WARNING)) {
									_logger
											.log(
													Level.WARNING,
													" Invalid response in fetch window reference id :",
													e);
								}
							}
						}
					} else {
						if (_logger.isLoggable(Level.FINEST)) {
							_logger
									.log(Level.FINEST,
											new StringBuilder(
													" Error while getting window reference id. Errorcode: ")
													.append(retCode)
													.toString());
						}
						// Error while sending the request.
						return Status.CANCEL_STATUS;
					}
					return Status.OK_STATUS;
				}

			};

			getWindowRef.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// The new view is created only when the reference request finished with an OK
					// status, carrying the flag and the captured selection in the context.
					if (event.getResult().isOK()) {
						_context.setOpenInNewWindow(true);
						if (_selection != null) {
							_context.setSelection(_selection);
						}
						NotesListener.createNotesView(_context);
					}
				}
			});

			// Orders the steps: the reference request is scheduled only after the hide job
			// finishes with OK, so the control is already set up for the new window when the
			// dispatcher is asked.
			hideNotesControlJob.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					if (event.getResult().isOK()) {
						getWindowRef.schedule();
					}
				}
			});

			hideNotesControlJob.schedule();
		}
	}

	/**
	 * SAX handler that records the refid attribute of a newwndrefid element in the response.
	 */
	private static class WindowReferenceReader extends SAXReader {
		private String windowRefId;

		public WindowReferenceReader(InputStream aXMLStream)
				throws ParserException {
			super(aXMLStream);
		}

		public void startElement(String uri, String lName, String qName,
				Attributes attributes) throws SAXException {
			String currElement = lName;
			// Uses the qualified name when the parser supplies one, else the local name; element
			// and attribute names are matched case-insensitively.
			if (qName.length() > 0)
				currElement = qName;

			if (currElement.equalsIgnoreCase("newwndrefid")) {
				for (int i = 0; i < attributes.getLength(); i++) {
					qName = attributes.getQName(i);
					if (qName.equalsIgnoreCase("refid")) {
						// If several such elements or attributes appear, the last one read wins.
						windowRefId = attributes.getValue(i);
					}
				}
			}
		}

		/**
		 * Returns null; callers read the id through getWindowRefId instead.
		 */
		public Object getResultObject() {
			return null;
		}

		public String getWindowRefId() {
			return windowRefId;
		}
	}
}
