/*
 * A BCS list composite sized 325 by 375 whose settings list hides item descriptions.
 */
package com.ibm.collaboration.realtime.bcs;

import org.eclipse.swt.widgets.Composite;

public class CommunitySettingsListComposite extends BCSListComposite
	{
	public CommunitySettingsListComposite(Composite parent, int style) {
		super(parent, style);
		setSize(325, 375);
		settingsList.setShowDescription(false);
		}
	}
