package com.ibm.collaboration.realtime.telephony.sti.console;

/**
 * Reinitializes the application on demand, for example after a failed start or a terminate.
 */
public class InitCommandRunnable extends CommandRunnable {

	private AbstractConsoleApp _consoleApp = null;
	
	/**
	 * Gets the command name.
	 */
	public static final String NAME = "init";

	/**
	 * Constructor
	 * @param consoleApp Specifies the root level console application;
	 */
	InitCommandRunnable(AbstractConsoleApp consoleApp) {
		_consoleApp = consoleApp;
	}
	
	/**
	 * Runs the command specified by the tokens.
	 * @param tokens Specifies the command line tokens.
	 */
	public void run(String[] tokens) {
		// Application commands are only added after a successful initialize; re-adding them
		// replaces the existing entries by name.
		if (_consoleApp.initialize()) {
			_consoleApp.addCommands();
		}
	}

	/**
	 * Gets the name of the command.
	 */
	public String getName() {
		return NAME;
	}

	/**
	 * Gets the description for the command.
	 * @return Returns a brief decription for the command.
	 */
	public String getDescription() {
		return "init";
	}

	/**
	 * Gets the help information for the command.
	 * @return Returns the help information for the command.
	 */
	public String getHelp() {
		return "init: init\n"
	 	 + "  Initialize the console application.";
	}

	/**
	 * Checks to see if the command line tokens specified is valid.
	 * @param tokens Specifies the command line tokens to be validated.
	 * @return Returns true if the command line tokens are valid and false otherwise.
	 */
	public boolean isValid(String[] tokens) {
		return true;
	}
}
