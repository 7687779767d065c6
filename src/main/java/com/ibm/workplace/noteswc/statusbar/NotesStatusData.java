package com.ibm.workplace.noteswc.statusbar;

import org.eclipse.ui.IPerspectiveDescriptor;

/**
 * Class NotesStatusData represents data associated with one status indicator in
 * Notes Workplace Client status bar. 
 */
public class NotesStatusData
{
	private int						m_controltype;
	private int 					m_value;
	private String                  m_msg;
	/**
	 * The perspective is not set by the constructor and is ignored by equals.
	 */
	private IPerspectiveDescriptor  m_perspective;
	private int						m_handle;

	/**
	 * Construct a status indicator notification object.
	 */
	public NotesStatusData(int controlType, int value, String msg, int handle)
	{
		m_controltype = controlType; 
		m_value = value;
		m_msg = msg;
		m_handle = handle;
	}
	
	/**
	 * get status indicator type 
	 */
	public int getControlType()
	{
		return m_controltype;
	}
	
	/**
	 * get status indicator value;
	 */
	public int getValue()
	{
		return m_value;
	}

	/**
	 * get status indicator string
	 */
	public String getMessage()
	{
		return m_msg;
	}
	
	/**
	 * get handle of related resource handle 
	 */
	public int getHandle()
	{
		return m_handle;
	}

	/**
	 * get perspective descriptor. 
	 */
	public IPerspectiveDescriptor getPerspective()
	{
		return m_perspective;
	}

	/**
	 * set status indicator type 
	 */
	public void setControlType(int controltype)
	{
		 m_controltype = controltype;
	}
	
	/**
	 * set status indicator value;
	 */
	public void setValue(int value)
	{
		m_value = value;
	}

	/**
	 * set status indicator string
	 */
	public void setMessage(String message)
	{
		m_msg = message;
	}
	
	/**
	 * set handle of related resource handle 
	 */
	public void setHandle(int handle)
	{
		m_handle = handle;
	}

	/**
	 * set perspective descriptor. 
	 */
	public void setPerspective(IPerspectiveDescriptor perspective)
	{
		m_perspective = perspective;
	}
	
	public String toString()
	{
		return "Control Type="+m_controltype+"; handle="+m_handle+"; perspective="+m_perspective+"; value="+m_value+"; message="+m_msg; //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-5$ //$NON-NLS-7$
	}
	
	/*
	 * Compare status indicator type, value, and message. 
	 */
	public boolean equals(Object o)
	{
		boolean bReturn = false;
		
		if (o instanceof NotesStatusData)
		{
			NotesStatusData other = (NotesStatusData)o;
			
			bReturn = (this.m_controltype == other.getControlType()) &&
			          (this.m_value == other.getValue()) && 
					  (this.m_msg == null ? other.getMessage() == null : this.m_msg.equals(other.getMessage()));
		}
		
		return bReturn;
	}
}
