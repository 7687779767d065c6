/*
 * Holds the sharing parameters for one recipient: user and meeting identifiers, grid size, share
 * size, and flags for transactions and viewer-pull-only mode. A session identifier is built from a
 * class-wide counter under a lock when the context is created. It is built again each time
 * setSharingInfo changes the layout, so every new layout gets a new id.
 */
package com.ibm.collaboration.realtime.appshare.host;

public class UpdateContext
{
    private final String userID; /*
                                    * The unique user id of the end user who will receive the
                                    * updates from this context.
                                    */

    private final String meetingID; /*
                                     * The meeting id in the context of which, the current share
                                     * session is created.
                                     */

    private String sessionID; /*
                               * A unique opaque string for each session of sharing.
                               */

    private int rowCount;

    private int columnCount;

    private int shareWidth;

    private int shareHeight;

    private boolean areTransactionsSupported = false;

    private boolean isViewerPullOnlySession = false;

    private static Object mutex = new Object();

    /**
     * Seeded with the clock when the class loads, and changed only inside synchronized(mutex), so
     * two contexts never receive the same counter value.
     */
    private static long sessionCounter;

    static
    {
        sessionCounter = System.currentTimeMillis();
    }

    public UpdateContext(String userID, String meetingID, int rowCount, int columnCount,
        int areaWidth, int areaHeight, boolean isTransSupported, boolean isViewerPullOnly)
    {
        super();
        this.userID = userID;
        this.meetingID = meetingID;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.shareWidth = areaWidth;
        this.shareHeight = areaHeight;
        this.areTransactionsSupported = isTransSupported;
        this.isViewerPullOnlySession = isViewerPullOnly;
        synchronized (mutex)
        {
            sessionCounter++;
            // Example: a counter of 255 gives "ff", or "vp:ff" for a viewer-pull-only context.
            this.sessionID = (this.isViewerPullOnlySession ? "vp:" : "")
                + Long.toHexString(sessionCounter);
        }
    }

    public String getMeetingID()
    {
        return meetingID;
    }

    /**
     * Appends the meeting id, row count and column count separated by commas; for a 3-row,
     * 4-column grid, ",3,4" follows the meeting id.
     */
    public void appendContextString(StringBuffer buffer)
    {
        buffer.append(this.getMeetingID());
        buffer.append(",");
        buffer.append(this.getRowCount());
        buffer.append(",");
        buffer.append(this.getColumnCount());
    }

    public int getColumnCount()
    {
        return this.columnCount;
    }

    public int getRowCount()
    {
        return this.rowCount;
    }

    public int getShareHeight()
    {
        return this.shareHeight;
    }

    public int getShareWidth()
    {
        return this.shareWidth;
    }

    public String getSessionID()
    {
        return sessionID;
    }

    public String getUserID()
    {
        return this.userID;
    }

    public boolean isTransactionSupported()
    {
        return this.areTransactionsSupported;
    }

    /**
     * The x and y arguments are stored as the share width and height. A new session id is issued
     * even if the values have not changed.
     */
    public void setSharingInfo(int x, int y, int rowCount, int columnCount)
    {
        this.shareWidth = x;
        this.shareHeight = y;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        synchronized (mutex)
        {
            sessionCounter++;
            this.sessionID = (this.isViewerPullOnlySession ? "vp:" : "")
                + Long.toHexString(sessionCounter);
        }
    }

    public void setTransactionSupported(boolean isTransactionSupported)
    {
        this.areTransactionsSupported = isTransactionSupported;
    }
}
