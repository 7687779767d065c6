/*
 * Listens for IPC events of type 301 that carry an XML system-time message. When the message
 * reports a time zone change, it refreshes the default ICU time zone and notifies workbench
 * listeners. The nested reader does the refresh while parsing and keeps the zones from before and
 * after it. handleEvent compares the two after Parse returns and fires a preference property
 * change only if they differ.
 */
package com.ibm.workplace.notes.system;

import com.ibm.icu.util.TimeZone;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.workplace.noteswc.NotesWcLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.logging.Level;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SystemTimeChangeHandler implements IpcListener {

  /**
   * SAX handler whose only effect is a side effect: it resets the process-wide default time zone.
   * Both zone fields start as the default at construction, so a message without a timezone
   * attribute leaves them equal and no change is reported.
   */
  private class SystemTimeReader extends SAXReader {

    private static final String SYSTEMTIME = "systemtime";
    private static final String TIMEZONE   = "timezone";

    private TimeZone _oldTimeZone = TimeZone.getDefault();
    private TimeZone _newTimeZone = TimeZone.getDefault();

    public SystemTimeReader(InputStream aXMLStream) throws ParserException {
      super(aXMLStream);
    }

    @Override
    public void startElement(String uri, String lName, String qName, Attributes attributes) throws SAXException {

      // Uses the qualified name when the parser supplies one and falls back to the local name
      // otherwise; the match is case-insensitive, so SystemTime also matches.
      String currElement = (qName.length() > 0) ? qName : lName;

      if (currElement.equalsIgnoreCase(SYSTEMTIME)) {
        for (int i = 0; i < attributes.getLength(); i++) {
          qName = attributes.getQName(i);
          // Only the attribute's name matters; its value is never read.
          if (qName.equalsIgnoreCase(TIMEZONE)) {
            _oldTimeZone = TimeZone.getDefault();
            // Removing user.timezone and clearing the ICU default make the following getDefault
            // call determine the zone again instead of returning the cached one, so _newTimeZone
            // reflects the current host setting.
            System.getProperties().remove("user.timezone");
            TimeZone.setDefault(null);
            _newTimeZone = TimeZone.getDefault();
          }
        }
      }
    }

    @Override
    public Object getResultObject() {
      // The reader yields no parse result; callers read the two zones through the getters after
      // Parse.
      return null;
    }

    public TimeZone getNewTimeZone() {
      return _newTimeZone;
    }

    public TimeZone getOldTimeZone() {
      return _oldTimeZone;
    }
  }

  @Override
  public void handleEvent(IpcEvent event) {

    // if it is system time change event
    if (event.type == 301) {
      byte[] xmlMsg = (byte[]) event.data;

      try {
        SystemTimeReader reader = new SystemTimeReader(new ByteArrayInputStream(xmlMsg));
        reader.Parse();
        if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
          NotesWcLogger.get().finest("old timezone: " + reader.getOldTimeZone().getDisplayName() + " new timezone: " + reader.getNewTimeZone().getDisplayName());
        }

        // check if the time zone is changed. if it is so, fire the
        // TimeZoneProperty event
        if (!reader.getOldTimeZone().equals(reader.getNewTimeZone())) {
          // The old value passed is null, so listeners receive only the new zone.
          IPreferenceStore store = PlatformUI.getPreferenceStore();
          store.firePropertyChangeEvent("com.ibm.rcp.ui.viewers.TimeZoneProperty", null, reader.getNewTimeZone());
        }
      } catch (ParserException pe) {
        // A malformed message is dropped; at FINEST the raw bytes are logged, decoded with the
        // platform default charset.
        if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
          NotesWcLogger.get().finest("error parsing XML: " + new String(xmlMsg));
        }
      }
    }
  }
}
