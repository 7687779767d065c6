/*
 * Serializes an XMLResourceImageRequest into a request XML fragment through the inherited
 * XMLExporter stream. XMLResourceImageRequest.toXML creates an exporter, resets its stream and
 * calls exportToString with itself.
 */
package com.ibm.notes.images.internal;

import com.ibm.workplace.notes.ipc.xml.exporter.XMLExporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ImagesXmlExporter
        extends
            XMLExporter
{

    public void exportXMLResourceImageRequest( XMLResourceImageRequest req )
            throws IOException
    {
        writeToStream( "<request" );

        // Only DB and DOC requests put the id on the request tag, as headlessdbid or docurl;
        // image-name requests carry it on the inner element instead.
        if ( req.getType() == XMLResourceImageRequest.TYPE_DOC )
            writeToStream( addAttribute( "docurl", req.getId() ) );
        else if ( req.getType() == XMLResourceImageRequest.TYPE_DB )
            writeToStream( addAttribute( "headlessdbid", req.getId() ) );
        
        writeToStream( ">" ); // close request tag
        
        if ( req.getType() == XMLResourceImageRequest.TYPE_IMAGE_NAMES )
        {
            writeToStream( "<getimagenames" );
            writeToStream( addAttribute( "imagewell", req.getId() ) );
            writeToStream( "/>" ); // end getimagenames tag
        }
        else
        {
            writeToStream( "<resourceimage" );
            writeToStream( addAttribute( "rname", req.getResource() ) );
            // The request constructor creates the temp file for DB and DOC types, and its absolute
            // path is sent as the tempfile attribute.
            writeToStream( addAttribute( "tempfile", req.getTempFile()
                    .getAbsolutePath() ) );
            writeToStream( "/>" ); // end resourceimage tag
        }
        
        writeToStream( "</request>" );

    }

    public String exportToString( Object inObject )
            throws UnsupportedEncodingException,
                IOException
    {
        // Assumes export returns the ByteArrayOutputStream it wrote to, and decodes its bytes as
        // UTF-8.
        return ( (ByteArrayOutputStream) export( inObject ) )
                .toString( "UTF-8" );
    }
}
