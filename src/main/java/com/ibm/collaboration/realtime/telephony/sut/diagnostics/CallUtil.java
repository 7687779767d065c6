/*
 * Builds one-line diagnostic text from telephony events. Each getDetails overload tests the
 * event's runtime type with instanceof and appends labelled fields through addProperty, which
 * writes "name:value " pairs and drops null or empty values. The CallEvent overload uses
 * independent checks, so one event can add several sections. The STIEvent overload writes a call
 * or type header and then takes a single branch from an else-if chain. Any exception while reading
 * an event makes either overload return event.toString() instead, and loggableConfig removes
 * password entries from a service configuration before it is printed.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.CallStartedEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.PropertyChangeEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.sti.ConferenceInfo;
import com.ibm.collaboration.realtime.telephony.sti.callhistory.ServerCallLog;
import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;
import com.ibm.collaboration.realtime.telephony.sti.event.AlertingEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.BusyEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallFailedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallMutedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallUnmutedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceCallDroppedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceJoinedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceLockedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferencePropertiesEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceServiceConfigEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceStartedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceStoppedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceUnlockedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferencesListEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConnectedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListSetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DialtoneEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DisplayInfoChangedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.FailedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.HeldEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.InitiatedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.LoggerEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NamedDeviceListSetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NamedDeviceListsEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NewCommunicationEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NewConnectionEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ParticipantEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.PreferredTargetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RingbackEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RuleEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RuleSetChangedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RulesEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServerFoundEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.TerminatedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UpdateCallHistoryEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserJoinedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserLeftEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserMutedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserStartedSpeakingEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserStoppedSpeakingEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserUnmutedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.WorkflowEvent;
import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * The CallUtil class is a utility class with methods for displaying diagnostic
 * information about the current service and call events.
 */
public class CallUtil {

