/*
 * Lets plugin extensions fill in how a call participant is displayed, at most once per
 * participant. The single static method checks the participant and its call id, then uses a marker
 * in the participant's Properties to refuse a second update. It then hands the participant to each
 * registered ParticipantDisplayInformationElement's extension in list order.
 */
package com.ibm.collaboration.realtime.telephony.ui.utils;

import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.ParticipantDisplayInformationElement;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExtensionUtils {

	static final Logger _logger = Logger.getLogger(ExtensionUtils.class.getPackage().getName());
	
	/**
	 * Any non-null value under this key counts as already updated, and it is written only after an
	 * extension returns true.
	 */
	public static final String PARTICIPANT_DISPLAY_INFORMATION_UPDATED = "participantDisplayInformationUpdated";

	
	public static boolean updateParticipantDisplayInformation(Participant participant) {
		if (participant == null) {
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING, "participant is null, updateParticipant not called");
			}
			return false;
		}
		else if ( participant.getCallId() == null) {
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING, "participant call id is null, updateParticipant not called");
			}
			return false;
		}
		// The cast assumes every Participant passed in is a ParticipantInternal; any other type
		// throws ClassCastException here, outside the try block below.
		Properties pr = ((ParticipantInternal)participant).getProperties();
		if ( pr == null ) {
			pr = new Properties();
			((ParticipantInternal)participant).setProperties(pr);
		} else if ( pr.get(PARTICIPANT_DISPLAY_INFORMATION_UPDATED) != null ) {
			if ( _logger.isLoggable(Level.FINE)) {
			    _logger.log(Level.FINE, "participant's display information has already been updated : " + participant.getDisplayName());
		    }
			return false; //participant display information has already been updated.
		}
		
		// Get the list of participant display information elements from the telephony UI plugin
		List extensionElements = TelephonyUIPlugin.getDefault().getParticipantDisplayInformationElements();
		boolean updated = false;
		if ( !extensionElements.isEmpty() ) {
		
			// Handle the extension to the Participant for each extension point
			Iterator iterator = extensionElements.iterator();
			while (iterator.hasNext()) {
				// Every extension runs, even after an earlier one succeeded, and a Throwable from
				// one is logged and skipped so the rest still get the participant.
				try {
					ParticipantDisplayInformationElement currentExtension = (ParticipantDisplayInformationElement) iterator.next();
					// Mark the participant as updated once an extension has handled it
					if ( currentExtension.getExtension().updateParticipant(participant)) {
						pr.setProperty(PARTICIPANT_DISPLAY_INFORMATION_UPDATED, "true");
						if ( _logger.isLoggable(Level.FINE)) {
							_logger.log(Level.FINE, "participant's display information has been updated : " + participant.getDisplayName());
						}
					}
					// updated turns true once any extension call returns without throwing,
					// whatever updateParticipant returned, so it signals that some extension ran,
					// not that the marker was set; an empty list or all failures yield false.
					if ( !updated) {
						updated = true;
					}
				} catch (Throwable e) {
					if (_logger.isLoggable(Level.WARNING)) {
						_logger.log(Level.WARNING, e.getMessage(), e);
					}
				}
			}
		}
		return updated;
	}
	
}
