/*
 * Models one message from a share host: a screen tile, a cursor image, a toolbar button action, a
 * window state change, a session context, a transaction commit or a hot key press. Each
 * constructor fixes the type and fills only the fields that kind uses, leaving the rest at -1,
 * null, 0 or false. Screen, window and host updates take a sequence number from a class-wide
 * counter and record their creation time; the other kinds keep 0 for both. deliver then passes the
 * update to the UpdateListener callback that matches its type.
 */
package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.CaptureArea;

public class Update
{
    /**
     * Type codes run from 1 to 7 in this order, each one greater than the last.
     */
    public final static int SCREEN_UPDATE = 1;
    public final static int MOUSE_UPDATE = SCREEN_UPDATE + 1;
    public final static int TOOLBAR_UPDATE = MOUSE_UPDATE + 1;
    public final static int COMMIT_TRANSACTION = TOOLBAR_UPDATE + 1;
    public final static int WINDOW_UPDATE = COMMIT_TRANSACTION + 1;
    public final static int HOST_UPDATE = WINDOW_UPDATE + 1;
    public final static int HOT_KEY_UPDATE = HOST_UPDATE + 1;
    
    /**
     * Button codes carried in buttonType by toolbar updates.
     */
    public final static int BUTTON_STOP_SHARING = 0x01;
    public final static int BUTTON_SWITCH_TO = 0x02;
    public final static int BUTTON_ALLOW_CONTROL = 0x03;
    
    /**
     * Window states used by WINDOW_UPDATE; they have the same 0, 1 and 2 values as
     * WindowLocationUpdate's mode constants.
     */
    public final static int WINDOW_STATE_NORMAL= 0x00;
    public final static int WINDOW_STATE_ICONIC= 0x01;
    public final static int WINDOW_STATE_DELETED= 0x02;

    /**
     * Shared by all instances. Each sequenced constructor takes the current value and then
     * increments it, so the first such update gets 1 and the next gets 2.
     */
    private static int sequencingSeed = 1;

    private final int type;
    private final boolean buttonPressed;
    private final int buttonType;
    private final String controlToBeGivenToUser;
    private final int windowState;

    private final byte[] keyframeBytes;
    private final byte[] changeBytes;

    private final int row;
    private final int column;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final long id;
    private final String imageFormat;
    private final boolean isTransSupported;
    /**
     * Only the host-update constructor and setContext fill this; every other constructor leaves it
     * null.
     */
    private UpdateContext context;
    private long timeStamp;

    private final int sequenceNumber;

    /**
     * Used by the static factories for commit and hot-key updates, which carry nothing but their
     * type.
     */
    protected Update(int type)
    {
        this.windowState = Update.WINDOW_STATE_NORMAL;
        this.buttonPressed = false;
        this.controlToBeGivenToUser = null;
        this.buttonType = 0;
        this.x = -1;
        this.y = -1;
        this.id = -1;
        this.row = -1;
        this.column = -1;
        this.width = -1;
        this.height = -1;
        this.imageFormat = null;
        this.keyframeBytes = null;
        this.changeBytes = null;
        this.sequenceNumber = 0;
        this.timeStamp = 0;
        this.type = type;
        this.isTransSupported = false;
    }

    /**
     * Toolbar update that also carries a string; the two-argument form below leaves that string
     * null.
     */
    public Update(boolean buttonPressed, int buttonType, String controlToBeGivenToUser)
    {
        this.windowState = Update.WINDOW_STATE_NORMAL;
        this.buttonPressed = buttonPressed;
        this.controlToBeGivenToUser = controlToBeGivenToUser;
        this.buttonType = buttonType;
        this.x = -1;
        this.y = -1;
        this.id = -1;
        this.row = -1;
        this.column = -1;
        this.width = -1;
        this.height = -1;
        this.imageFormat = null;
        this.keyframeBytes = null;
        this.changeBytes = null;
        this.sequenceNumber = 0;
        this.timeStamp = 0;
        this.type = Update.TOOLBAR_UPDATE;
        this.isTransSupported = false;
    }

