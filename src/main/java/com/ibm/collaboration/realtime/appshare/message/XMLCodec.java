package com.ibm.collaboration.realtime.appshare.message;

import com.ibm.collaboration.realtime.appshare.spi.MessageFormatException;
import com.ibm.collaboration.realtime.appshare.util.TypedProperties;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is responsible for encoding and decoding messages in XML format.
 */
public class XMLCodec extends MessageCodec
{

    //
    // Error strings
    //
    static protected final String MISFORMATTED_LINE = "XMLCodec decode: Expected line to begin with a '<', end with a '>' and contain at least one character in between.";

    static protected final String MISSING_ELEMENT_NAME = "XMLCodec decode: Missing element name.";

    static protected final String TOO_FEW_CHARACTERS = "XMLCodec decode: Not enough characters for an attribute name/value pair.";

    static protected final String EXPECTED_QUOTE = "XMLCodec decode: Last character should be a quote.";

    static protected final String EQUALS_POSITIONED_INCORRECTLY = "XMLCodec decode: Equals not positioned for a valid name/value pair";

    static protected final String MISSING_BEGIN_QUOTE = "XMLCodec decode: Missing beginning quote.";

    static protected final String MISSING_END_QUOTE = "XMLCodec decode: Missing end quote.";

    static protected final String ERROR_CREATING_MESSAGE = "XMLCodec decode: Error creating message.";

    /**
     * Each element goes on its own line, and decode splits on this same delimiter, so values with
     * a newline break decoding.
     */
    private static final String LINE_DELIMETER = "\n";
    
    //
    // The following lengths are not literal, but are much shorter than a line
    // could
    // be when parsed.
    //
    private static final int MINIMUM_LINE_LENGTH = 3;

    private static final int MINIMUM_NAME_LENGTH = 1;

    /**
     * Smallest pair is a one-character key, "=" and two quotes, e.g. a="".
     */
    private static final int MINIMUM_ATTRIBUTE_LENGTH = 4;

    /**
     * Constructor. This is protected so that only the package and subclasses
     * can call it.
     */
    protected XMLCodec()
    {
    }

    /**
     * Convert a Message to a String of XML. All properties are encoded.
     * 
     * @param message The ASMessage to convert.
     * @return The XML String representing the ASMessage.
     */
    public String encode(Message message)
    {
        return encode(message, new ArrayList<String>());
    }

    /**
     * Convert a Message to a String of XML.
     * 
     * @param message The ASMessage to convert.
     * @param excludedFields The list of properties in the message whose keys
     *            are not to be included.
     * @return The XML String representing the ASMessage.
     */
    public String encode(Message message, List<String> excludedFields)
    {
        StringBuffer text = new StringBuffer(128);
        // The top element keeps its uid; nested elements are encoded with excludeUID true.
        encodeMessage(message, excludedFields, false, text);
        return text.toString();
    }

    private void encodeMessage(Message message, List<String> excludedFields, boolean excludeUID, StringBuffer text)
    {

        String tag = message.getMessageType();
        Enumeration elements = message.elements();
        String key;
        String value;
        Enumeration keys = message.getProperties().keys();

        //
        // Append first line of message and its attributes
        //
        text.append("<");
        text.append(tag);
        while (keys.hasMoreElements())
        {
            key = (String) keys.nextElement();

            if (!excludedFields.contains(key))
            {
                value = (String) message.getProperties().get(key);
                // The type is the tag name, and decode puts it back from that name.
                if (!key.equals("type")
                        && !(key.equals("uid") && excludeUID))
                {
                    text.append(" ");
                    text.append(key);
                    text.append("=\"");
                    // Values are written as they are, so a value containing a quote cannot be
                    // parsed back by parseAttributes.
                    text.append(value);
                    text.append("\"");
                }
            }

        }

        //
        // If a leaf node
        //
        if (!elements.hasMoreElements())
        {
            text.append(" />");
            text.append(LINE_DELIMETER);
        }
        //
        // Else if parent node
        //
        else
        {
            text.append(">");
            text.append(LINE_DELIMETER);
            while (elements.hasMoreElements())
            {
                encodeMessage((Message) elements.nextElement(), excludedFields, true, text);
            }
            text.append("</");
            text.append(tag);
            text.append(">");
            text.append(LINE_DELIMETER);
        }
    }

