package com.ibm.workplace.noteswc.preferences;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesBootstrap;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.swt.NotesControl;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * Preference page backed by a native Notes dialog pane; requests carry the page's class name and,
 * once known, the native dialog handle.
 */
public abstract class NotesPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {

	/**
	 * Every initialized, not yet disposed page, shared so pages of one native dialog can see
	 * whether OK or Cancel was already sent.
	 */
	private static Collection ourActivePages = new HashSet();

	private static final int DIALOG_SHOW = 1;
	private static final int DIALOG_SHOWPANE = 2;
	private static final int DIALOG_PERFORMOK = 3;
	private static final int DIALOG_PERFORMCANCEL = 4;
	private static final int DIALOG_OKTOLEAVE = 5;
	
	/**
	 * Returns the ID of the preference page. It is sent as the dialog name
	 * in requests to Notes.
	 * @return The ID
	 */
	public String getId() {
		return this.getClass().getName();
	}

	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();
		// Must be paired with dispose, or the page stays in the shared set.
		ourActivePages.add(this);
	}

	public void dispose() {
		ourActivePages.remove(this);
		super.dispose();
	}

	protected Control createContents(Composite parent) {
		// The link layout adds a label and a link to the regional settings below the Notes
		// control, with no scrolling.
		if (bAddLink) {
			Composite mainComposite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			mainComposite.setLayout(layout);
			GridData data = new GridData();
			data.verticalAlignment = GridData.FILL;
			data.horizontalAlignment = GridData.FILL;
			mainComposite.setLayoutData(data);

			final Composite composite = mainComposite;
			final NotesDialogResponse response = sendMessageFromUIThread(NotesPreferencePage.DIALOG_SHOW);
			// No reply or a handle of 0 means Notes opened no pane; the page then holds only the
			// label and link.
			if (response != null && response.gethwndNative() != 0) 
			{
				final NotesControl notesControl = new NotesControl(composite, SWT.NONE, response.gethwndNative());
				setOurControl(notesControl);

				final int handleNative = notesControl.getHandleNative();
				notesControl.addTraverseListener(new TraverseListener() {
		            public void keyTraversed(TraverseEvent key)
		            {
		                // Tab hands focus to Notes; arrow keys are turned into tab moves so they
		                // still leave the control.
		                if (key.detail == SWT.TRAVERSE_TAB_NEXT) //Tab
		                    NotesBootstrap.getNotesBootstrap().setFocus(handleNative); //put focus back on Notes to manage it
		                else
		                    if (key.detail == SWT.TRAVERSE_ARROW_NEXT)
		                      {key.detail = SWT.TRAVERSE_TAB_NEXT;   key.doit = true;}
		                else
		                    if (key.detail == SWT.TRAVERSE_ARROW_PREVIOUS)
		                      {key.detail = SWT.TRAVERSE_TAB_PREVIOUS;   key.doit = true;}
		            }
		        });

				notesControl.setIsEmbeddedInDialog(true);
			}

			Label testtext = new Label(composite, SWT.LEFT);
			testtext.setText(NotesWcLogger
					.getResourceString("str.notes.preferencepage.international"));
			IWorkbenchPreferenceContainer container = (IWorkbenchPreferenceContainer) super
					.getContainer();

			NotesPreferenceLinkArea link = new NotesPreferenceLinkArea(
							composite, SWT.NONE,
							"com.ibm.workplace.noteswc.preferences.user.International",
							linkText, null);

			data = new GridData(GridData.FILL_HORIZONTAL);
			return composite;
		}

		// The reply is null if Notes did not answer or parsing failed; the page is then empty.
		final NotesDialogResponse response = sendMessageFromUIThread(NotesPreferencePage.DIALOG_SHOW);
		if (response != null && response.gethwndNative() != 0) {
			ScrolledComposite composite = new ScrolledComposite(parent, SWT.H_SCROLL
					| SWT.V_SCROLL);
			final NotesControl notesControl = new NotesControl(composite, SWT.NONE, response.gethwndNative());
			setOurControl(notesControl);
			notesControl.setIsEmbeddedInDialog(true);
			composite.setContent(notesControl);
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			// The control is sized to its preferred size before scrolling, so the scroll bars
			// cover the whole pane.
			notesControl.setSize(notesControl.computeSize(-1,-1));
			notesControl.setLayout(layout);

			final int handleNative = notesControl.getHandleNative();
			notesControl.addTraverseListener(new TraverseListener() {
	            public void keyTraversed(TraverseEvent key)
	            {
	                if (key.detail == SWT.TRAVERSE_TAB_NEXT) //Tab
	                    NotesBootstrap.getNotesBootstrap().setFocus(handleNative); //put focus back on Notes to manage it
	                else
	                    if (key.detail == SWT.TRAVERSE_ARROW_NEXT)
	                      {key.detail = SWT.TRAVERSE_TAB_NEXT;   key.doit = true;}
	                else
	                    if (key.detail == SWT.TRAVERSE_ARROW_PREVIOUS)
	                      {key.detail = SWT.TRAVERSE_TAB_PREVIOUS;   key.doit = true;}
	            }
	        });
			
			if(notesControl.getIsEmbeddedInDialog()){
				notesControl.addFocusListener(new FocusListener() {
					public void focusGained(FocusEvent event) {
						NotesBootstrap.getNotesBootstrap().setFocus(notesControl.getHandleNative());
					}

					public void focusLost(FocusEvent event) {
					}
				});
			}
			final ScrollBar hBar = composite.getHorizontalBar();
			final ScrollBar vBar = composite.getVerticalBar();
			// moves the Notes control according to the scroll bar positions
			final SelectionListener listener = new SelectionAdapter() {
				// Moves the control by the negative scroll offset, e.g. a selection of 40 places
				// it at y = -40.
				public void widgetSelected(SelectionEvent e) {
					
					Point size = notesControl.getSize();
					hBar.setMaximum(size.x);
					vBar.setMaximum(size.y);
					int hSelection = hBar.getSelection();
					int vSelection = vBar.getSelection();
					Point location = notesControl.getLocation();
					location.x = - hSelection;
					location.y = - vSelection;
					notesControl.setLocation(location);
				}
			};

			vBar.addSelectionListener(listener);
			hBar.addSelectionListener(listener);
			return composite;
		}
		return new Composite(parent, SWT.NONE);
	}

	/**
	 * Notes is asked to show its pane before the page becomes visible, and the native window is
	 * re-parented each time it is shown.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			postMessage(NotesPreferencePage.DIALOG_SHOWPANE);
		}
		super.setVisible(visible);
		if (getOurControl() != null) {
			getOurControl().setVisible(visible);
			if (visible)
			NotesBootstrap.getNotesBootstrap().setParent(getOurControl().getHandleNative(), NotesBootstrap.getNotesBootstrap().getControlHandle(getOurControl()));
		}
	}

	private NotesControl getOurControl() {
		return ourControl;
	}

	private int getNotesNative() {
		if (ourControl != null) {
			return ourControl.getHandleNative();
		} else
			return 0;
	}

	private void setOurControl(NotesControl control) {
		ourControl = control;
	}

	private NotesControl ourControl;
	protected String linkText;
	protected boolean bAddLink;
	private boolean performedRequest;

	protected Point doComputeSize() {
		if (getOurControl() != null)
			return getOurControl().computeSize(-1, -1);
		else
			return new Point(0, 0);
	}

	/**
	 * Only one cancel request is posted per native dialog; the request flag is then always set and
	 * cancel is never refused.
	 */
	public boolean performCancel() {
		if (!hasDialogPerformedRequest()) {
			postMessage(NotesPreferencePage.DIALOG_PERFORMCANCEL);
		}
		setPerformedRequest(true);
		return true;
	}

	public void performHelp() {
		super.performHelp();
	}

	/**
	 * Sends a PerformOK request to the client, unless a request has already
	 * been performed for the same native dialog. The result of the request is
	 * recorded with setPerformedRequest.
	 */
	public boolean performOk() {
		boolean noerror = true;
		// If another page of the same dialog already sent its request, nothing is sent and the
		// page passes.
		if (!hasDialogPerformedRequest()) {
	        NotesDialogResponse response = sendMessageFromUIThread(NotesPreferencePage.DIALOG_PERFORMOK);
	        // A non-zero result from Notes means success; 0 refuses OK, and the page stays
	        // unmarked. Without a reply there is nothing that Notes could refuse.
	        noerror = (response == null || response.getResult() != 0 ? true : false);
		}
		setPerformedRequest(noerror);
		return noerror;
	}

	/**
	 * The request is sent for its effect only; leaving is always allowed.
	 */
	public boolean okToLeave() {
		sendMessageFromUIThread(NotesPreferencePage.DIALOG_OKTOLEAVE);
		return true;
	}
	
	private NotesDialogResponse sendMessageFromUIThread(int actionID) {
        NotesDialogResponse response = null;
        String  name = getId();
        int hDlg = getNotesNative();
        String ActionCode = Integer.toString(actionID);
        byte[][] RespandError = new byte[2][];
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append("<request ");
        // Before a pane exists the request has no hWnd attribute. The handle is written in hex,
        // e.g. 255 becomes "ff".
        if (hDlg != 0) {
           xmlBuffer.append("hWnd=\"" + Integer.toHexString(hDlg) + "\"");
        }
        xmlBuffer.append("><Dialog name=\"" +
            name + "\" action=\"" +
            ActionCode + "\"></Dialog></request>");
      
        // With a wrong Notes version nothing is sent, element 0 stays null, and there is no
        // response.
        if(NotesNativeCalls.isCorrectNotesVersion())
        {
	        NotesDispatcherService.getInstance().sendMessageFromUIThread2(xmlBuffer.toString(), RespandError);
         }
        if (RespandError[0] != null) try {
          ByteArrayInputStream bis = new ByteArrayInputStream( RespandError[0] );
          response = new NotesDialogResponse(bis);
          response.Parse(); 
       } catch( ParserException e) {
          e.printStackTrace();
       }
       return response;
	}

	private void postMessage(int actionID) {
		String name = getId();
		int hDlg = getNotesNative();

		try {
			StringBuffer xmlBuffer = new StringBuffer();
			xmlBuffer.append("<request ");
			if (hDlg != 0)
				xmlBuffer.append("hWnd=\""
						+  Integer.toHexString(hDlg) + "\"");
			xmlBuffer.append("><Dialog name=\"" + name
					+ "\" action=\""
					+ Integer.toString(actionID) + "\"></Dialog></request>");

			// Any failure while posting is ignored, so show and cancel requests never stop the
			// dialog.
			NotesDispatcherService.getInstance().postMessage(xmlBuffer.toString());
		} catch (Throwable e) {
		}
	}

     /**
	  * Tracks whether a request has been performed for this page.
	  * 
	  * @return	true if a request has been performed for this page
	  */
	public boolean hasPerformedRequest() 
	{
		return performedRequest;
	}
	public void setPerformedRequest(boolean performedRequest) 
    {
		this.performedRequest = performedRequest;
	}

	/**
	 * If this page has already performed a request, resets all active
	 * NotesPreferencePages to false and returns false. Otherwise returns true
	 * if another active page for the same native dialog (recognized by the
	 * same handle) has performed a request.
	 * 
	 * @return true if the request was already performed for this dialog
	 */
	private boolean hasDialogPerformedRequest() {
		// A page that already sent its request starts a new round and clears the flag on every
		// active page.
		if (hasPerformedRequest()) {
			Iterator iterator = ourActivePages.iterator();
			while (iterator.hasNext()) {
				NotesPreferencePage page = (NotesPreferencePage) iterator.next();
				page.setPerformedRequest(false);
			}
		} else {
			Iterator iterator = ourActivePages.iterator();
			while (iterator.hasNext()) {
				NotesPreferencePage page = (NotesPreferencePage) iterator.next();
				// Pages of one native dialog are matched by equal handles; pages without a pane
				// all have handle 0 and so match each other.
				if (page.getNotesNative() == getNotesNative()
						&& page.hasPerformedRequest())
					return true;
			}
		}

		return false;
	}
}