    public Update(boolean buttonPressed, int buttonType)
    {
        this.windowState = Update.WINDOW_STATE_NORMAL;
        this.buttonPressed = buttonPressed;
        this.controlToBeGivenToUser = null;
        this.buttonType = buttonType;
        this.x = -1;
        this.y = -1;
        this.id = -1;
        this.row = -1;
        this.column = -1;
        this.width = -1;
        this.height = -1;
        this.imageFormat = null;
        this.keyframeBytes = null;
        this.changeBytes = null;
        this.sequenceNumber = 0;
        this.timeStamp = 0;
        this.type = Update.TOOLBAR_UPDATE;
        this.isTransSupported = false;
    }

    /** Creates a mouse update carrying the cursor image and its position. */
    public Update(byte[] textureImageBytes, int mouseX, int mouseY, long handedOffId)
    {
        this.windowState = Update.WINDOW_STATE_NORMAL;
        this.buttonPressed = false;
        this.controlToBeGivenToUser = null;
        this.buttonType = 0;
        this.x = mouseX;
        this.y = mouseY;
        // The cursor image is kept in the keyframe field, so getKeyframeBytes returns it for mouse
        // updates; x and y hold the pointer position.
        this.keyframeBytes = textureImageBytes;
        this.changeBytes = null;
        this.id = handedOffId;
        this.row = -1;
        this.column = -1;
        this.width = -1;
        this.height = -1;
        this.imageFormat = null;
        this.sequenceNumber = 0;
        this.timeStamp = 0;
        this.type = Update.MOUSE_UPDATE;
        this.isTransSupported = false;
    }

    /**
     * Screen update for one grid cell. row and column locate the cell, areaX through areaHeight
     * give its pixel rectangle, and getImageFormat returns codecDescriptor. Only the keyframe
     * bytes are set.
     */
    public Update(byte[] encodedBytes, int row, int column, int areaX, int areaY, int areaWidth,
        int areaHeight, String codecDescriptor)
    {
        this.windowState = Update.WINDOW_STATE_NORMAL;
        this.buttonPressed = false;
        this.controlToBeGivenToUser = null;
        this.buttonType = 0;
        this.keyframeBytes = encodedBytes;
        this.changeBytes = null;
        this.row = row;
        this.column = column;
        this.x = areaX;
        this.y = areaY;
        this.id = -1;
        this.width = areaWidth;
        this.height = areaHeight;
        this.imageFormat = codecDescriptor;
        this.sequenceNumber = Update.sequencingSeed++;
        this.timeStamp = System.currentTimeMillis();
        this.type = Update.SCREEN_UPDATE;
        this.isTransSupported = false;
    }

    /**
     * Same as the screen constructor above, but it also carries change bytes next to the keyframe
     * bytes.
     */
    public Update(byte[] keyframeBytes, byte[] changeBytes, int row, int column, int areaX, int areaY,
        int areaWidth, int areaHeight, String codecDescriptor)
    {
        this.windowState = Update.WINDOW_STATE_NORMAL;
        this.buttonPressed = false;
        this.controlToBeGivenToUser = null;
        this.buttonType = 0;
        this.keyframeBytes = keyframeBytes;
        this.changeBytes = changeBytes;
        this.row = row;
        this.column = column;
        this.x = areaX;
        this.y = areaY;
        this.id = -1;
        this.width = areaWidth;
        this.height = areaHeight;
        this.imageFormat = codecDescriptor;
        this.sequenceNumber = Update.sequencingSeed++;
        this.timeStamp = System.currentTimeMillis();
        this.type = Update.SCREEN_UPDATE;
        this.isTransSupported = false;
    }

    /**
     * Window update. Row and column are 0 here instead of the -1 that other non-tile kinds use,
     * and the rectangle gives the window's area.
     */
    public Update(int windowState, int areaX, int areaY, int areaWidth, int areaHeight)
    {
        this.windowState = windowState;
        this.buttonPressed = false;
        this.controlToBeGivenToUser = null;
        this.buttonType = 0;
        this.keyframeBytes = null;
        this.changeBytes = null;
        this.row = 0;
        this.column = 0;
        this.x = areaX;
        this.y = areaY;
        this.width = areaWidth;
        this.height = areaHeight;
        this.id = -1;
        this.imageFormat = null;
        this.sequenceNumber = Update.sequencingSeed++;
        this.timeStamp = System.currentTimeMillis();
        this.type = Update.WINDOW_UPDATE;
        this.isTransSupported = false;
    }

