package com.ibm.collaboration.realtime.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads lines from a named pipe and passes them to the registered listeners.
 */
public class NamedPipe {

    private static final Logger logger = Logger.getLogger(NamedPipe.class.getName());
    private static final String CNAME = NamedPipe.class.getPackage().getName();

    public static final String JAVA_PROPERTY_APPLICATION_PROCESS_ID = "sun.java.launcher.pid";
    public static final String JAVA_PROPERTY_TEMP_DIR = "java.io.tmpdir";

    public static final String DEFAULT_PIPE_NAME_PREFIX = "stp.";

    public static final String READ_PIPE_COMMAND = "namedPipe.sh";
    public static final String COMMAND_ECHO = "echo";
    public static final String EXIT_FLAG = "***exit***"; //$NON-NLS-1$
    public static final String DUMMY_COMMAND = "...dummy..."; //$NON-NLS-1$

    public static final int MAX_LINE = 1000;

    private ReadPipeThread readPipeThread = null;
    private ArrayList<NamedPipeListener> listeners = new ArrayList<NamedPipeListener>();
    private InputStream processInputStream;

    /*
     * The full name of the pipe file
     */
    private String pipeFileName = null;

    private String commandPath = null;

    private volatile boolean reading = false;

    public NamedPipe() {
        this(DEFAULT_PIPE_NAME_PREFIX);
    }

    /**
     * 
     * @param pipeNamePrefix
     */
    public NamedPipe(String pipeNamePrefix) {

        // The boolean result is ignored here. Failure shows up later, when startReading() returns
        // false.
        createPipeFileName(pipeNamePrefix);
        commandPath = getCommandPath();
    }

    /**
     * Creates the pipe file name
     */
    protected boolean createPipeFileName(String pipeNamePrefix) {

        // Method name used when logging.
        String methodName = "createPipeFileName";

        boolean isInitialized = false;

        // We need to know where temporary files are stored.
        String tempDirectory = System.getProperty(JAVA_PROPERTY_TEMP_DIR);

        // If the temp directory or the process ID is missing, pipeFileName stays null, and
        // startReading() then always returns false.
        if (tempDirectory != null) {

            // Make sure temp directory ends in file separator character
            if (!tempDirectory.endsWith(File.separator)) {
                tempDirectory += File.separator;
            }

            /*
             * A unique name will be built that includes the current process ID.
             */
            String processId = getProcessId();

            if (processId != null) {

                // Example: tmpdir "/tmp", prefix "stp." and process ID 4321 give "/tmp/stp.4321".
                // Including the process ID keeps pipes from different processes apart.
                pipeFileName = tempDirectory + pipeNamePrefix + processId;

                if (logger.isLoggable(Level.FINE)) {

                    logger.logp(Level.FINE, CNAME, methodName, "pipeFileName is " + pipeFileName);
                }

                isInitialized = true;
            }
        }

        return isInitialized;
    }

    /**
     * Adds a pipe listener instance.
     * 
     * @param listener
     */
    public synchronized void addListener(NamedPipeListener listener) {

        listeners.add(listener);
    }

    /**
     * Removes a pipe listener instance.
     * 
     * @param listener
     */
    public synchronized void removeListener(NamedPipeListener listener) {

        listeners.remove(listener);
    }

    /**
     * Start reading from the pipe
     */
    public synchronized boolean startReading() {

        boolean isReading = false;

        // Returns true once a pipe name exists, even when commandPath is null. In that case
        // ReadPipeThread.startReading() starts no thread.
        if (pipeFileName != null) {

            // Repeated calls while already reading do not create a second thread.
            if (reading) {
                // ReadPipe object is already threaded
                isReading = true;
            } else {

                reading = true;
                readPipeThread = new ReadPipeThread();
                readPipeThread.startReading();
                isReading = true;
            }
        }

        return isReading;
    }

    /**
     * Stop reading from the pipe
     */
    public synchronized void stopReading() {

        // The thread is told to stop before the flag is cleared. Its listener therefore sees the
        // reading flag still set if the stream close raises an IOException.
        if (reading) {

            readPipeThread.stopReading();
            reading = false;
        }

        // A new ReadPipeThread is needed for each start, because a Thread can only be started
        // once.
        readPipeThread = null;
    }

