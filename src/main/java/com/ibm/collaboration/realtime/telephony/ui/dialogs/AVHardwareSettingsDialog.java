/*
 * Shows a non-blocking dialog that hosts an AudioDeviceSettings panel below a title strip, with a
 * single Close button. createDialogArea fetches the call manager from TelephonyCallHandler and
 * builds the panel into a colored composite. createButtonsForButtonBar then hooks the panel's
 * handleClose to Close. JFace builds the dialog area before the button bar, so the panel already
 * exists when that listener is added.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.preferences.AudioDeviceSettings;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AVHardwareSettingsDialog extends Dialog
{
	/**
	 * Created in createDialogArea and stays null until then; the Close listener calls into it.
	 */
	com.ibm.collaboration.realtime.telephony.ui.preferences.AudioDeviceSettings audioDevice = null;	
	private CallManager manager;
	private Composite comp;
	private Shell	_shell;
	/**
	 * Looked up in the shared color cache when the dialog object is constructed; used as the
	 * background only when high contrast is off.
	 */
	Color white = ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR");
	
	public AVHardwareSettingsDialog(Shell shell, Participant p) {
		super(shell);
      
		// A border, a title and a close box, with no resize, minimize or maximize styles.
		setShellStyle(SWT.BORDER | SWT.TITLE | SWT.CLOSE );
		// open() returns at once instead of waiting for the dialog to close.
		setBlockOnOpen(false);
	}
    
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.dialog_av_hardware_settings_title);	    
	}
    
	@Override
	protected Control createDialogArea(Composite parent) {		
		//create the title below the shell title area
		TelephonyUtil.createTopBlackCompositeForPopUpDialogs(parent, com.ibm.collaboration.realtime.telephony.core.strings.Messages.dialog_av_hardware_settings_title);
		
		// The title strip was added to parent first, so this default area lays out beneath it.
		final Composite dialogArea = (Composite) super.createDialogArea(parent);
		
		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_CENTER );
		gridData.grabExcessHorizontalSpace = true;
				
		comp = new Composite(dialogArea, SWT.NONE);
		comp.setLayout(new GridLayout());
		comp.setLayoutData(gridData);

		// In high contrast both composites take the system widget color instead of the cached one,
		// so they still match each other.
		if (SwtUtils.usingHighContrast()) {
			comp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			dialogArea.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		} else {
			comp.setBackground(white);
			dialogArea.setBackground(white);
		}		
		
		manager = TelephonyCallHandler.getCallManager();
		
		// The panel places its widgets inside comp and uses the manager fetched just above.
		audioDevice = new AudioDeviceSettings(comp, manager, true);  
		
		return dialogArea;
	}

	protected void createButtonsForButtonBar(Composite buttonBar) {
		// Close uses OK_ID and is the default button, so the standard JFace OK handling is wired
		// to it as well as the listener added below.
		Button button = createButton(buttonBar, IDialogConstants.OK_ID,  com.ibm.collaboration.realtime.telephony.core.strings.Messages.close, true);
	
		//Add a listener to handle the selection of the 'Close' button.
		button.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				
				audioDevice.handleClose();
				
			}
			
		});
	}
	
}
