/*
 * Status event whose constructor sets type CallEvent_Status (5); it carries a numeric status code
 * plus an optional text. The constants name SIP response codes, so a receiver can compare
 * getStatusCode against them. The class itself never checks that a stored code is one of them or
 * lies in any range.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event;

public class CallEvent_Status extends CallEvent {

    /**
     * Codes 100 to 183 are provisional (1xx) SIP responses, which report that the request is still
     * in progress.
     */
    public final static int TRYING = 100;
    public final static int RINGING = 180;
    public static int BEING_FORWARDED = 181;
    public static int QUEUED = 182;
    public final static int SESSION_PROGRESS = 183;
    /**
     * 2xx codes mean the request succeeded.
     */
    public static int SUCCESSFUL = 200;
    public static int ACCEPTED = 202;
    /**
     * 3xx codes redirect the request to another place.
     */
    public static int MULTIPLE_CHOICES = 300;
    public static int MOVED_PERMANENTLY = 301;
    public static int MOVED_TEMPORARILY = 302;
    public static int USE_PROXY = 305;
    public static int ALTERNATIVE_SERVICE = 380;
    /**
     * 4xx codes report a failure of the request itself, such as 404 when the target is not found
     * or 486 when it is busy.
     */
    public static int BAD_REQUEST = 400;
    public static int UNAUTHORIZED = 401;
    public static int PAYMENT_REQUIRED = 402;
    public static int FORBIDDEN = 403;
    public final static int NOT_FOUND = 404;
    public static int METHOD_NOT_ALLOWED = 405;
    public static int NOT_ACCEPTABLE = 406;
    public static int PROXY_AUTHENTICATION_REQUIRED = 407;
    public final static int REQ_TIMEOUT = 408;
    public static int GONE = 410;
    public static int REQ_ENTITY_TOO_LARGE = 413;
    public static int REQ_URI_TOO_LONG = 414;
    public final static int UNSUPPORT_MEDIA = 415;
    public static int UNSUPPORT_URI_SCHEME = 416;
    public static int BAD_EXTENSION = 420;
    public static int EXTENSION_REQUIRED = 421;
    public static int INTERVAL_TOO_BRIEF = 423;
    public static int TEMPORARILY_UNAVAILABLE = 480;
    public static int CALL_TRANSACTION_NOT_EXIST = 481;
    public static int LOOP_DETECTED = 482;
    public static int TOO_MANY_HOPS = 483;
    public static int ADDRESS_INCOMPLETE = 484;
    public static int AMBIGUOUS = 485;
    public static int BUSY_HERE = 486;
    public static int REQ_TERMINATED = 487;
    public static int NOT_ACCEPTED_HERE = 488;
    public static int REQ_PENDING = 489;
    public static int UNDECIPHERABLE = 493;
    /**
     * 5xx codes report a failure on the server side.
     */
    public static int SERVER_INTERNAL_ERROR = 500;
    public static int NOT_IMPLEMENTED = 501;
    public static int BAD_GATEWAY = 502;
    public static int SERVICE_UNAVAILABLE = 503;
    public static int SERVER_TIMEOUT = 504;
    public static int VERSION_NOT_SUPPORTED = 505;
    public static int MESSAGE_TOO_LARGE = 513;
    /**
     * 6xx codes are global failures, meaning the request would fail wherever it was sent.
     */
    public static int BUSY_EVERYWHERE = 600;
    public static int DECLINE = 603;
    public static int NOT_EXIST_ANYWHERE = 604;
    public static int NOT_ACCEPTABLE_ERROR = 606;

    /**
     * -1 lies outside every code range above, so it marks a status that was never set.
     */
    private int statusCode = -1;
    /**
     * Stays null until setStatusString runs; it is free text kept beside the numeric code.
     */
    private String statusString = null;

    public CallEvent_Status() {
        super.setEventType(CallEvent.CallEvent_Status);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusString() {
        return statusString;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusString(String string) {
        statusString = string;
    }

}
