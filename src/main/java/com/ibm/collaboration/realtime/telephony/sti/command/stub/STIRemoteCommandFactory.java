/*
 * Registers the remote command stub classes with the AbstractCommandFactory base when init runs,
 * with one addClass call per stub. init does not read its Properties argument, and term does
 * nothing. The registrations are grouped by area, from communication, devices and call rules
 * through call and conference control to status, monitoring, debugging, logging and admin. A type
 * string does not always follow the class name: SetDefaultTargetCommandStub, for example, uses
 * "setDefaultDevice". Check for collisions against each stub's constructor rather than its class
 * name.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.AbstractCommandFactory;
import com.ibm.collaboration.realtime.telephony.sti.command.STICommandFactory;

import java.util.Properties;

/**
 * Contains command factory information.
 */
public class STIRemoteCommandFactory extends AbstractCommandFactory implements STICommandFactory {

    /**
     * Constructor
     */
    public STIRemoteCommandFactory()
    {
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.AbstractCommandFactory#init(Properties)
     */
    public void init(Properties p)
    {
        // FindServerCommandStub is registered ahead of the grouped sections.
        addClass(FindServerCommandStub.class);

        // Communication
        addClass(AttachCommCommandStub.class);
        addClass(DetachCommCommandStub.class);
        addClass(ResetCommCommandStub.class);
        // SetConferencingPropertiesStub streams a service id and a property map under
        // "setConferencingProperties".
        addClass(SetConferencingPropertiesStub.class);

        // Device
        addClass(GetDeviceInfoCommandStub.class);
        addClass(GetDeviceListCommandStub.class);
        addClass(SetDeviceListCommandStub.class);
        addClass(SetPreferredDeviceCommandStub.class);
        addClass(SetPreferredTargetCommandStub.class);

        addClass(GetNamedDeviceListsCommandStub.class);
        addClass(SetNamedDeviceListCommandStub.class);
        addClass(GetPreferredTargetCommandStub.class);
        addClass(GetRulesCommandStub.class);

        // Call Rules
        addClass(SetRulesCommandStub.class);
        addClass(SetRuleCommandStub.class);
        addClass(GetRuleCommandStub.class);
        addClass(ActivateRulesCommandStub.class);

        // This stub sits among the rule commands, but its type string is "setDefaultDevice" rather
        // than a name derived from the class.
        addClass(SetDefaultTargetCommandStub.class);
        addClass(GetRuleSetNamesCommandStub.class);
        addClass(ClearRulesCommandStub.class);

        addClass(SetRulesXmlCommandStub.class);
        addClass(GetRulesXmlCommandStub.class);

        // Call Control
        addClass(StartCallCommandStub.class);
        addClass(DropCallCommandStub.class);
        addClass(DropAllCallsCommandStub.class);
        addClass(DeflectCommandStub.class);
        addClass(GetCallsCommandStub.class);
        // The hold and retrieve stubs add no fields and stream exactly what CallCommandStub
        // streams.
        addClass(HoldCallCommandStub.class);
        addClass(RetrieveCallCommandStub.class);
        addClass(AlternateCallCommandStub.class);
        addClass(TransferCallCommandStub.class);
        // PBXConferenceCommandStub also extends CallCommandStub, adding an address URI and a
        // participant.
        addClass(PBXConferenceCommandStub.class);
        addClass(MergeCallsCommandStub.class);
        // MakeCallCommandStub extends CommCommandStub rather than CallCommandStub and carries user
        // ids and address URIs under "makeCall".
        addClass(MakeCallCommandStub.class);
        addClass(TransferConsultationCommandStub.class);
        addClass(StartConferenceCallCommandStub.class);
        addClass(DropConferenceCallCommandStub.class);
        addClass(MuteConferenceCommandStub.class);
        addClass(UnmuteConferenceCommandStub.class);

        // Conference Control
        addClass(DialUsersCommandStub.class);
        // The conference participant stubs are registered here. Their type strings, such as
        // "hangupUsersConference", must not collide with those of other stubs.
        addClass(HangupUsersCommandStub.class);
        // Its type string "muteUsersConference" must differ from that of MuteConferenceCommandStub
        // registered above.
        addClass(MuteUsersCommandStub.class);
        addClass(UnmuteUsersCommandStub.class);
        addClass(LockConferenceCommandStub.class);
        addClass(UnlockConferenceCommandStub.class);
        addClass(AnswerCallCommandStub.class);
        addClass(CreateConferenceCommandStub.class);
        addClass(DestroyConferenceCommandStub.class);
        addClass(DeleteCallHistoryCommandStub.class);
        addClass(ClearJoinConferenceCommandStub.class);
        addClass(GetConferencesCommandStub.class);
        addClass(FindUserCommandStub.class);

        // Service Status
        addClass(CommunityLoggedInStatusCommandStub.class);
        // When reading, this stub falls back to the local host address if the stream carries no
        // service address.
        addClass(ServiceStatusCommandStub.class);

        // Monitoring
        addClass(StartMonitorCommandStub.class);
        addClass(StopMonitorCommandStub.class);

        // client debugging support
        addClass(SetClientDebuggingCommandStub.class);

        // logging user session information
        addClass(LogUserSessionCommandStub.class);

        // Admin

        addClass(SetPinDeviceCommandStub.class);
        // The admin group continues with the PIN device, offline call log and call history stubs.
        addClass(GetPinDeviceCommandStub.class);
        addClass(GetOfflineCallLogsCommandStub.class);
        addClass(GetOfflineCallLogsCountPerUserCommandStub.class);
        addClass(AdminDeleteCallHistoryCommandStub.class);
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.AbstractCommandFactory#term()
     */
    public void term()
    {
    }
}
