/*
 * Turns a selection-finished IPC notification into a selection on a Notes view. handleEvent reads
 * the XML payload twice from one byte stream: first for the window handle and the entry counts,
 * then, after rewinding, for the entry summaries of the view that owns that handle.
 * setSelectionInView then passes the counts and entries to the view on the UI thread.
 */
package com.ibm.workplace.noteswc.selection;

import com.ibm.notes.java.ui.internal.views.ViewReaderError;
import com.ibm.notes.java.ui.internal.views.ViewReaderWrapper;
import com.ibm.notes.java.ui.views.NotesUIViewEntry;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.javaui.views.ActionableEntriesReader;
import com.ibm.workplace.noteswc.javaui.views.NotesPluginViewReaderWrapper;
import com.ibm.workplace.noteswc.views.NotesView;

import java.io.ByteArrayInputStream;
import java.util.Set;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.UIJob;

public class NotesSelectionFinishedHandler implements IpcListener {

	public void handleEvent(IpcEvent event) {
		// 568: selection finished notification carrying actionable entries
		if (event.type == 568) {
			byte[] xmlMsg = (byte[]) event.data;
			ByteArrayInputStream stream = new ByteArrayInputStream(xmlMsg);

			try {
				ActionableEntriesReader reader = new ActionableEntriesReader(stream);
				reader.Parse();

				// A zero handle means no target window, so the event is dropped without touching
				// the view.
				int hwnd =reader.getHwnd(); 
				if (hwnd != 0)		{
					// The first parse used up the stream; with no mark set, reset rewinds it to
					// the first byte so the view reader parses the same XML from the start.
					stream.reset();
					
					IWorkbenchPart part = NotesView.getViewPart(hwnd);
					// Handles that resolve to no part, or to a part of another type, are ignored
					// silently.
					if (part instanceof NotesView) {
						NotesView notesView = (NotesView) part;

						ViewReaderWrapper viewDataReader = new NotesPluginViewReaderWrapper(
								stream, notesView.getContext());
						ViewReaderError error = viewDataReader.getError();
						// When the view reader reports an error, the view's selection stays as it
						// was and only the message is logged.
						if (!error.getError()) {
							Set<NotesUIViewEntry> entries = viewDataReader
								.getDocumentSummaries();
							final int actionableEntriesCount = reader
								.getActionableEntriesCount();
							final int selectedEntriesCount = reader
								.getSelectedEntriesCount();
							setSelectionInView(entries, actionableEntriesCount,
									selectedEntriesCount, notesView);
						} else {
							NotesWcLogger.get().log(Level.WARNING, error.getErrorMessage());
						}
					}
				}
			} catch (Exception e) {
				NotesWcLogger.get().log(Level.WARNING, "Could not parse selection finished notification.", e); //$NON-NLS-1$
			}
		}
	}

	private void setSelectionInView(final Set<NotesUIViewEntry> entries, 
			final int actionableEntriesCount, final int selectedEntriesCount, 
			final NotesView notesView) {
		// Setting the selection touches workbench widgets, so the work is queued as a UIJob rather
		// than run on the IPC listener's thread.
		UIJob job = new UIJob("Set NotesUIViewEntry Selection") { //$NON-NLS-1$
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// The counts are stored before the selection is set, so they are already in place
				// when the selection changes.
				notesView.setActionableEntriesCount(actionableEntriesCount);
				notesView.setSelectedEntriesCount(selectedEntriesCount);
				notesView.setNotesUIViewEntrySelection(new StructuredSelection(entries.toArray()));
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

}
