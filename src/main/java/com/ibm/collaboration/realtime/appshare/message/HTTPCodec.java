package com.ibm.collaboration.realtime.appshare.message;

import com.ibm.collaboration.realtime.appshare.spi.MessageFormatException;
import com.ibm.collaboration.realtime.appshare.util.TypedProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Class HTTPCodec is the CODEC class for message transformation
 * into/from HTTP format.
 */
public class HTTPCodec extends MessageCodec {
  /**
   * Neither delimiter is escaped, so a key or value holding "=" or "," will not decode back to the
   * same properties.
   */
  private static final String KEY_VALUE_DELIMITER = "=";
  private static final String PAIR_DELIMITER = ",";

  /**
   * Protect accidental constructor.
   */
  protected HTTPCodec() {
  }

  /**
   * Encodes the Message into a string for transmission to remote 
   * clients.
   */
  public String encode(Message message) throws IOException {
    // A raw ArrayList is passed, so the unchecked conversion to List<String> is accepted here.
    return encode(message, new ArrayList() /* no exclusions */);
  }

  /**
   * Specialized implementation of Message encode that accepts an 
   * exclusion list indicating properties which should not be written 
   * out as part of encoding.
   */
  public String encode(Message message, List<String> exclusions) throws IOException {
    if (exclusions == null)
      exclusions = new ArrayList();
    Properties props = message.getProperties();
    StringBuffer stringEncode = new StringBuffer(128);
    // Pairs are comma-separated with none before the first, e.g. "type=hostInfo,rows=3".
    boolean first = true;
    Enumeration e = props.keys();

    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      if (!exclusions.contains(key)) {
        // Casts assume every key and value is a String; any other type throws ClassCastException.
        String value = (String)props.get(key);
        if (first) {
          first = false;
        } else {
          stringEncode.append(PAIR_DELIMITER);
        }
        stringEncode.append(key + KEY_VALUE_DELIMITER + value);
      }
    }

    return stringEncode.toString();
  }

  /**
   * Decodes the string transmitted from a remote sender and 
   * stores it in a Message.
   */
  public Message decode(String s) throws MessageFormatException {
    Message result = null;
    TypedProperties props = new TypedProperties();

    // A null input gives a null Message rather than an exception.
    if (s != null) {
      StringTokenizer tknr1 = new StringTokenizer(s, PAIR_DELIMITER, false);
      StringTokenizer tknr2 = null;
      while (tknr1.hasMoreElements()) {
        String field = (String)tknr1.nextElement();
        tknr2 = new StringTokenizer(field, KEY_VALUE_DELIMITER, false);
        String key = (String)tknr2.nextElement();
        // A field with no "=" decodes to an empty value, e.g. "flag" becomes flag="".
        String value = tknr2.hasMoreElements() ? (String)tknr2.nextElement() :"";
        props.put(key, value);
      }
      // Throws MessageFormatException when the type is missing or unregistered.
      result = createMessage(props);
    }
    return result;
  }

  /**
   * Decodes the byte array transmitted from a remote sender and 
   * store it in a Message.
   */
  public Message decode(byte[] bytes) throws MessageFormatException {
    // Uses the platform default charset, so sender and receiver must agree on it.
    return decode(new String(bytes));
  }

}
