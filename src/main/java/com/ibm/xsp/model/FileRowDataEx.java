package com.ibm.xsp.model;

/**
 * Extension to a {@link FileRowData} row data.
 * 
 */
public interface FileRowDataEx extends FileRowData {

	/**
	 * Returns the attachment name of the file, ie the actual name of the 
	 * file without any suffix added for uniqueness 
	 *  
	 * @return the attachment name, or null if it is equal to name
	 */
	String getAttName();
}
