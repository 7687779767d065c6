/*
 * Wraps an Application so that it builds its own settings panel and sorts by display name plus
 * UID. buildSettingsComposite must run before getSettingsComposite returns anything other than
 * null. It creates a titled panel with up to two groups, and each group has the app icon, a
 * description and a button that posts a prepared MessageEvent to the plug-in's event handler when
 * pressed. The options group appears only when isSettable() is true; the alert group always
 * appears and targets alert settings covering every community on this application's queue.
 */
package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.BroadcastSuiteUIView;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class BCSApplication extends Application implements SettingsListable {

	/**
	 * Null until buildSettingsComposite runs.
	 */
	Composite settingsComposite = null;
	BroadcastSuiteUIView bcsPlugin = null;
	BCSListModel list = null;

	public BCSApplication(BroadcastSuiteUIView _bcsPlugin, Application app) {
		super(app);
		bcsPlugin = _bcsPlugin;
	}

	@Override
	public Composite getSettingsComposite() {

		return settingsComposite;
	}

	/**
	 * Compares display name and UID joined into one string, ignoring case, so apps named "Chat"
	 * with UIDs "1" and "2" sort as "Chat1" before "Chat2". An argument that is not a
	 * BCSApplication throws ClassCastException.
	 */
	@Override
	public int compareTo(Object arg0) {
		// Put the list in alphabetical order by name, then UID
		return (this.getDisplayName() + this.getUID())
				.compareToIgnoreCase(((BCSApplication) arg0).getDisplayName()
						+ ((BCSApplication) arg0).getUID());
	}

	@Override
	public void buildSettingsComposite(Composite parent) {
		settingsComposite = new Composite(parent, SWT.NONE);
		settingsComposite.setLayout(new GridLayout());

		// Add app name and icon to top
		CLabel label = new CLabel(settingsComposite, 1);
		label.setImage(getIcon());
		label.setText(getDisplayName() + Messages.settings);
		label.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));

		// Add sections
		// L1: App options
		// L2: Alerting options
		String optionsDescription = Messages.access_options_for_community + getDisplayName();
		Image icon = getIcon();

		if (isSettable()) {
			// The event code path puts getIctQueue() between the fixed app prefix and the
			// showOptionsWindow action, so each queue opens its own options window.
			MessageEventCode editListCode = new MessageEventCode(
					"/app/com.ibm.bcs/"
							+ this.getIctQueue() + "/"
							+ "showOptionsWindow");
			final MessageEvent event = new MessageEvent(editListCode);

			createGroup(settingsComposite,
					getDisplayName() + Messages.options,
					icon, optionsDescription, getDisplayName() + Messages.options1, event);
		}

		// configure alerts
		String alertDescription = Messages.set_alerting_options + getDisplayName();
		// Define alert_settings_key for opening the alerting
		// prefs window with correct default selection (for BC app alert options
		// are for all comms)
		final MessageEvent event2 = new MessageEvent(
				MessageEventConstants.ConfigureAlerts);
		// The key is this app's queue followed by "/(all)", so the preferences window opens on the
		// setting that covers every community.
		event2.setProperty("alert_settings_key", "com.ibm.bcs/" + getIctQueue()
				+ "/(all)");
		event2.setProperty("scopetext", NLS.bind(
				"These settings will affect all alerts for {0}  broadcasts that you receive from any community",
				new Object[] { this.getDisplayName() }));

		createGroup(settingsComposite, Messages.alert_options,
				icon, alertDescription, getDisplayName() + Messages.alert_options1, event2);

	}

	/**
	 * Lays out a two-column group with the icon and wrapping description on the first row and the
	 * button below, spanning both columns and aligned right. The listener posts the same captured
	 * event instance on every press.
	 */
	private void createGroup(Composite parent, String title, Image icon,
			String description, String buttonText, final MessageEvent event) {
		final Group group = new Group(parent, SWT.NONE);
		group.setText(title);
		final GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 2;

		group.setLayout(groupLayout);
		final GridData groupData = new GridData(GridData.FILL_BOTH);
		group.setLayoutData(groupData);
		final Label iconLabel = new Label(group, SWT.NONE);
		iconLabel.setImage(icon);
		final GridData iconData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		iconLabel.setLayoutData(iconData);

		final Label descriptionLabel = new Label(group, SWT.WRAP);
		descriptionLabel.setText(description);
		final GridData descriptionData = new GridData(GridData.FILL_BOTH);
		descriptionLabel.setLayoutData(descriptionData);

		Button button = new Button(group, SWT.PUSH | SWT.FLAT);
		button.setText(buttonText);
		final GridData buttonData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		buttonData.horizontalSpan = 2;
		button.setLayoutData(buttonData);

		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				BroadcastSuitePlugIn.getDefault().getEventHandler()
						.postMessageEvent(event);
			}
		});
	}

	@Override
	public Object clone() {
		// Builds the copy from this instance and shares the same bcsPlugin. settingsComposite and
		// list start out null in the copy because the constructor does not set them.
		return (new BCSApplication(bcsPlugin, this));
	}

	@Override
	public void setList(BCSListModel _list) {
		// Keeps a reference to the given list model, not a copy.
		list = _list;
	}

}
