package com.ibm.xsp.http.fileupload.disk;

import com.ibm.xsp.http.fileupload.FileItemFactory;

/**
 * Keeps small items in memory and larger ones in files of the repository directory.
 */
public class DiskFileItemFactory extends org.apache.commons.fileupload.disk.DiskFileItemFactory implements FileItemFactory {
}
