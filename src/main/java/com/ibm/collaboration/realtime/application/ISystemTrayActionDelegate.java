package com.ibm.collaboration.realtime.application;

/**
 * Delegate that checks whether the system tray can be enabled.
 */
public interface ISystemTrayActionDelegate {
    /**
     * Returns true if the system tray may be enabled.
     */
    boolean checkSystemTrayEnable();
}
