/*
 * Maps numeric video engine error codes to fixed message strings through the switch in
 * getGIPSErrorMsg, and gives codes with no case a generic message that carries the code. The
 * message fields are public, static and not final, so a caller can replace any text and later
 * lookups return the replacement.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

public class GIPSVideoErrors {

	/**
	 * Each text starts with the function or context that reports the code, and the number in each
	 * field name matches one case in the switch below.
	 */
	public static String gipsvideo_12000 = "SetSend/ReceiveCodec: Input argument is not  initialized";
	public static String gipsvideo_12002 = "StartRender: Internal error.";
	public static String gipsvideo_12004 = "Various functions: Input argument is not valid";
	public static String gipsvideo_12010 = "CreateChannel: Trying to create a channel that is already created.";
	public static String gipsvideo_12011 = "Function with channel input: Channel is being used without being initialized.";
	public static String gipsvideo_12012 = "CreateChannel: Cannot create channel.";
	public static String gipsvideo_12054 = "StopRender: The receiver is not rendering.";
	public static String gipsvideo_12056 = "AddLocalRenderer: Failed to add the local renderer.";
	public static String gipsvideo_12058 = "AddRemoteRenderer: This window has already been added as renderer.";
	public static String gipsvideo_12065 = "StopSend: The sender is not sending.";
	public static String gipsvideo_12090 = "EnableRTCP: RTCP is already enabled.";

	/**
	 * Gets the appropriate error string according to the error code
	 */
	public static String getGIPSErrorMsg(int errorCode) {

		String errorString = null;
		// Only the eleven listed codes have cases; any other value goes to default.
		switch (errorCode) {
		case 12000:
			errorString = gipsvideo_12000;
			break;
		case 12002:
			errorString = gipsvideo_12002;
			break;
		case 12004:
			errorString = gipsvideo_12004;
			break;
		case 12010:
			errorString = gipsvideo_12010;
			break;
		case 12011:
			errorString = gipsvideo_12011;
			break;
		case 12012:
			errorString = gipsvideo_12012;
			break;
		case 12054:
			errorString = gipsvideo_12054;
			break;
		case 12056:
			errorString = gipsvideo_12056;
			break;
		case 12058:
			errorString = gipsvideo_12058;
			break;
		case 12065:
			errorString = gipsvideo_12065;
			break;
		case 12090:
			errorString = gipsvideo_12090;
			break;
		default:
			// An unlisted code such as 12001 yields "Unknown GIPS error. 12001", so unknown codes
			// still get readable text instead of null.
			errorString = "Unknown GIPS error. " + errorCode;
		}

		return errorString;
	}

}
