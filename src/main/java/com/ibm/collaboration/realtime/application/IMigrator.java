package com.ibm.collaboration.realtime.application;

import java.io.File;

/**
 * Migrates Sametime preference and buddy list data.
 */
public interface IMigrator {

	
	/**
	 * Runs the migration.
	 * @return true if the migration was successful
	 */
	public boolean migrate();

	
	/**
	 * Set the Sametime data file.
	 * @param sametimeDataFile the file that holds the preferences data
	 */
	public void setSametimeDataFile(File sametimeDataFile);

	/**
	 * Set the buddy list file.
	 * @param file the buddy list data file
	 */
	public void setBuddyListDataFile(File file);

}
