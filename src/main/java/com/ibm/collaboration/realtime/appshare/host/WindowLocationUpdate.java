/*
 * Mutable record of a window's mode and rectangle, held in public fields. The no-argument form
 * leaves all five fields at 0, which equals WINDOW_MODE_NORMAL.
 */
package com.ibm.collaboration.realtime.appshare.host;

public final class WindowLocationUpdate {
    public static final int WINDOW_MODE_NORMAL = 0;
    public static final int WINDOW_MODE_ICONIC = 1;
    public static final int WINDOW_MODE_DELETED = 2;

    public int mode;
    public int x;
    public int y;
    public int width;
    public int height;
    
    public WindowLocationUpdate() {
    }
    
    public WindowLocationUpdate(int mode, int x, int y, int w, int h) {
        this.mode = mode;
        this.x = x;
        this.y = y;
        width = w;
        height = h;
    }
    
    /**
     * Example: mode 1 at 10,20 with size 300x200 prints "WindowLocationUpdate: [mode: 1, x: 10, y:
     * 20, w: 300, h: 200]".
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("WindowLocationUpdate: [");
        buf.append("mode: ");
        buf.append(mode);
        buf.append(", x: ");
        buf.append(x);
        buf.append(", y: ");
        buf.append(y);
        buf.append(", w: ");
        buf.append(width);
        buf.append(", h: ");
        buf.append(height);
        buf.append("]");
        return buf.toString();
    }
}
