package com.ibm.collaboration.realtime.telephony.sti.console;

/**
 * Contract for a console command: isValid is checked on the split tokens before run is called, and
 * getHelp is printed when it fails.
 */
public abstract class CommandRunnable {
	
	/**
	 * Runs the command specified by the tokens.
	 * @param tokens Specifies the command line tokens.
	 */
	public abstract void run(String[] tokens);

	/**
	 * Checks to see if the command line tokens specified is valid.
	 * @param tokens Specifies the command line tokens to be validated.
	 * @return Returns true if the command line tokens are valid and false otherwise.
	 */
	public abstract boolean isValid(String[] tokens);
	
	/**
	 * Gets the name of the command.
	 */
	public abstract String getName();
	
	/**
	 * Gets the description for the command.
	 * @return Returns a brief decription for the command.
	 */
	public abstract String getDescription();

	/**
	 * Gets the help information for the command.
	 * @return Returns the help information for the command.
	 */
	public abstract String getHelp();
}
