/*
 * Contract for one page file as the parsing code reads it: existence, modification time and
 * content.
 */
package com.ibm.xsp.page.file;

import java.io.IOException;
import java.io.InputStream;

public interface PageFile {
    boolean exists() throws IOException;
    long getLastModified() throws IOException;
    InputStream getInputStream() throws IOException;
}
