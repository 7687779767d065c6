package com.ibm.collaboration.realtime.meeting;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Makes the meeting tools of a protocol: the tool of medium "File Transfer" for protocol "Sametime" is
 * the class STFileTransferTool of the protocol's package.
 */
public class ToolFactory {

	private static final Logger logger = Logger.getLogger(ToolFactory.class.getName());

	/** package of the tools of each protocol, and the prefix of their class names */
	private static final String[][] PROTOCOLS = { { "Sametime", "com.ibm.collaboration.realtime.internal.sametime.ST" } }; //$NON-NLS-1$ //$NON-NLS-2$

	private ToolFactory() {
	}

	/**
	 * @return the protocol's tool of the medium, bound to the meeting; a tool that only names its medium
	 *         when the protocol has no class for it (the meeting server's tools)
	 */
	public static Tool createTool(MediaInfo mediaInfo, Meeting meeting, String protocol) {
		for (String[] p : PROTOCOLS) {
			if (p[0].equals(protocol)) {
				// Spaces are dropped from the medium name, so "Chat" becomes the class name prefix
				// followed by "ChatTool".
				String name = p[1] + mediaInfo.getMediaName().replace(" ", "") + "Tool"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				try {
					// Needs a public no-argument constructor, and the class must extend
					// CollaborationTool.
					CollaborationTool tool = (CollaborationTool) Class.forName(name).getDeclaredConstructor().newInstance();
					tool.init(mediaInfo, meeting);
					return tool;
				} catch (ReflectiveOperationException e) {
					// A missing class is expected for server-run media, so it is logged only at
					// FINE and the plain tool is used.
					logger.log(Level.FINE, name, e);
				}
			}
		}
		// Reached for an unknown protocol or when no class could be made. The tool then only names
		// its medium.
		MediaTool tool = new MediaTool();
		tool.init(mediaInfo, meeting);
		return tool;
	}

	/** a tool the meeting server runs: the client only names its medium */
	private static class MediaTool extends CollaborationTool {
	}
}
