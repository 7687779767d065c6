package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.Call;

import org.eclipse.jface.action.Action;

/**
 * An extension from the action interface to allow other third parties to build
 * actions which can be added to the call actions dialog.  The call action menu
 * is a menu which appears when the notification icon is right clicked.
 */
public class SystemTrayCallAction extends Action
{
	/**
	 * Apart from the link to the control, this class only holds the values the tray descriptor
	 * gives it.
	 */
	private ICallActionControl _control;

	/** 
	 * The call that is associated with this action.
	 */
	private Call _call = null;
	
	private String path;
	
	private String displayName;
	
	private boolean isVisible;
	
	public ICallActionControl getControl()
    {
        return _control;
    }
	public void setControl(ICallActionControl control)
    {
        this._control = control;
    }

	/**
	 * Set the call that this action is associated with.
	 * 
	 * @param call is the call associated with this action.
	 */
	public void setCall(Call call)
	{
		_call = call;
	}
	
	/**
	 * Returns the call that this action is associated with, such that the action
	 * is enabled
	 * 
	 * @return the _call that is associated with this system tray call action
	 */
	public Call getCall()
	{
		return _call;
	}
	
	/**
	 * Set the path of this call action (path dictates its position in the menu).
	 * 
	 * @param path is the path to the action in the call action menu.
	 */
	public void setPath(String path)
	{
		this.path = path;
	}
	
	/**
	 * Get the path of this call action (path is used to determine the position
	 * in the call actions menu).
	 * 
	 * @return the path within the call actions menu.
	 */
	public String getPath()
	{
		return path;
	}
	
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	/**
	 * Returns the display name set by the descriptor rather than the text stored by Action.
	 */
	public String getText()
	{
		return displayName;
	}
	
	/**
	 * Defaults to false, so an action stays hidden until setVisible(true) is called.
	 */
	public boolean isVisible()
	{
		return isVisible;
	}
	
	public void setVisible(boolean isVisible)
	{
		this.isVisible = isVisible;
	}
	
	

}
