/*
 * Toolbar action that opens a chat with the people on a call from a call window. It reuses an
 * existing chat window when one is found under either chat id. Otherwise it starts a one-to-one
 * chat for two or fewer chattable participants, or an n-way chat for more. Enablement and
 * visibility drop the local person from getPeople and defer to ActionUtils, and the icon flashes
 * while an unread chat message is flagged.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

public class ToolBarChat extends CallAction {
    private static final Logger _logger = Logger.getLogger(ToolBarChat.class.getPackage().getName());

    @Override
    public int getAccelerator() {
        return SWT.CTRL | 'T';
    }

    @Override
    public void run() {
        // Only call windows act; for other controls run does nothing.
        if (isControlCallWindow()) {
            if (isChatMsgReceived()) {
                // Clearing the received flag before the refresh lets getImagePath return the
                // non-flashing icon.
                setChatMsgReceived(false);
                updateControlUI();
            }

            String _chatCallId = null;
            Call call = getCall();
            if (call != null) {
                _chatCallId = call.getId();
            }
            // Two ids are tried: the plain call id and the same id with a chat suffix, so call id
            // abc gives abc and abcchat.
            String chatCallId = _chatCallId + "chat";

            if (!isFocusExistingChatWindow(_chatCallId) && !isFocusExistingChatWindow(chatCallId)) {
                Person[] participants = getPeople();
                Person remotePerson = null;

                PersonInternal[] chattableParticipants = PeopleUtil.getChattablePersons(participants);
                String[] contactIds = null;
                boolean isChatUser = true;

                if (chattableParticipants == null) {
                    return;
                }

                String _communityId = chattableParticipants[0].getCommunityId();
                contactIds = new String[chattableParticipants.length];
                for (int i = 0; i < chattableParticipants.length; i++) {
                    contactIds[i] = chattableParticipants[i].getContactId();

                    // The local person is identified by contact id within the first participant's
                    // community and is skipped, so it is not chosen as the remote person.
                    if (!chattableParticipants[i].getContactId().equals(
                            PeopleUtil.getLocalPerson(_communityId).getContactId())) {
                        // isChatUser ends up reflecting the last non-local participant checked; in
                        // a two-person call that is the single remote person.
                        isChatUser = is85User(chattableParticipants[i]);
                        if (chattableParticipants.length <= 2) {
                            remotePerson = chattableParticipants[i];
                        }
                    }
                }

                if (chattableParticipants.length <= 2) {
                    // Example: with participants local and Bob, where Bob reports prodVersion
                    // 8.5.1, the chat opens with the suffixed id; any other version, or none, uses
                    // the plain call id.
                    TelephonyUtil.chatWith(remotePerson, (isChatUser ? chatCallId : _chatCallId));
                } else {
                    PeopleUtil.getPeopleService().startNway(chattableParticipants, "Conference");
                }

            }

        }
    }

    private boolean is85User(Person person) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "The person is: " + person.getName() + " " + person.getDisplayName(), person);
        }
        // The cast relies on the argument being a PersonInternal, which holds for the caller here
        // since it passes entries from getChattablePersons.
        String value = ((PersonInternal) person).getCapablityValue("com.ibm.st.cap.prodVersion");
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "The prodVersion is: " + value, value);
        }
        return value != null && value.startsWith("8.5") ? true : false;
    }

    @Override
    public String getToolTipText() {
        return Messages.chat_tooltip;
    }

    @Override
    public String getMenuText() {
        return Messages.menu_chat;
    }

    @Override
    public boolean isEnabled() {

        if (!super.isEnabled()) {
            return false;
        } else {

            Call call = getCall();
            Person[] remotePersons = getPeople();
            // No participant list means nothing to chat with, so the action is disabled.
            if (remotePersons == null)
                return false;
            remotePersons = TelephonyUtil.removeMyPerson(remotePersons);

            boolean bEnable = ActionUtils.isChatEnabled(call, remotePersons);
            return bEnable;
        }
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        ImageDescriptor result;
        result = ImageUtils.getImageDescriptor(getImagePath());

        if (SwtUtils.usingHighContrast()) {
            return SwtUtils.getScaledImageDescriptor(result);
        }

        return result;
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isVisible() {

        Person[] remotePersons = getPeople();
        if (remotePersons == null)
            return false;
        remotePersons = TelephonyUtil.removeMyPerson(remotePersons);
        boolean bVisible = ActionUtils.isChatVisible(getCall(), remotePersons);
        return bVisible;

    }

    @Override
    public String getImagePath() {
        String imagePath = null;
        // A disabled action shows the disabled icon even if a message is flagged.
        if (isEnabled()) {
            if (isChatMsgReceived()) {
                imagePath = "images/flashing_chat.gif";
            } else {
                imagePath = "images/ST_Chat.png"; 
            }
        } else {
            imagePath = "images/ST_Chat_Dis.png";
        }
        return imagePath;
    }
}
