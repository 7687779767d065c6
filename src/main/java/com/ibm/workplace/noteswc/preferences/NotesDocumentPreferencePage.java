package com.ibm.workplace.noteswc.preferences;

import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.swt.NotesControl;

import java.io.UnsupportedEncodingException;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page that shows a Notes form inside the dialog and asks Notes to accept or discard it
 * on OK and Cancel.
 */
public abstract class NotesDocumentPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	private NotesControl _NotesCtrl;
	public NotesControl getNotesCtrl(){return _NotesCtrl;}
	public void setNotesCtrl(NotesControl Ctrl){_NotesCtrl = Ctrl;}
	
	/**
	 * The page has no Defaults or Apply buttons; all saving goes through performOk.
	 */
	public void init(IWorkbench workbench) 
	{
		noDefaultAndApplyButton();
		
	}

	protected Control createContents(Composite parent) 
	{
		// fixed Notes URL of the preferences form
		String nsfName = "Notes:///852567D200481A76/1080F812A4B1486785256C880021E627/64C5C3E9ECD264C8852570AB005910B7";
		// The control is created but not stored with setNotesCtrl, so performOk, performCancel and
		// doComputeSize see it only if a subclass sets it.
		NotesControl notescontrol = new NotesControl(parent, SWT.NONE, nsfName);
		notescontrol.setIsEmbeddedInDialog(true);

		return notescontrol;

	}

	/**
	 * Return the url for the page.
	 * @return The url for the page
	 */
	public abstract String getUrl();
	
	
	/**
	 * Get the name of the tab that corresponds to this page (e.g., "Calendar"
	 * or "Mail").
	 * @return The name of the tab in the preferences dialog
	 */
	public abstract String getTab();
	
	/**
	 * Hook for switching the page to its tab; does nothing by default.
	 */
	public void switchToTab() {
	}
	
	public boolean okToLeave() {
		return super.okToLeave();
	}
	
	/**
	 * Returns false, keeping the page open, when Notes replies that a form field is invalid;
	 * action "1" asks Notes to save and "0" asks it to discard.
	 */
	public boolean performOk(boolean sendOKRequest)
	{
		boolean error = false;
		if (getNotesCtrl() != null)
		{
			String hand =  Integer.toString(getNotesCtrl().getHandleNative());
    		String XMLReq="<request><FormBasedPrefs hwnd=\""+ hand +"\" action=\""+(sendOKRequest ? "1":"0")+"\"/></request>";
    		if(NotesNativeCalls.isCorrectNotesVersion())
    		{
    			byte[][] RespandError = new byte[2][];
    			String Response=null;
	        	// Blocks for the reply; the reply is in element 0 and the error in element 1.
	        	NotesDispatcherService.getInstance().sendMessageFromUIThread(XMLReq, RespandError);
	        	try{
	        		// The reply is decoded as ASCII and only searched for the marker text, so
	        		// other reply content is ignored.
	        		Response = new String(RespandError[0],"ASCII");
	        		if (Response.indexOf("FieldInvalid")!= -1)
	        			error = true; //we got a response with a field on the form not properly filled, do not allow page to leave
	        	}
	        	catch (UnsupportedEncodingException e) {
	        		e.printStackTrace();
	        	} 
        	}
		}
		// Returning before super.performOk keeps the page from accepting the invalid form.
		if (error) return false; //if field on form not correctly filled, do not super.performok()
		return super.performOk();
	}
	
	/**
	 * Posts a discard request without waiting for a reply, so cancel always proceeds.
	 */
	public boolean performCancel() {
		if(getNotesCtrl() != null){
			String hand = Integer.toString(getNotesCtrl().getHandleNative());
			String XMLReq = "<request><FormBasedPrefs hwnd=\"" + hand + "\" action=\"0\"/></request>";
			if(NotesNativeCalls.isCorrectNotesVersion()){
				NotesDispatcherService.getInstance().postMessage(XMLReq);
			}
		}
		return super.performCancel();
	}
	 /**
	  * Each call appends the warning again, so calling it twice shows it twice.
	  */
	 public void AppendTitleWarning()
	    {
		 String title = super.getTitle();
		 title = title + "  " + NoteswcPlugin.getResourceString("str.err.preferences.warning");
		 super.setTitle(title);
	    }
	 
	 
	/**
	 * Without a control the page asks for no space.
	 */
	protected Point doComputeSize() {
		if(getNotesCtrl() != null)
			return getNotesCtrl().computeSize(-1, -1);
		else
			return new Point(0,0);
	}
}
