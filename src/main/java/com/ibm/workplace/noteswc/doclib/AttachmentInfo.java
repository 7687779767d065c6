package com.ibm.workplace.noteswc.doclib;

import org.eclipse.ui.IWorkbenchPage;

/**
 * This class encapsulates all the necessary information fetched from Doc Library dialog handling 
 * and needed to send to Notes client in two-step (first attach and then save) cases.
 */
public class AttachmentInfo
{
	
	/**
	 * Used as the key under which this record is stored in the attachment map, so it should match
	 * the id Notes later passes back.
	 */
	private String			_fileId;
	private String			_fileName;
	/**
	 * Held as a plain Object; this class never inspects it and only hands it back to the caller.
	 */
	private Object			_fileReference;
	private boolean			_bOpen;
	private IWorkbenchPage	_page;
	
    /**
     * @return whether the file should be opened
     */
    public boolean shouldOpen() 
    {
    	return _bOpen;
    }
    
    /**
     * @param bOpen whether the file should be opened
     */
    public void setShouldOpen( boolean bOpen ) 
    {
    	_bOpen = bOpen;
    }
	
	/**
	 * @return Returns the fileId.
	 */
	public String getFileId() 
	{
		return _fileId;
	}
    
	/**
	 * @param fileId The fileId to set.
	 */
	public void setFileId( String fileId ) 
	{
		_fileId = fileId;
	}
	
    /**
     * @return fileName
     */
    public String getFileName() 
    {
    	return _fileName;
    }
    
    /**
     * @param fileName
     */
    public void setFileName( String fileName ) 
    {
    	_fileName = fileName;
    }
    
    /**
     * @return Object fileReference
     */
    public Object getOpaqueFileReference()
    {
    	return _fileReference;
    }
	
    /**
     * @param fileReference
     */
    public void setOpaqueFileReference( Object fileReference )
    {
    	_fileReference = fileReference;
    }

    /**
     * 
     * @return IWorkbenchPage
     */
    public IWorkbenchPage getPage()
    {
    	return _page;
    }
    
    /**
     * 
     * @param page
     */
    public void setPage( IWorkbenchPage page )
    {
    	_page = page;
    }
    
    /**
     * Used to represent this object in string based contexts such as debugger or trace
     */
    public String toString()
    {
    	// The capacity of 5 is only a starting size; the buffer grows as the id and name are
    	// appended, and a null id or name prints as "null".
    	StringBuffer buffer = new StringBuffer(5);
    	
    	buffer.append("[");
    	buffer.append(_fileId);
    	buffer.append(",");
    	buffer.append(_fileName);
    	buffer.append("]");
    	return buffer.toString();
    }
}
