/*
 * Shows a message dialog whose text can hold clickable links: when link text is supplied, the
 * message area becomes an SWT Link and each link selection is forwarded to an IAction; without it
 * the dialog behaves like MessageDialog. The static helper builds such a dialog as an information
 * box with a single OK button and opens it.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A variant of {@link org.eclipse.jface.dialogs.MessageDialog} that can display text as
 * a {@link org.eclipse.swt.widgets.Link}. This is useful if your message text
 * contains a link.
 * 
 */
public class TelephonyMessageDialog extends MessageDialog {

	/**
	 * Null selects the superclass message area; only the nine-argument constructor sets it.
	 */
	private String _textContainingLink;

	private IAction _linkAction;

	public TelephonyMessageDialog(Shell parentShell, String dialogTitle,
	  Image image, String dialogMessage, int dialogImageType,
	  String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, image, dialogMessage, dialogImageType,
		  dialogButtonLabels, defaultIndex);
	}

	public TelephonyMessageDialog(Shell parentShell, String dialogTitle,
	  Image image, String dialogMessage, int dialogImageType,
	  String[] dialogButtonLabels, int defaultIndex,
	  String textContainingLink, IAction linkAction) {
		this(parentShell, dialogTitle, image, dialogMessage, dialogImageType,
		  dialogButtonLabels, defaultIndex);
		_textContainingLink = textContainingLink;
		_linkAction = linkAction;
	}

	@Override
	protected Control createMessageArea(Composite parent) {
		// This differs from the superclass implementation by using a Link
		// instead of a text widget for its message area
		if (_textContainingLink == null)
			return super.createMessageArea(parent);

		// create image
		Image image = getImage();
		// getImage() returns the icon for the dialog kind, so the helper's INFORMATION dialog
		// still shows one.
		if (image != null) {
			imageLabel = new Label(parent, SWT.NULL);
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			imageLabel.setLayoutData(GridDataFactory.fillDefaults()
			  .align(SWT.CENTER, SWT.BEGINNING).create());
		}

		// create message
		Link link = new Link(parent, SWT.NONE);
		link.setText(_textContainingLink);
		link.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL,
		  SWT.BEGINNING).grab(true, false).create());

		if (_linkAction != null) {
			// The SWT event is passed on unchanged, so the action can read from it which anchor
			// was selected; every anchor in the text triggers the same action.
			link.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					_linkAction.runWithEvent(event);
				}
			});
		}

		// Returns the parent, not the Link, after adding the image label and the Link to it side
		// by side.
		return parent;
	}

	public static void openInformationContainingLink(Shell parent, String title,
	  String message, IAction action) {
		// The message goes in as link text and the plain dialog message is null, so the Link
		// branch always runs.
		TelephonyMessageDialog tmd = new TelephonyMessageDialog(parent, title,
		  null, null,
		  MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL },
		  0, message, action);
		// Dialog turns blocking on by default, so this returns only after the dialog closes.
		tmd.open();
	}
}
