/*
 * Fetches the resource at a URL and returns its body as text, or null when the URL is malformed,
 * an I/O error occurs or the content has an unhandled type. The content handler picks the result
 * type, and only String and InputStream results are turned into text.
 */
package com.ibm.collaboration.realtime.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpRequestToString
{
    private final static Logger logger = Logger.getLogger(HttpRequestToString.class.getPackage().getName());

    public static String getContents(String address, String incomingUseragent) 
    {
        StringBuffer buffer = new StringBuffer();
        URLConnection urlConnection = null;
        
        try 
        {
            URL url = new URL(address);
            urlConnection = url.openConnection();
            // The header is "ST7.5 " followed by the caller's string, and a null argument appends
            // the text "null".
            urlConnection.setRequestProperty("USER-AGENT", "ST7.5 " + incomingUseragent);

            urlConnection.connect(); 
            Object content = urlConnection.getContent();
            
            if (content instanceof java.lang.String) 
            {
                return (String)content;
            }
            else if (content instanceof InputStream) 
            {
                // Reads with the platform default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader((InputStream)content));
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    buffer.append(line);
                    buffer.append("\n");
                }
                reader.close();
                // Each line gets a newline appended, and trim drops the final one along with any
                // leading or trailing whitespace.
                return buffer.toString().trim();
            }
        } 
        catch (MalformedURLException e)
        {
            if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
            return null;
        } 
        catch (IOException e)
        {
            if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
            return null;
        }

        // Reached when the content is neither a String nor an InputStream.
        return null;
    }
    
    public static void main(String[] args)
    {
        // Logs the fetched text at INFO, with a null user agent.
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, HttpRequestToString.getContents("http://intranet.example/servlet/persona.SelectXML?EMAIL=someone@mail.example",null));
    }
}
