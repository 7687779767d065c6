/*
 * Keeps one context object per opened editor in a shared table, keyed by the primary id, or by the
 * primary and secondary ids joined with ID_SEP. showEditor stores the context before opening the
 * editor, then registers a part listener that drops the entry once that editor closes; a failed
 * open removes the entry and rethrows. getContext and findView read the same table, which only the
 * singleton constructor creates.
 */
package com.ibm.workplace.noteswc.editors;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class EditorContextHelper
{
	
	/**
	 * Singleton instance
	 */
	private static EditorContextHelper instance;
	/**
	 * Static but only assigned in the constructor, so every lookup goes through the instance from
	 * getInstance.
	 */
	private static Map partContextTable;
	public final static String ID_SEP = ":";
	
	private EditorContextHelper()
	{
		partContextTable = new Hashtable();
	}
	
	public static EditorContextHelper getInstance()
	{
		if ( instance == null )
		{
			instance = new EditorContextHelper();
		}
		
		return instance;
	}
	
	/**
	 * A helper function to showEditor.
	 * @param page
	 * @param primaryId
	 * @param secondaryId
	 * @param context
	 * @param activate
	 * @return the IEditorPart of the opened Editor
	 * @throws PartInitException 
	 */
	public IEditorPart showEditor( final IWorkbenchPage page, String primaryId, String secondaryId, final Object context, boolean activate ) 
												throws PartInitException
	{
		final String key = getKey( primaryId, secondaryId );
		
		// Hashtable rejects null, so a null context throws NullPointerException here; an existing
		// entry for the same key is overwritten.
		putContext( key, context );
		IEditorPart retPart;
		IPartListener partListener = null;
		
		try 
		{
			final IEditorPart viewPart = page.openEditor( new NotesEditorPart.NotesEditorInput( secondaryId ), primaryId, activate );
			
			partListener = new IPartListener()
			{
				public void partActivated( IWorkbenchPart ref )
				{
				}

				public void partBroughtToTop( IWorkbenchPart ref )
				{
				}

				public void partClosed( IWorkbenchPart ref )
				{
					// Matches by identity with the opened part, and the listener then unregisters
					// itself, so each successful call adds one listener that lives until its
					// editor closes.
					if ( ref == viewPart )
					{
						removeContext( key );
						if ( page != null )
						{
							page.removePartListener( this );
						}
					}
				}

				public void partDeactivated( IWorkbenchPart ref )
				{
				}

				public void partOpened( IWorkbenchPart ref )
				{
				}
			};

	        page.addPartListener( partListener );
	            
			retPart = viewPart;
		}
		catch ( PartInitException e )
		{
			// Drops the entry stored above so a failed open leaves nothing behind in the table.
			removeContext( key );
			if ( page != null && partListener != null )
			{
				page.removePartListener( partListener );
			}
			e.printStackTrace();
			throw e;
		}
		
		return retPart;
	}
	
	private void putContext( String Id, Object context )
	{
		partContextTable.put( Id, context );
	}
	
	private void removeContext( String key )
	{
		partContextTable.remove( key );
	}
	
	public Object getContext( String key )
	{
		return partContextTable.get( key );
	}
	
	public ViewPart findView( IWorkbenchPage page, Object context )
	{
		ViewPart retPart = null;
		Set set = partContextTable.entrySet();
		for ( Iterator it = set.iterator(); it.hasNext(); )
		{
			Map.Entry me = ( Map.Entry ) it.next();
			String key = null;
			
			// The loop keeps going after a match, so when several keys hold an equal context, the
			// last one whose view is found wins.
			if ( me.getValue().equals( context ) )
			{
				key = ( String )me.getKey();
				IViewReference ref = null;
				
				if ( key.indexOf( ID_SEP ) != -1 )
				{
					// A key such as "p:7" yields findViewReference("p", "7"); any text after a
					// second separator is ignored.
					StringTokenizer st = new StringTokenizer( key, ID_SEP );
					ref = page.findViewReference( st.nextToken(), st.nextToken() );
				}
				else 
				{
					ref = page.findViewReference( key );
				}
				
				if ( ref != null )
				{
					// getPart(false) does not restore the part, so it can return null.
					retPart = ( ViewPart )ref.getPart( false );
				}
			}
		}
		
		return retPart;
	}
	
	public String getKey( NotesEditorPart part )
	{
		return getKey( part.getEditorSite().getId(), part.getEditorInput().toString() );
	}
	
	private String getKey( String primaryId, String secondaryId )
	{
		// getKey("p", null) gives "p" and getKey("p", "7") gives "p:7".
		final String key = ( secondaryId == null ) ? primaryId : primaryId + ID_SEP + secondaryId;
		return key;
	}
}
