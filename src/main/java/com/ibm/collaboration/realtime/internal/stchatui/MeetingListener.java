package com.ibm.collaboration.realtime.internal.stchatui;

import java.net.URL;

/**
 * The listener interface for receiving RTC start/join events.
 */
public interface MeetingListener
{
    /**
     * Meeting was successfully created.
     *
     * @param info  meeting details
     * @param url   Url for launching RTC
     */
    public void launchMeeting(MeetingInfo info, URL url);

    /**
     * Meeting creation failed.
     *
     * @param info  meeting details
     * @param errorCode  Reason
     */
    public void meetingCreationFailed(MeetingInfo info, int errorCode);
}
