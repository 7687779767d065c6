package com.ibm.collaboration.realtime.telephony.sti.console;

/**
 * Replays a command from the history by its 1-based number.
 */
public class RunCommandRunnable extends CommandRunnable {

	private AbstractConsoleApp _consoleApp = null;
	
	/**
	 * Gets the command name.
	 */
	public static final String NAME = "run";

	/**
	 * Constructor
	 * @param consoleApp Specifies the root level console application;
	 */
	RunCommandRunnable(AbstractConsoleApp consoleApp) {
		_consoleApp = consoleApp;
	}
	
	/**
	 * Runs the command specified by the tokens.
	 * @param tokens Specifies the command line tokens.
	 */
	public void run(String[] tokens) {
		String[] commands = _consoleApp.getHistory();
		// The input is 1-based; for example "run 1" selects commands[0]. A non-numeric index
		// throws NumberFormatException, and an out-of-range index is silently ignored.
		int n = Integer.parseInt(tokens[1]) - 1;
		if (n >= 0 && n < commands.length) {
			AbstractConsoleApp.out.println("Executing: " + commands[n]);
			// The replayed line is added to the history again, and replaying a run line executes
			// that run line in turn.
			_consoleApp.processLine(commands[n]);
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
		return "run";
	}


	/**
	 * Gets the help information for the command.
	 * @return Returns the help information for the command.
	 */
	public String getHelp() {
		return "run: run [index]\n"
	 	 + "  Run the specified command from the history of the console application.";
	}
	
	/**
	 * Checks to see if the command line tokens specified is valid.
	 * @param tokens Specifies the command line tokens to be validated.
	 * @return Returns true if the command line tokens are valid and false otherwise.
	 */
	public boolean isValid(String[] tokens) {
		return tokens.length == 2;
	}
}
