/*
 * A quick-find entry for a person, where the results array decides the action: a third element
 * "chat" runs the inherited person action, and any other entry dials a number. The number comes
 * from the third element when present, otherwise from the person's "matchingPhoneNumber" data, and
 * reading the third element writes it into that same data. Equality compares the search string and
 * the first display line so the search can drop duplicate entries.
 */
package com.ibm.collaboration.realtime.telephony.ui.quickfind;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.quickfind.QuickFindPersonResult;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import org.eclipse.jface.dialogs.MessageDialog;

public class NumbersQuickFindResult extends QuickFindPersonResult {

    public NumbersQuickFindResult (Person person) {
        super(person);
    }

    public void performDefaultAction () {
        String[] results = getResults();

        if (results != null && results.length >= 3 && "chat".equals(results[2])) {
            super.performDefaultAction();
        } else {
            PersonInternal person = (PersonInternal) getData();
            String phoneNumber = getPhoneNumber();
            
            // A blank number or the click_enter_num prompt text shows an error, then opens the
            // invite dialog for the person instead of calling.
            if (phoneNumber == null || phoneNumber.trim().length() == 0 
                || Messages.click_enter_num.equals(phoneNumber)) {

                MessageDialog.openError(
                    null,
                    Messages.missing_phone_num_title, 
                    Messages.missing_phone_num);

                TelephonyUtil.openTelephonyInviteDialog(new Person[] { person }, false);
                return;
            }

            // People without directory info are dialed by the raw number; otherwise the call is
            // started for the person.
            if (person.getDirectoryInfo() == null) {
                TelephonyUtil.startAudioCall(phoneNumber);
            } else {
                TelephonyUtil.startAudioCall(new Person[] { person });
            }
        }
    }

    public String getPhoneNumber () {
        String[] results = getResults();
        String phoneNumber = null;
        PersonInternal person = (PersonInternal) getData();

        // Because of this write-back, a later read on any result sharing this person returns the
        // last number stored here.
        if (results != null && results.length >= 3) {
            phoneNumber = results[2];
            person.setData("matchingPhoneNumber", phoneNumber);
        } else {
            phoneNumber = (String) person.getData("matchingPhoneNumber");
        }

        return phoneNumber;
    }

    public boolean equals (Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof NumbersQuickFindResult)) {
            return false;
        }

        NumbersQuickFindResult result = (NumbersQuickFindResult) obj;
        String resultSearchString = result.getSearchString();
        String ourSearchString = getSearchString();

        // Both search strings must be set and equal, so a result without one equals only itself.
        if (resultSearchString != null && ourSearchString != null
            && resultSearchString.equals(ourSearchString)) {

            if (result.getResults().length != getResults().length) {
                return false;
            }

            // Only element 0 decides the outcome; the other comparisons in the loop do not change
            // it.
            boolean matchingName = false;

            for (int i = 0; i < result.getResults().length; i++) {
                boolean match = result.getResults()[i].equalsIgnoreCase(getResults()[i]);

                if (match && i == 0) {
                    matchingName = true;
                }
            }

            return matchingName;
        }

        return false;
    }

    public int hashCode () {
        return super.hashCode();
    }
}
