package com.ibm.collaboration.realtime.telephony.ui.widgets;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * Small composite holding one link that opens the phone number formatting help.
 */
public class PhoneNumberHelperLink extends Composite {
	/**
	 * Composite to display the "How to format my number" help link
	 */
	public PhoneNumberHelperLink(Composite parent, int style) {
		super(parent, style);

		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 2;
		gl.marginWidth = 2;
		setLayout(gl);

		final Link phoneNumberHelpLink = new Link(this, SWT.NONE);
		phoneNumberHelpLink.setText(Messages.label_routing_num_how_to_format);

		phoneNumberHelpLink.addSelectionListener(new SelectionAdapter() {
			
			/**
			 * If phone number help is selected, the information is pulled from the resource bundle
			 * and is made visible for the user
			 */
			public void widgetSelected(SelectionEvent e) {
				// A modal information dialog on the link's shell shows the formatting help text
				// from TelephonyUtil.
				MessageDialog.openInformation(phoneNumberHelpLink.getShell(), 
						Messages.how_to_format_my_number_title, TelephonyUtil.getFormatNumberMessage());
			}
			
		});
	}
}
