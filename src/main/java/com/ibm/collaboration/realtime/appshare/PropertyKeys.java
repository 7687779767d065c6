package com.ibm.collaboration.realtime.appshare;

/**
 * Properties used by the Appshare Host and Viewer.
 * 
 */
public class PropertyKeys {
    /**
     * No sharing mode. Set to hosting.properties by view thread
     */
    static public final int SHARING_MODE_NONE = 0;

    /**
     * Window sharing mode. Set to hosting.properties by UI thread
     */
    static public final int SHARING_MODE_WINDOW = 1;

    /**
     * Monitor sharing mode. Set to hosting.properties by UI thread
     */
    static public final int SHARING_MODE_MONITOR = 2;

    /**
     * Frame sharing mode. Set to hosting.properties by UI thread
     */
    static public final int SHARING_MODE_FRAME = 3;

    /** Sharing type property. Set to hosting.properties by UI thread */
    static public final String START_TYPE = "sharingType";

    /** Sharing handle property. Set to hosting.properties by UI thread */
    static public final String START_HANDLE = "sharingHandle";

    /** Allow P2P sharing. Set to hosting.properties by UI thread */
    static public final String START_ALLOW_P2P = "sharingP2PAllowed";

    /** Sharing perf setting. Set to hosting.properties by UI thread */
    static public final String START_PERF_SETTING = "sharingPerfSetting";

    /** Show toolbar property. */
    static public final String START_SHOW_TOOLBAR = "showToolbar";

    /** P2P authentication key. */
    static public final String START_P2P_AUTH_KEY = "sharingP2PKey";

    /** P2P port number. */
    static public final String START_P2P_PORT = "sharingP2PPort";
    
    /** Max number of P2P connections. */
    static public final String MAX_P2P_CONNECTIONS = "sharingMaxP2PConn";

    /** NONCE */
    static public final String NONCE = "nonce";

    /*
     * Has authentication cookies
     */
    static public final String HAS_AUTHENTICATION_COOKIES = "hasAuthCookies";

    
    /* ************************************************************************/
    /* Perf settings */

    /** Fastest performance, poor quality. */
    static public final int PERF_FASTEST = 0;

    /** Normal performance, normal quality. */
    static public final int PERF_NORMAL = 1;

    /** Lowest performance, best quality. */
    static public final int PERF_QUALITY = 2;

    /** Sharing port number. */
    static public final int SHARING_PORT = 22222;

    /** Force JPEG encoding. */
    static public final String PERF_FORCE_JPEG = "perfForceJPEG";

    /** JPEG encoding quality. */
    static public final String PERF_JPEG_QUALITY = "perfJpegQuality";

    /** Max bandwidth to use for storage compression. */
    static public final String PERF_MAX_BANDWIDTH = "perfMaxBandwidth";

    /** Max interval to use for the bandwidth throttler. */
    static public final String PERF_MAX_INTERVAL = "perfBandwidthInterval";

    /** Use the tearing technology. */
    static public final String PERF_ENABLE_TEARING = "perfEnableTearing";

    /* ************************************************************************/
    /*
     * Tearing Specific properties. Tearing is used to limit the capture region.
     * <rows> by <columns> is the maximum tearing region that can be used.
     * 
     * Row count and column count are computed from the image width and height.
     * Regions cannot overlap, so regions on the right or bottom edge may
     * represent a smaller part of the image.
     */
    static public final String ROW_COUNT = "rowCount";

    /**
     * These keys hold the counts computed by CaptureArea, which are at most 10 each unless double
     * digit dimensions are allowed.
     */
    static public final String COLUMN_COUNT = "columnCount";

    /* ************************************************************************/
    /* 
     * Default image formats
     */
    static public final String JPG_GDIPLUS_IMAGE_FORMAT = "image/jpeg";

    /**
     * The values are MIME type strings, so they can be matched against standard image writer or
     * codec names.
     */
    static public final String PNG_GDIPLUS_IMAGE_FORMAT = "image/png";

    static public final String GIF_GDIPLUS_IMAGE_FORMAT = "image/gif";

    static public final String BMP_GDIPLUS_IMAGE_FORMAT = "image/bmp";
    
    /* ************************************************************************/
    /*
     * StatisticTracker
     */
    static public final String STATISTIC_TRACKER = "statisticTracker";
    
    /* ************************************************************************/
    /*
     * PerfSettings
     */
    static public final String PERF_SLEEP_TIME = "perfSleepTime";
    
    /**
     * This key and PERF_SLEEP_TIME are separate settings, so one can be changed without affecting
     * the other.
     */
    static public final String PERF_ACTIVE_SLEEP_TIME = "perfActiveSleepTime";
}
