package com.ibm.xsp.http.fileupload;

/**
 * Makes the items of a multipart request (form fields and files); the parsing is done by Apache
 * Commons FileUpload.
 */
public interface FileItemFactory extends org.apache.commons.fileupload.FileItemFactory {
}
