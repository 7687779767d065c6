package com.ibm.collaboration.realtime.multimedia.video.gips;

/*
 *GIPSCallback
 */
public interface GIPSCallback {
	/*
	 *Performance Alarm call back
	 *@param int
	 *@return none
	 */
	public void performanceAlarm(int capture_id);
	
	/*
	 *Brightness Alarm call back
	 *@param int
	 *@return none
	 */
	public void brightnessAlarm(int capture_id);
}
