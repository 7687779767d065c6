/*
 * Turns an update into text, and parses text back into a list of updates.
 */
package com.ibm.rtccore;

import java.io.IOException;
import java.util.List;

public interface UpdateEncoder {
	public String encode(Update update) throws IOException;
	public List<DefaultUpdate> decode(String scratchPad) throws IOException;
}
