package com.ibm.xsp.model;

/**
 * Similar to ViewRowData, but for FileModel.
 * 
 */
public interface FileRowData {

	/**
	 * Get the file name.
	 * 
	 * @return The file name without the path.
	 */
	public String getName();

	/**
	 * Get the file path, relative to the data container root
	 * 
	 * @return The file path, will be used to build a final url depending on 
	 *         a runtime configuration
	 */
	public String getHref();

	/**
	 * Get length of file, in bytes.
	 * 
	 * @return length of file, in bytes.
	 */
	public long getLength();

	/**
	 * Find the last time the file was modified.
	 * 
	 * @return TimeMillis the time the file was last modified.
	 */
	public long getLastModified();

	/**
	 * Find the time the file was created.
	 * 
	 * @return TimeMillis the time the file was created.
	 */
	public long getCreated();

	/**
	 * Return the type of row data represented by this bean. For example "file"
	 * or "directory" or "link" or anything else.
	 * 
	 * @return type of row data represented by this bean.
	 */
	public String getType();
}