    /**
     * Decode the XML String into a ASMessage. The type of message created is
     * based on the contents of the message.
     * 
     * @param message The message to decode.
     * @return The decoded ASMessage.
     * @throws MessageFormatException
     */
    public Message decode(byte[] message) throws MessageFormatException
    {
        return decode(new String(message));
    }

    /**
     * Decode the XML String into a ASMessage. The type of the ASMessage is
     * based on the contents of the ASMessage.
     * 
     * @param message The ASMessage to decode.
     * @return The decoded ASMessage.
     * @throws MessageFormatException
     */
    public Message decode(String message) throws MessageFormatException
    {
        //
        // Create structures for the process.
        //
        StringTokenizer tokenizer;
        // A stack of open elements; its last entry is the parent for the next start tag.
        Vector<Message> trail = new Vector<>(2);
        String line;
        Message tree = null;

        tokenizer = new StringTokenizer(message, LINE_DELIMETER, false);

        //
        // Process each line as it is tokenized.
        //
        while (tokenizer.hasMoreElements())
        {
            line = tokenizer.nextToken();
            tree = parseLine(line, trail, tree);
        }

        //
        // Clean up
        //
        trail.removeAllElements();

        // Null for an empty input; the root is the first element created.
        return tree;
    }

    private Message parseLine(String line, Vector<Message> trail, Message tree) throws MessageFormatException
    {
        int spacePosition;
        String name;
        Message messageForTrail;
        boolean startElement = true;
        boolean stopElement = false;
        TypedProperties properties = new TypedProperties();

        //
        // Strip the < and > surrounding the line.
        //
        name = trimLine(line);

        //
        // Check to see if this is a stop element such as /messageName.
        //
        spacePosition = name.indexOf(' ');
        // Without a space, a bare self-closing tag like "<name/>" is taken as a start element
        // named "name/", which is never popped from the trail.
        if (spacePosition == -1)
        {
            if (name.charAt(0) == '/')
            {
                startElement = false;
                stopElement = true;

                //
                // Isolate name correctly.
                //
                name = name.substring(1);
            }
        }
        //
        // Otherwise this is a start elment such as,
        // <messageName attrName="attrValue">.
        //
        else
        {

            //
            // Check for a stop attribute such as,
            // <messageName attrName="attrValue" />
            //
            if (name.charAt(name.length() - 1) == '/')
            {
                stopElement = true;

                //
                // Trim off any spaces between the '/' and the message.
                //
                name = name.substring(0, name.length() - 1).trim();

                //
                // Find the end of the name.
                //
                spacePosition = name.indexOf(' ');
            }

            //
            // If there are attributes, process them and trim the name to the
            // space position.
            //
            if (spacePosition != -1)
            {
                //
                // Process the attributes.
                //
                parseAttributes(name.substring(spacePosition).trim(), properties);

                // The element name ends at the first space, and the rest was already parsed as
                // attributes.
                name = name.substring(0, spacePosition);
            }

        }

        messageForTrail = processLine(trail, startElement, stopElement, properties, name, tree);

        return messageForTrail;
    }

    // Strips the surrounding < > from a line and checks its minimum lengths
    private String trimLine(String line) throws MessageFormatException
    {
        int endElementPosition;

        line = line.trim();
        endElementPosition = line.length() - 1;

        //
        // Check that the line begins and ends correctly.
        //
        if (line.length() < MINIMUM_LINE_LENGTH || line.charAt(0) != '<' || line.charAt(endElementPosition) != '>')
        {
            // Also rejects blank lines, so the encoded text must not hold empty lines between
            // elements.
            throw new MessageFormatException(MISFORMATTED_LINE);
        }

        //
        // Trim off the < > surrounding the line.
        //
        line = line.substring(1, endElementPosition).trim();

        //
        // Check for a minimum name length
        //
        if (line.length() < MINIMUM_NAME_LENGTH)
        {
            throw new MessageFormatException(MISSING_ELEMENT_NAME);
        }

        return line;
    }

