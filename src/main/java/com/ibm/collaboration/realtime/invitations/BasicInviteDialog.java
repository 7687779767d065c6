package com.ibm.collaboration.realtime.invitations;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTable;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTableEvent;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTableListener;
import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog that invites persons of a community to something (a chat, a meeting, a call): a topic,
 * a quick find for the invitees and the table of persons invited. The kind of invitation is the
 * dialog's mode; subclasses lay out their own contents and act on OK.
 */
public abstract class BasicInviteDialog extends Dialog implements ParticipantsTableListener {

	protected ParticipantsTable _participantsTable;
	protected String _topic;

	private Community community;
	private boolean checkOneCommunityOnly;
	private boolean closeOnOk = true;
	private boolean allowExternal;
	private boolean checkForOffline = true;
	private boolean topicEditable = true;
	private String topicInitialText;
	private String inviterName;
	private String text;
	private String okButtonText = IDialogConstants.OK_LABEL;
	private Image image;
	private int mode;
	private Text topicText;

	protected BasicInviteDialog(Shell parentShell, Community community) {
		super(parentShell);
		this.community = community;
		// Adds resizing to the style the base dialog gives.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public void setCommunity(Community community) {
		this.community = community;
	}

	public Community getCommunity() {
		return community;
	}

	/** Whether only persons of the dialog's community may be invited. */
	public void setCheckOneCommunityOnly(boolean check) {
		checkOneCommunityOnly = check;
	}

	public void setCloseOnOk(boolean close) {
		closeOnOk = close;
	}

	public void setAllowExternal(boolean allow) {
		allowExternal = allow;
	}

	public void setCheckForOffline(boolean check) {
		checkForOffline = check;
	}

	public void setTopicInitialText(String topic) {
		topicInitialText = topic;
	}

	public void EnableTopicTextArea(boolean enable) {
		topicEditable = enable;
	}

	public void setInviterName(String name) {
		inviterName = name;
	}

	public String getInviterName() {
		return inviterName;
	}

	/** The kind of invitation (set by the subclass). */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/** The window title. */
	public void setText(String text) {
		this.text = text;
		// Before the shell exists, or after it is disposed, only the field is kept; configureShell
		// applies it when the shell is made.
		if (getShell() != null && !getShell().isDisposed()) {
			getShell().setText(text);
		}
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setOkButtonText(String label) {
		okButtonText = label;
	}

	public ParticipantsTable getParticipantsTable() {
		return _participantsTable;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// A null title or image leaves the shell's defaults.
		if (text != null) {
			shell.setText(text);
		}
		if (image != null) {
			shell.setImage(image);
		}
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		topicText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		topicText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// _topic, set by an earlier OK, wins over the initial text; with neither, the topic starts
		// empty.
		topicText.setText(_topic != null ? _topic : topicInitialText != null ? topicInitialText : ""); //$NON-NLS-1$
		topicText.setEditable(topicEditable);
		// The offline and external flags reach the quick find only here. Setting them after the
		// dialog area is made changes only the dialog's fields.
		InviteDialogQuickFindWidget find = createQuickFindWidget(area);
		find.setCheckForOffline(checkForOffline);
		find.setAllowExternal(allowExternal);
		find.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// _participantsTable is null until this runs; doQuickFindSelection and
		// getParticipantsTable need it.
		_participantsTable = new ParticipantsTable(area, SWT.NONE);
		_participantsTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Makes the dialog see every person before it is added, so beforePersonAdded can refuse.
		_participantsTable.addListener(this);
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button.
		createButton(parent, IDialogConstants.OK_ID, okButtonText, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/** The quick find of the dialog's invitees. */
	protected InviteDialogQuickFindWidget createQuickFindWidget(Composite parent) {
		// With no local participant given, the quick find does not filter the local user by
		// contact id.
		return new InviteDialogQuickFindWidget(parent, SWT.NONE, null, this);
	}

	/** A person was chosen in the quick find: the person is invited. */
	protected void doQuickFindSelection(Person person) {
		_participantsTable.addPerson(person, true);
	}

	/** Refuses persons of other communities when the dialog checks for one community only. */
	public void beforePersonAdded(ParticipantsTableEvent event) {
		// With no community set, or a person without a community id, the person is left as the
		// event says.
		if (checkOneCommunityOnly && community != null && event.person.getCommunityId() != null) {
			event.doit = event.person.getCommunityId().equals(community.getId());
		}
	}

	protected void okPressed() {
		if (topicText != null && !topicText.isDisposed()) {
			// The topic is read before closing, because the text widget is disposed once the
			// dialog closes.
			_topic = topicText.getText();
		}
		if (closeOnOk) {
			super.okPressed();
		} else {
			// The dialog stays open but reports OK, for subclasses that close it themselves.
			setReturnCode(OK);
		}
	}
}
