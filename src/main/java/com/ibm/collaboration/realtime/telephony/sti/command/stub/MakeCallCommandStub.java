/*
 * Streams a make-call request: after the base stub's fields, a UTF user id, a presence flag plus
 * the optional preferred device URI, then two count-prefixed string lists, address URIs first and
 * user ids second. readFrom reads the same fields in the same order and parses both lists through
 * readStrings. A null list is written as count 0 and so comes back as an empty array, while a null
 * preferred URI comes back as null.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.MakeCallCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MakeCallCommandStub extends CommCommandStub implements MakeCallCommandInternal {

	/**
	 * The array of user ids is streamed last, separately from the single _userId written first.
	 */
	private String[] _userIds;              // SUID
    private String[] _addressUris;          // PBX device URI
    /**
     * Optional; a null value is encoded as a false flag with no string after it.
     */
    private String _addressUri;             // PBX device URI
    private String _userId;                 // SUID

    public MakeCallCommandStub() {
        super("makeCall");
    }
    
    /*
     * @see com.ibm.collaboration.realtime.telephony.sti.command.MakeCallCommand#setUserIds(String[])
     */
    public void setUserIds(String userIds[])     {_userIds = userIds;}
    /*
     * @see com.ibm.collaboration.realtime.telephony.sti.command.MakeCallCommand#setAddressUris(String[])
     */
    public void setAddressUris(String addressUris[])      {_addressUris = addressUris;}
    /*
     * @see com.ibm.collaboration.realtime.telephony.sti.command.MakeCallCommand#setPreferredDeviceAddressUri(String)
     */
    public void setPreferredDeviceAddressUri(String atAddressUri)  {_addressUri = atAddressUri;}
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.MakeCallCommand#setUserId(java.lang.String)
     */
    public void setUserId(String userId) {_userId = userId;}

    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.MakeCallCommand#getUserIds()
     */
    public String[] getUserIds()  {return _userIds;}
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.MakeCallCommand#getAddressUris()
     */
    public String[] getAddressUris()   {return _addressUris;}
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.MakeCallCommand#getPreferredDeviceAddressUri()
     */
    public String getPreferredDeviceAddressUri()    {return _addressUri;}
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.MakeCallCommand#getUserId()
     */
    public String getUserId()   {return _userId;}

    public void   writeTo	(OutputStream out)	throws IOException {
        super.writeTo(out);
        DataOutputStream dout = new DataOutputStream(out);
        
        // The userId is an important ID on the remote side (e.g. to indicate and retrieve emulations etc)
        dout.writeUTF(getUserId());

        // PBX address URI
        String addr = getPreferredDeviceAddressUri();
        // writeUTF cannot write null, so a boolean flag records whether the URI follows; a null
        // URI gives one false byte and nothing else.
        dout.writeBoolean(addr != null);
        if (addr != null) dout.writeUTF(addr);
        
        // Address URIs
        String[] addrs = getAddressUris();
        // Null and empty arrays both write 0, while {"a","b"} writes 2, then "a", then "b".
        int cnt = addrs == null ? 0 : addrs.length;
        dout.writeInt(cnt);
        for (int i = 0; i < cnt; i++) {
            dout.writeUTF(addrs[i]);
        }
        
        // userIds
        addrs = getUserIds();
        cnt = addrs == null ? 0 : addrs.length;
        dout.writeInt(cnt);
        for (int i = 0; i < cnt; i++) {
            dout.writeUTF(addrs[i]);
        }
    }
    public void   readFrom	(InputStream in)	throws IOException {
        super.readFrom(in);
        DataInputStream din = new DataInputStream(in);
        
        // The userId is an important ID on the remote side (e.g. to indicate and retrieve emulations etc)
        setUserId(din.readUTF());

        // PBX address URI
        if (din.readBoolean()) {
            // When the flag is false the field is left as it was, which is null on a fresh
            // instance.
            setPreferredDeviceAddressUri(din.readUTF());
        }
        // URIs
        setAddressUris(readStrings(din));
        // userIds
        setUserIds(readStrings(din));
    }

    /**
     * Reads an int count and then that many UTF strings; a negative count throws IOException, and
     * count 0 returns an empty array, so a list written as null reads back as empty.
     */
    private static String[] readStrings(DataInputStream din) throws IOException {
        int cnt = din.readInt();
        if (cnt < 0) {
            throw new IOException("Invalid element count: " + cnt);
        }
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < cnt; i++) {
            values.add(din.readUTF());
        }
        return values.toArray(new String[values.size()]);
    }

}