    /**
     * The pipe file name becomes unique by being appended with the process ID.
     */
    private String getProcessId() {

        // Method name used when logging.
        String methodName = "getProcessId";

        String processID = null;

        /*
         * The Java launcher may provide the process ID.
         */
        String pidProperty = System.getProperty(JAVA_PROPERTY_APPLICATION_PROCESS_ID);

        if (pidProperty != null) {

            processID = pidProperty;

        } else {

            // The Java application process ID was not available.
            // Execute a command that can determine the parent process ID.
            boolean commandFailed = false;
            String outputOfCommand = null;

            BufferedReader brout = null;

            // Command for getting the parent process ID
            String cmd = "echo $PPID"; //$NON-NLS-1$

            Process process;

            try {
                ProcessBuilder processBuilder = new ProcessBuilder("/bin/bash", "-c", cmd);

                process = processBuilder.start();

                InputStream is = process.getInputStream();
                brout = new BufferedReader(new InputStreamReader(is));

                // readLine() will block until the process processes the
                // input command and writes its output line
                outputOfCommand = brout.readLine();
                brout.close();
                brout = null;

                if (logger.isLoggable(Level.FINER)) {

                    String message = "output from command to output process ID is " + outputOfCommand; //$NON-NLS-1$
                    logger.logp(Level.FINER, CNAME, methodName, message);
                }

                try {

                    // We need to wait for the process to end before
                    // checking its exit code.
                    process.waitFor();

                    // A non-zero exit code rejects the output even if a line was read.
                    if (process.exitValue() != 0) {

                        commandFailed = true;

                        if (logger.isLoggable(Level.FINER)) {

                            String message = "Command to output process ID failed with exit code " + process.exitValue(); //$NON-NLS-1$
                            logger.logp(Level.FINER, CNAME, methodName, message);
                        }
                    }

                } catch (InterruptedException e) {
                    commandFailed = true;
                }

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (brout != null) {
                    try {
                        brout.close();
                    } catch (IOException e) {
                    }
                }
            }

            // An exception while starting the command leaves outputOfCommand null, so this check
            // also covers that case.
            if (!commandFailed && outputOfCommand != null) {

                // We were not able to extract the id from Java properties
                // and we were able to successfully execute the command that
                // is supposed to return the process ID. Let's see if we can
                // convert the command output to an integer value.
                try {
                    // Remove surrounding whitespace from the command output.
                    String candidate = outputOfCommand.trim();

                    /*
                     * The result is not used. It is present as a check that the output is numeric.
                     */
                    Integer.parseInt(candidate);

                    processID = candidate;

                } catch (NumberFormatException e) {
                    // The command output could not be converted to an integer.
                    // processID will still be null.
                }
            }
        }

        return processID;
    }

