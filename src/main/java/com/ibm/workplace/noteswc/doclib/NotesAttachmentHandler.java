package com.ibm.workplace.noteswc.doclib;

import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class NotesAttachmentHandler 
{
	// the values passed from Notes to detect Symphony editors
	public static final int NO_EDITORS = 0;
	public static final int SODC_EDITORS = 1;
	// Designating private hashtable to maintain the index between a attachment unique id and the
	// other info that we need as well as the actual opaque file reference.
	// Whenever we need to lookup or retrieve information about a specific attachment id, we need
	// to first use our attachment handler to get our hashtable.

	private final Hashtable 		_attachmentMap;
	private static NotesAttachmentHandler 	s_handler = null;
	private boolean 				_saved;
	private boolean                 _attached;

	private NotesAttachmentHandler() 
	{
		// initialize the Hash table
		_attachmentMap = new Hashtable();
	}

    public static NotesAttachmentHandler getInstance() 
	{
		// Lazy creation without synchronization, so two threads calling this at the same time for
		// the first time could each build a separate instance.
		if (s_handler == null) {
			s_handler = new NotesAttachmentHandler();
		}

		return s_handler;
	}
	
	/**
	 * Records the attachment information for a later save to the Doc Library.<br><br>
     * This method is synchronized in order to prevent Notes from issuing several requests at the
     * same time (e.g., multidocument save would add all files in one shot).
	 * 
	 * @param uniqueId
	 * @param fileName
	 * @param bOpen
	 * @return 0 on success, -1 otherwise
	 */
	public synchronized int addToDocLibrary( final String uniqueId, final String fileName, final boolean bOpen )
	{
		traceDebug( "Entered addToDocLibrary with uniqueId: " + uniqueId + " and fileName: " + fileName + " and bOpen: " + bOpen );
		
		// Notes expects an integer return value from this function, so the UI part runs
		// synchronously in a separate Runnable.
		
		PlatformUI.getWorkbench().getDisplay().syncExec( new Runnable() 
		{
			/**
		     * Stores the attachment information if a destination is available.
		     * 
		     * @see java.lang.Runnable#run()
		     */
		    public void run() 
		    {
		    	// get the current page
		        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				IWorkbenchPage page = null;
				// get the active page from the active window
				if ( window != null )
				{
					page = window.getActivePage();
				}		        
				// no destination is chosen, so this is always treated as canceled
				Object destination = null;
		        
				// Since destination is always null here, this branch never runs, nothing is stored
				// and the method always returns -1.
				if( destination != null )
				{
					traceDebug( "User has okayed the DocLib dialog and chose location :" + destination );
					AttachmentInfo info = new AttachmentInfo();
					info.setFileId( uniqueId );
					info.setFileName( fileName );
					info.setShouldOpen( bOpen );
					info.setOpaqueFileReference( destination );
					info.setPage( page );
					_attachmentMap.put( uniqueId, info );
					_saved = true;
				}
				else
				{
					traceDebug( "User has canceled the DocLib dialog" );
				}
			}
		}); // end syncExec method
		
		// at this point, if we were succesful, _saved would have been set to true
		if( _saved )
		{
			// resetting the field 
			_saved = false;
			return 0;
		}
		else
			return -1;
	}		

	/**
	 * This is the second part of two step save that Notes does. <br>
	 * Notes asks Workplace to save the attachment to a temporary location (part 1) and then informs 
	 * Workplace that it has written the file to the temporary location (part 2).
	 * 
	 * @param uniqueId
	 * @param tmpFilePath
	 * @param bSaved
	 * @return int
	 */
	public synchronized int saveToDocLibrary( String uniqueId, String tmpFilePath, boolean bSaved )
	{
		traceDebug( "Entered saveToDocLibrary with uniqueId: " + uniqueId +", tmpFilePath: " + tmpFilePath + ", bSaved: " + bSaved );
		
		boolean error = false;
		// A missing id means addToDocLibrary never stored it, or it was already removed by an
		// earlier save.
		Object value = getAttachmentInfo( uniqueId );
		
		if( value == null )
		{
			traceDebug( "We don't have the info for attachment id: " + uniqueId );
			return -1;
		}
		
		// get the essential information regarding the attachment
		AttachmentInfo info = (AttachmentInfo)value;
		
		if( bSaved )
		{
			File file = new File( tmpFilePath );
			InputStream is = null;

			try
			{
				if ( file.exists() )
				{
					// the temporary file is only opened and then discarded; this is reported as a failure
					is = new FileInputStream ( file );
					// Even a successful open sets error, so a saved file that exists always yields
					// -1.
					error = true;
				}
				else
				{
					traceDebug( "The temporary file at location: " + tmpFilePath + " sent by Notes doesn't exist" );
					return -1;
				}
			}
			catch( IOException ioe )
			{
				traceDebug( "Exception in creating FileInputStream for: " + tmpFilePath + " and exception message: " + ioe.getMessage() );
				error = true;
			}
			finally
			{
				try 
				{
					if ( is != null ) 
					{
						is.close();
					}
					// now also delete the file
					if ( file.exists() )
					{
					    // The temporary file is deleted whether the open worked or failed, so
					    // Notes must not reuse the path afterwards.
					    file.delete();
					}
				}
				catch( IOException ioe2 )
				{
					traceDebug( "Exception in closing the InputStream" );
					error = true;
				}
			}
		}
		else
		{
			traceDebug( "Notes failed to save attachment: Id =" + info.getFileId() +" and name: "+ info.getFileName() );
		}
		
		// The record is removed on every path past the lookup except a missing temporary file,
		// which returns early and leaves the entry in place.
		removeAttachmentInfo( uniqueId );
		
		if( error ) 
			return -1;
		else return 0;
	}

	/**
	 * Handles an attach request from the Doc Library.<br><br>
     * This method is synchronized in order to prevent Notes from issuing several requests at the
     * same time.
	 * 
	 * @param fileData
	 * @return 0 on success, -1 otherwise
	 */
	public synchronized int attachFromDocLib( String[] fileData )
	{
		traceDebug( "Entered attachFromDocLib.." );
		
		// The runnable is empty, so _attached is never set and this method always returns -1.
		PlatformUI.getWorkbench().getDisplay().syncExec( new Runnable() 
		{
		    public void run() 
		    {
			}
		}); 
		
		// at this point, if we were succesful, _attached would have been set to true
		if( _attached )
		{
			// resetting the field 
			traceDebug( "User has selected an attachment from DocLibrary" );
			_attached = false;
			return 0;
		}
		else
			return -1;
	}
	
	/**
	 * Hashtable rejects null keys and values, so nulls are logged and dropped instead of being
	 * stored.
	 */
	public void addAttachmentInfo( Object key, Object value ) 
	{
		if ( key != null && value != null )
		{
			_attachmentMap.put( key,value );
		} 
		else
		{
			traceDebug( "The hashtable is attempted to put a null value. Key:: " + key + " and value:: " + value );
		}
	}	
	
	/**
	 * Function removing an information record based on associated attachment ID.
	 * 
	 * @param key
	 * @return boolean
	 */
	public boolean removeAttachmentInfo( Object key )
	{
		if( !_attachmentMap.containsKey( key ) )
		{
			traceDebug( "Our Attachment Map doesn't contain this Key: " + key );
			return false;
		}
		else
		{
			_attachmentMap.remove( key );
			return true;
		}
	}
	
	/**
     * Function retrieving information on an attachment ID included in the hashtable.
     * 
	 * @param key
	 * @return Object
	 */
	public Object getAttachmentInfo( Object key )
	{
		return _attachmentMap.get( key );
	}
	
	private void traceDebug( String message )
	{
		// The level check avoids the logger call when FINEST is off, but callers have already
		// built the message string.
		if ( NotesWcLogger.get().isLoggable( Level.FINEST ) )
		{
			NotesWcLogger.get().finest( message );
		}
	}
	
	public static void setSODCInstalled() 
	{
		Job job = new Job( NotesWcLogger.getResourceString( "str.notes.attachment.setdocinstalled" ) ) 
		{
	        protected IStatus run( IProgressMonitor monitor ) 
	        {
	        	int installMask = 0;
	        	
	        	Bundle aBundle1 = Platform.getBundle("com.ibm.productivity.tools.standalone");
	        	Bundle aBundle2 = Platform.getBundle("com.ibm.symphony.notes.branding");
	        	
	        	if( aBundle1 != null || aBundle2 != null ) 
	        	{
	        		// Bit 0 matches SODC_EDITORS; with neither bundle present the mask stays 0,
	        		// which is NO_EDITORS.
	        		installMask |= 0x00000001;	// enable symphony editors
	        	}
	        	
	        	NotesNativeCalls.setExternalEditorsInstalled( installMask );
	            
	        	// Notes is told that no external attach or save handler is installed
	        	boolean fileconnerInstalled = false;
				
				// The same false flag and this class are passed to both calls, so Notes is told
				// that neither external attach nor external save is available.
				NotesNativeCalls.setExternalAttachInstalled( fileconnerInstalled, NotesAttachmentHandler.class );
				NotesNativeCalls.setExternalSaveInstalled( fileconnerInstalled, NotesAttachmentHandler.class );
				
	            
				return Status.OK_STATUS;
	        }
	     };

	     // Start the Job
	     job.setSystem( true );
	     job.schedule();
	}
}
