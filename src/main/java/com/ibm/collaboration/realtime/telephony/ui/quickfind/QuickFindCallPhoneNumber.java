/*
 * Drop-down item for call-number results that shows the call image, fetched through ImageUtils on
 * each getImage call rather than kept in a field.
 */
package com.ibm.collaboration.realtime.telephony.ui.quickfind;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropDown;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropItem;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;

import org.eclipse.swt.graphics.Image;

public class QuickFindCallPhoneNumber extends QuickFindDropItem {

    public QuickFindCallPhoneNumber(QuickFindDropDown dropDown, QuickFindResult result) {
        super(dropDown, result);
    }

    protected Image getImage() {
        return ImageUtils.getImage("images/call/Call.png");
    }

}