    /**
     * Gets the Call Events details.
     *
     * @param event the event for which the details are sought
     * @return the details
     */
    public static String getDetails( CallEvent event ) {
        // Every accessor runs inside one try block. An exception from any getter, a null list or a
        // null array drops the partly built text, and the method falls back to event.toString()
        // below. The event itself must be non-null, because the fallback also dereferences it.
        try {
            StringBuffer msg = new StringBuffer();
            // Common fields are appended in a fixed order, each as "name:value " with a trailing
            // space, and a null or empty value writes nothing. For an event with call id 42 whose
            // other text fields are null, the output begins "Call Id:42 " and continues with the
            // two flags.
            addProperty( msg, "Call Id", event.getCallId() );
            addProperty( msg, "Type", event.getEventType() );
            addProperty( msg, "Participant Id", event.getParticipantId() );
            addProperty( msg, "Address URI", event.getAddressUri() );
            addProperty( msg, "Details", event.getDetails() );
            addProperty( msg, "Reason", event.getReason() );
            addProperty( msg, "Audio Only", event.isAudioOnly() );
            addProperty( msg, "Video Only", event.isVideoOnly() );
    
            // The type checks below are separate if statements, not an else-if chain. An event
            // that is an instance of several of these types therefore gets every matching section,
            // in this order.
            if ( event instanceof CallStartedEvent ) {
                // Addresses are written as participant ids, each followed by a comma, then one
                // space. Two addresses a and b give "Addresses:a,b, ", and an empty list gives
                // "Addresses: ". A null list throws in the loop and triggers the toString
                // fallback.
                List list = ((CallStartedEvent)event).getAddresses();
                msg.append("Addresses:");
                for ( Iterator i = list.iterator(); i.hasNext(); ) {
                    Address address = (Address)i.next();
                    msg.append( address.getParticipantId()).append(",");
                }
                msg.append(" ");            
            }        
            
            // Service fields come before the error fields, so an event that is both a ServiceEvent
            // and a ServiceErrorEvent shows its service type and community first.
            if ( event instanceof ServiceEvent ) {
                ServiceEvent se = (ServiceEvent)event;
                addProperty( msg, "Service Type", se.getServiceType() );
                addProperty( msg, "Community Id", se.getCommunityId() );
            }
            // This is the ServiceErrorEvent from the telephony.event package. It is named in full
            // because the imported ServiceErrorEvent is the STI type used in the other overload.
            if ( event instanceof com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent ) {
                com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent se = 
                    (com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent)event;
                addProperty( msg, "Severity", se.getSeverity() );
                addProperty( msg, "Error Code", se.getErrorCode() );
                addProperty( msg, "Exception", se.getException() );
            }
            if ( event instanceof PropertyChangeEvent ) {
                PropertyChangeEvent pce = (PropertyChangeEvent)event;
                addProperty( msg, "Property Name", pce.getPropertyName() );
                addProperty( msg, "Property Value", pce.getPropertyValue() );
            }            
            if ( event instanceof ParticipantAddedEvent ) {
                ParticipantAddedEvent pae = (ParticipantAddedEvent)event;
                addProperty( msg, "Display Name", pae.getDisplayName() );
                addProperty( msg, "Initiator", pae.isInitiator() );
                addProperty( msg, "Moderator", pae.isModerator() );
                // A Properties value prints through Hashtable.toString as "{key=value, ...}". An
                // empty set prints "{}", which is not empty text, so addProperty still writes it.
                addProperty( msg, "Properties", pae.getProperties() );
            }
            if ( event instanceof IncomingCallEvent ) {
                IncomingCallEvent ice = (IncomingCallEvent)event;
                addProperty( msg, "Caller Name", ice.getCallerName() );
                addProperty( msg, "Conference Call", ice.isConferenceCall() );
                // Participant ids are joined by single spaces inside brackets: ids 5 and 9 give
                // "Conference Participant Ids[5 9]". No space follows the closing bracket, so a
                // later section such as Properties starts right after it. A null list skips the
                // whole block.
                List list = ice.getConferenceParticipantIds();
                if ( list != null ) {
                    msg.append("Conference Participant Ids[");
                    for ( Iterator i = list.iterator(); i.hasNext(); ) {                
                        msg.append( i.next() );
                        if ( i.hasNext() )
                            msg.append(" ");    
                    }        
                    msg.append("]");
                }            
            }
            if ( event instanceof CallPropertiesEvent ) {
                CallPropertiesEvent cpe = (CallPropertiesEvent)event;
                addProperty( msg, "Properties", cpe.getProperties() );
            }                                    
            // Only a build that finishes without an exception returns this text. It ends with the
            // trailing space of its last property unless a bracketed section came last.
            return msg.toString();
        }
        catch ( Exception ex ) {
        }
        // Reached only when a getter or list walk threw. The exception is discarded and the
        // event's own toString() is returned, so a non-null event always gets some description.
        return event.toString();
    }
    
