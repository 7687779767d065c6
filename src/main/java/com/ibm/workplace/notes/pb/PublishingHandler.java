/*
 * Receives IPC events that carry publish messages from Notes and republishes their properties
 * through the property broker. handleEvent filters the event, parses the XML bytes with
 * NotesPBReader, and passes the PropertyElement list, the native window handle and the headless
 * flag to publishProperties. That method waits briefly for each property to be registered,
 * converts each string value to the broker property's declared type, and calls changedProperties
 * for the view that owns the handle. If no view part exists yet, the values are held by a
 * ViewCreationNotifier listener and published once a NotesView with that handle is created.
 */
package com.ibm.workplace.notes.pb;

import com.ibm.notes.runtimemap.RuntimeMap;
import com.ibm.rcp.propertybroker.property.Property;
import com.ibm.rcp.propertybroker.property.PropertyFactory;
import com.ibm.rcp.propertybroker.property.PropertyValue;
import com.ibm.rcp.propertybroker.service.PropertyBroker;
import com.ibm.rcp.propertybroker.service.PropertyBrokerException;
import com.ibm.rcp.propertybroker.service.PropertyBrokerFactory;
import com.ibm.rcp.propertybroker.swt.SWTHelper;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.util.ViewCreationNotifier;
import com.ibm.workplace.noteswc.views.NotesView;

import java.io.ByteArrayInputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

//This class is responsible for publication of the PropertyBroker property values,
//only after they are registered.
public class PublishingHandler implements IpcListener
{
	/**
	 * Data that is not a byte array is dropped silently. A ParserException is logged only at
	 * FINEST, so a malformed message publishes nothing.
	 */
	public void handleEvent(IpcEvent event)
	{
		Object data = event.data;
		
		//Only handle PB publish messages (type 12).
		if( event.type != 12 )
			return;
		
		//Extract the XML response string from the event data
		if( !(data instanceof byte[]) )
			return;
		
		byte[] xmlMsg = (byte[])data;
		
		//Populate list containing all the published properties
		NotesPBReader pbReader = null;		
		try {
			pbReader = new NotesPBReader( new ByteArrayInputStream( xmlMsg ) );
			pbReader.Parse();
			publishProperties( pbReader.getProperties(), pbReader.getWinHandle(), pbReader.isHeadlessDB() );
		} catch (ParserException e) {
			if( NotesWcLogger.get().isLoggable(Level.FINEST) )
				NotesWcLogger.get().finest( "Exception during parsing of PB_PUBLISH response XML: " + e.getMessage() );
		}
		
	}	//End of the handleEvent method.
	
