package com.ibm.workplace.noteswc.editors;

import com.ibm.workplace.noteswc.NotesBootstrap;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.swt.NotesControl;

import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * A helper class to create a Notes editor part using NotesEditorPart.
 *
 */
public class NotesEditorHelper
{
	private final static String NOTES_EDITOR_ID = "com.ibm.workplace.noteswc.editors.NotesEditorPart";

	// Notes Version supporting NotesLinkOpener API
	public static final int NOTES_OPENING_LINK_API = 122;

	public static int createNotesView( String linkUrl, int handle, boolean bShowDlg )
	{
	    int result = 0;
	    NotesViewContext context = null;
	    
	    if( ( linkUrl != null ) && linkUrl.trim().toLowerCase().startsWith( "notes:" ) )
	    {
	    	context = new NotesViewContext( linkUrl, null );
	    }
	    else if( handle == 0 )
	    {
	    	// 999 means there is neither a notes: URL nor a handle; it is separate from the
	    	// 100–103 codes that getErrorMessage knows about.
	    	return 999;
	    }
	    else
	    {
	        context = new NotesViewContext();
	        context.setNotesInternal( handle );
	    }
	    
	    result = createNotesView( context, bShowDlg );
	    return result;
	}
	
	/**
	 * Determines whether or not Notes client can be used to create a Notes View.
	 * Criteria for this determination:
	 * <li>Notes client must be installed and of supported version</li>
	 *
	 * @return 0 if no error, otherwise an error code.
	 */
	private static int canCreateNotesView()
	{
		int retCode = 0;
		NotesBootstrap bootstrap = NotesBootstrap.getNotesBootstrap();
		
		if ( ! bootstrap.isNotesClientInstalled() )
		{
			retCode = 100;
		}
		else if ( ! bootstrap.isNotesClientSupportedVersion() ||
				  ! NotesNativeCalls.isCorrectNotesVersion() )
		{
			retCode = 102;
		}
		
		return retCode;
	}
	
	/**
	 * Retrieves the error message as appropriate for the passed-in code.
	 * @param code  
	 * @return error message.
	 */
	private static String getErrorMessage( int code )
	{
		String msg = null;
		// Codes 101 and 103 are never produced by canCreateNotesView; any code without a case
		// gives null, which then appears as "null" in the dialog text.
		switch( code )
		{
		case 100:
			msg = NoteswcPlugin.getResourceString( "str.err.notes.not.installed" );
			break;
		case 101:
			msg = NoteswcPlugin.getResourceString( "str.err.notes.unsupported.os" );
			break;
		case 102:
			msg = NoteswcPlugin.getResourceString( "str.err.notes.incorrect.version" );
			break;
		case 103:
			msg = NoteswcPlugin.getResourceString( "str.err.notes.policy.disabled" );
			break;
		}

		return msg;
	}

	/**
	 * Create a Notes Editor using NotesEditorPart.
	 * 
	 * @param context
	 * @param showNotesErrorDialog - indicates whether an IBM Workplace form 
	 *        of the message is displayed for potential Notes client failures.
	 * 
	 * @return 0 if successful, otherwise error code
	 */
	public static int createNotesView( final NotesViewContext context,
									   boolean showNotesErrorDialog )
	{
		String secondaryId = null;
		final IWorkbenchWindow	window;
		String keyURL = null;
		
		window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
		// The window check runs before the Notes checks, so without a window no error dialog can
		// be shown and -1 is returned instead.
		if ( window == null )
		{
			if ( NotesWcLogger.get().isLoggable( Level.FINEST ) )
    		{
    			NotesWcLogger.get().finest( "The Workbench window is null" );
    		}
			return -1;
		}
        
        /*
         * Check ...
         * - Notes installed?
         * - Notes version correct?
         */
        int errorCode = canCreateNotesView();
        if ( errorCode != 0 ) 
        {
            if ( showNotesErrorDialog )
            {
				StringBuffer msg = new StringBuffer( 5 );
				msg.append( NoteswcPlugin.getResourceString( "str.err.noteslink.open.common" ) );
				msg.append( "\n" );
				msg.append( getErrorMessage( errorCode ) );
				msg.append( "\n" );
				msg.append( NoteswcPlugin.getResourceString( "str.err.contact.sysadmin" ) );
				MessageDialog.openError( window.getShell(), "IBM Workplace", msg.toString() );
            }
            return errorCode;
        }
		
		if ( context == null )
		{
			if ( NotesWcLogger.get().isLoggable( Level.FINEST ) )
    		{
    			NotesWcLogger.get().finest( "'Null' NotesViewContext is passed to the method." );
    		}
			return -1;
		}
		
		/*
		 * is the urls's null or empty say that the notes internal is passed
		 */
		if (context.getUrl() == null || context.getUrl().trim().equals(""))
		{
			// This sets the handle to its own current value, so the call has no visible effect.
			context.setNotesInternal(context.getNotesInternal());
			// A handle is used as the key for URL-less contexts, for example handle 42 gives the
			// key "42".
			keyURL = String.valueOf( context.getNotesInternal() );
		}
		else {
			keyURL = context.getUrlWithPath();
		}
		
		// An existing secondary id means this link already has an editor, which is reopened
		// through the same id instead of a new one being made.
		secondaryId = ( String ) ( NotesEditorPart.getSecondaryIdMap().get( keyURL ) );
			
		if ( secondaryId == null )
		{
			// Notes versions supporting the link opener API open the link themselves in a background job
			if ( NoteswcPlugin.getPreferredVersion() >= NOTES_OPENING_LINK_API )
			{
				Job job = new Job( "NotesLinkOpener Job" )
				{
					protected IStatus run( IProgressMonitor monitor )
					{
						NotesNativeCalls.createControl( 0, context.getUrlWithPath(), context.getNotesInternal(),
								new int[1], NotesControl.class );
						return Status.OK_STATUS;
					}
				};
				job.schedule();
				return 0;
			}
			// A timestamp in milliseconds serves as a new, unique secondary id, so a second open
			// of the same link finds it in the map.
			secondaryId = String.valueOf( System.currentTimeMillis() );
		}			
				
		IWorkbenchPage page = window.getActivePage();
		
		try 
		{
			final IEditorPart part = EditorContextHelper.getInstance().showEditor( page, NOTES_EDITOR_ID, secondaryId, context, true );

			if ( NotesWcLogger.get().isLoggable( Level.FINEST ) )
    		{
				NotesWcLogger.get().finest( "Before adding to map: the URL: " + keyURL + " and map: " + NotesEditorPart.getSecondaryIdMap() );
    		}
			
			// now put it in the Map as offically it has been loaded
			if( part != null ) 
			{
				NotesEditorPart.getSecondaryIdMap().put( keyURL, secondaryId );
			}
			
			return 0;
		}
		catch ( PartInitException initexcp )
		{
			if ( NotesWcLogger.get().isLoggable( Level.FINEST ) )
    		{
    			NotesWcLogger.get().finest("Error in creating NotesView part. The exception is: "+initexcp.getMessage() );
    		}
			
			// 998 means the editor part could not be created, and unlike the checks above it shows
			// no dialog.
			return 998;
		}
	}
}
