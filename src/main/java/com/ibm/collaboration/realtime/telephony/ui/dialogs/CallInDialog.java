/*
 * Shows a resizable dialog with a read-only text field listing how to call into a meeting:
 * toll-free number, toll number, auxiliary number and passcode. These values live in static fields
 * shared by every instance. Callers set them with the static setters, or blank them with
 * resetNumbers, before opening the dialog. createDialogArea reads them once while building the
 * text, so later changes do not reach a dialog that is already open. The single OK button just
 * closes it.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog to display information on how to call into a meeting. 
 */
public class CallInDialog extends Dialog {
  /**
   * The logger is named after the package, not the class.
   */
  private static final Logger _logger = Logger.getLogger(CallInDialog.class.getPackage().getName());
	// The text field to display information on how to call into a meeting.	
  Text name_txt;
  /**
   * These fields start as null; createDialogArea skips any value that is null or only whitespace.
   */
  private static String numToll =null;
  private static String numToll_free =null;
  private static String numAux =null;
  private static String passcode =null;

  
	public static String getNumAux() {
  	return numAux;
  }

	public static void setNumAux(String numAux) {
  	CallInDialog.numAux = numAux;
  }

	public static String getNumToll() {
  	return numToll;
  }

	public static void setNumToll(String numToll) {
  	CallInDialog.numToll = numToll;
  }

	public static String getNumToll_free() {
  	return numToll_free;
  }

	public static void setNumToll_free(String numToll_free) {
  	CallInDialog.numToll_free = numToll_free;
  }

	public static String getPasscode() {
  	return passcode;
  }

	public static void setPasscode(String passcode) {
  	CallInDialog.passcode = passcode;
  }

	/**
	 * Constructs the dialog box.
	 * 
	 * @param shell 		The shell in which the dialog box resides.				
	 */
	public CallInDialog(Shell shell) {
	    super(shell);
	    // RESIZE is added here and again in configureShell.
	    setShellStyle(getShellStyle() |SWT.RESIZE);
	    if (_logger.isLoggable(Level.FINEST))
        _logger.log(Level.FINEST,"Displaying Call In Dialog");
    
	}

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
	protected Control createDialogArea(Composite parent) {
	    Composite composite = (Composite) super.createDialogArea(parent);

	    // Matches the parent's background so the area blends with the shell.
	    composite.setBackground(parent.getBackground());

	    GridLayout layout = new GridLayout();
	    layout.numColumns = 1;
	    layout.verticalSpacing = 15;
	    composite.setLayout(layout);
	   
	    composite.setLayoutData(new GridData(GridData.FILL_BOTH));

	    GridData nameText_gd = new GridData(GridData.FILL_HORIZONTAL);
	    name_txt = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY);
	    
	    // The white background is forced only when high contrast is off, so high-contrast colours
	    // are left alone.
	    if (!Display.getDefault().getHighContrast()) {
	        name_txt.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    }
	    
	    // Each non-blank value is trimmed and put on its own line, in this order: toll-free, toll,
	    // auxiliary, passcode. The passcode gets no trailing newline. Example: toll-free " 800 "
	    // and passcode "1234", with the others null, gives "800\n1234". When the passcode is
	    // blank, the text ends with a newline.
	    StringBuffer callInDetails= new StringBuffer();
	    if(numToll_free!=null && numToll_free.trim().length()>0)
	    callInDetails.append(numToll_free.trim()).append("\n");
	    if(numToll!=null && numToll.trim().length()>0)
	    callInDetails.append(numToll.trim()).append("\n");
	    if(numAux!=null && numAux.trim().length()>0)
	    {
	    	callInDetails.append(numAux.trim());
	    	callInDetails.append("\n");
	    }
	    if(passcode!=null && passcode.trim().length()>0)
	    callInDetails.append(passcode.trim());

	    name_txt.setText(callInDetails.toString());
	    nameText_gd.horizontalSpan = 2;
	    name_txt.setLayoutData(nameText_gd);

	    composite.pack();

	    return composite;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
	    // create OK button
		createButton(parent, IDialogConstants.OK_ID, Messages.ok, true);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
	    // Closes directly, without calling super.okPressed, so no return code is set here.
	    close();
	}	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(SwtUtils.removeMnemonic(Messages.call_in_number));
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.window.Window#getInitialSize()
   */
  protected Point getInitialSize() {
	  // The default computed size is widened by 50 pixels, and made 30 pixels taller on Linux.
	  // Example: a default of 300x200 gives 350x200, or 350x230 on Linux.
	  int additional_height =0;
      if (OSUtils.isLinux()) {
    	  additional_height = 30;
      } 

    return new Point(super.getInitialSize().x+50, super.getInitialSize().y+additional_height);
  }

  /**
   * Sets every field to an empty string rather than null. createDialogArea treats both the same
   * way, so a dialog opened afterwards shows empty text.
   */
  public static void resetNumbers() {
	CallInDialog.numToll = "";
    CallInDialog.numToll_free = "";
    CallInDialog.numAux = "";
    CallInDialog.passcode = "";
  }
}
