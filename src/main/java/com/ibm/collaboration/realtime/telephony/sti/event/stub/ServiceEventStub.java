/*
 * Carries service availability: an available flag, a reason code, a reason text and a set of
 * configuration properties. writeTo emits the flag byte, a four-byte code, the reason as UTF, then
 * a four-byte property count followed by key and value string pairs. readFrom reads them in the
 * same order and replaces the configuration with a new Properties. The no-argument constructor
 * marks the service available, and the constructors that take a reason code mark it unavailable.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ServiceEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * Stub implementation of the ServiceEvent interface.
 *
 */
public class ServiceEventStub extends STIEventImpl implements ServiceEventInternal {

	public static final long serialVersionUID = 1L;
	
	private boolean _isAvailable;
	private int _reasonCode;
	private String _reason;
	private Properties _configuration;
	
	/**
	 * Default constructor
	 */
	public ServiceEventStub() {
		super("serviceEvent");
		// Available is the default; the reason-code constructors chain here and then set it to
		// false.
		setIsAvailable(true);
	}

	public ServiceEventStub(int reasonCode) {
		this();
		setIsAvailable(false);
		setReasonCode(reasonCode);
	}

	public ServiceEventStub(int reasonCode, String reason) {
		this(reasonCode);
		setReason(reason);
	}
	
	public void setIsAvailable(boolean isAvailable) {
		_isAvailable = isAvailable;
	}

	public boolean isAvailable() {
		return _isAvailable;
	}

	public void setReasonCode(int reasonCode) {
		_reasonCode = reasonCode;
	}

	public int getReasonCode() {
		return _reasonCode;
	}
	
	public void setReason(String reason) {
		_reason = reason;
	}

	public String getReason() {
		if (_reason == null) {
			_reason = "";
		}
		return _reason;
	}

	public void setConfiguration(Properties configuration) {
		_configuration = configuration;
	}

	public Properties getConfiguration() {
		if (_configuration == null) {
			// An empty Properties is created and kept, so entries a caller adds to the returned
			// object are sent by writeTo.
			_configuration = new Properties();
		}
		return _configuration;
	}
	
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		
		DataOutputStream dataOut = new DataOutputStream(out);
		dataOut.writeBoolean(isAvailable());
		dataOut.writeInt(getReasonCode());
		dataOut.writeUTF(getReason());
		
		Properties config = getConfiguration();
		// The count comes from the map size, and each entry whose key and value are both non-null
		// is written as two UTF strings.
		dataOut.writeInt(config.size());
		for (Iterator it = config.keySet().iterator(); it.hasNext(); ) {
			String key = (String) it.next();
			String val = config.getProperty(key);
			
			if (key != null && val != null) {
				dataOut.writeUTF(key);
				dataOut.writeUTF(val);
			}
		}
	}

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);
		
		DataInputStream dataIn = new DataInputStream(in);
		setIsAvailable(dataIn.readBoolean());
		setReasonCode(dataIn.readInt());
		setReason(dataIn.readUTF());
		
		Properties config = new Properties();
		int numProps = dataIn.readInt();
		for (int propIndex = 0; propIndex < numProps; propIndex++) {
			// The key is read before the value because the arguments are evaluated left to right,
			// matching the write order.
			config.put(dataIn.readUTF(), dataIn.readUTF());
		}
		
		setConfiguration(config);
	}

}
