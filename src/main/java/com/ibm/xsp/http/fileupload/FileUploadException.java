package com.ibm.xsp.http.fileupload;

/**
 * A multipart request that cannot be read: malformed, or larger than the upload limit.
 */
public class FileUploadException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps the message of the wrapped Commons FileUpload exception, with that exception as the
     * cause.
     */
    public FileUploadException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
