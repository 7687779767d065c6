/*
 * Extends the public Participant with core details: the Person and image behind it, its
 * properties, address URI, provider data and video status. It adds state flags such as active,
 * connected, muted and talking, and per-capability support. It also offers volume and unsilence
 * controls, named commands, and java.beans property change listeners.
 */
package com.ibm.collaboration.realtime.telephony.internal;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.beans.PropertyChangeListener;
import java.util.Properties;

import org.eclipse.jface.resource.ImageDescriptor;

public interface ParticipantInternal extends Participant {
	Person getPerson();
	ImageDescriptor getImage();
	Properties getProperties();
	void setProperties(Properties properties);
	/**
	 * Unlike setProperties, setting a single key can throw a TelephonyServiceException.
	 */
	void setProperty(String key, String value) throws com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
	void setAddressUri(String addressUri);
	Object getProviderData();
	com.ibm.collaboration.realtime.telephony.ParticipantStatus getVideoStatus();
	boolean isActive();
	boolean isConnected();
	boolean isDisconnected();
	boolean isDeclined();
	boolean isInitiator();
	boolean isLocalUser();
	boolean isMuted();
	boolean isAudioMutedByModerator();
	boolean isTalking();
	boolean isTransfered();
	boolean isUnmuteRequested();
	/**
	 * Among the state flags, only the unmute-requested flag has a setter here.
	 */
	void setIsUnmuteRequested(boolean requested);
	boolean isVisible();
	boolean isCapabilitySupported(String capability);
	void setVolume(double volume) throws TelephonyServiceException;
	void unSilenceAudio() throws TelephonyServiceException;
	/**
	 * Unlike CallManagerInternal.executeCommand, the arguments here are one Object rather than an
	 * array.
	 */
	Object executeCommand(String command, Object args) throws TelephonyServiceException;
	void addPropertyChangeListener(PropertyChangeListener listener);
	void removePropertyChangeListener(PropertyChangeListener listener);
	void removeAllPropertyChangeListeners();
}
