package com.ibm.collaboration.realtime.telephony.sti.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base for an interactive console: commands are kept by lowercase name, and every line entered
 * that names a known command is recorded in the history.
 */
public abstract class AbstractConsoleApp {
	
	public static PrintStream out = null;
	
	public static InputStream in = null;
	
	private PrintStream _stdOut = null;
	private PrintStream _stdErr = null;
		
	private AbstractInputArgs _inputArgs = null;
	
	/**
	 * TreeMap keeps commands sorted by name, so help lists them alphabetically.
	 */
	private Map _commands = new TreeMap();
	
	//The list of commands entered so far.
	private List _history = new ArrayList();
	
	/**
	 * Gets the command line input argument name for the command.
	 */
	public static final String COMMAND = "command";
	
	/**
	 * Constructor
	 */
	protected AbstractConsoleApp() {
		// From here on, System.out and System.err go to log files in the working directory;
		// console text must go through the static out field, which keeps the original standard
		// output.
		try {
			_stdOut = new PrintStream("stdout.log");
			_stdErr = new PrintStream("stderr.log");
			
			// The real streams are saved before the redirect below, or they would be lost.
			out = System.out;
			in = System.in;
			
			System.setOut(_stdOut);
			System.setErr(_stdErr);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	
	/**
	 * Adds an available command for the client.
	 * @param command Specifies the command to be added.
	 */
	public void addCommand(CommandRunnable command) {
		// A later command with the same name, ignoring case, replaces the earlier one.
		_commands.put(command.getName().toLowerCase(), command);
	}
	
	/**
	 * Gets the list of commands entered so far.
	 * @return Returns the list of commands entered so far.
	 */
	public String[] getHistory() {
		return (String[])_history.toArray(new String[_history.size()]);
	}
	
	/**
	 * Gets the command with the specified name.
	 * @param name Specifies the name of the command.
	 * @return Returns the command for the name specified. returns null if not found.
	 */
	public CommandRunnable getCommand(String name) {
		return (CommandRunnable)_commands.get(name.toLowerCase());
	}
	
	/**
	 * Gets the input argument specified.
	 * @return Returns the command line input argument specified.
	 */
	public AbstractInputArgs getInputArgs() {
		return _inputArgs;
	}
	
	/**
	 * Gets the help information for all the available commands.
	 */
	public String getHelp() {
		StringBuffer buffer = new StringBuffer();
		// Descriptions are joined with newlines, with none after the last.
		for (Iterator iter=_commands.values().iterator(); iter.hasNext();) {
			buffer.append(((CommandRunnable)iter.next()).getDescription());
			if (iter.hasNext()) {
				buffer.append("\n");
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Runs the client application from the command line.
	 * @param args Specifies the command line input arguments.
	 */
	public void run(AbstractInputArgs args) {
		_inputArgs = args;
		out.println(getHeader());
		// Invalid arguments end the run before any command is registered.
		if (!args.isValid()) {
			out.println(getUsage());
			return;
		}
		
		// Core commands come first so that application commands with the same name override them.
		addCoreCommands();
		if (initialize()) {
			addCommands();
			out.println("Initialized successfully. Enter a command or type 'help' to display details on the available commands.\n");
			// An optional command from the command line runs once before interactive input starts.
			String command = getInputArgs().getParameter(AbstractConsoleApp.COMMAND);
			if (command != null) {
				out.println("Executing: " + command);
				processLine(command);
			}
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = readLine(reader);
			// The loop ends at end of input or on a read error, since readLine returns null in
			// both cases.
			while (line != null) {
				processLine(line);
				line = readLine(reader);
			} 
		} else {
			out.println("Unable to initialize the console application.");
			out.println(getUsage());
		}
	}
	
	/**
	 * Gets the header information for the application.
	 * @return Returns the header information for the application.
	 */
	public abstract String getHeader();
	
	/**
	 * Gets the usage information for the application.
	 * @return Returns the usage information for the application.
	 */
	public abstract String getUsage();
	
	/**
	 * Initialize the application so that it is ready to run the commands.
	 * @return Returns true if the application was initialized successfully and false otherwise.
	 */
	public abstract boolean initialize();
	
	/**
	 * Terminate the application.
	 */
	public abstract void terminate();

	/**
	 * Adds the application specific commands.
	 */
	public abstract void addCommands();
	
	/**
	 * Checks the state of the application to determine if the specified command can be executed.
	 * @param command Specifies the command to be executed.
	 * @return Returns true if the specified command can be executed and false otherwise.
	 */
	public abstract boolean checkState(CommandRunnable command);
	
	/**
	 * Processes the specified command line input.
	 * @param line Specifies the command line to be executed.
	 */
	public void processLine(String line) {
		// Tokens are split on single spaces, so repeated spaces produce empty tokens that count
		// toward the token length.
		String[] args = line.split(" ");
		CommandRunnable command = getCommand(args[0]);
		if (command != null) {
			// Known commands go into the history even when they fail validation or the state
			// check, so run can replay them.
			_history.add(line);
			if (command.isValid(args)) {
				// A command that passes validation but fails checkState is skipped without any
				// message here.
				if (checkState(command)) {
					command.run(args);
				}
			} else {
				out.println(command.getHelp());
			}
		} else {
			out.println(getHelp());
		}
	}
	
	//Reads a line from the console.
	private String readLine(BufferedReader in) {
		try {
			out.print("> ");
			return in.readLine();
		} catch (IOException e) {
			return null;
		}
	}
	
	//Adds the core commands for the client console
	private void addCoreCommands() {
		addCommand(new HelpCommandRunnable(this));
		addCommand(new ExitCommandRunnable(this));
		addCommand(new InitCommandRunnable(this));
		addCommand(new HistoryCommandRunnable(this));
		addCommand(new RunCommandRunnable(this));
	}
}
