/*
 * Carries a request id, one or more address URIs, a participant count and an optional preferred
 * device URI. writeTo always uses the list form: id, int count, each URI as UTF, participant
 * count, then a boolean that is true when the preferred URI is absent, followed by the URI only
 * when it is present. readFrom also accepts a form with a single UTF URI after the id. It tells
 * the two forms apart by peeking at the next two bytes, and for the single form it sets the
 * participant count to two.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.StartCallCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StartCallCommandStub extends CommCommandStub implements StartCallCommandInternal {

	public static final long serialVersionUID = 1L;
	/**
	 * Participant count assigned to a call that was read in the single-URI form.
	 */
	private static final Integer POINT_TO_POINT_CALL_PARTICIPANT_COUNT = new Integer(2);
	
	private String[] _addressUris;
	/**
	 * Starts at 0 rather than null, so writeTo can unbox it even when no setter was called.
	 */
	private Integer _numberOfParticipants = new Integer(0);
	/**
	 * Has no default. The request id and the address URIs must be set before writeTo or toString,
	 * which unbox and index them.
	 */
	private Integer _requestId;
	private String _preferredDeviceAddressUri;

	public StartCallCommandStub() {
		super("startCall");
	}

	// ----- Address Uris ---------------------------------------------

	public void setAddressUris(String[] addressUris) {
		_addressUris = addressUris;
	}

	public void setNumberOfParticipants(Integer numberOfParticipants) {
		_numberOfParticipants = numberOfParticipants;
	}

	// ----- Call Request ID ------------------------------------------

	public void setRequestId(Integer requestId) {
		_requestId = requestId;
	}

	public String[] getAddressUris() {
		return _addressUris;
	}

	public Integer getNumberOfParticipants() {
		return _numberOfParticipants;
	}

	public Integer getRequestId() {
		return _requestId;
	}

	// ----- Preferred Device -----------------------------------------

	public String getPreferredDeviceAddressUri() {
		return _preferredDeviceAddressUri;
	}

	public void setPreferredDeviceAddressUri(String preferredDeviceAddressUri) {
		_preferredDeviceAddressUri = preferredDeviceAddressUri;
	}

	// ----- Serialization --------------------------------------------

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		DataOutputStream dout = new DataOutputStream(out);

		dout.writeInt(getRequestId());

		int count = getAddressUris().length;
		dout.writeInt(count);
		for (int i=0; i<count; i++)
			dout.writeUTF(getAddressUris()[i]);

		dout.writeInt(getNumberOfParticipants());

		String preferredAddressUri = getPreferredDeviceAddressUri();
		// The flag is true when the URI is absent, so a reader skips the UTF only when it reads
		// true.
		boolean isNull = (preferredAddressUri == null);

		dout.writeBoolean(isNull);
		if (!isNull) dout.writeUTF(preferredAddressUri);
	}

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);

		DataInputStream din = new DataInputStream(in);
		setRequestId(new Integer(din.readInt()));

		// mark and reset need a stream whose markSupported is true.
		din.mark(4);
		int check = din.readShort();
		// A list count below 65536 starts with two zero bytes, so readShort returns 0. For
		// example, count 3 is 00 00 00 03 and takes the list branch, while a single URI of length
		// 5 starts with 00 05 and takes the UTF branch.
		if (check > 0) {
			// a positive short is the length of a single UTF address uri
			din.reset();
			String[] addressUris = new String[1];
			addressUris[0] = din.readUTF();
			setAddressUris(addressUris);
			setNumberOfParticipants(POINT_TO_POINT_CALL_PARTICIPANT_COUNT);
		} else {
			// otherwise an int count is followed by the address uris
			din.reset();
			int count = din.readInt();
			if (count < 0)
				throw new IOException("invalid address count: " + count);
			List<String> addressUris = new ArrayList<String>();
			for (int i=0; i<count; i++)
				addressUris.add(din.readUTF());
			setAddressUris(addressUris.toArray(new String[addressUris.size()]));
			// In the list form the participant count comes from the stream instead of being set to
			// two.
			setNumberOfParticipants(new Integer(din.readInt()));
		}
		
		boolean preferredAddressUriIsNull = din.readBoolean();
		if (! preferredAddressUriIsNull) {
			setPreferredDeviceAddressUri(din.readUTF());
		} 
	}

    public String toString() {
        // Shows only the first URI, so at least one must be held.
        return super.toString() + ": [reqid=" + getRequestId() + "] calling " + getAddressUris()[0] + " with " + getPreferredDeviceAddressUri();
    }
}
