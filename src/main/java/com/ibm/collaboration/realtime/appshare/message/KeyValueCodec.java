package com.ibm.collaboration.realtime.appshare.message;

import com.ibm.collaboration.realtime.appshare.spi.MessageFormatException;
import com.ibm.collaboration.realtime.appshare.util.TypedProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Class KeyValueCodec is the CODEC class for message transformation
 * into/from key-value pair format.
 */
public class KeyValueCodec extends MessageCodec {

  /**
   * Protect accidental constructor. This constructor is not 
   * publicly available.
   */
  protected KeyValueCodec() {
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
  public String encode(Message message, List<String> exclusions) 
    throws IOException 
  {
    if (exclusions == null)
      exclusions = new ArrayList();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Works on a clone so removing exclusions leaves the message's own properties untouched.
    Properties props = (Properties)message.getProperties().clone();

    for (Iterator<String> iter = exclusions.iterator(); iter.hasNext();) {
      String exclusion = iter.next();
      props.remove(exclusion);
    }
    // Properties.store writes ISO 8859-1 with escapes, plus a comment line and a date line that
    // load skips.
    props.store(out, "");

    // ByteArrayOutputStream.toString uses the default charset; the escaped ISO 8859-1 output keeps
    // this consistent.
    String result = out.toString();
    out.flush();
    out.close();
    return result;
  }

  /**
   * Decodes the byte array transmitted from a remote sender and 
   * store it in a Message.
   */
  public Message decode(byte[] bytes) throws MessageFormatException {
    Message result = null;
    ByteArrayInputStream in = new ByteArrayInputStream(bytes);
    TypedProperties props = new TypedProperties();
    try {
      // load reads ISO 8859-1, matching what store wrote.
      props.load(in);
      in.close();
    } catch (IOException ioe) {
      throw new MessageFormatException(ioe.getMessage());
    }
    result = createMessage(props);
    return result;
  }

  /**
   * Decodes the string transmitted from a remote sender and 
   * stores it in a Message.
   */
  public Message decode(String s) throws MessageFormatException {
    // A null string throws NullPointerException here, unlike HTTPCodec, which returns null.
    return decode(s.getBytes());
  }
}