    /**
     * Host update carrying an UpdateContext. super() runs Object's constructor, and every final
     * field is still assigned below.
     */
    public Update(UpdateContext context)
    {
        super();
        this.width = -1;
        this.height = -1;
        this.type = Update.HOST_UPDATE;
        this.row = -1;
        this.column = -1;

        this.buttonType = 0;
        this.buttonPressed = false;
        this.controlToBeGivenToUser = null;
        this.sequenceNumber = Update.sequencingSeed++;
        this.timeStamp = System.currentTimeMillis();

        this.x = -1;
        this.y = -1;
        this.imageFormat = null;
        this.windowState = Update.WINDOW_STATE_NORMAL;
        this.id = -1;
        this.keyframeBytes = null;
        this.changeBytes = null;
        this.isTransSupported = false;
        this.context = context;
    }

    public static Update getEndTransactionUpdate()
    {
        return new Update(COMMIT_TRANSACTION);
    }
    
    public static Update getHotKeyPressedUpdate() {
        return new Update(HOT_KEY_UPDATE);
    }

    public String getImageFormat()
    {
        return this.imageFormat;
    }

    public byte[] getKeyframeBytes()
    {
        return this.keyframeBytes;
    }

    public byte[] getChangeBytes()
    {
        return changeBytes;
    }

    public long getId()
    {
        return this.id;
    }

    public int getRow()
    {
        return this.row;
    }

    public int getColumn()
    {
        return this.column;
    }

    public boolean getTransSupported()
    {
        return this.isTransSupported;
    }

    public UpdateContext getContext()
    {
        return this.context;
    }

    public void setContext(UpdateContext context)
    {
        this.context = context;
    }

    public int getHeight()
    {
        return this.height;
    }

    public int getWidth()
    {
        return this.width;
    }

    public int getX()
    {
        return this.x;
    }

    public int getY()
    {
        return this.y;
    }

    public int getType()
    {
        return this.type;
    }

    public int getSequenceNumber()
    {
        return sequenceNumber;
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    /**
     * Replaces the creation time; apart from context, this is the only field that can change after
     * construction.
     */
    public void setTimeStamp(long timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public boolean isButtonPressed()
    {
        return buttonPressed;
    }

    public String getControlToBeGivenToUser()
    {
        return controlToBeGivenToUser;
    }
    
    public int getButtonType()
    {
        return buttonType;
    }

    public int getWindowState()
    {
        return this.windowState;
    }

    public CaptureArea getArea()
    {
        // Builds a new area on each call. Kinds without geometry give -1 for x, y, width and
        // height, and a mouse update gives its position with a -1 size.
        CaptureArea result = new CaptureArea();
        result.setArea(this.x, this.y, this.width, this.height);
        return result;
    }

    /**
     * For example, an update made by the tile constructor has type 1 and reaches
     * screenUpdateOccurred. HOST_UPDATE has no case here, so delivering one reaches the default
     * and throws IllegalArgumentException, the same as an unknown code.
     */
    public void deliver(UpdateListener listener)
    {
        switch (getType())
        {
            case SCREEN_UPDATE:
                listener.screenUpdateOccurred(this);
                break;
            case MOUSE_UPDATE:
                listener.mouseUpdateOccurred(this);
                break;
            case TOOLBAR_UPDATE:
                listener.toolbarUpdateOccurred(this);
                break;
            case COMMIT_TRANSACTION:
                listener.transactionCommitOccurred(this);
                break;
            case WINDOW_UPDATE:
                listener.windowUpdateOccurred(this);
                break;
            case HOT_KEY_UPDATE:
                listener.hotKeyPressed(this);
                break;
            default:
            {
                throw new IllegalArgumentException("Update.deliver() : UNKNOWN UPDATE TYPE["
                    + this.getType() + "]");
            }
        }
    }
}
