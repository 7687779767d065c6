/*
 * A JFace dialog that shows an editable drop-down of the person's community groups. On OK it adds
 * the person to the chosen or typed group, then closes.
 */
package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Adds a person to a group of the contact list: the user picks one of the community's groups or
 * types the name of a new one.
 */
public class AddPartnerToGroupDialog extends Dialog {

	private final Person person;
	private Combo groups;

	public AddPartnerToGroupDialog(Shell parent, Person person) {
		super(parent);
		this.person = person;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.add_to_group_title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		new Label(area, SWT.NONE).setText(NLS.bind(Messages.add_to_group_prompt, person.getDisplayName()));
		// DROP_DOWN without READ_ONLY lets the user type a group name that is not in the list.
		groups = new Combo(area, SWT.DROP_DOWN);
		groups.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (String name : GroupUtil.getGroupNames(person.getCommunityId())) {
			groups.add(name);
		}
		// Preselects the first group only when the community has any, so an empty list leaves the
		// text blank.
		if (groups.getItemCount() > 0) {
			groups.select(0);
		}
		return area;
	}

	protected void okPressed() {
		// Trimmed text is used so that a name of only spaces counts as empty.
		String name = groups.getText().trim();
		if (name.length() == 0) {
			groups.setFocus();
			// Returning here keeps the dialog open, with focus back on the combo, until a name is
			// given.
			return;
		}
		// The person is added before super.okPressed closes the dialog, so an exception here
		// leaves the dialog open.
		GroupUtil.addPersonToGroup(person, name);
		super.okPressed();
	}
}
