package com.ibm.collaboration.realtime.telephony.sti.console;

/**
 * Lists previously entered command lines, numbered from 1 so that the numbers can be passed
 * straight to run.
 */
public class HistoryCommandRunnable extends CommandRunnable {

	private AbstractConsoleApp _consoleApp = null;
	
	/**
	 * Gets the name of the command.
	 */
	public static final String NAME = "history";

	/**
	 * Constructor
	 * @param consoleApp Specifies the application root.
	 */
	HistoryCommandRunnable(AbstractConsoleApp consoleApp) {
		_consoleApp = consoleApp;
	}
	
	/**
	 * Runs the command specified by the tokens.
	 * @param tokens Specifies the command line tokens.
	 */
	public void run(String[] tokens) {
		// The history includes this history command itself, because processLine records it before
		// running it.
		showCommands(_consoleApp.getHistory()); 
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
		return "history";
	}

	/**
	 * Gets the help information for the command.
	 * @return Returns the help information for the command.
	 */
	public String getHelp() {
		return "history: history\n"
	 	 + "  Show all commands executed so far in the comsole application.";
	}
	
	/**
	 * Shows the commands entered so far.
	 * @param commands Specifies the commands executed so far.
	 */
	private void showCommands(String[] commands) {
		for (int i = 0; i < commands.length; i++) {
			// The numbering starts at 1 to match the index that RunCommandRunnable expects; for
			// example "3  help" is replayed with "run 3".
			AbstractConsoleApp.out.println((i+1) + "  " + commands[i]);
		}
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