    /**
     * Tells whether the pipe file is a pipe owned by this user. Links are not followed, so a file or
     * link that another user placed at the predictable name is never read from or written to.
     */
    private boolean isOwnPipe() {

        try {
            PosixFileAttributes attributes = Files.readAttributes(Paths.get(pipeFileName), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            return attributes.isOther() && attributes.owner().equals(FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName(System.getProperty("user.name")));
        } catch (IOException e) {
            return false;
        }
    }

    private String getCommandPath() {

        String pathName = null;

        // The script is looked up first through OSUtils for the named plug-in. If that fails, the
        // code falls back to a file with that name in the current working directory. The result is
        // null when neither exists.
        pathName = OSUtils.getExecutablePath("com.ibm.collaboration.realtime.core", READ_PIPE_COMMAND);
        if (pathName == null) {
            File f = new File(READ_PIPE_COMMAND);
            if (f.exists()) {
                pathName = f.getAbsolutePath();
            }
        }

        return pathName;

    }

    /**
     * Listen to the Unix pipe by executing a bash script with the pipe file name.
     */
    private void listenToPipe() {

        // Method name used when logging.
        final String methodName = "listenToPipe";

        try {

            // If no script was found, or something other than a pipe of this user is already at the
            // pipe file name, nothing is read and the method returns at once.
            if (commandPath != null && (Files.notExists(Paths.get(pipeFileName), LinkOption.NOFOLLOW_LINKS) || isOwnPipe())) {

                ArrayList<String> readPipeCommand = new ArrayList<String>();
                readPipeCommand.add(commandPath);
                readPipeCommand.add(pipeFileName);

                if (logger.isLoggable(Level.FINE)) {

                    StringBuffer buffer = new StringBuffer();
                    buffer.append(readPipeCommand.get(0));
                    buffer.append(' ');
                    buffer.append(readPipeCommand.get(1));

                    // Arguments after the script and pipe name are quoted in the log. At present
                    // the command has only those two entries.
                    for (int i = 2; i < readPipeCommand.size(); i++) {

                        buffer.append(" \"");
                        buffer.append(readPipeCommand.get(i));
                        buffer.append('"');
                    }

                    logger.logp(Level.FINE, CNAME, methodName, "Named Pipe command is " + buffer.toString());
                }

                String readLine = null;
                BufferedReader pipeReader = null;
                Process process = null;

                try {

                    ProcessBuilder processBuilder = new ProcessBuilder(readPipeCommand);
                    process = processBuilder.start();

                    processInputStream = process.getInputStream();
                    pipeReader = new BufferedReader(new InputStreamReader(processInputStream));

                    // Keep reading lines until the stopReading command
                    // is issued.

                    while (reading) {

                        // The readLine() call will wait until there is
                        // something to read.
                        while ((readLine = pipeReader.readLine()) != null) {

                            // Pass the line to every listener.
                            for (NamedPipeListener listener : listeners) {
                                listener.processLine(readLine);
                            }

                        } // end while there are more lines to read

                        // EOF causes readLine() to return null; the stream
                        // stays at EOF, so leave the loop.
                        break;
                    } // end while reading lines from the pipe

                    pipeReader.close();
                    reading = false;

                    if (logger.isLoggable(Level.FINE)) {

                        logger.logp(Level.FINE, CNAME, methodName, "Named pipe reading of " + pipeFileName + " ended");
                    }

                } catch (IOException e) {

                    // An IOException while the reading flag is still set is logged as a warning.
                    // Once the flag has been cleared, the exception is the expected end of a stop
                    // and is only logged at FINE.
                    if (reading) {

                        logger.logp(Level.WARNING, CNAME, methodName, e.getMessage(), e);

                    } else {

                        if (logger.isLoggable(Level.FINE)) {

                            logger.logp(Level.FINE, CNAME, methodName, "Named pipe reading of " + pipeFileName + " ended");
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();

                } finally {

                    if (pipeReader != null) {

                        if (logger.isLoggable(Level.FINE)) {

                            logger.logp(Level.FINE, CNAME, methodName, "Attempting to close NamedPipe reader");
                        }

                        try {

                            pipeReader.close();

                            if (logger.isLoggable(Level.FINE)) {

                                logger.logp(Level.FINE, CNAME, methodName, "Done closing NamedPipe reader");
                            }

                        } catch (IOException e) {

                            logger.logp(Level.WARNING, CNAME, methodName, e.getMessage());

                        }
                    }

                    // Cleared so stopReading() does not close a stream from a process that has
                    // already finished.
                    processInputStream = null;

                    if (process != null) {

                        if (logger.isLoggable(Level.FINE)) {

                            logger.logp(Level.FINE, CNAME, methodName, "Attempting to destroy NamedPipe process");
                        }

                        // Always destroys the script process, whether the loop ended normally or
                        // by an exception, so no process outlives the reader.
                        process.destroy();

                        if (logger.isLoggable(Level.FINE)) {

                            logger.logp(Level.FINE, CNAME, methodName, "Done destroying NamedPipe process");
                        }
                    }
                }
            }

        } catch (Exception e) {

            logger.logp(Level.SEVERE, CNAME, methodName, e.getMessage(), e);
        }
    }

    class ReadPipeThread extends Thread {

        private final String CLNAME = CNAME + ".ReadPipe";
        private boolean started = false;

        public ReadPipeThread() {

            setName("Sametime Read Pipe Thread");
            // Daemon, so a reader blocked on the pipe does not keep the JVM alive.
            setDaemon(true);
        }

        @Override
        public void run() {

            listenToPipe();
        }

        public void startReading() {

            // The started flag guards against calling Thread.start() twice, which would throw
            // IllegalThreadStateException.
            if (!started && (commandPath != null)) {

                started = true;
                start();
            }
        }

        public void stopReading() {

            // Method name used when logging.
            String methodName = "stopReading";

            if (started) {

                try {

                    // Allow the command to leave the pipe reader loop
                    // by sending an exit command to the pipe, only when it is a pipe of
                    // this user.
                    /*
                     * This will unblock a readLine() call.
                     */
                    String args[] = {"/bin/bash", "-c", COMMAND_ECHO + " " + EXIT_FLAG + ">" + pipeFileName};

                    Process process = isOwnPipe() ? Runtime.getRuntime().exec(args) : null;

                    /*
                     * Give the echo command time to write to the pipe.
                     */
                    try {
                        // Fixed one-second pause so the echo can open the pipe and write the exit
                        // line before its process is destroyed. Shortening it risks destroying the
                        // echo before the line reaches the pipe.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    try {
                        if (process != null) {
                            process.destroy();
                        }
                    } catch (Exception e) {
                    }

                    // Closing the script's output stream ends the listener thread's readLine()
                    // with EOF or an IOException. The thread then leaves the inner loop, or
                    // reaches the catch block below.
                    if (processInputStream != null) {
                        try {
                            processInputStream.close();
                        } catch (Exception e) {
                            logger.logp(Level.WARNING, CNAME, methodName, e.getMessage(), e);
                        }
                    }

                } catch (Exception e) {

                    logger.logp(Level.SEVERE, CLNAME, methodName, e.getMessage(), e);
                }

                // Cleared even when signalling failed, so a later call does nothing.
                started = false;
            }
        }
    }

    class TestListener implements NamedPipeListener {

        @Override
        public void processLine(String line) {

            System.out.println("LinuxPipeTest: Line read from LinuxPipe is: " + line);

            // Written on the read thread and read by main without synchronization.
            testLineReceived = true;
        }
    }

    private boolean testLineReceived = false;

    public static void main(String argv[]) {

        NamedPipe linuxPipe = new NamedPipe();

        NamedPipeListener listener = linuxPipe.new TestListener();

        linuxPipe.addListener(listener);

        if (linuxPipe.startReading()) {

            boolean done = false;

            // Polls every three seconds until a listener reports a line or the sleep is
            // interrupted.
            while (!done && !linuxPipe.testLineReceived) {

                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    done = true;
                }

            }

            System.out.println("LinuxPipeTest: in main, done is " + done + ", testLineReceived is " + linuxPipe.testLineReceived);
            System.out.println("LinuxPipeTest: calling stopReading");
            linuxPipe.stopReading();
        }
    }
}
