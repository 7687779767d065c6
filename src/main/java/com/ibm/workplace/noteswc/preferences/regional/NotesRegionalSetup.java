/*
 * Asks a dispatcher service for regional settings with a fixed XML request, parses the reply with
 * NotesRegionalResponse and freezes the preferences that result. The request is only sent when
 * NotesNativeCalls.isCorrectNotesVersion returns true; otherwise the reply slot stays null and
 * nothing is parsed or frozen. A parse failure is logged at FINE and also leads to null.
 */
package com.ibm.workplace.noteswc.preferences.regional;

import com.ibm.rcp.g11n.PlatformGlobalizationPreferences;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

public abstract class NotesRegionalSetup
{
    /**
     * Request the regional settings from Notes and freeze the
     * resulting globalization preferences.
     */
    public static void doRegionalSetup() 
    {

        PlatformGlobalizationPreferences prefs
        = computeRegionalPreferences();

        // Null comes back when nothing was sent, no reply arrived or parsing failed, and then
        // freeze is skipped.
        if (null != prefs)
        {
        	prefs.freeze();
        }

    }

    private static PlatformGlobalizationPreferences computeRegionalPreferences()
    {
        NotesRegionalResponse response = null;

        // sendMessage fills these slots; only slot 0, the reply, is read here.
        byte[][] responseAndError = new byte[2][];

        StringBuffer xmlReq = new StringBuffer("<request><regionalinfo/></request>");
        
        if ( NotesNativeCalls.isCorrectNotesVersion() )
        	NotesDispatcherService.getInstance().sendMessage(xmlReq.toString(), responseAndError);

        try
        {
            // Also the path taken when the version check skipped the send, since the slot was
            // never filled.
            if( responseAndError[0] == null )
            {
                return null;
            }
            else
            {

                ByteArrayInputStream bis = new ByteArrayInputStream( responseAndError[0] );

                response = new NotesRegionalResponse( bis );
                response.Parse();

                return ( response.getGlobalizationPreferences() );
            }
        }
        catch (ParserException e)
        {
        	// The guard skips the resource-string lookup when FINE logging is off.
        	if (NotesWcLogger.get().isLoggable(Level.FINE))
        	{        		
        		NotesWcLogger.get().logp(Level.FINE, NotesRegionalSetup.class.getName(),
        				"computeRegionalPreferences", 
        				NotesWcLogger.getResourceString("err.notes.preferences.regional.parse.exception"), e);
        	}

            return null;
        }

    }
}
