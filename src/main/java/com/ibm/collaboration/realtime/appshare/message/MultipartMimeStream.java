package com.ibm.collaboration.realtime.appshare.message;

import com.ibm.collaboration.realtime.appshare.spi.MessageFormatException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

/**
 * MultipartMimeStream writes and reads messages as multi-part mime over
 * input/output streams. All reading is assumed to be blocking.
 */
public class MultipartMimeStream
{

    private static final String FILENAME_KEY = "filename=";

    private final static String CONTENT_LENGTH_KEY = "Content-Length: ";

    private static final String MESSAGE_PART = "messagePart";

    /**
     * Created once per class load, so every write() call given a null boundary shares this same
     * value.
     */
    private static final String defaultBoundary = createBoundary();

    /**
     * Create a MultipartMimeStream.
     */
    public MultipartMimeStream()
    {
        // These keys are left out of every encoded part written by this stream.
        excludedFields.add("seq");
        excludedFields.add("time");
    }

    private final List<String> excludedFields = new ArrayList<>(); // Excluded fields

    /**
     * Create the boundary for the multi-part mime stream.
     * 
     * @return the boundary
     */
    public static String createBoundary()
    {
        // Builds "--" followed by two 16-digit hex blocks, 34 characters in all; each block is
        // left-padded so a value such as "1a2b" becomes twelve zeros then "1a2b".
        Random rand = new Random();
        StringBuffer sb = new StringBuffer(36);
        sb.append("--");
        //
        // make 32 characters in length.
        //
        for (int i = 0; i < 2; i++)
        {
            String l = Long.toHexString(rand.nextLong());
            // Long.toHexString drops leading zeros, so without padding the boundary length would
            // vary.
            if (l.length() < 16)
            {
                int numZeroes = 16 - l.length();
                for (int j = 0; j < numZeroes; j++)
                    sb.append('0');
            }
            sb.append(l);
        }

        return sb.toString();
    }

    protected static long writeKeyVal(String key, String value, OutputStream fos, String multiPartBoundary)
            throws IOException
    {
        long count = writeBoundary(fos, multiPartBoundary);
        // The key/value text is the body of a part with no Content-Length, so a value spanning a
        // CRLF would be read back as separate lines.
        count += writeString("\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n", fos);
        count += writeString(value, fos);
        count += writeString("\r\n", fos);
        return count;
    }

    protected static long writeImageBytes(String key, String fileName, byte[] imageBytes, OutputStream fos,
            String multiPartBoundary) throws IOException
    {
        long count = writeBoundary(fos, multiPartBoundary);
        count += writeString("\r\n", fos);
        count += writeString("Content-Disposition: form-data; name=\"" + key + "\"; ", fos);
        // The encoded message text travels in the filename attribute, and read() recovers it from
        // there through getKeyValue.
        count += writeString("filename=\"" + fileName + "\"\r\n", fos);
        count += writeString("Content-Type: application/octet-stream\r\n", fos);
        // read() parses this header to know how many raw bytes follow the blank line.
        count += writeString("Content-Length: " + imageBytes.length + "\r\n\r\n", fos);
        fos.write(imageBytes);
        count += imageBytes.length;
        count += writeString("\r\n", fos);
        return count;
    }

    protected static long writeString(String str, OutputStream os) throws IOException
    {
        os.write(str.getBytes());
        // Counts characters, not bytes, so the total returned by write() differs from bytes
        // written when the default charset encodes a character in more than one byte.
        return str.length();
    }

    protected static long writeBoundary(OutputStream fos, String multiPartBoundary) throws IOException
    {
        // Parts are opened with "--" before the boundary, which itself already begins with "--"
        // when made by createBoundary.
        long count = writeString("--", fos);
        count += writeString(multiPartBoundary, fos);
        return count;
    }

    /**
     * Write out a message and its children in one shot.
     * The count of what is written is returned.
     * 
     * @param msg the message to write
     * @param fos the stream to write to
     * @param multiPartBoundary the boundary, or null for the default one
     * @return the number of bytes written
     * @exception IOException
     */
    public long write(Message msg, OutputStream fos, String multiPartBoundary) throws IOException
    {
        long count = 0;
        if (multiPartBoundary == null)
        {
            multiPartBoundary = defaultBoundary;
        }
        // The parent is always written first, since read() decodes the first part as the root and
        // attaches later parts to it.
        String keyValueText = MessageCodec.getHttpCodec().encode(msg, excludedFields);
        byte[] imageBytes = msg.getBytes();
        if (imageBytes == null)
        {
            count += writeKeyVal(MESSAGE_PART, keyValueText, fos, multiPartBoundary);
        }
        else
        {
            count += writeImageBytes(MESSAGE_PART, keyValueText, imageBytes, fos, multiPartBoundary);
        }

        // now iterate over all of the children
        Enumeration elements = msg.elements();
        if (elements.hasMoreElements() == true)
        {
            while (elements.hasMoreElements() == true)
            {
                Message e = (Message) elements.nextElement();
                String keyValue = MessageCodec.getHttpCodec().encode(e, excludedFields);
                byte[] bytes = e.getBytes();
                if (bytes != null)
                {
                    count += writeImageBytes(MESSAGE_PART, keyValue, e.getBytes(), fos, multiPartBoundary);
                }
                else
                {
                    count += writeKeyVal(MESSAGE_PART, keyValue, fos, multiPartBoundary);
                }
            }
        }

        count += writeBoundary(fos, multiPartBoundary);
        // The trailing "--" after the last boundary closes the multipart body.
        count += writeString("--\r\n", fos);
        fos.flush();
        return count;
    }

