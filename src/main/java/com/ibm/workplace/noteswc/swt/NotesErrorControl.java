/*
 * Shows an error in place of a Notes view, either as a fixed message or as a Notes error code
 * turned into text. For a code, it also adds a reload button that fires the custom RELOAD event on
 * this control. Either constructor builds the widgets at once through createControl. A dispose
 * listener tears down all child widgets depth-first. The other AbstractNotesControl methods do
 * nothing or return fixed values, apart from the return-code pair, which reads and resets the
 * code.
 */
package com.ibm.workplace.noteswc.swt;

import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class NotesErrorControl extends AbstractNotesControl{
	private int			 _error;
	private Label		 _errorLabel  = null;
	private Composite	 _errorComposite;
	private String		 _errorMessage  = null; // if this message is set, no _error is used
	/**
	 * Custom SWT event type fired on this control when the reload button is pressed; callers
	 * subscribe with addListener(RELOAD, listener).
	 */
	public static final short RELOAD = 129;
	
	/**
	 * A nonzero code is turned into text by NoteswcPluginUtil.getNotesString and cached in
	 * _errorMessage, which replaces any message passed to the constructor; with code 0 the stored
	 * message is returned as is and may be null.
	 */
	public String getError() {
		if (_error != 0) {
			_errorMessage = NoteswcPluginUtil.getNotesString(_error);
		}
			return (_errorMessage);
	}

	/**
	 * Walks depth-first so each composite's children are disposed before the composite itself; the
	 * isDisposed checks skip widgets already disposed earlier in the same walk.
	 */
	private void disposeControls(Control[] cs) {
		for(int i=0; i<cs.length; i++) {
			if ((cs[i] instanceof Composite) && !cs[i].isDisposed()) {
				disposeControls(((Composite)cs[i]).getChildren());
			}
			if (!cs[i].isDisposed()) {
				cs[i].dispose();
			}
			
		}
	}
	
	public void disposeErrorControl() {
		if (!isDisposed()) {
			disposeControls(this.getChildren());
		}
	}

	/**
	 * @param parent
	 * @param style
	 */
	public NotesErrorControl(Composite parent, int style, String errorMessage) {
		super(parent, style);
		_error = 0;
		_errorMessage = errorMessage;
		createControl(parent);
	}


	/**
	 * @param parent
	 * @param style
	 */
	public NotesErrorControl(Composite parent, int style, int errorCode) {
		super(parent, style);
		_error = errorCode;
		_errorMessage = null;
		createControl(parent);
	}

	private void createControl(Composite parent) {
		this.setLayout(new GridLayout());
	
		_errorComposite = new Composite(this, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		_errorComposite.setLayout(gridLayout);

		GridData data = new GridData();
		data.horizontalAlignment = GridData.CENTER;
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		_errorComposite.setLayoutData(data);

		_errorLabel = new Label(_errorComposite, SWT.WRAP);

		// A nonzero code wins over a message, and only this branch adds the reload button; the
		// label fills horizontally so SWT.WRAP has a width to wrap against.
		if (_error != 0) {
			GridData errorData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
			_errorLabel.setLayoutData(errorData);
			_errorLabel.setText(getError());

			final Button button = new Button(_errorComposite, SWT.PUSH);
			button.setAlignment(SWT.CENTER);
			button.setBackground(_errorComposite.getBackground());
			String buttonName = NoteswcPlugin.getResourceString("str.notesview.reload");
			button.setText(buttonName);
			
			// Turns the button click into a RELOAD event on this control; the isDisposed check
			// stops notifyListeners on a control that is already gone.
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Event event = new Event();
					event.doit = true;
					if (!isDisposed()) {
						notifyListeners(RELOAD, event);
					}
				}
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		
		} else if (_errorMessage != null) {
			_errorLabel.setText(_errorMessage);
		}
		
		// Only reacts when the disposed widget is this control, and then clears its children via
		// disposeErrorControl.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (e.widget instanceof NotesErrorControl) {
					disposeErrorControl();
				}
			}
		});
	}

	public void activate() {
	}

	public void activate(int parentHwnd) {
	}

	public int closeControl() {
		return 0;
	}

	public void deactivate() {
	}

	public int getHandleNative() {
		return 0;
	}

	public int getReturnCode() {
		return _error;
	}

	public String getTitle() {
		return null;
	}

	public String getUrl() {
		return null;
	}

	public boolean isDisposing() {
		return false;
	}

	public void resizeNative() {
	}

	public void setHandleNative(int handleNative) {
	}

	/**
	 * The label always exists here because both constructors run createControl; layout() is needed
	 * so the wrapped label is resized for the new text.
	 */
	public void setReturnCode(int errorCode) {
		this._error = errorCode;
		_errorLabel.setText(getError());
		layout();
	}

	public void setTitle(String title) {
	}

	public void setUrl(String url) {
	}

	public int saveControl() {
		return 0;
	}
	
}
