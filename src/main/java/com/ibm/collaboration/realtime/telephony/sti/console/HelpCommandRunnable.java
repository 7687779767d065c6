package com.ibm.collaboration.realtime.telephony.sti.console;

/**
 * Prints detailed help for one command, or the summary of all commands.
 */
public class HelpCommandRunnable extends CommandRunnable {

	private AbstractConsoleApp _consoleApp = null;
	
	/**
	 * Gets the command name.
	 */
	public static final String NAME = "help";

	/**
	 * Constructor
	 * @param consoleApp Specifies the root level console application;
	 */
	HelpCommandRunnable(AbstractConsoleApp consoleApp) {
		_consoleApp = consoleApp;
	}
	
	/**
	 * Runs the command specified by the tokens.
	 * @param tokens Specifies the command line tokens.
	 */
	public void run(String[] tokens) {
		// Only the second token is used; any tokens after it are ignored.
		if (tokens.length > 1) {
			CommandRunnable command = _consoleApp.getCommand(tokens[1]);
			if (command != null) {
				AbstractConsoleApp.out.println(command.getHelp());
			} else {
				AbstractConsoleApp.out.println(_consoleApp.getHelp());
			}
		} else {
			AbstractConsoleApp.out.println(_consoleApp.getHelp());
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
		return "help [command]";
	}

	/**
	 * Gets the help information for the command.
	 * @return Returns the help information for the command.
	 */
	public String getHelp() {
		return "help: help [command]\n"
 	 		+ "  Display helpful information about builtin commands. If COMMAND is\n"
			+ "  specified, gives detailed help on that command, otherwise a list of\n"
			+ "  all commands is printed.";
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
