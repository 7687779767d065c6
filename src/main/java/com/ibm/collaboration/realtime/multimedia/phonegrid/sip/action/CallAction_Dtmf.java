package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

/**
 * Key press or release; the code and start/stop type both default to unset values and must be set
 * before use.
 */
public class CallAction_Dtmf extends CallAction {

	// - number keys -
	public static final String	DTMF_0			= "0";
	public static final String	DTMF_1			= "1";
	public static final String	DTMF_2			= "2";
	public static final String	DTMF_3			= "3";
	public static final String	DTMF_4			= "4";
	public static final String	DTMF_5			= "5";
	public static final String	DTMF_6			= "6";
	public static final String	DTMF_7			= "7";
	public static final String	DTMF_8			= "8";
	public static final String	DTMF_9			= "9";

	// - symbolic keys -
	public static final String	DTMF_STAR		= "*";
	public static final String	DTMF_SHARP		= "#";

	// - type of the DTMF action -
	public static final int		DtmfActionType_Start	= 0;
	public static final int		DtmfActionType_Stop		= 1;

	// symbol for identifying on which Dtmf button clicking action was triggered
	// from the UI side
	private String				dtmfCode		= null;

	// type of the DTMF action - to indicate whether the DTMF button should be
	// down/"+=" or be up/"-="
	private int					dtmfActionType	= -1;

	/**
	 * Tones run at Max priority, like Cancel.
	 */
	public CallAction_Dtmf() {
		super();
		setActionType(CallAction_Dtmf);
		setActionPriority(CallActionPriority_Max);
	}


	/**
	 * @return the dtmfCode
	 */
	public String getDtmfCode() {
		return dtmfCode;
	}

	/**
	 * @param dtmfCode
	 *            the dtmfCode to set
	 */
	public void setDtmfCode(String dtmfCode) {
		this.dtmfCode = dtmfCode;
	}

	/**
	 * @return the dtmfActionType
	 */
	public int getDtmfActionType() {
		return dtmfActionType;
	}

	/**
	 * @param dtmfActionType
	 *            the dtmfActionType to set
	 */
	public void setDtmfActionType(int dtmfActionType) {
		this.dtmfActionType = dtmfActionType;
	}

}
