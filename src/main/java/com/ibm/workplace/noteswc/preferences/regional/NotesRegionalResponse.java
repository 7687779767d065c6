/*
 * Turns an XML regional-info reply into settings on the PlatformGlobalizationPreferences object
 * from getInstance. The constructor first sets that object's locale from the JVM properties
 * user.language and user.country; then, as the SAX parse runs, startElement acts only on a
 * "response" element, and each recognised attribute overwrites one setting. Date and time patterns
 * are built with the locale read back from the preferences, so the constructor's locale step has
 * to come first. getGlobalizationPreferences and getResultObject both return the same object.
 */
package com.ibm.workplace.noteswc.preferences.regional;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.StringTokenizer;
import com.ibm.icu.util.ULocale;
import com.ibm.rcp.g11n.PlatformGlobalizationPreferences;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotesRegionalResponse extends SAXReader
{
	
    private PlatformGlobalizationPreferences _pref;
    
    /**
     * 
     * @return Globalization preferences
     */
    public PlatformGlobalizationPreferences getGlobalizationPreferences()
    {
        return _pref;
    }

    public Object getResultObject()
    {
        return _pref;
    }
    
    /**
     * Constructor.
     * @param input             the stream to read from
     * @throws ParserException  if there's a problem with the parser
     */
    public NotesRegionalResponse(InputStream input)
        throws ParserException
    {
        // The superclass takes the stream here, and parsing happens later, when Parse is called,
        // after the locale below is set.
        super(input);
        
        String country = null;
        String language = null;
        String id = null;

        _pref = (PlatformGlobalizationPreferences) PlatformGlobalizationPreferences.getInstance();        
        
        country = System.getProperty("user.country");
		language = System.getProperty("user.language");
		// Builds a locale id: language "de" with country "CH" gives "de_CH"; an empty country
		// gives "de"; an empty or missing language leaves id null.
		if (language != null && language.length() > 0)
		{
			if (country != null && country.length() > 0)
				id = language + "_" + country;
			else
				id = language;
		}
		
        if(null != id)
        {
	        // With a null id the locale step is skipped, and the preferences keep whatever locale
	        // they already had.
	        ULocale locale = ULocale.createCanonical(id);
	        _pref.setLocale(locale);
        }
    }

    /**
     * Take a String value from XML, which is a list of <code>String</code> instances,
     * separated by a '|', and turn it into a <code>String[]</code> array
     *
     * @param val the String list
     * @param skipOne whether to leave an empty entry at index 0
     * @return the <code>String[]</code> array
     */
    private String[] tokenizeList( String val, boolean skipOne )
    {
        // Splits on '|' with no empty tokens, so "a||b" yields two tokens; "AM|PM" with skipOne
        // false gives {"AM","PM"}, and "Jan|Feb" with skipOne true gives {"", "Jan", "Feb"}.
        StringTokenizer tokens = new StringTokenizer( val, "|" );
        int arrSize = tokens.countTokens();
        if( skipOne )
        {
            arrSize++;
        }
        // The size counts the extra blank slot, so entries begin at index 1 when skipOne is set;
        // an empty val gives a zero-length array, or {""} with skipOne.
        String[] arr = new String[arrSize];
        int i = 0;
        if( skipOne )
        {
            arr[0] = "";
            i++;
        }

        while( tokens.hasMoreTokens() )
        {
            String oneEntry = tokens.nextToken();
            arr[i] = oneEntry;
            i++;
        }

        return arr;
    }
  
    
	public void startElement(String uri, String localName, 
			String qName, Attributes attrs)	throws SAXException 
	{
        String currElement = null;
		
        // Uses the qualified name when the parser supplies one and falls back to the local name
        // when it is empty.
        if( qName.length() > 0 )
        {
            currElement = qName;
        }
        else
        {
            currElement = localName;
        }
        
        // Only "response" is handled; any other element, and any attribute name not tested below,
        // is ignored.
        if( currElement.equals( "response" ))
        {
            int x = 0;
            while( x < attrs.getLength() )
            {
                String name = attrs.getQName( x );
                String value = attrs.getValue( x );

                // Format styles: 0 full, 1 long, 2 medium, 3 short, 4 none
                if( name.equals("dateformat") )
                {
                    // The same pattern is stored under each of the pairs (3,4), (2,4), (1,4) and
                    // (0,4), so all four date styles paired with style 4 format alike; each pair
                    // gets its own SimpleDateFormat.
                    ULocale aLocale = _pref.getLocale(0);
                    _pref.setDateFormat(3, 4,
                                      new SimpleDateFormat( value, aLocale ) );

                    _pref.setDateFormat(2, 4,
                                                 new SimpleDateFormat( value, aLocale) );

                    _pref.setDateFormat(1, 4,
                                                new SimpleDateFormat( value, aLocale ) );

                    _pref.setDateFormat(0, 4,
                                                new SimpleDateFormat( value, aLocale ) );
                }
                else if ( name.equals("timeformat") )
                {
                     ULocale aLocale = _pref.getLocale(0);
                    // Mirrors the date branch, storing the time pattern under (4,3), (4,2), (4,1)
                    // and (4,0).
                    _pref.setDateFormat(4, 3,
                                               new SimpleDateFormat( value, aLocale ) );

                    _pref.setDateFormat(4, 2,
                                                 new SimpleDateFormat( value, aLocale ) );

                    _pref.setDateFormat(4, 1,
                                               new SimpleDateFormat( value, aLocale ) );

                    _pref.setDateFormat(4, 0,
                                                new SimpleDateFormat( value, aLocale ) );

                }
                else if ( name.equals("is24hourclock") )
                {
                    // Case-sensitive: only exactly "true" turns it on, while "TRUE" or "1" turns
                    // it off.
                    _pref.setIs24HourClock(value.equals("true"));

                }
                else if ( name.equals("ampmstrings") )
                {
                    String[] strings = tokenizeList( value, false );
                    if( strings != null )
                    {
                        // Exactly two entries are needed: "AM|PM" is stored, while "AM" or
                        // "AM|PM|X" leaves the setting unchanged.
                        if( strings.length == 2 )
                        {
                            _pref.setAmPmStrings(strings);
                        }
                    }
                }
                else if ( name.equals("monthnames") )
                {
                    String[] strings = tokenizeList( value, true );
                    if( strings != null )
                    {
                        int length = strings.length;
                    }

                }
                else if ( name.equals("abbr_monthnames") )
                {
                    String[] strings = tokenizeList( value, true );
                    if( strings != null )
                    {
                        int length = strings.length;
                    }


                }
                else if ( name.equals("daynames") )
                {
                    String[] strings = tokenizeList( value, true );
                    if( strings != null )
                    {
                        int length = strings.length;
                    }


                }
                else if ( name.equals("abbr_daynames") )
                {
                    String[] strings = tokenizeList( value, true );
                    if( strings != null )
                    {
                        int length = strings.length;
                    }

                }
                else if ( name.equals("weekstart") )
                {
                    // A non-numeric value throws NumberFormatException, which is not a
                    // SAXException and so leaves startElement; zero or negative values are
                    // ignored.
                    int i = Integer.parseInt( value );
                    if((i)>0)
                    	_pref.setPopUpCalendarFirstDayOfWeek(i);

                }
                else if ( name.equals("view_weekstart") )
                {
                    int i = Integer.parseInt( value );
                    if((i)>0)
                    {
                    	// One value sets both the first day and the first work day of the calendar
                    	// view.
                    	_pref.setCalendarViewFirstDayOfWeek(i);
                    	_pref.setCalendarViewFirstWorkDayOfWeek(i);
                    }

                }
                else if ( name.equals("nav_weekstart") )
                {
                    int i = Integer.parseInt( value );
                    if((i)>0)
                    	_pref.setDatePickerStartDay(i);

                }
                else if ( name.equals("date_picker_direction") )
                {
                    // Only 0 or 1 is stored; for example, 2 leaves the direction unchanged.
                    int i = Integer.parseInt( value );
                    if((i) == 0 || (i) == 1)
                    _pref.setDatePickerDirection(i);

                }
                else if ( name.equals("AdditionalTZMainCal") )
                {
                	int i = Integer.parseInt( value );
                    if((i) == 0 || (i) == 1)
                    _pref.setAdditionalTimeZoneMainCal(i);

                }
                else if ( name.equals("AdditionalTZSideCal") )
                {
                	int i = Integer.parseInt( value );
                    if((i) <= 1 || (i) == 1)
                    _pref.setAdditionalTimeZoneSideCal(i);

                }
                else if ( name.equals("FooterWeekNo") )
                {
                	// 1, 2 and 3 are stored as given; any other number, such as 0 or 7, falls back
                	// to 1.
                	int i = Integer.parseInt( value );
                    if((i) == 1)_pref.setWeekNumberPref(1);
                    else if ((i) == 2)_pref.setWeekNumberPref(2);
                    else if ((i) == 3)_pref.setWeekNumberPref(3);
                    else _pref.setWeekNumberPref(1);

                }
                else if ( name.equals("FirstDayInYear") )
                {
                	int i = Integer.parseInt( value );
                    // Only positive values are stored, here and for MinDaysInFirstWeek below.
                    if((i)>0)
                    _pref.setFirstDayInYear(i);
                }
                else if ( name.equals("MinDaysInFirstWeek") )
                {
                	int i = Integer.parseInt( value );
                    if((i)>0)
                    _pref.setMinNoOfDaysInFirstWeek(i);
                    
                }
                // Each branch falls through to this step, so every attribute is visited once, in
                // document order.
                x++;
            }
        }
    
    }
    
}
