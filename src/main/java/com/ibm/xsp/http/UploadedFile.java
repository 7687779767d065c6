/*
 * Wraps the files posted under one form parameter as parallel arrays of client names, server
 * files, content types and lengths, where index i describes the same file. The constructor stores
 * the arrays without copying, and the plural getters other than getServerFileNames return them as
 * stored, so changes made by either side are shared. The singular getters report the first entry,
 * falling back to null, or zero for the length, when the array is null or empty.
 */
package com.ibm.xsp.http;

import java.io.File;
import java.io.Serializable;

/**
 * Bean proxy for files uploaded to the server or temporary directory.
 */
public class UploadedFile implements IUploadedFile, Serializable {

	private String cgiParameterName;
	private String[] clientFileNames;
	private File[] serverFiles;
	private String[] contentType;
	private long[] contentLengths;
	
	public UploadedFile(String cgiParameterName, String[] clientFileNames, File[] serverFiles, String[] contentType, long[] contentLengths)
	{
		this.cgiParameterName = cgiParameterName;
		this.clientFileNames = clientFileNames;
		this.serverFiles = serverFiles;
		this.contentType = contentType;
		this.contentLengths = contentLengths;
	}

	public String getContentType() {
		return (null != contentType && contentType.length != 0)
			? contentType[0]: null;
	}
	
	public String[] getContentTypes() {
	    return contentType;
    }

    public long[] getContentLengths() {
        return contentLengths;
    }
	
	public long getContentLength() {
		// A result of 0 may mean no recorded length or a first file of zero bytes.
		return (null != contentLengths && contentLengths.length != 0)
			? contentLengths[0]: 0;
	}

	public String getCGIParameterName() {
		return cgiParameterName;
	}
	
	public String getClientFileName() {
		return (null != clientFileNames && clientFileNames.length != 0)
			? clientFileNames[0]: null;
	}
	
	public String[] getClientFileNames() {
	    return clientFileNames;
	}
	
	public String getServerFileName() {
		return (null != serverFiles && serverFiles.length != 0)
			? serverFiles[0].getAbsolutePath(): null;
	}
	
	public String[] getServerFileNames() {
	    // Unlike getServerFiles, this builds a new array of absolute paths, and gives null rather
	    // than an empty array when there are no files.
	    if (null == serverFiles || serverFiles.length == 0) { 
	        return null; 
	    }
	    String[] ret = new String[serverFiles.length];
	    for(int i = 0; i < serverFiles.length; i++) {
	        ret[i] = serverFiles[i].getAbsolutePath();
	    }
	    return ret;
	}
	
	public File getServerFile() {
		return (null != serverFiles && serverFiles.length != 0)
			? serverFiles[0]: null;
	}
	
	public File[] getServerFiles()
	{
		return serverFiles;
	}
	
}
