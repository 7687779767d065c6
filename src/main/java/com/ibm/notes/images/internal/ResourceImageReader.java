/*
 * Parses a response XML document with SAX and collects results in one XMLResourceImageResponse,
 * created by whichever of rimage or imagename appears first. rimage supplies the ImagesWide and
 * ImagesHigh counts and the colorize flag, and each imagename adds a name to a list. The response
 * element's error code and status message are kept on the reader itself. getResultObject stays
 * null when the document has neither rimage nor imagename.
 */
package com.ibm.notes.images.internal;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 * parse xml returned by loading a ResourceImage
 * 
 */
public class ResourceImageReader
        extends
            SAXReader
{

    /**
     * These stay at 0 and an empty string unless the response element carries error and statusmsg
     * attributes.
     */
    private int _error = 0;
    private String _statusMessage = "";
    XMLResourceImageResponse _response;

    public ResourceImageReader( InputStream inputStream )
            throws ParserException
    {
        super( inputStream );
    }

    public ResourceImageReader( String inputStream ) throws ParserException
    {
        super( inputStream );
    }

    public Object getResultObject()
    {
        return _response;
    }

    public void startElement( String uri, String lname, String qname,
            Attributes attributes ) throws SAXException
    {

        // SAX may report an empty qualified name depending on parser features, so the local name
        // is the fallback.
        String tagName = qname.length() > 0 ? qname : lname;

        if ( tagName.equals( "rimage" ) )
        {
            startRImageElement( attributes );
        }
        else if ( tagName.equals( "imagename" ) )
        {
            startImageNameElement( attributes );
        }
        else if ( tagName.equals( "response" ) )
        {
            for ( int i = 0; i < attributes.getLength(); i++ )
            {
                String attr = attributes.getQName( i );
                if ( attr.equals( "error" ) )
                {
                    // A non-numeric error value makes parseInt throw NumberFormatException out of
                    // startElement.
                    _error = Integer.parseInt( attributes.getValue( i ) );
                }
                else if ( attr.equals( "statusmsg" ) )
                {
                    _statusMessage = attributes.getValue( i );
                }
            }
        }
    }

    public void startImageNameElement( Attributes attributes )
            throws SAXException
    {
        if ( _response == null )
        {
            _response = new XMLResourceImageResponse();

        }

        for ( int i = 0; i < attributes.getLength(); i++ )
        {
            String attr = attributes.getQName( i );
            if ( attr.equals( "name" ) )
            {
                String name = attributes.getValue( i );

                // The list is made on the first name; later names append in document order, and
                // duplicates are kept.
                if ( _response.getImageNames() == null )
                {
                    _response.setImageNames( new ArrayList() );
                }

                _response.getImageNames().add( name );
            }
        }
    }

    public void startRImageElement( Attributes attributes ) throws SAXException
    {

        if ( _response == null )
        {
            _response = new XMLResourceImageResponse();
        }

        for ( int i = 0; i < attributes.getLength(); i++ )
        {
            String attr = attributes.getQName( i );

            // Attribute names here match case-insensitively, unlike the exact matches used for
            // response and imagename.
            if ( attr.equalsIgnoreCase( "ImagesWide" ) )
            {
                // The string setter ignores empty values, so the field keeps its earlier value, 0
                // by default.
                _response.setImagesWide( attributes.getValue( i ) );
            }
            else if ( attr.equalsIgnoreCase( "ImagesHigh" ) )
            {
                _response.setImagesHigh( attributes.getValue( i ) );
            }
            else if ( attr.equalsIgnoreCase( "ColorizeFromGrays" ) )
            {
                _response.setColorizeFromGrays( attributes.getValue( i ) );
            }
        }
    }

    public int getError()
    {
        return _error;
    }

    public String getStatusMessage()
    {
        return _statusMessage;
    }

}
