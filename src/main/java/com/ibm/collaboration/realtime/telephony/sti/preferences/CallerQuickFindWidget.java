/*
 * A quick-find text box for the caller lookup dialog that acts as its own result filter. When a
 * person is picked, it goes through the add path, which focuses the dialog's participants table
 * and turns off the add-caller control. If the person carries a non-blank "matchingPhoneNumber"
 * value, the dialog is also told to select that number. A picked group is only cleared from the
 * box. A list result adds its first entry to the participants table but still reports the result
 * as unhandled.
 */
package com.ibm.collaboration.realtime.telephony.sti.preferences;

import com.ibm.collaboration.realtime.invitations.InviteDialogQuickFindWidget;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

public class CallerQuickFindWidget extends InviteDialogQuickFindWidget implements QuickFindFilter {
    /**
     * Held in this subclass's own type so that caller-dialog methods such as selectNumberForPerson
     * and enableAddCaller can be called; the same object is also handed to the superclass.
     */
    CallerLookupDialog _dialog = null;

    public CallerQuickFindWidget(Composite parent, int style, String buttonText, CallerLookupDialog dialog) {
        super(parent, style, buttonText, dialog);
        _dialog = dialog;
        // The widget is its own filter, so every result is screened by the isAllowable override
        // below.
        this.filter = this;
    }

    public boolean handleSelection(QuickFindResult result) {
        if (result.getData() instanceof Person) {
            PersonInternal person = (PersonInternal)result.getData();
            handleQuickFindPersonAdd(person);
            // The phone number is an optional tag on the person; a missing or whitespace-only
            // value leaves the number selection to the user.
            if (person.getData("matchingPhoneNumber") != null) {
                String matchingPhoneNumber = (String)person.getData("matchingPhoneNumber");
                if (!matchingPhoneNumber.trim().equals("")) {
                    _dialog.selectNumberForPerson(person, matchingPhoneNumber);
                }  
            }
            clear();
            return QuickFindWidget.STATUS_HANDLED;
        }
        if (result.getData() instanceof Group) {
            clear();
            return QuickFindWidget.STATUS_HANDLED;
        }
        // Only the first element of the list is added, and the method then falls through to
        // STATUS_UNHANDLED.
        if (result.getData() instanceof ArrayList<?>) {
            ArrayList<?> list = (ArrayList<?>)result.getData();
            Person person = (Person)list.get(0);
            _dialog.getParticipantsTable().addPerson(person, true);
        }
        return QuickFindWidget.STATUS_UNHANDLED;
    }
    
    @Override
    public boolean isAllowable(QuickFindResult result) {
        Object selectedData = result.getData();
        // Person and group results pass unless their first result string contains the call title
        // text; all other results are left to the superclass rule.
        if (selectedData != null && 
            (selectedData instanceof Person || 
             selectedData instanceof Group) && 
             result.getResults() != null && !result.getResults()[0].contains(Messages.title_call)) {
            return true;            
        }
        else {
            return super.isAllowable(result);
        }
    }
    
    @Override
    protected void handleQuickFindPersonAdd(Person givenPerson) {
        // The extra steps run after the inherited add, so focus moves to the participants table
        // once the person is in it.
        super.handleQuickFindPersonAdd(givenPerson);
        _dialog.getParticipantsTable().setFocus();
        _dialog.enableAddCaller(false);
    }
    
    /**
     * Only the text box is toggled, not the whole composite, so the rest of the widget keeps its
     * state.
     */
    public void setEnabled(boolean enabled) {
        getTextBox().setEditable(enabled);
        getTextBox().setEnabled(enabled);
    }
}
