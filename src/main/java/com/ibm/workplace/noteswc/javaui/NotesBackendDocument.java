/*
 * Reads and writes the items of an open Notes document by building XML requests, sending them
 * through NotesDispatcherService and parsing the XML replies. Each public item method funnels into
 * the static sendXml, which wraps one operation (get, text, set, append, delete or exists) in an
 * edithnote element carrying the document's handle, note handle and unid. Outgoing values are
 * turned into typed XML by getItemXML and getListXML. Replies are parsed by ItemValue or
 * ItemExists into lists of String, Integer, Double or Calendar. The backgroundCommand flag can be
 * set through getAdapter; every later call reads it, and on a UI thread it picks which dispatcher
 * method is used.
 */
package com.ibm.workplace.noteswc.javaui;

import com.ibm.notes.java.api.util.NotesDocumentUtil;
import com.ibm.notes.java.ui.adapters.NotesBackgroundElement;
import com.ibm.notes.java.ui.documents.NotesBEDocument;
import com.ibm.workplace.notes.ipc.xml.exporter.XMLExporter;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Display;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotesBackendDocument implements NotesBEDocument, IAdaptable
{
	/**
	 * Used by parseTimeFull when a reply's zone suffix is shorter than three characters.
	 */
	private static final String TIME_ZONE_GMT = "+0000";
	private static final String RFC_822_TIME_ZONE_FORMAT = "Z";
	private static final String GENERAL_TIME_ZONE_FORMAT = "z";
	private static final String DATE_TIME_ZONE_FORMAT = "yyyyMMdd'T'HHmmssZ";
	private static final String DATE_TIME_FORMAT = "yyyyMMdd'T'HHmmss";
	private static final String TIME_FORMAT = "'T'HHmmss";
	private static final String DATE_FORMAT = "yyyyMMdd";
	private static final String METHOD_TEXT = "text";
	private static final String METHOD_GET = "get";
	private static final String METHOD_APPEND = "append";
	private static final String METHOD_SET = "set";
	private static final String METHOD_DELETE = "delete";
	private static final String METHOD_EXISTS = "exists";
	private static final String TEXT = "text";
	private static final String NUMBER = "number";
	private static final String DATE_TIME = "datetime";
	private static final String TEXT_LIST = "textlist";
	private static final String NUMBER_LIST = "numberlist";
	private static final String DATE_TIME_LIST = "timedatelist";
	/**
	 * The summary whose handle, note handle and unid address every request; it is set once by the
	 * constructor.
	 */
	private NotesOpenDocumentSummary document = null;

	/**
	 * When true, calls made on an SWT UI thread are sent to the background thread instead of from
	 * the UI thread; only the adapter returned by getAdapter changes it.
	 */
	private boolean backgroundCommand = false;

	/**
	 * Returns the whole parsed value list from a "get" request, or null when the item has no
	 * values, because getItem turns an empty list into null.
	 */
	public List getItemList( String name )
	{
		return getItem( name, false );
	}

	/**
	 * Uses the first value of a "get" request. A Calendar is returned as is; any other value is
	 * parsed from its toString with the Date(String) constructor, and a parse failure is printed
	 * and gives null.
	 */
	public java.util.Calendar getItemCalendar( String name )
	{
		Object obj = getFirstItem( name, false );
		if ( obj == null )
		{
			return null;
		}

		if ( obj instanceof java.util.Calendar )
		{
			return (java.util.Calendar) obj;
		}

		try
		{
			Date d = new Date( obj.toString() );
			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.setTime( d );
			return cal;
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Gives the first value as a double: a Number converts directly and other values go through
	 * Double.parseDouble. A missing item and unparsable text both give 0.
	 */
	public double getItemDouble( String name )
	{
		Object obj = getFirstItem( name, false );
		if ( obj == null )
		{
			return 0.0f;
		}

		if ( obj instanceof Number )
		{
			return ((Number) obj).doubleValue();
		}

		try
		{
			double d = Double.parseDouble( obj.toString() );
			return d;
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
		return 0.0f;
	}

	/**
	 * Works like getItemDouble but for int, so a Double such as 2.7 is truncated to 2 by intValue.
	 */
	public int getItemInteger( String name )
	{
		Object obj = getFirstItem( name, false );
		if ( obj == null )
		{
			return 0;
		}

		if ( obj instanceof Number )
		{
			return ((Number) obj).intValue();
		}

		try
		{
			int i = Integer.parseInt( obj.toString() );
			return i;
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Asks with the "text" method instead of "get", so the reply's first value comes back as text;
	 * returns its toString, or null when there is none.
	 */
	public String getItemString( String name )
	{
		Object obj = getFirstItem( name, true );
		if ( obj == null )
		{
			return null;
		}

		return obj.toString();
	}

	/**
	 * True only if the reply holds an item element whose text is "true", ignoring case; a parse
	 * error is printed and gives false.
	 */
	public boolean hasItem( String name )
	{
		byte[][] responseAndError = sendXml( METHOD_EXISTS, name, null, document, backgroundCommand );
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream( responseAndError[0] );
			ItemExists response = new ItemExists( bis );
			response.Parse();
			return response.exists();
		}
		catch ( ParserException e )
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The reply is not read, so the caller gets no sign of whether the delete happened.
	 */
	public void removeItem( String name )
	{
		sendXml( METHOD_DELETE, name, null, document, backgroundCommand );
	}

	/**
	 * Replaces the item's value with a "set" request; a Collection value is sent as a typed list.
	 */
	public void setItemValue( String name, Object value )
	{
		setItem( false, name, value );
	}

	/**
	 * Builds and sends one request and returns the two-slot array that the dispatcher fills;
	 * callers read slot 0 as the reply XML. A zero document handle or a null or blank item name
	 * sends nothing and returns null. Example: method "get", item "Subject", handle 5 and no note
	 * handle or unid give <request><edithnote handle="5"><get
	 * name="Subject"></get></edithnote></request>. Only the item name is XML-encoded; the unid is
	 * written as given.
	 */
	private static byte[][] sendXml( String method, String item, Object obj, NotesOpenDocumentSummary doc,
			boolean back )
	{
		int handle = doc.getHandle();
		if ( handle == 0 || item == null || item.trim().length() == 0 )
		{
			return null;
		}

		int hNote = doc.getNoteHandle();
		String unid = doc.getUnid();
		StringBuffer xmlReq = new StringBuffer( "<request>" );
		xmlReq.append( "<edithnote" );
		xmlReq.append( " handle=\"" + handle + "\"" );
		if ( hNote != 0 )
		{
			xmlReq.append( " hnote=\"" + hNote + "\"" );
		}
		if ( unid != null )
		{
			xmlReq.append( " unid=\"" + unid + "\"" );
		}
		xmlReq.append( ">" );
		xmlReq.append( "<" + method );
		xmlReq.append( " name=\"" + XMLExporter.encodeXML( item ) + "\">" );

		// A value is passed only for set and append; get, text, delete and exists pass null and
		// send an empty operation element.
		if ( obj != null )
		{
			if ( obj instanceof Collection )
			{
				xmlReq.append( getListXML( (Collection) obj ) );
			}
			else
			{
				xmlReq.append( getItemXML( obj ) );
			}
		}
		xmlReq.append( "</" + method + ">" );
		xmlReq.append( "</edithnote></request>" );
		byte[][] responseAndError = new byte[2][];

		// SWT's Display.getCurrent returns null off a UI thread, so such callers use the plain
		// sendMessage; on a UI thread the back flag picks the dispatcher method.
		if ( Display.getCurrent() == null )
		{
			NotesDispatcherService.getInstance().sendMessage( xmlReq.toString(), responseAndError );
		}
		else
		{
			if ( back )
			{
				NotesDispatcherService.getInstance().sendMessageToBackgroundThread( xmlReq.toString(), responseAndError );
			}
			else
			{
				NotesDispatcherService.getInstance().sendMessageFromUIThread( xmlReq.toString(), responseAndError );
			}
		}

		return responseAndError;
	}

	private void setItem( boolean append, String item, Object obj )
	{
		String method = METHOD_SET;
		if ( append )
		{
			method = METHOD_APPEND;
		}
		sendXml( method, item, obj, document, backgroundCommand );
	}

	/**
	 * Null when the item has no values, otherwise the first parsed value; with text true the
	 * request uses the "text" method.
	 */
	private Object getFirstItem( String name, boolean text )
	{
		List list = getItem( name, text );
		if ( list == null )
		{
			return null;
		}
		else if ( list.size() == 0 )
		{
			return null;
		}
		return list.get( 0 );
	}

	/**
	 * Empty value lists become null so every caller can test for null alone. A ParserException is
	 * printed and leaves list null.
	 */
	private List getItem( String item, boolean text )
	{
		List list = null;
		String method = METHOD_GET;
		if ( text )
		{
			method = METHOD_TEXT;
		}
		byte[][] responseAndError = sendXml( method, item, null, document, backgroundCommand );
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream( responseAndError[0] );
			ItemValue response = new ItemValue( bis );
			response.Parse();
			list = response.getList();
			if ( list.size() == 0 )
			{
				list = null;
			}
		}
		catch ( ParserException e )
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Picks the writer by runtime type: Date, Calendar and Number get typed elements, and anything
	 * else is written as encoded text from toString.
	 */
	private static String getItemXML( Object obj )
	{
		if ( obj instanceof java.util.Date )
		{
			return getXMLItem( (java.util.Date) obj );
		}
		else if ( obj instanceof java.util.Calendar )
		{
			return getXMLItem( (java.util.Calendar) obj );
		}
		else if ( obj instanceof Number )
		{
			return getXMLItem( (Number) obj );
		}

		return getXMLItem( obj.toString() );
	}

	/**
	 * Adds dst="true" when the default zone's short name for this instant has 'D' second from
	 * last, as in "EDT"; names such as "EST" or "GMT" get a plain datetime element. Hundredths are
	 * always written as "00".
	 */
	private static String getXMLItem( java.util.Date date )
	{
		StringBuffer xmlReq = new StringBuffer();
		SimpleDateFormat df = new SimpleDateFormat( GENERAL_TIME_ZONE_FORMAT );
		String loc = df.format( date );
		if ( loc.length() >= 3 && loc.charAt( loc.length() - 2 ) == 'D' )
		{
			xmlReq.append( "<" + DATE_TIME + " dst=\"true\">" );
		}
		else
		{
			xmlReq.append( "<" + DATE_TIME + ">" );
		}
		xmlReq.append( writeTimeFull( date, "00" ) );
		xmlReq.append( "</" + DATE_TIME + ">" );
		return xmlReq.toString();
	}

	/**
	 * NotesDocumentUtil decides whether the Calendar holds a date part, a time part or both. Only
	 * a full date and time can carry dst="true", which is set when DST_OFFSET is positive. A date
	 * alone is written as yyyyMMdd and a time alone as T, HHmmss and hundredths; with neither part
	 * the element is empty.
	 */
	private static String getXMLItem( java.util.Calendar cal )
	{
		StringBuffer xmlReq = new StringBuffer();

		boolean bDate = NotesDocumentUtil.hasDate( cal );
		boolean bTime = NotesDocumentUtil.hasTime( cal );

		if ( bDate && bTime )
		{
			if ( cal.get( java.util.Calendar.DST_OFFSET ) > 0 )
			{
				xmlReq.append( "<" + DATE_TIME + " dst=\"true\">" );
			}
			else
			{
				xmlReq.append( "<" + DATE_TIME + ">" );
			}
		}
		else
		{
			xmlReq.append( "<" + DATE_TIME + ">" );
		}

		if ( bTime && bDate )
		{
			xmlReq.append( writeTimeFull( cal ) );
		}
		else if ( bDate )
		{
			xmlReq.append( writeDayOnly( cal ) );
		}
		else if ( bTime )
		{
			xmlReq.append( writeTimeOnly( cal ) );
		}

		xmlReq.append( "</" + DATE_TIME + ">" );
		return xmlReq.toString();
	}

	private static String getXMLItem( Number n )
	{
		StringBuffer xmlReq = new StringBuffer();
		xmlReq.append( "<" + NUMBER + ">" );
		xmlReq.append( n.toString() );
		xmlReq.append( "</" + NUMBER + ">" );
		return xmlReq.toString();
	}

	private static String getXMLItem( String s )
	{
		StringBuffer xmlReq = new StringBuffer();
		xmlReq.append( "<" + TEXT + ">" );
		xmlReq.append( XMLExporter.encodeXML( s ) );
		xmlReq.append( "</" + TEXT + ">" );
		return xmlReq.toString();
	}

	/**
	 * The list element type comes from the first value only: a Date or Calendar gives
	 * timedatelist, a Number gives numberlist and anything else gives textlist. Each value is then
	 * written by its own type, so [1, "a"] gives
	 * <numberlist><number>1</number><text>a</text></numberlist>. An empty collection is sent as
	 * one empty text element.
	 */
	private static String getListXML( Collection coll )
	{
		StringBuffer xmlReq = new StringBuffer();
		if ( coll.size() != 0 )
		{
			String mode = null;
			Iterator itr = coll.iterator();
			while ( itr.hasNext() )
			{
				Object obj = itr.next();
				if ( mode == null )
				{
					if ( obj instanceof java.util.Date )
					{
						mode = DATE_TIME_LIST;
					}
					else if ( obj instanceof java.util.Calendar )
					{
						mode = DATE_TIME_LIST;
					}
					else if ( obj instanceof Number )
					{
						mode = NUMBER_LIST;
					}
					else
					{
						mode = TEXT_LIST;
					}

					xmlReq.append( "<" + mode + ">" );
				}
				xmlReq.append( getItemXML( obj ) );
			}
			if ( mode != null )
			{
				xmlReq.append( "</" + mode + ">" );
			}
		}
		else
		{
			xmlReq.append( "<text></text>" );
		}

		return xmlReq.toString();
	}

	private static String writeDayOnly( java.util.Calendar cal )
	{
		SimpleDateFormat df = new SimpleDateFormat( DATE_FORMAT );
		return df.format( cal.getTime() );
	}

	/**
	 * Expects at least eight digits in the order yyyyMMdd. The month is made zero-based before
	 * NotesDocumentUtil builds the Calendar, so month digits 05 become 4, which is Calendar's May.
	 */
	private static java.util.Calendar parseDayOnly( String val )
	{
		String x = val.substring( 0, 4 );
		int year = Integer.parseInt( x );
		x = val.substring( 4, 6 );
		int month = Integer.parseInt( x ) - 1;
		x = val.substring( 6, 8 );
		int day = Integer.parseInt( x );
		return NotesDocumentUtil.getCalendarDate( year, month, day );
	}

	/**
	 * Example: 14:03:09.450 gives "T140309,45".
	 */
	private static String writeTimeOnly( java.util.Calendar cal )
	{
		SimpleDateFormat df = new SimpleDateFormat( TIME_FORMAT );
		String out = df.format( cal.getTime() );
		out += ("," + getHundreths( cal ));
		return out;
	}

	/**
	 * Gives two-digit hundredths from the milliseconds, zero-padded: 7 ms gives "00", 45 ms gives
	 * "04" and 450 ms gives "45".
	 */
	private static String getHundreths( java.util.Calendar cal )
	{
		String out = "";
		int milli = cal.get( java.util.Calendar.MILLISECOND );
		int hun = milli / 10;
		if ( hun < 10 )
		{
			out += "0";
		}
		else
		{
			if ( hun >= 100 )
			{
				out += "0";
				hun = 0;
			}
		}
		out += hun;
		return out;
	}

	/**
	 * Reads a ten-character "THHmmss,hh" string by fixed positions; the hundredths at positions
	 * 8-10 are scaled to milliseconds, so "78" becomes 780.
	 */
	private static java.util.Calendar parseTimeOnly( String val )
	{
		String x = val.substring( 1, 3 );
		int hour = Integer.parseInt( x );
		x = val.substring( 3, 5 );
		int minutes = Integer.parseInt( x );
		x = val.substring( 5, 7 );
		int seconds = Integer.parseInt( x );
		x = val.substring( 8, 10 );
		int milli = 10 * Integer.parseInt( x );

		return NotesDocumentUtil.getCalendarTime( hour, minutes, seconds, milli );
	}

	private static String writeTimeFull( java.util.Calendar cal )
	{
		return writeTimeFull( cal.getTime(), getHundreths( cal ) );
	}

	/**
	 * Writes yyyyMMdd'T'HHmmss, a comma, the given hundredths and then the RFC 822 zone such as
	 * -0500, all in the default time zone.
	 */
	private static String writeTimeFull( java.util.Date date, String hun )
	{
		SimpleDateFormat df = new SimpleDateFormat( DATE_TIME_FORMAT );
		String out = df.format( date );
		out += ("," + hun);
		SimpleDateFormat zf = new SimpleDateFormat( RFC_822_TIME_ZONE_FORMAT );
		String zone = zf.format( date );
		out += zone;
		return out;
	}

	/**
	 * Uses a fixed layout: characters 0-14 are yyyyMMddTHHmmss, 15 is the comma, 16-17 are
	 * hundredths and the rest is the zone. The zone is normalised to the four-digit form that Z
	 * expects: fewer than three characters become +0000, "-05" becomes "-0500", and anything
	 * longer than five is cut to five. After parsing, the hundredths are set back as milliseconds.
	 */
	private static java.util.Calendar parseTimeFull( String val ) throws ParseException
	{
		String x = val.substring( 16, 18 ); // 123456,78-0500
		int milli = 10 * Integer.parseInt( x );
		String time = val.substring( 0, 15 );
		String zone = val.substring( 18 );

		if ( zone.length() < 3 )
		{
			zone = TIME_ZONE_GMT;
		}
		else if ( zone.length() < 5 )
		{
			zone = zone.substring( 0, 3 ) + "00";
		}
		else if ( zone.length() > 5 )
		{
			zone = zone.substring( 0, 5 );
		}

		String parse = time + zone;
		SimpleDateFormat df = new SimpleDateFormat( DATE_TIME_ZONE_FORMAT );
		java.util.Date date = df.parse( parse );
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime( date );
		cal.set( java.util.Calendar.MILLISECOND, milli );

		return cal;
	}

	/**
	 * Chooses the form by length: eight characters means a date only, ten means a time only, and
	 * anything else is a full timestamp. Any parse failure is printed and gives null, which
	 * ItemValue then drops.
	 */
	private static java.util.Calendar parseDate( String val )
	{
		try
		{
			if ( val.length() == DATE_FORMAT.length() )
			{
				return parseDayOnly( val );
			}

			// time only: "T" + HHmmss + "," + hundredths
			if ( val.length() == 10 )
			{
				return parseTimeOnly( val );
			}
			java.util.Calendar cal = parseTimeFull( val );
			return cal;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * SAX handler for value replies. startElement sets current from every element's name, so
	 * wrapper elements reset it to TYPE_NONE and their text is ignored. Text from text and unknown
	 * elements is gathered across characters calls and added on endElement, while datetime and
	 * number text is converted and added inside each characters call.
	 */
	private static class ItemValue extends SAXReader
	{
		private static final String UNKNOWN = "unknown";
		private static final int TYPE_NONE = 0;
		private static final int TYPE_TEXT = 1;
		private static final int TYPE_DATETIME = 2;
		private static final int TYPE_NUMBER = 3;
		private static final int TYPE_UNKNOWN = 4;

		private List list = new ArrayList();

		private int current;
		private StringBuffer buff = new StringBuffer();

		public ItemValue( InputStream stream ) throws ParserException
		{
			super( stream );
		}

		public Object getResultObject()
		{
			return null;
		}

		public void startElement( String uri, String lName, String qName, Attributes atts ) throws SAXException
		{
			String currElement;
			if ( qName.length() > 0 )
			{
				currElement = qName;
			}
			else
			{
				currElement = lName;
			}

			current = TYPE_NONE;

			if ( currElement.equalsIgnoreCase( TEXT ) )
			{
				current = TYPE_TEXT;
			}
			else if ( currElement.equalsIgnoreCase( UNKNOWN ) )
			{
				current = TYPE_TEXT;
			}
			else if ( currElement.equalsIgnoreCase( DATE_TIME ) )
			{
				current = TYPE_DATETIME;
			}
			else if ( currElement.equalsIgnoreCase( NUMBER ) )
			{
				current = TYPE_NUMBER;
			}

		}

		public void endElement( String uri, String localName, String name ) throws SAXException
		{
			switch ( current )
			{
			case TYPE_TEXT:
			case TYPE_UNKNOWN:
				list.add( buff.toString() );
			}
			buff = new StringBuffer();
			current = TYPE_NONE;
		}

		public void characters( char[] ch, int start, int length ) throws SAXException
		{
			String val = new String( ch, start, length );
			switch ( current )
			{
			case TYPE_TEXT:
			case TYPE_UNKNOWN:
				buff.append( val );
				break;
			case TYPE_DATETIME:
				java.util.Calendar c = parseDate( val );
				if ( c != null )
				{
					list.add( c );
				}
				break;
			case TYPE_NUMBER:
				// A number with no decimal point that fits an int becomes an Integer, otherwise a
				// Double: "42" gives Integer 42, while "42.0" and "3000000000" give Double.
				Double d = new Double( val );
				if ( val.indexOf( "." ) < 0 && d.doubleValue() == d.intValue() )
				{
					list.add( new Integer( d.intValue() ) );
				}
				else
				{
					list.add( d );
				}

			}
		}

		public List getList()
		{
			return list;
		}
	}

	/**
	 * SAX handler that remembers the latest element name and sets exists once any text under an
	 * element named item equals "true", ignoring case; exists is never reset to false.
	 */
	static class ItemExists extends SAXReader
	{
		private boolean exists = false;
		private String currElement = null;

		public ItemExists( InputStream stream ) throws ParserException
		{
			super( stream );
		}

		public Object getResultObject()
		{
			return null;
		}

		/**
		 * @see com.ibm.workplace.notes.ipc.xml.parser.SAXReader#startElement(String,
		 *      String, String, Attributes)
		 */
		public void startElement( String uri, String lName, String qName, Attributes atts ) throws SAXException
		{
			if ( qName.length() > 0 )
			{
				currElement = qName;
			}
			else
			{
				currElement = lName;
			}
		}

		/**
		 * @see com.ibm.workplace.notes.ipc.xml.parser.SAXReader#characters(char[],
		 *      int, int)
		 */
		public void characters( char[] ch, int start, int length ) throws SAXException
		{
			String val = new String( ch, start, length );
			if ( currElement.equalsIgnoreCase( "item" ) && val.equalsIgnoreCase( "true" ) )
			{
				exists = true;
			}
		}

		public boolean exists()
		{
			return exists;
		}
	}

	/**
	 * Sends a "text" request for a fixed item name through the given summary and discards the
	 * reply.
	 */
	public static void syncDocument( NotesOpenDocumentSummary doc, boolean back )
	{
		sendXml( "text", "$$$$INVALID$$$$", null, doc, back );
	}

	public NotesBackendDocument( NotesOpenDocumentSummary doc )
	{
		document = doc;
	}

	/**
	 * Only NotesBackgroundElement is supported. The returned object writes this instance's
	 * backgroundCommand, so it changes how every later request from this document is sent; any
	 * other class gives null.
	 */
	public Object getAdapter( Class clazz )
	{
		if ( clazz.equals( NotesBackgroundElement.class ) )
		{
			return new NotesBackgroundElement() {
				public void setBackgroundJob( boolean bool )
				{
					backgroundCommand = bool;
				}
			};
		}
		return null;
	}
}
