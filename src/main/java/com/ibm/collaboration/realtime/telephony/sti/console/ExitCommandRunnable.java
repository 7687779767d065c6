package com.ibm.collaboration.realtime.telephony.sti.console;

/**
 * Ends the whole process after letting the application clean up.
 */
public class ExitCommandRunnable extends CommandRunnable {

	private AbstractConsoleApp _consoleApp = null;
	
	/**
	 * Gets the name of the command.
	 */
	public static final String NAME = "exit";

	/**
	 * Constructor
	 * @param consoleApp Specifies the application root.
	 */
	ExitCommandRunnable(AbstractConsoleApp consoleApp) {
		_consoleApp = consoleApp;
	}
	
	/**
	 * Runs the command specified by the tokens.
	 * @param tokens Specifies the command line tokens.
	 */
	public void run(String[] tokens) {
		// terminate must run first; System.exit does not return, so nothing after it executes.
		_consoleApp.terminate();

		System.exit(0);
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
		return "exit";
	}

	/**
	 * Gets the help information for the command.
	 * @return Returns the help information for the command.
	 */
	public String getHelp() {
		return "exit: exit\n"
	 	 + "  Exit the console application.";
	}
	
	/**
	 * Checks to see if the command line tokens specified is valid.
	 * @param tokens Specifies the command line tokens to be validated.
	 * @return Returns true if the command line tokens are valid and false otherwise.
	 */
	public boolean isValid(String[] tokens) {
		// Extra tokens are ignored.
		return true;
	}
}
