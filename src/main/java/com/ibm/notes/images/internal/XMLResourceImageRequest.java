/*
 * Holds the parameters of one image request (an id, a resource name and a type) and turns itself
 * into XML through ImagesXmlExporter.
 */
package com.ibm.notes.images.internal;

import java.io.File;
import java.io.IOException;

public class XMLResourceImageRequest
{

    private String _id;
    private String _resource;
    private File _tmpFile;
    private int _type;

    /**
     * The type decides which attribute carries the id and whether a temp file exists.
     */
    public static final int TYPE_DB = 1;
    public static final int TYPE_DOC = 2;
    public static final int TYPE_IMAGE_NAMES = 3;

    public XMLResourceImageRequest ( String id, String resource, int type )
            throws IOException
    {
        _id = id;
        _type = type;
        _resource = resource;
        
        // DB and DOC requests get a new empty temp file that is removed when the JVM exits;
        // TYPE_IMAGE_NAMES requests leave getTempFile returning null.
        if ( type == TYPE_DB || type == TYPE_DOC )
        {
            _tmpFile = File.createTempFile( "NotesImagesCache", "" );
            _tmpFile.deleteOnExit();
        }
    }

    public String getId()
    {
        return _id;
    }

    public String getResource()
    {
        return _resource;
    }

    public File getTempFile()
    {
        return _tmpFile;
    }

    public String toXML() throws IOException
    {
        String xml = "";

        ImagesXmlExporter exporter = new ImagesXmlExporter();
        exporter.resetStream();

        xml = exporter.exportToString( this );

        return xml;
    }

    public String toString()
    {
        // Any serialization failure is swallowed, and the method returns an empty string instead.
        try
        {
            return toXML();
        }
        catch ( Exception e )
        {
        }

        return "";
    }
    
    public int getType ()
    {
        
        return _type;
    }

}
