/*
 * Shows and saves the advanced server's connection settings as a grid of field editors bound to
 * the plug-in's preference store. The workbench calls init before the page builds its controls, so
 * the store is in place before createFieldEditors adds the four editors, each keyed by a
 * BCSConstants preference name.
 */
package com.ibm.collaboration.realtime.bcs.preferencepages;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The advanced server's connection settings that the broadcast tools and location services read:
 * host, port, HTTPS, and the reverse proxy's base URL.
 */
public class AdvancedServerPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public AdvancedServerPage() {
		// GRID lays out every editor's label and control in the columns of one shared grid.
		super(GRID);
		setDescription(Messages.svrAltTitle);
	}

	public void init(IWorkbench workbench) {
		// Each editor loads from and saves to this store, so it must be set before the editors are
		// created.
		setPreferenceStore(BroadcastSuitePlugIn.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		addField(new StringFieldEditor(BCSConstants.PREF_BCS_HOST, Messages.svrAltHost, getFieldEditorParent()));
		addField(new StringFieldEditor(BCSConstants.PREF_BCS_HOSTPORT, Messages.svrAltPort, getFieldEditorParent()));
		// This is the only editor that stores a boolean; the host, port and URL are all kept as
		// strings.
		addField(new BooleanFieldEditor(BCSConstants.PREF_PROTOCOL_HTTPS, Messages.svrAltHTTPS, getFieldEditorParent()));
		addField(new StringFieldEditor(BCSConstants.PREF_REVERSE_PROXY_BASE_URL, Messages.svrAltURL, getFieldEditorParent()));
	}
}