    /**
     * Gets the STI Events details.
     *
     * @param event the event for which the details are sought
     * @return the details
     */
    public static String getDetails( STIEvent event ) {
        // Uses the same pattern as the CallEvent overload: any exception while reading the event
        // abandons the built text and the event's toString() is returned below.
        try {
            StringBuffer msg = new StringBuffer();

            // The STI CallEvent and STI CallStartedEvent are named in full because the imported
            // CallEvent and CallStartedEvent are the telephony.event types. Because this is an
            // else-if, an event matching the first test never gets the CallStartedEvent header.
            // Every other event gets only its Type as a header.
            if ( event instanceof com.ibm.collaboration.realtime.telephony.sti.event.CallEvent ) {
                com.ibm.collaboration.realtime.telephony.sti.event.CallEvent ce = 
                    (com.ibm.collaboration.realtime.telephony.sti.event.CallEvent)event;
                addProperty( msg, "Call Id", ce.getCallId() );
                addProperty( msg, "Type", event.getType() );                
                addProperty( msg, "My Connection", ce.isMyConnection() );
                addProperty( msg, "Originator", ce.isOriginator() );
                addProperty( msg, "Address URI", ce.getAddressUri() );
                addProperty( msg, "Causing Address URI", ce.getCausingAddressUri() );                                
            }
            else if ( event instanceof com.ibm.collaboration.realtime.telephony.sti.event.CallStartedEvent ) {
                com.ibm.collaboration.realtime.telephony.sti.event.CallStartedEvent ce = 
                    (com.ibm.collaboration.realtime.telephony.sti.event.CallStartedEvent)event;
                addProperty( msg, "Call Id", ce.getCallId() );
                addProperty( msg, "Type", event.getType() );                
                addProperty( msg, "Request Id", ce.getRequestId() );
                addProperty( msg, "Normalized Called Address Uri", ce.getNormalizedCalledAddressUri() );
            }
            else
                addProperty( msg, "Type", event.getType() );                                

            
            // A second, separate else-if chain adds type-specific fields after the header, and
            // only the first matching branch runs. A subtype must be tested above any type it
            // extends, or the parent's branch will take it. Branches with an empty body still end
            // the chain, leaving only the header for those events.
            if ( event instanceof ServiceErrorEvent ) {
                ServiceErrorEvent see = (ServiceErrorEvent)event;
                addProperty( msg, "Call Id", see.getCallId() );
                addProperty( msg, "Reason Code", see.getReasonCode() );
                addProperty( msg, "Reason", see.getReason() );                   
            }
            else if ( event instanceof CallFailedEvent ) {
                CallFailedEvent cfe = (CallFailedEvent)event;
                addProperty( msg, "Request Id", cfe.getRequestId() );
                addProperty( msg, "Reason", cfe.getReason() );
                addProperty( msg, "Called Address URI", cfe.getCalledAddressUri() );                                                    
            }
            else if ( event instanceof LoggerEvent )
                addProperty( msg, "Message", ((LoggerEvent)event).getMessage() );                        
            else if ( event instanceof DeviceListSetEvent )
                addProperty( msg, "Request Id", ((DeviceListSetEvent)event).getRequestId() );            
            else if ( event instanceof NamedDeviceListSetEvent )
                addProperty( msg, "Request Id", ((NamedDeviceListSetEvent)event).getRequestId() );            
            else if ( event instanceof RuleSetChangedEvent ) {
                RuleSetChangedEvent rce = (RuleSetChangedEvent)event;
                addProperty( msg, "Request Id", rce.getRequestId() );                
                addProperty( msg, "Location", rce.getLocation() );
            }
            else if ( event instanceof AlertingEvent ) {
                AlertingEvent ae = (AlertingEvent)event;
                addProperty( msg, "Calling Name", ae.getCallingDisplayName() );
                addProperty( msg, "Calling Address URI", ae.getCallingAddressUri() );
                addProperty( msg, "Conference Call", ae.isConferenceCall() );
                addProperty( msg, "Conference Id", ae.getInvitedConferenceId() );
                addProperty( msg, "Conference Moderator", ae.getInvitedConferenceModerator() );
                addProperty( msg, "Moderator Address URI", ae.getModeratorAddressUri() );
                // Participant ids and then participant indexes use the same bracketed,
                // space-joined form as the CallEvent overload. Each list is skipped when null, and
                // the second bracket follows the first with no separator.
                List list = ae.getConferenceParticipantIds();
                if ( list != null ) {
                    msg.append("Conference Participant Ids[");
                    for ( Iterator i = list.iterator(); i.hasNext(); ) {
                        msg.append( i.next() );
                        if ( i.hasNext() )
                            msg.append(" ");    
                    }        
                    msg.append("]");
                }            
                list = ae.getConferenceParticipantIndexes();
                if ( list != null ) {
                    msg.append("Conference Participant Indexes[");
                    for ( Iterator i = list.iterator(); i.hasNext(); ) {                
                        msg.append( i.next() );
                        if ( i.hasNext() )
                            msg.append(" ");    
                    }        
                    msg.append("]");
                }            
            }            
            else if ( event instanceof DisplayInfoChangedEvent ) {
                DisplayInfoChangedEvent dice = (DisplayInfoChangedEvent)event;
                addProperty( msg, "Display Name", dice.getDisplayName() );                                
            }
            else if ( event instanceof BusyEvent ) {
            }
            else if ( event instanceof CallMutedEvent ) {
            }
            else if ( event instanceof CallUnmutedEvent ) {
            }
            else if ( event instanceof ConferenceEvent ) {
                // ConferenceEvent is tested before the specific conference events further down.
                // Any of those that extends ConferenceEvent is handled here and shows only its
                // User Id.
                ConferenceEvent ce = (ConferenceEvent)event;
                addProperty( msg, "User Id", ce.getUserId() );                                
            }
            else if ( event instanceof ConnectedEvent ) {
                ConnectedEvent ce = (ConnectedEvent)event;
                addProperty( msg, "Causing Address URI", ce.getCausingAddressUri() );
            }
            else if ( event instanceof DialtoneEvent ) {
            }
            else if ( event instanceof FailedEvent ) {
                FailedEvent fe = (FailedEvent)event;
                addProperty( msg, "Reason", fe.getReason() );
                addProperty( msg, "Operation", fe.getOperation() );                                
            }
            else if ( event instanceof HeldEvent ) {
            }
            else if ( event instanceof InitiatedEvent ) {
            }
            else if ( event instanceof NewCommunicationEvent ) {
                NewCommunicationEvent ce = (NewCommunicationEvent)event;
                addProperty( msg, "Conference Id", ce.getConferenceId() );
            }
            else if ( event instanceof NewConnectionEvent ) {
                NewConnectionEvent nce = (NewConnectionEvent)event;
                addProperty( msg, "Reason", nce.getReason() );
                addProperty( msg, "Conference Device", nce.isConferenceDevice() );
            }
            else if ( event instanceof ParticipantEvent ) {
                ParticipantEvent pe = (ParticipantEvent)event;
                addProperty( msg, "Display Name", pe.getDisplayName() );
                addProperty( msg, "Participant Id", pe.getParticipantId() );
                addProperty( msg, "Address URI", pe.getAddressUri() );
            }
            else if ( event instanceof RingbackEvent ) {
            }
            else if ( event instanceof TerminatedEvent ) {
                addProperty( msg, "Reason", ((TerminatedEvent)event).getReason() );
            }
            else if ( event instanceof UpdateCallHistoryEvent ) {
                // Each server call log writes five labelled fields. The labels after the first
                // start with a space, so with addProperty's trailing space they are separated by
                // two spaces. One extra space goes only between logs, so two logs give "Call
                // Logs[Call id:1 ... Type:x  Call id:2 ... Type:y ]". A null array throws and
                // triggers the toString fallback.
                ServerCallLog[] logs = ((UpdateCallHistoryEvent)event).getServerCallLogs();
                msg.append("Call Logs[");
                for ( int i = 0; i < logs.length; i++ ) {
                    addProperty( msg, "Call id", logs[i].getCallId() );
                    addProperty( msg, " Caller Id", logs[i].getCallerId() );
                    addProperty( msg, " Caller Number", logs[i].getCallerNumber() );
                    addProperty( msg, " Time", logs[i].getTime() );
                    addProperty( msg, " Type", logs[i].getType() );                                
                    if ( i+1 < logs.length )
                        msg.append(" ");
                }
                msg.append("]");            
            }
            else if ( event instanceof ConferenceCallDroppedEvent ) {
                ConferenceCallDroppedEvent ccde = (ConferenceCallDroppedEvent)event;
                addProperty( msg, "Call Id", ccde.getCallId() );
            }
            else if ( event instanceof ConferenceLockedEvent ) {
                ConferenceLockedEvent cle = (ConferenceLockedEvent)event;
                addProperty( msg, "Conference Id", cle.getConferenceId() );
            }
            else if ( event instanceof ConferenceStartedEvent ) {
                ConferenceStartedEvent cse = (ConferenceStartedEvent)event;
                addProperty( msg, "Conference Id", cse.getConferenceId() );
                addProperty( msg, "Request Id", cse.getRequestId() );
            }
            else if ( event instanceof ConferenceStoppedEvent ) {
                ConferenceStoppedEvent cse = (ConferenceStoppedEvent)event;
                addProperty( msg, "Conference Id", cse.getConferenceId() );
            }
            else if ( event instanceof ConferenceUnlockedEvent ) {
                ConferenceUnlockedEvent cue = (ConferenceUnlockedEvent)event;
                addProperty( msg, "Conference Id", cue.getConferenceId() );
            }
            else if ( event instanceof DeviceListEvent ) {
                Device[] devices = ((DeviceListEvent)event).getDevices();
                // The length is an int boxed to Integer, so it is written even when zero, giving
                // "Count:0 Devices[]". Each device lists its id, name, number and five flags, with
                // one extra space between devices as for call logs.
                addProperty( msg, "Count", devices.length );
                msg.append("Devices[");
                for ( int i = 0; i < devices.length; i++ ) {
                    addProperty( msg, "Id", devices[i].getId() );
                    addProperty( msg, " Name", devices[i].getName() );
                    addProperty( msg, " Number", devices[i].getNumber() );
                    addProperty( msg, " Assigned", devices[i].isAssigned() );
                    addProperty( msg, " ONS", devices[i].isONS() );
                    addProperty( msg, " Queue", devices[i].isQueue() );
                    addProperty( msg, " Softphone", devices[i].isSoftphone() );
                    addProperty( msg, " Voicemail", devices[i].isVoicemail() );                                                    
                    if ( i+1 < devices.length )
                        msg.append(" ");
                }
                msg.append("]");            
            }
            else if ( event instanceof NamedDeviceListsEvent ) {
                NamedDeviceList[] lists = ((NamedDeviceListsEvent)event).getDeviceLists();
                addProperty( msg, "Count", lists.length );
                msg.append("NamedDeviceLists[");
                // For each named list, its device entries follow the Id, each preceded by one
                // space. A list "desk" with id 3 and entries 100 and 101 gives "Name:desk  Id:3
                // 100 101". Nothing separates one list's last entry from the next list's Name.
                for ( int i = 0; i < lists.length; i++ ) {
                    addProperty( msg, "Name", lists[i].getName() );
                    addProperty( msg, " Id", lists[i].getId() );                    
                    String[] list = lists[i].getDeviceList();
                    for ( int j = 0; j < list.length; j++ )
                        msg.append(" ").append( list[j] );
                }
                msg.append("]");            
            }
            else if ( event instanceof PreferredTargetEvent ) {
                PreferredTargetEvent pte = (PreferredTargetEvent)event;
                addProperty( msg, "Target Id", pte.getTargetId() );
                addProperty( msg, "Target Type", pte.getTargetType() );                                
            }
            else if ( event instanceof RuleEvent ) {
               RuleEvent re = (RuleEvent)event;
               addProperty( msg, "Name", re.getName() );               
            }
            else if ( event instanceof RulesEvent ) {
               // The rule count comes first and is written even when zero. Rules follow as Name
               // and Action pairs, separated only by addProperty's trailing spaces.
               Rule[] rules = ((RulesEvent)event).getRules();
               addProperty( msg, "Count", rules.length );
               msg.append("Rules[");
               for ( int i = 0; i < rules.length; i++ ) {
                   addProperty( msg, "Name", rules[i].getName() );
                   addProperty( msg, " Action", rules[i].getAction() );                   
               }
               msg.append("]");                           
            }
            else if ( event instanceof ServerFoundEvent ) {
                ServerFoundEvent sfe = (ServerFoundEvent)event;
                addProperty( msg, "Login Id", sfe.getLoginId() );                      
            }
            else if ( event instanceof com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent ) {
                // The STI ServiceEvent is named in full because the imported ServiceEvent is the
                // telephony.event type.
                com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent se = 
                    (com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent)event;
                addProperty( msg, "Available", se.isAvailable() );
                addProperty( msg, "Reason Code", se.getReasonCode() );
                addProperty( msg, "Reason", se.getReason() );                   
                                              
                // The configuration goes through loggableConfig before printing, so entries whose
                // key or value contain the password word are dropped. A null configuration makes
                // loggableConfig catch the failure and return an empty set, which prints as
                // "Configuration:{} ".
                Properties config = loggableConfig(se.getConfiguration());
                addProperty( msg, "Configuration", config );
            }

            // Conferencing Events.
            else if ( event instanceof UserJoinedEvent ) {
                // The conferencing branches continue the same else-if chain. They are reached only
                // when none of the earlier types, including ConferenceEvent, matched.
                UserJoinedEvent e = (UserJoinedEvent)event;
                addProperty( msg, "Conference Id", e.getConferenceId() );
                addProperty( msg, "User Id", e.getUserId() );
                addProperty( msg, "Moderator", e.isModerator() );
                addProperty( msg, "User Index", e.getUserIndex() );
            }
            else if ( event instanceof UserLeftEvent ) {
                UserLeftEvent e = (UserLeftEvent)event;
                addProperty( msg, "Conference Id", e.getConferenceId() );
                addProperty( msg, "User Id", e.getUserId() );
                addProperty( msg, "Reason Code", e .getReasonCode() );
            }
            else if ( event instanceof UserMutedEvent ) {
                UserMutedEvent e = (UserMutedEvent)event;
                addProperty( msg, "Conference Id", e.getConferenceId() );
                addProperty( msg, "User Id", e.getUserId() );
                addProperty( msg, "By Moderator", e .isByModerator() );
            }
            else if ( event instanceof UserUnmutedEvent ) {
                UserUnmutedEvent e = (UserUnmutedEvent)event;
                addProperty( msg, "Conference Id", e.getConferenceId() );
                addProperty( msg, "User Id", e.getUserId() );
                addProperty( msg, "By Moderator", e.isByModerator() );
            }
            else if ( event instanceof UserStartedSpeakingEvent ) {
                UserStartedSpeakingEvent e = (UserStartedSpeakingEvent)event;
                addProperty( msg, "Conference Id", e.getConferenceId() );
                addProperty( msg, "User Id", e.getUserId() );
            }
            else if ( event instanceof UserStoppedSpeakingEvent ) {
                UserStoppedSpeakingEvent e = (UserStoppedSpeakingEvent)event;
                addProperty( msg, "Conference Id", e.getConferenceId() );
                addProperty( msg, "User Id", e.getUserId() );
            }
            else if ( event instanceof WorkflowEvent ) {
                WorkflowEvent e = (WorkflowEvent)event;
                addProperty( msg, "Workflow Id", e.getWorkflowId() );
                addProperty( msg, "Request Id", e.getRequestId() );
                addProperty( msg, "Reason", e.getReason() );
                addProperty( msg, "Reason Code", e.getReasonCode() );
            }            
            else if ( event instanceof ConferenceServiceConfigEvent ) {
                ConferenceServiceConfigEvent e = (ConferenceServiceConfigEvent)event;
                addProperty( msg, "Service Id", e.getServiceId() );
                addProperty( msg, "Configuration", e.getConfig() );
            }
            else if ( event instanceof ConferencePropertiesEvent ) {
                ConferencePropertiesEvent e = (ConferencePropertiesEvent)event;
                addProperty( msg, "Conference Id", e.getConferenceId() );
                addProperty( msg, "Call In Number Aux", e.getCallInNumberAux() );
                addProperty( msg, "Call In Number Toll", e.getCallInNumberToll() );
                addProperty( msg, "Call In Number Toll Free", e.getCallInNumberTollFree() );
                // The PIN is masked, as the configuration above is filtered.
                addProperty( msg, "Conference PIN", e.getConferencePIN() != null ? "****" : null );
            }
            else if ( event instanceof ConferenceJoinedEvent ) {
                ConferenceJoinedEvent e = (ConferenceJoinedEvent)event;
                addProperty( msg, "Conference Id", e.getConferenceId() );
                addProperty( msg, "Call In Number Aux", e.getCallInNumberAux() );
                addProperty( msg, "Call In Number Toll", e.getCallInNumberToll() );
                addProperty( msg, "Call In Number Toll Free", e.getCallInNumberTollFree() );
            }
            else if ( event instanceof ConferencesListEvent ) {
                ConferencesListEvent e = (ConferencesListEvent)event;
                addProperty( msg, "Conference Service ID", e.getConferenceServiceId() );
                ConferenceInfo[] conferences = e.getConferences();
                // The conference count is written first, even when zero, followed by each
                // conference id inside "Conferences[...]". A null array throws and triggers the
                // toString fallback.
                addProperty( msg, "Number of Conferences", conferences.length );
                msg.append("Conferences[");
                for ( int i = 0; i < conferences.length; ++i ) {
                    addProperty( msg, "Conference Id", conferences[i].getConferenceId() );
                }
                msg.append("]");
            }
            
            // Reached only when every accessor returned normally. Events with no matching branch
            // still return their Type header.
            return msg.toString();
        }
        catch ( Exception ex ) {
        }
        // The fallback for any exception in either chain: the partial text is discarded and the
        // event's own toString() is used.
        return event.toString();
    }

