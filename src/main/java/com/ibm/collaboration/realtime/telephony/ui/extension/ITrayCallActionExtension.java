package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.Call;

/**
 * An interface implemented by components that contribute services to the system tray. 
 * This interface is expected to be implemented on extensions of type
 * CallControlExtension, and CallActionDelegateExtension
 */
public interface ITrayCallActionExtension
{
	/**
	 * Group names used as tray action paths; "extras" matches the fallback toolbar path in
	 * CallActionDescriptor.
	 */
	public static final String GROUP_GENERAL = "general";
	public static final String GROUP_CALL = "call";
	public static final String GROUP_EXTRAS = "extras";
	

    /**
     * Sets the call
     * 
     * @param aCall the call associated with this call action.
     */
    public void setCall(Call aCall);
    
    /**
     * Gets the call associated with this call action.
     *
     * @return the call
     */
    public Call getCall();
    
    /**
     * Determine if this call action should be visible.
     * 
     * @return boolean
     */
    public boolean isVisible();
    
    /**
     * Determine if this call action should be enabled.
     * 
     * @return boolean
     */
    public boolean isEnabled();
    
    /**
     * Get the displayed text of this call action.
     * 
     * @return string text
     */
    public String getText();
    
    /**
     * Get tooltip text of this call action.
     * 
     * @return string tooltip
     */
    public String getToolTipText();
    
}
