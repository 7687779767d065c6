package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.FindUserCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements the FindUserCommand command interface.
 */
public class FindUserCommandStub extends CommCommandStub implements FindUserCommandInternal
{
    private String _unifiedNumber;
    private String _userId;
    /**
     * Decides which of the other two fields goes on the wire; any other value sends only the
     * search type.
     */
    private String _searchType;

    /**
     * Constructor for FindUserCommandStub.
     */
    public FindUserCommandStub()
    {
        super("findUser");
    }

    /**
     * Set the number to search for.
     */
    public void setUnifiedNumber(String unifiedNumber)
    {
        _unifiedNumber = unifiedNumber;
    }

    /**
     * Set the user to search for. 
     */
    public void setUserId(String userId)
    {
        _userId = userId;
    }

    /**
     * Set the type of search to execute
     */
    public void setSearchType(String searchType)
    {
        _searchType = searchType;
    }

    /**
     * Get the number to search for. 
     */
    public String getUnifiedNumber()
    {
        return _unifiedNumber;
    }

    /**
     * Get the user to search for. 
     */
    public String getUserId()
    {
        return _userId;
    }

    /**
     * Get the search type
     */
    public String getSearchType()
    {
        return _searchType;
    }

    /**
     * Read the serialized command from the input stream.
     * @param    inputStream The input to be read.
     * @exception  IOException I/O error.
     */
    public void readFrom (InputStream inputStream) throws IOException
    {
        super.readFrom(inputStream);
        DataInputStream input = new DataInputStream(inputStream);

        // Reading null here would throw; readUTF never returns null, but an unknown type reads no
        // further field.
        setSearchType(input.readUTF());            
        // Only one of the user ID and the number is read, chosen by the search type; the other
        // keeps its old value.
        if (_searchType.equals("searchById"))           
            setUserId(input.readUTF());
        else if (_searchType.equals("searchByNumber"))
            setUnifiedNumber(input.readUTF());
    }

    /**
     * Write the serialized command to the output stream.
     * @param outputStream The output stream for the command.
     * @exception IOException I/O error.
     */
    public void writeTo (OutputStream outputStream) throws IOException
    {
        super.writeTo(outputStream);
        DataOutputStream output = new DataOutputStream(outputStream);

        String userId = getUserId();
        String unifiedNumber = getUnifiedNumber();
        // The search type must be non-null, since both writeUTF and equals are applied to it.
        String searchType = getSearchType();
        output.writeUTF(searchType);
        // Only the field that matches the search type is written, and it must be non-null.
        if (searchType.equals("searchById"))
            output.writeUTF(userId);
        else if (searchType.equals("searchByNumber"))
            output.writeUTF(unifiedNumber);
    }
}