    /**
     * Writes one "name:value " pair using the value's toString, so absent fields simply vanish
     * from the output. The label is used as given, so a label that starts with a space produces a
     * double space: after "Id:1 ", addProperty(msg, " Name", "x") yields "Id:1  Name:x ".
     * Primitive arguments arrive boxed and are never null.
     */
    private static void addProperty( StringBuffer msg, String name, Object value ) {
        if ( value == null )
            return;
        // An empty String, or any value whose text is empty, is treated like null and writes
        // nothing.
        if ( value.toString().length() == 0 )
            return;
        msg.append( name).append( ":" ).append( value ).append( " " );
    }    


    /**
     * Get a loggable Config property set. Loggable meaning 
     * that all passwords are removed.
     */
	public static Properties loggableConfig(Properties config) {
		// A new Properties object is always returned, never null, and the caller's set is only
		// read. If an exception occurs, the entries copied so far are returned.
		Properties loggableConfig = new Properties();
		try {
			String value = null;
			String key = null;
			// propertyNames() includes keys from the set's defaults. It throws ClassCastException
			// if any key is not a String, and then nothing is copied. getProperty returns null for
			// a non-String value, which the check below skips.
			for (Enumeration<?> e = config.propertyNames(); e.hasMoreElements();) {
				key = (String)e.nextElement();
				value = config.getProperty(key);				
				// An entry is kept only when its value is non-null, its key in lower case does not
				// contain "password", and its value does not contain the exact lower-case text
				// "password". For example, "proxyPassword=x" is dropped by the key test,
				// "hint=password1" is dropped by the value test, and "host=example" is kept.
				if (value != null && !key.toLowerCase().contains("password") && !value.contains("password")) { // Hide passwords.
					loggableConfig.put(key, value);
				}
			}
		} catch (Exception e) {}	
		return loggableConfig;
	}
}
