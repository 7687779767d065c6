package com.ibm.collaboration.realtime.appshare.spi;

/**
 * Full screen toolbar to be displayed when the user clicks on switch to.
 * 
 * 
 */
public interface ASToolbar {
    /**
     * The values passed to isButtonPressed, getButtonDropDownMenuSelection and pressButton to pick
     * a button.
     */
    public static final int STOP_SHARING_BUTTON = 1;
    /**
     * Keep these three values distinct, since one int is how a caller names a button in every
     * button method.
     */
    public static final int SWITCH_TO_BUTTON = 2;
    public static final int ALLOW_CONTROL_BUTTON = 3;

    /**
     * Initialize the UI toolbar to be displayed.
     * 
     * 
     * @param changeControlButton
     *            Display the Change Control Button
     * @param isViewerControlAllowed
     *            State of the Allow Control Button, true=enabled, false=disabled
     */
    public void init(boolean changeControlButton, boolean isViewerControlAllowed);

    /**
     * Shows or hides the toolbar.
     * 
     * @param visible
     *            make it visible
     */
    public void setVisible(boolean visible);

    /**
     * Polls for active user input, changing the state of the toggle buttons based on user actions. Calling this
     * method will clear the active button state.
     * 
     * @return true if the given button was pressed since the last call, otherwise false
     * 
     */
    public boolean isButtonPressed(int button);

    /**
     * Polls which item was selected from the sharer name drop down menu since the switch to button was last pressed.
     * Calling this method will clear the selection state.
     * 
     * @return the name from the drop down or empty string if none was selected
     * 
     */
    public String getButtonDropDownMenuSelection(int button);

    /**
     * Simulates the user activation of a button on the toolbar, changing the state of the button.
     * 
     * @param button
     */
    public void pressButton(int button);

    /**
     * Close down and clean up any resources
     * 
     */
    public void destroy();
}
