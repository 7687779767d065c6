/*
 * Carries one viewer input event: a sequence id, a mouse move, a button or wheel action, a key, or
 * a driver id. The eventType value selects which public fields matter. Output writes eventType as
 * an int and then only that type's fields. Input reads the same fields in the same order but not
 * the type, so the reader must read that int first and build the event with it. An unknown type
 * writes only the type int and reads nothing.
 */
package com.ibm.collaboration.realtime.appshare.p2p.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Events sent from the Application Sharing viewer. Events may include remote
 * control events such as mouse and keyboard input.
 */
public class ViewerEvent
{

    public static final int SEQUENCE_ID_EVENT   =  1;
    public static final int MOUSE_MOVE_EVENT    =  2;
    public static final int MOUSE_BUTTON_EVENT  =  3;
    public static final int KEYBOARD_EVENT      =  4;
    public static final int MOUSE_WHEEL_EVENT   =  5;
    public static final int DRIVER_INFO_EVENT   =  6;

    public static final int BUTTON_PRESSED      =  0;
    public static final int BUTTON_RELEASED     =  1;

    // common field
    public int eventType;

    // sequence id field
    public int sequenceId;

    // mouse fields
    public int mouseX = -1;
    public int mouseY = -1;
    public int mouseScroll = -1;

    // mouse button fields
    public int mouseButtonX = -1;
    public int mouseButtonY = -1;

    // keyboard fields
    public char keyChar;
    public int  keyCode;
    public boolean keyPressed;

    // driver id
    public String driverId = null;

    /**
     * Zeroes the fields the given type uses, while fields of other kinds keep their -1 defaults;
     * for example, a wheel event keeps mouseX and mouseY at -1.
     */
    public ViewerEvent(int objectType)
    {
        eventType = objectType;
        if (objectType == MOUSE_MOVE_EVENT || objectType == MOUSE_BUTTON_EVENT) {
            mouseX = 0;
            mouseY = 0;
        }
        if (objectType == MOUSE_BUTTON_EVENT) {
            mouseButtonX = 0;
            mouseButtonY = 0;
        }
        if (objectType == MOUSE_WHEEL_EVENT) {
            mouseScroll = 0;
        }
    }

    public void output(DataOutputStream stream)
        throws IOException
    {
        stream.writeInt(eventType);

        if (eventType == SEQUENCE_ID_EVENT) {
            stream.writeInt(sequenceId);
        } else if (eventType == MOUSE_MOVE_EVENT) {
            stream.writeInt(mouseX);
            stream.writeInt(mouseY);
        } else if (eventType == MOUSE_BUTTON_EVENT) {
            // The button fields come before the position here and in input, and the two orders
            // must stay in step or the values swap.
            stream.writeInt(mouseButtonX);
            stream.writeInt(mouseButtonY);
            stream.writeInt(mouseX);
            stream.writeInt(mouseY);
        } else if (eventType == MOUSE_WHEEL_EVENT) {
            stream.writeInt(mouseScroll);
        } else if (eventType == KEYBOARD_EVENT) {
            // The boolean, char and int take 1, 2 and 4 bytes, 7 bytes after the type.
            stream.writeBoolean(keyPressed);
            stream.writeChar(keyChar);
            stream.writeInt(keyCode);
        } else if (eventType == DRIVER_INFO_EVENT) {
            // writeUTF throws on a null driverId, and on a string whose modified UTF-8 form
            // exceeds 65535 bytes.
            stream.writeUTF(driverId);
        }
        stream.flush();
    }

    /**
     * Expects the stream to be past the type int and the event to be built with that type, and
     * fills only that type's fields.
     */
    public void input(DataInputStream stream)
        throws IOException
    {
        if (eventType == SEQUENCE_ID_EVENT) {
            sequenceId = stream.readInt();
        } else if (eventType == MOUSE_MOVE_EVENT) {
            mouseX = stream.readInt();
            mouseY = stream.readInt();
        } else if (eventType == MOUSE_BUTTON_EVENT) {
            mouseButtonX = stream.readInt();
            mouseButtonY = stream.readInt();
            mouseX = stream.readInt();
            mouseY = stream.readInt();
        } else if (eventType == MOUSE_WHEEL_EVENT) {
            mouseScroll = stream.readInt();
        } else if (eventType == KEYBOARD_EVENT) {
            keyPressed = stream.readBoolean();
            keyChar = stream.readChar();
            keyCode = stream.readInt();
        } else if (eventType == DRIVER_INFO_EVENT) {
            driverId = stream.readUTF();
        }
    }
}
