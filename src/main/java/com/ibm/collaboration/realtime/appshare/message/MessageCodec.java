package com.ibm.collaboration.realtime.appshare.message;

import com.ibm.collaboration.realtime.appshare.spi.MessageFormatException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Properties;

/**
 * MessageCodec object implements the encoder-decoder for messages.
 */
public abstract class MessageCodec {
  /**
   * No code shown here uses this prefix.
   */
  protected static final String UNKNOWN_MESSAGE_TYPE =
    "Received unknown message type <"; 

  // Singleton design pattern: CODEC singletons
  private static final MessageCodec codec1 = new KeyValueCodec();
  /**
   * Created during class setup; codec constructors are protected, so callers get these shared
   * instances.
   */
  private static final MessageCodec codec2 = new HTTPCodec();
  /**
   * XMLCodec must be in this package and reachable at class setup, or MessageCodec cannot
   * initialise.
   */
  private static final MessageCodec codec3 = new XMLCodec();

  /**
   * Encode method which encodes the message content. The method is 
   * abstract and is up to the specific application to implement. The 
   * method throws IOException.
   */
  public abstract String encode(Message message) throws IOException;

  /**
   * Encode with a List<String> argument which describes the 
   * exclusions to the encoding.
   */
  public abstract String encode(Message message, List<String> exclusions) 
    throws IOException;

  /**
   * Decode method converts the byte array to a Message object. Again,
   * the method is abstract and will be implemented by subclasses.
   */
  public abstract Message decode(byte[] bytes) throws MessageFormatException;

  /**
   * Decode overloaded method for decoding a String input 
   * and converting that to a Message object
   */
  public abstract Message decode(String s) throws MessageFormatException;

  /**
   * Declares a get method for the KEY VALUE CODEC; don't want to instantiate
   * 
   * @see com.ibm.collaboration.realtime.appshare.message.KeyValueCodec
   */
  public static MessageCodec getKeyValueCodec() {
    return codec1;
  }

  /**
   * Method (get) that enables subclasses to obtain handles to 
   * singleton instances of HTTPCodec
   */
  public static MessageCodec getHttpCodec() {
    return codec2;
  }

  /**
   * Method (get) that enables subclasses to obtain handles to 
   * singleton instances of XmlCodec
   */
  public static MessageCodec getXmlCodec() {
    return codec3;
  }

  /**
   * Create a Message object of the appropriate type based on 
   * its type value.
   * 
   * Message types in the application-sharing protocol: 
   * @li StartHostingMessages 
   * @li LateJoinerRequests
   * @li Host Information messages
   * @li etc.
   * 
   */
  public static Message createMessage(Properties props) 
    throws MessageFormatException 
  {
    Message result = null;
    // A missing type field reaches getClassForType as null and fails below.
    String type = props.getProperty(Message.MESSAGE_TYPE);
    String className = Message.getClassForType(type);
    // The constructor is looked up by the exact runtime class of props, so subclasses need a
    // public constructor taking TypedProperties; a plain Properties input finds none.
    Class[] classes = { props.getClass() };
    Object[] args = { props };
    try {
      Class cls = Class.forName(className);
      Constructor cons = cls.getConstructor(classes);
      // The new message keeps the given props object as its own; it is not copied.
      result = (Message)cons.newInstance(args);
    } catch (Exception e) {
      // Any failure, including a null class name or a missing constructor, becomes
      // MessageFormatException with only the cause's message.
      throw new MessageFormatException(e.getMessage());
    }
    return result;
  }
}
