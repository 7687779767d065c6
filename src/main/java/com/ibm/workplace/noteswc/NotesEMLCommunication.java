package com.ibm.workplace.noteswc;

import com.ibm.workplace.osgi.services.ui.IEMLCommunication;

public class NotesEMLCommunication implements IEMLCommunication
{
	private static NotesEMLCommunication s_instance;
	
	public NotesEMLCommunication()
	{		
	}
	
	/**
	 * Lazy, synchronized singleton. The public constructor still allows other instances.
	 */
	public static synchronized NotesEMLCommunication getInstance()
	{
		if (s_instance == null)
			s_instance = new NotesEMLCommunication();
		return s_instance;
	}
	
	/**
	 * this is called to save an em database note to a local file - then the file can then be passed to the Files preview component
	 */
	public int saveAsEmlFile(String emDB,int noteid,String tempFile,Class bootstrap,String runtimeId,String headlessDbId)
	{
		// Delegates directly to the native call, and its int return is passed through unchanged.
		return NotesNativeCalls.saveasEMLfile(emDB, noteid, tempFile,bootstrap,runtimeId,headlessDbId);
	}
	
	/*************************************************************************************
	* Popup a dialog with a list of registered drag&drop supported  files and URL Links. 
	*                      Using is optional to the caller of this API                                       
	**************************************************************************************/
	public int popupEmlOrUrlDialog(Class bootstrap)
	{
		return NotesNativeCalls.popupEMLorURLDlg(bootstrap);
	}
}
