package com.ibm.xsp.http;

import java.io.File;

/**
 * Describes one upload parameter that may carry several files, with singular getters for one file
 * and array getters for all of them.
 */
public interface IUploadedFile {

    String getContentType();

    String[] getContentTypes();
    
    long[] getContentLengths();

    long getContentLength();

    String getCGIParameterName(); // CGI parameter name

    String getClientFileName();
    
    String[] getClientFileNames();

    String getServerFileName();

    String[] getServerFileNames();

    File getServerFile();

    File[] getServerFiles();

}
