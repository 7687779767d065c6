/*
 * Stream contract: readFrom must consume exactly the bytes writeTo produces, in the same order.
 */
package com.ibm.collaboration.realtime.telephony.sti.message.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface STISerializable
{
	public void readFrom(InputStream in) throws IOException;
	
	public void writeTo(OutputStream out) throws IOException;
}
