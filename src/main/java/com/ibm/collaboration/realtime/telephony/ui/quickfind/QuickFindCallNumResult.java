/*
 * The action dials the search string. A null string does nothing, a string that
 * TelephonyUtil.isPhoneNumber rejects shows an error dialog, and anything else starts an audio
 * call to that string, including the "h323:"-prefixed form.
 */
package com.ibm.collaboration.realtime.telephony.ui.quickfind;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.QuickFindPersonResult;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import org.eclipse.jface.dialogs.MessageDialog;

public class QuickFindCallNumResult extends QuickFindPersonResult {

    public QuickFindCallNumResult(Person person) {
        super(person);
    }

    public void performDefaultAction() {
        String searchString = getSearchString();

        if (searchString != null) {
            if (!TelephonyUtil.isPhoneNumber(searchString)) {
                MessageDialog.openError(null, Messages.error, Messages.num_not_valid);
            } else {
                TelephonyUtil.startAudioCall(searchString);
            }
        }
    }
}