    protected static boolean hasKeyValue(String tempStr)
    {
        // Greater than zero, not -1, because the key never starts a Content-Disposition line.
        return (tempStr.indexOf(FILENAME_KEY) > 0);
    }

    protected static String getKeyValue(String tempStr)
    {
        int indexOfFilename = tempStr.indexOf(FILENAME_KEY);
        // Skips "filename=" and its opening quote and drops the last character, the closing quote;
        // this assumes the line ends exactly with that quote.
        String keyValueText = tempStr.substring(indexOfFilename + FILENAME_KEY.length() + 1, tempStr.length() - 1);
        return keyValueText;
    }

    /**
     * Read the next message from this stream input. This is a blocking
     * operation.
     * 
     * @return the message read.
     * @exception MessageFormatException
     * @exception IOException
     */
    public Message read(InputStream fis, String multiPartBoundary) throws MessageFormatException, IOException
    {
        DataInputStream dis = new DataInputStream(fis);

        // Discard the boundary line, then read the disposition line : e.g.
        // --ZXsdgVCmoC0CPszOyb9s3K3adx5tYMU5DhPRZNfo
        // Content-Disposition: form-data; name="messagePart"
        //
        readLine(dis);
        String tempStr = readLine(dis);
        MessageCodec c = MessageCodec.getHttpCodec();
        Message m;
        if (tempStr != null && hasKeyValue(tempStr))
        {
            // The root carries bytes, so its encoded text is in the filename attribute.
            m = c.decode(getKeyValue(tempStr));
            readLine(dis); // Discard the Content-Type line
            String rootLengthText = readLine(dis);
            int rootDataSize = Integer.parseInt(rootLengthText.substring(CONTENT_LENGTH_KEY.length()));
            if (rootDataSize < 0)
            {
                throw new MessageFormatException("Invalid Content-Length: " + rootDataSize);
            }
            readLine(dis); // Discard the empty line
            ((ASMessage) m).setBytes(readBytes(dis, rootDataSize));
        }
        else
        {
            readLine(dis); // Discard the empty line
            // The line after the empty line holds the root message's encoded text.
            m = c.decode(readLine(dis));
        }
        ASMessage nestedMessage = null;
        while (true)
        {
            tempStr = readLine(dis);
            if (tempStr != null)
            {
                if (isClosingBoundary(tempStr, multiPartBoundary))
                {
                    return m;
                }
                // Image parts are recognised by their filename; plain key/value parts by their
                // Content-Disposition line; other lines, such as boundaries, are skipped.
                if (hasKeyValue(tempStr) == true)
                {
                    String nestedKeyValueText = getKeyValue(tempStr);
                    nestedMessage = (ASMessage) c.decode(nestedKeyValueText);

                    // Discard the Content-Type line e.g. :
                    // Content-Type: application/octet-stream

                    readLine(dis);
                    String contentLengthText = readLine(dis);
                    // Strips the "Content-Length: " prefix; a header missing or out of order
                    // throws NumberFormatException or StringIndexOutOfBoundsException.
                    int imageDataSize = Integer.parseInt(contentLengthText.substring(CONTENT_LENGTH_KEY.length(),
                            contentLengthText.length()));
                    if (imageDataSize < 0)
                    {
                        throw new MessageFormatException("Invalid Content-Length: " + imageDataSize);
                    }
                    readLine(dis); // Discard the empty line
                    // Image bytes are read raw rather than line by line, since they may contain CR
                    // or LF.
                    byte[] imageDataBytes = readBytes(dis, imageDataSize);
                    nestedMessage.setBytes(imageDataBytes);
                    m.add(nestedMessage);
                }
                else if (tempStr.startsWith("Content-Disposition:"))
                {
                    readLine(dis); // Discard the empty line
                    m.add((ASMessage) c.decode(readLine(dis)));
                }
            }
            else
            {
                // The loop also ends at end of stream if no closing boundary arrives.
                return m;
            }
        }
    }

    private static boolean isClosingBoundary(String line, String multiPartBoundary)
    {
        if (multiPartBoundary != null)
        {
            return line.equals("--" + multiPartBoundary + "--");
        }
        return line.length() > 4 && line.startsWith("--") && line.endsWith("--");
    }

    private static byte[] readBytes(InputStream is, int size) throws IOException
    {
        // Reads in chunks of at most 8192 bytes; a size of zero returns an empty array without
        // reading.
        byte[] buf = new byte[Math.min(size, 8192)];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(buf.length);
        int remaining = size;
        while (remaining > 0)
        {
            int n = is.read(buf, 0, Math.min(buf.length, remaining));
            if (n == -1)
            {
                // Fails rather than returning a short array if the stream ends before size bytes
                // arrive.
                throw new EOFException();
            }
            bos.write(buf, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

    static protected String readLine(InputStream is) throws IOException
    {
        StringBuffer sb = new StringBuffer(128);

        int c = is.read();
        // Each byte is taken as one char, so only single-byte text survives intact.
        while (c != -1 && c != '\r')
        {
            sb.append((char) c);
            c = is.read();
        }
        String s = null;
        if (c == '\r')
        {
            // Assumes the CR is followed by LF and discards that byte unchecked.
            is.read();
            s = sb.toString();
        }
        // Returns null when the stream ends before a CR, which read() treats as the end of input,
        // so an unterminated last line is dropped.
        return s;
    }
}
