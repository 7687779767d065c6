package com.ibm.collaboration.realtime.magiccarpet;

/**
 * Marks the classes that handle message bus events.
 */
public interface MessageEventListenerInf {
}