    private Message processLine(Vector<Message> trail, boolean startElement, boolean stopElement,
            TypedProperties properties, String name, Message tree) throws MessageFormatException
    {
        Message message = tree;
        Message activeElement;

        //
        // Add new message
        //
        if (startElement)
        {
            activeElement = null;

            //
            // Find the active trail element for linking
            //
            if (!trail.isEmpty())
            {
                activeElement = trail.lastElement();
            }

            //
            // Create the element within active element
            //
            Message createdElement = addMessage(name, properties, activeElement);

            // Only the first created element becomes the tree; later top-level elements are still
            // built but not attached to it.
            if (message == null)
            {
                message = createdElement;
            }

            //
            // Add the created element to the trail
            //
            if (!stopElement)
            {
                trail.addElement(createdElement);
            }
        }

        //
        // Stop a message
        //
        else if (stopElement)
        {
            //
            // Verify an active element
            //
            if (!trail.isEmpty())
            {
                //
                // Remove the active element
                //
                trail.removeElementAt(trail.size() - 1);
            }
        }

        return message;
    }

    private Message addMessage(String name, TypedProperties properties, Message activeElement)
            throws MessageFormatException
    {
        Message createdElement = null;

        //
        // Attach type attribute
        //
        try
        {
            // Sets the message type from the tag name so createMessage can pick the class,
            // overwriting any "type" attribute.
            properties.put("type", name);
            createdElement = createMessage(properties);
        }
        catch (MessageFormatException e)
        {
            // The original cause is dropped and only a generic message is reported.
            throw new MessageFormatException(ERROR_CREATING_MESSAGE);
        }

        //
        // Attach to active element if available.
        //
        if (activeElement != null)
        {
            // Children take the parent's source ID, replacing any decoded one.
            createdElement.setSourceID(activeElement.getSourceID());
            activeElement.add(createdElement);
        }

        return createdElement;
    }

    private void parseAttributes(String line, TypedProperties properties) throws MessageFormatException
    {
        boolean morePairs = true;
        String workingLine = line;
        int equalsPosition;
        int endQuotePosition;
        String key;
        String value;
        String temp;

        //
        // Check that the minimum line length requirement is met
        //
        if (workingLine.length() < MINIMUM_ATTRIBUTE_LENGTH)
        {
            throw new MessageFormatException(TOO_FEW_CHARACTERS);
        }

        //
        // Check that the last character is another quote.
        //
        if (line.charAt(workingLine.length() - 1) != '\"')
        {
            throw new MessageFormatException(EXPECTED_QUOTE);
        }

        //
        // Process the given string completely
        //
        while (morePairs)
        {
            equalsPosition = workingLine.indexOf('=');

            //
            // Check that the equal sign is positioned correctly
            //
            if (equalsPosition < 1 || equalsPosition > workingLine.length() - 3)
            {
                throw new MessageFormatException(EQUALS_POSITIONED_INCORRECTLY);
            }

            //
            // Isolate key
            //
            key = workingLine.substring(0, equalsPosition).trim();
            temp = workingLine.substring(equalsPosition + 1).trim();

            //
            // Check for beginning quote mark.
            //
            if (temp.length() < 2 || temp.charAt(0) != '\"')
            {
                throw new MessageFormatException(MISSING_BEGIN_QUOTE);
            }

            temp = temp.substring(1);

            //
            // Get the ending quote
            //
            endQuotePosition = temp.indexOf('\"');

            //
            // Check for ending quote.
            //
            if (endQuotePosition == -1)
            {
                throw new MessageFormatException(MISSING_END_QUOTE);
            }

            //
            // Get the value from between the quotes.
            //
            value = temp.substring(0, endQuotePosition);

            //
            // Store the pair.
            //
            properties.put(key, value);

            //
            // If there are more attributes, continue with the rest of the line.
            //
            if (endQuotePosition < temp.length() - 1)
            {
                workingLine = temp.substring(endQuotePosition + 1).trim();
            }

            //
            // Otherwise stop processing attributes
            //
            else
            {
                morePairs = false;
            }
        }
    }
}