	private void publishProperties( List properties, int hwndNative, boolean isHeadlessDB ) 
	{
		int propNumber;
		PropertyElement propElement;
		Property prop;
		Object value;
		String dataType;

		PropertyValue[] values = null;
		IViewPart part = null;
		String viewID = null;

		// One slot per parsed property, in list order; the array is passed whole to
		// changedProperties.
		values = new PropertyValue[ properties.size() ];
		PropertyBroker broker = PropertyBrokerFactory.getBroker();

		try {
			for( propNumber=0; propNumber < properties.size(); propNumber++ )
			{
				propElement = (PropertyElement) properties.get( propNumber );
				
				// if the Property Name is present, retrieve the PropertyBroker value. 
				prop = null;
				// while the property is null and the registration handle set
				// doesn't contain the notes handle yet,
				// check every 250 millisecs .. 
				// break out if there are more than 20 (5 secs) iterations 
				boolean propertyNotFoundLoop = true;
				// Once the handle is in the RegistrationHandler set, a single lookup ends the loop
				// even if the property is still missing. An interrupt only cuts one sleep short
				// and does not end the wait.
				int iterationCount = 0;
				do {
					propertyNotFoundLoop = !RegistrationHandler.getHandleSet().contains(new Integer(hwndNative));
					prop = broker.getProperty( propElement.getNamespace(), propElement.getName() );
					if( propertyNotFoundLoop && prop == null ) {
						iterationCount++;
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
						}
					}
				} while( ( propertyNotFoundLoop ) && ( prop == null ) &&  iterationCount < 20 ) ;

				// One missing property ends the whole call, so nothing from the batch is
				// published, including values already converted.
				if( prop == null)
				{
					if( NotesWcLogger.get().isLoggable(Level.FINEST) )
						NotesWcLogger.get().finest( "changedProperties() did not find Property Name: " + propElement.getName() + 
							" Namespace: " + propElement.getNamespace());
					return;
				}

				// the passed in value will always by of type "String". Need to convert it to the actual datatype.
				value = propElement.getValue();
				if( value != null )
				{
					// Conversion follows the broker property's declared type, not the type carried
					// in the Notes message.
					dataType = prop.getType();
					
	    			try
	    			{
	    				if( "time".equalsIgnoreCase( dataType ))
	    					value = parseTime( propElement.getValue() );

	    				else if( "date".equalsIgnoreCase( dataType ))
	    					value = parseDate( propElement.getValue() );

	    				else if( "datetime".equalsIgnoreCase( dataType ))
	    					value = parseDate( propElement.getValue() );
	    				
	    				else if( "integer".equalsIgnoreCase( dataType ))
	    					value = new Integer( propElement.getValue() );

	    				else if( "double".equalsIgnoreCase( dataType ))
	    					value = new Double( propElement.getValue() );

	    				else
	    					value = propElement.getValue(); //leave it as a String so that user doesn't have to check the runtime type
					}
	    			catch ( Exception e ) 
					{
						// parseTime and parseDate return null instead of throwing, so this catch
						// mostly covers bad Integer and Double text. For example, "12a" stays the
						// string "12a".
						value = propElement.getValue(); //leave it as a String
					}
				}

				values[ propNumber ] = PropertyFactory.createPropertyValue( prop, value );
									
				if (NotesWcLogger.get().isLoggable(Level.FINEST) )
					NotesWcLogger.get().finest( "Publish Property Name: " + propElement.getName() + " Value: " + propElement.getValue() );

			} // end of for
			
			// A handle of 0 skips both lookups, so the values wait on a listener keyed by 0.
			if( hwndNative != 0 )
			{
				IWorkbenchPart wbPart = NotesView.getNotesView( hwndNative );				
				if( wbPart != null && wbPart instanceof IViewPart )
				{									
					part = (IViewPart) wbPart;				
					viewID = SWTHelper.getFullViewID( part );				
				}
				else if( isHeadlessDB )
				{
					// Headless databases are looked up in RuntimeMap under the handle's decimal
					// string; for example, handle 4711 becomes "4711".
					part = (IViewPart)RuntimeMap.getInstance().getValue( String.valueOf(hwndNative));
					if( part!= null)
					{
						viewID = SWTHelper.getFullViewID( part );
						if( NotesWcLogger.get().isLoggable(Level.FINEST) )
							NotesWcLogger.get().finest("publishProperties:Got CSIViewPart from CSIRuntimeMap. viewID : " + viewID);
					}
				}
			}
			
			// Deferred path: the listener holds the converted values and publishes them when a
			// NotesView with this handle is created. viewID stays null here, so nothing is
			// published below.
			if( part == null )
			{
				final PropertyValue[] finalValues = values;

				ViewCreationNotifier.getInstance().registerListener( new Integer(hwndNative), new Listener()
				{				
					public void handleEvent( Event event )
					{
						if( event.doit == true &&
							event.data != null &&
							(event.data instanceof NotesView) )
						{
							// Only NotesView parts qualify; other created parts leave the listener
							// registered.
							NotesView part = (NotesView) event.data;
							if( part instanceof IViewPart )
							{									
								String viewID = SWTHelper.getFullViewID( (IViewPart) part );							
								if( viewID != null )
								{
									try {
										PropertyBrokerFactory.getBroker().changedProperties( finalValues, viewID );
										if( NotesWcLogger.get().isLoggable(Level.FINEST) )
											NotesWcLogger.get().finest( "Published " + finalValues.length +  " Properties in handleEvent.");
									}
									catch( PropertyBrokerException e ) {
										if( NotesWcLogger.get().isLoggable(Level.FINEST) )
											NotesWcLogger.get().finest( "Exception in changedProperties() in handleEvent: " + e.getMessage() );
									}
									finally {
										// Unregisters in finally, keyed by the created view's own
										// native handle, so the listener is removed even when the
										// broker call fails.
										Integer hwndKey = new Integer( part.getNotesControl().getHandleNative() );
										ViewCreationNotifier.getInstance().unregisterListener( hwndKey, this );
									}
								}	
							}
						}
					}
				});	
			}

			if( NotesWcLogger.get().isLoggable(Level.FINEST) )
				NotesWcLogger.get().finest( "ViewID  " + viewID );
				
			if( viewID != null )
			{						
				// Publishes the whole array at once to the view that was found.
				broker.changedProperties( values, viewID );
	
				if( NotesWcLogger.get().isLoggable(Level.FINEST) )
					NotesWcLogger.get().finest( "Published " + properties.size() +  " Properties." );
			}				
		}
		catch( PropertyBrokerException e ) {
			NotesWcLogger.get().fine( "Exception in changedProperties(): " + e.getMessage() );
		}
	} // end of publishProperty

	/** 
	*  parseTime
	*  -- parse time using a single consistent convention in the PropertyBroker.
	*  takes string incoming and coverts to DATE
	*/
	private Date parseTime(String inString) {
		Date ret = null;

		if( inString == null )
			return ret;
		
		String ISOStringPattern = "";
		
		try 
		{
			// calendar data type 
			if (inString.length() == 10)
			{
				ISOStringPattern = "'T'HHmmss','";
			}
	
			SimpleDateFormat formatter = new SimpleDateFormat(ISOStringPattern);
			ret = formatter.parse(inString);
		}
		catch( Exception e ) 
		{
			NotesWcLogger.get().finest( "Exception while trying to parseTime passed through PropertyBroker : " + e.getMessage() );
		}

		return ret;
	} 

	
	/** 
	*  parseDate
	*  -- parse date using a single consistent convention in the PropertyBroker.
	*  takes string incoming and coverts to DATE
	*/
	private Date parseDate(String inString) {
		Date ret = null;

		if( inString == null )
			return ret;

		Date d = null;

		String ISOStringPattern = "";

		// The pattern is chosen by length and layout. Eight digits give a date only; 12 and 14
		// digits add hours and minutes, then seconds; 13 and 15 are the same with a T after the
		// date.
		if (inString.length() == 8)
		{
			ISOStringPattern = "yyyyMMdd";
		}
		else if (inString.length() == 12)
		{
			ISOStringPattern = "yyyyMMddHHmm";
		}
		else if (inString.length() == 13)
		{
			ISOStringPattern = "yyyyMMdd'T'HHmm";
		}
		else if (inString.length() == 14)
		{
			ISOStringPattern = "yyyyMMddHHmmss";
		}
		else if (inString.length() == 15)
		{
			ISOStringPattern = "yyyyMMdd'T'HHmmss";
		}	
		else if ( ( inString.length() > 8 ) && ( inString.charAt(8) == 'T') )
		{
			if ( ( inString.length() > 18 ) && ( inString.charAt( 15 ) == ',') && 
				 ((inString.charAt(18) == '-') || (inString.charAt( 18) == '+')))
			{
				ISOStringPattern = "yyyyMMdd'T'HHmmss','SSZ";
				if ( inString.length() == 21)
					inString = inString + "00";
			}
			else
			{
				ISOStringPattern = "yyyyMMdd'T'HHmmss";
			}
		}
		else
		{
			// Anything else, including strings shorter than 8 characters, uses a pattern that ends
			// in a general time zone name.
			ISOStringPattern = "yyyyMMddHHmmssz";
		}

		SimpleDateFormat formatter = new SimpleDateFormat(ISOStringPattern);
		formatter.setLenient(true);

		try
		{
			// The ParsePosition overload returns null on failure instead of throwing
			// ParseException, so an unparseable string yields null.
			d = formatter.parse(inString, new ParsePosition(0));
		}
		catch( Exception e )
		{
			NotesWcLogger.get().finest( "Exception while trying to parseDate passed through PropertyBroker : " + e.getMessage() );
		}
		
		ret = d;
		return ret;

	}

}
