package com.ibm.designer.domino.menus;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells the user that the debugger could not attach to the server JVM and what the server needs.
 */
public class FailedToConnectMessageDialog extends MessageDialog {

    /**
     * The example port 8000 must match the address the user enters for the launch.
     */
    public static final String COMMON_INSTRUX_1 = "The server JVM must be started with the debug options, for example: -agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=8000";
    public static final String COMMON_INSTRUX_2 = "The address given here must be the port number the server JVM listens on for the debugger.";

    public FailedToConnectMessageDialog(Shell shell) {
        // Error dialog with a single OK button, which is the default.
        super(shell, "Debug Error", null, "Failed to connect to the server JVM.\n\n" + COMMON_INSTRUX_1 + "\n" + COMMON_INSTRUX_2,
            MessageDialog.ERROR, new String[] { "OK" }, 0);
    }
}
