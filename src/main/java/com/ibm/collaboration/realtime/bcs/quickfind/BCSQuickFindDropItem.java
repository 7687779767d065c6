/*
 * Drop-down entry for a community quick-find result, showing the community's own icon.
 */
package com.ibm.collaboration.realtime.bcs.quickfind;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropDown;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropItem;

import org.eclipse.swt.graphics.Image;

public class BCSQuickFindDropItem extends QuickFindDropItem {

    public BCSQuickFindDropItem(QuickFindDropDown parent, QuickFindResult result) {
	super(parent, result);
	// The result data must be a BCSCommunity, as BCSQuickFindService sets it; any other type fails
	// this cast.
	BCSCommunity community = (BCSCommunity) result.getData();
	image = community.getIcon();
    }

    protected Image getImage() {
	return image;
    }
}
