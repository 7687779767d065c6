/*
 * Drop-down item that shows a call icon for telephony quick-find results.
 */
package com.ibm.collaboration.realtime.telephony.ui.quickfind;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropDown;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropItem;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;

public class NumbersQuickFindDropItem extends QuickFindDropItem {

    /**
     * Shared by all instances; loaded on the first getImage call and reused after that.
     */
    private static Image _image = null;

    public NumbersQuickFindDropItem (QuickFindDropDown dropDown, QuickFindResult result) {
        super(dropDown, result);
    }

    protected Image getImage () {
        String imagePath = null;

        if (_image == null) {
            // The 16x34 image is used when the status extension bundle is installed, otherwise the
            // 16x16 one; the choice is made only once because the cached image is never reloaded.
            if (Platform.getBundle("com.ibm.collaboration.realtime.status.ext") != null) {
                imagePath = "images/ctc/Telephony_AllowCall_16x34.png";
            } else {
                imagePath = "images/ctc/Telephony_AllowCall_16x16.png";
            }

            _image = ImageCache.getImage(TelephonyUIPlugin.getDefault(), imagePath);
        }

        return _image;
    }
}
