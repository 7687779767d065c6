/*
 * Runs a license acceptance program as a child JVM in a terminal window and returns its exit code,
 * and separately checks a status file for an earlier acceptance. invoke builds the child command
 * from the current locale, the chosen java launcher and the two constructor directories, then
 * writes two shell scripts and a result file to the temp directory. It makes the scripts
 * executable and runs the launcher script, which blocks until the terminal's shell ends; the inner
 * script saves the child's exit code, which invoke reads back. alreadyAccepted only reads the
 * status directory and starts no process.
 */
package com.ibm.collaboration.realtime.application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the LAP in text-only mode in a separate JVM inside a terminal window and
 * reports its result code.
 * 
 * A launcher shell script opens a terminal (gnome-terminal, konsole or uxterm) which runs
 * a second script containing the LAP command line; the launcher then waits until that
 * script's shell has exited. The LAP result code is written to a result file and read back.
 */
public class LapInvoker {
    /**
     * Written as the first line of the launcher script.
     */
    public static final String SCRIPT_HEADER             = "#!/bin/sh";
    /**
     * If this file exists the launcher uses gnome-terminal, which takes priority over konsole and
     * uxterm.
     */
    public static final String GNOME_TERMINAL_PATH       = "/usr/bin/gnome-terminal";
    public static final String KDE_TERMINAL_PATH         = "/usr/bin/konsole";
    public static final String COMMAND_TERMINAL          = "uxterm -e";
    public static final String COMMAND_TERMINAL_GNOME    = "gnome-terminal -e";
    public static final String COMMAND_TERMINAL_KDE      = "konsole -e";
    public static final String COMMAND_MAKE_EXECUTABLE   = "chmod +x";
    /**
     * Fallback launcher name under java.home/bin, used only when java.home/bin/java is missing;
     * choosing it also adds extra JVM options to the command.
     */
    public static final String JAVA_EXECUTABLE           = "sametime75";
    /**
     * Relative to the status directory; alreadyAccepted appends it after making sure the directory
     * ends with a slash.
     */
    public static final String STATUS_FILE_PATH          = "license/status.dat";
    /**
     * Resolved inside the license directory to form the child's classpath.
     */
    public static final String LAP_JAR                   = "LAPApp_051506J9.jar";
    public static final String LAP_CLASS                 = "com.ibm.lex.lapapp.LAP";
    public static final String OPTION_TEXT_ONLY          = "-text_only";
    public static final String FLAG_LICENSE_DIR          = "-l";
    public static final String FLAG_STATUS_DIR           = "-s";
    /**
     * Shared by all three temp files, which are told apart by the suffixes below.
     */
    public static final String PREFIX                    = "_stlap";

    public static final String SUFFIX_INVOKE             = "iscript";
    public static final String SUFFIX_SCRIPT             = "script";
    public static final String SUFFIX_RESULT             = "res";

    /**
     * Returned when no child result was obtained: no java launcher found, the launcher script
     * exited non-zero, the result file was empty, or an exception was thrown.
     */
    public static final int  RC_INVOKE_ERROR             = 1000;
    /**
     * Returned when the result file held text that Integer.parseInt rejected.
     */
    public static final int  RC_RESULT_ERROR             = 1001;

    /**
     * Only LAP_RESULT_ACCEPTED is compared against in this class; invoke returns whatever code the
     * child produced without checking it against these.
     */
    public static final int  LAP_RESULT_NO_STATUS        = 1;
    public static final int  LAP_RESULT_DECLINED         = 3;
    public static final int  LAP_RESULT_ACCEPTED         = 9;
    public static final int  LAP_RESULT_EXC_LA_FILES     = 11;
    public static final int  LAP_RESULT_EXC_LI_FILES     = 13;
    public static final int  LAP_RESULT_EXC_RECORDING_FILES = 15;
    public static final int  LAP_RESULT_EXC_MISSING_ARGUMENTS     = 17;
    public static final int  LAP_RESULT_EXC_INVALID_ARGUMENTS     = 18;
    public static final int  LAP_RESULT_PATH_TO_LICENSE_FILES     = 19;
    public static final int  LAP_RESULT_PATH_TO_READ_STATUS       = 20;
    public static final int  LAP_RESULT_PATH_TO_WRITE_STATUS      = 21;

    /**
     * Directory holding the jar; also passed to the child after -l.
     */
    private final String m_licenseDir;

    /**
     * Passed to the child after -s and used by alreadyAccepted as the base of the status file
     * path.
     */
    private final String m_statusDir;

    private static final Logger logger = Logger.getLogger(LapInvoker.class.getName());

    public LapInvoker(String licenseDir, String statusDir) {
        m_licenseDir = licenseDir;
        m_statusDir = statusDir;
    }

    public int invoke() {
        Locale currentLocale = Locale.getDefault();
        String language = currentLocale.getLanguage();
        String country = currentLocale.getCountry();

        File gnomeTerminalFile = new File(GNOME_TERMINAL_PATH);
        boolean gnomeTerminalAvailable = gnomeTerminalFile.exists();

        File kdeTerminalFile = new File(KDE_TERMINAL_PATH);
        boolean kdeTerminalAvailable = kdeTerminalFile.exists();

        int rc = RC_INVOKE_ERROR;

        // Prefers java.home/bin/java and only then tries the fallback executable; if neither
        // exists no files are created and invoke returns RC_INVOKE_ERROR.
        String javaHome = System.getProperty("java.home");
        String startupJava = javaHome + "/bin/java";
        File startupJavaFile = new File(startupJava);
        if (!startupJavaFile.exists()) {
            startupJava = javaHome + "/bin/" + JAVA_EXECUTABLE;
            startupJavaFile = new File(startupJava);
        }

        if (startupJavaFile.exists()) {
            BufferedWriter scpWriter = null;
            String javaMax = null;

            ArrayList cmds = new ArrayList();
            ArrayList newcmds = new ArrayList();
            newcmds.add(startupJava);

            // Language and country are forwarded only when non-blank, so the child JVM starts with
            // the same locale as this one.
            if ((language != null) && (language.trim().length() > 0)) {
                newcmds.add("-Duser.language=" + language);
            }
            if ((country != null) && (country.trim().length() > 0)) {
                newcmds.add("-Duser.country=" + country);
            }

            // Added only when the fallback executable was chosen, since the check is on the
            // launcher path's ending.
            if (startupJava.endsWith(JAVA_EXECUTABLE)) {
                newcmds.add("-Djava.home=" + javaHome);
                newcmds.add("-jcl:max");
                newcmds.add("-Xint");
                newcmds.add("-Xtrace:none");
            }
            newcmds.add("-cp");
            newcmds.add(m_licenseDir + "/" + LAP_JAR);
            newcmds.add(LAP_CLASS);
            newcmds.add(OPTION_TEXT_ONLY);
            newcmds.add(FLAG_LICENSE_DIR);
            newcmds.add(m_licenseDir);
            newcmds.add(FLAG_STATUS_DIR);
            newcmds.add(m_statusDir);

            // The arguments are joined with single spaces and no quoting, so the command relies on
            // none of them, including both directory paths, containing spaces.
            String[] newcmdsArray = new String[newcmds.size()];
            newcmds.toArray(newcmdsArray);
            cmds.add(stringArrayToString(newcmdsArray));

            // cmds holds one entry, the full command line, so the inner script runs a single
            // command.
            String[] scripts = new String[cmds.size()];
            cmds.toArray(scripts);

            File scpFile = null;
            File scriptFile = null;
            File resultFile = null;
            try {
                // All three files go to the default temp directory; they are deleted only after a
                // result is parsed, and stay on disk on every other path.
                scpFile = File.createTempFile(PREFIX, SUFFIX_INVOKE);
                scriptFile = File.createTempFile(PREFIX, SUFFIX_SCRIPT);
                resultFile = File.createTempFile(PREFIX, SUFFIX_RESULT);

                scpWriter = new BufferedWriter(new FileWriter(scpFile));
                scpWriter.write(SCRIPT_HEADER);
                scpWriter.newLine();
                scpWriter.write("export LANG=en_US.UTF-8"); // Set LANG = en_US.UTF-8
                scpWriter.newLine();

                String terminalCommand = null;
                if (gnomeTerminalAvailable) {
                    terminalCommand = COMMAND_TERMINAL_GNOME;
                } else if (kdeTerminalAvailable) {
                    terminalCommand = COMMAND_TERMINAL_KDE;
                } else {
                    terminalCommand = COMMAND_TERMINAL;
                }
                scpWriter.write(terminalCommand + " " + scriptFile.getAbsolutePath());
                scpWriter.newLine();

                // find the shell running the LAP script and poll until it has exited
                String line = "pid=`ps -ef | egrep " + scriptFile.getAbsolutePath()
                        + " | grep /bin/sh | awk '{print $2}'`";
                // The pid is taken from a /bin/sh process whose command line matches the inner
                // script's path; the loop below checks it once a second and ends when ps -p fails,
                // which is what makes the launcher wait for the inner script.
                scpWriter.write(line);
                scpWriter.newLine();

                scpWriter.write("rc=0");
                scpWriter.newLine();

                scpWriter.write("while [ $rc -eq 0 ]");
                scpWriter.newLine();
                scpWriter.write("do");
                scpWriter.newLine();
                scpWriter.write(" sleep 1");
                scpWriter.newLine();
                scpWriter.write(" ps -p $pid >>/tmp/stpid.out 2>>/tmp/stpid.err");
                scpWriter.newLine();
                scpWriter.write(" rc=$?");
                scpWriter.newLine();
                scpWriter.write("done");
                scpWriter.newLine();
                scpWriter.close();

                BufferedWriter scriptWriter = new BufferedWriter(new FileWriter(scriptFile));
                scriptWriter.write("#!/bin/sh");
                scriptWriter.newLine();
                line = stringArrayToString(scripts);
                scriptWriter.write(line);
                scriptWriter.newLine();

                // $? here is the exit status of the java command on the line above, so the result
                // file receives the child's return code as text.
                line = "echo $?>" + resultFile.getAbsolutePath();
                scriptWriter.write(line);
                scriptWriter.newLine();

                scriptWriter.close();

                // Both scripts need the executable bit: the launcher is run directly by
                // Runtime.exec and the inner script is run through the terminal's -e option.
                line = COMMAND_MAKE_EXECUTABLE + " " + scpFile.getAbsolutePath();
                Runtime rt = Runtime.getRuntime();
                Process process = rt.exec(line);
                process.waitFor();

                line = COMMAND_MAKE_EXECUTABLE + " " + scriptFile.getAbsolutePath();
                process = rt.exec(line);
                process.waitFor();

                // Blocks until the launcher's polling loop ends.
                process = rt.exec(scpFile.getAbsolutePath());
                // wait for the launcher script to finish
                process.waitFor();

                int shellReturnCode = process.exitValue();
                if (logger.isLoggable(Level.ALL)) {
                    logger.log(Level.ALL, scpFile.getAbsolutePath() + " $?=" + shellReturnCode);
                }

                // give the LAP script a few seconds to write the result file
                try {
                    // If the result file is still empty when read after this pause, rc stays
                    // RC_INVOKE_ERROR.
                    Thread.sleep(3000);
                } catch (Throwable t) {
                    // ignore
                }

                // A non-zero launcher exit skips reading the result file, leaving RC_INVOKE_ERROR.
                if (shellReturnCode == 0) {
                    BufferedReader resReader = new BufferedReader(new FileReader(resultFile));

                    // Only the first line is read and trimmed; for a line "9 " the result is 9.
                    String invokeResultAsString = resReader.readLine();
                    resReader.close();
                    if ((invokeResultAsString != null) && (invokeResultAsString.trim().length() > 0)) {
                        try {
                            rc = Integer.parseInt(invokeResultAsString.trim());
                            scpFile.delete();
                            scriptFile.delete();
                            resultFile.delete();
                        } catch (Throwable t) {
                            // ignore
                            rc = RC_RESULT_ERROR;
                        }
                    }
                }
            } catch (Throwable t) {
                // Any failure while writing, running or reading is logged here and leaves rc at
                // RC_INVOKE_ERROR.
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, t.getMessage(), t);
                }
            }
        }

        return rc;

    }

    /**
     * Returns true only when the first non-comment line of the status file has the accepted code
     * after its first '='; a missing or unreadable file, a file of only comments or a value that
     * does not parse gives false.
     */
    public boolean alreadyAccepted() {
        boolean result = false;
        String statusDir = m_statusDir;
        // For "/opt/st" the directory becomes "/opt/st/", so the path read is
        // "/opt/st/license/status.dat".
        if (!m_statusDir.endsWith("/")) {
            statusDir = m_statusDir + "/";
        }
        String statusPath = statusDir + STATUS_FILE_PATH;
        try {
            File statusFile = new File(statusPath);
            // if file exists and can be read
            if (statusFile.exists() && statusFile.canRead()) {
                BufferedReader reader = new BufferedReader(new FileReader(statusFile));
                String line = null;
                boolean done = false;
                // skip over all comment lines

                line = reader.readLine();
                while (!done && (line != null)) {
                    // A line starting with '#' is skipped; an empty line throws here because
                    // charAt(0) has no character, and the outer catch then leaves the result
                    // false.
                    if (line.charAt(0) == '#') {
                        line = reader.readLine();
                    } else {
                        done = true;
                    }
                }
                reader.close();

                if (line != null) {
                    int pos = line.indexOf('=');
                    // Requires at least one character before '='; for "status=9" pos is 6 and "9"
                    // is parsed, while "=9", a line with no '=' or a value with trailing spaces
                    // leaves false.
                    if (pos > 0) {
                        String rcString = line.substring(pos + 1);
                        try {
                            int rc = Integer.parseInt(rcString);
                            result = (rc == LAP_RESULT_ACCEPTED);
                        } catch (NumberFormatException nfe) {
                            // ignore
                        }
                    }
                }

            }
        } catch (Throwable t) {
            // ignore
        }
        return result;
    }

    /**
     * Puts a single space between elements; an empty array gives the empty string.
     */
    private String stringArrayToString(String[] stringArray) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < stringArray.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(stringArray[i]);
        }
        return sb.toString();
    }

    /**
     * Expects exactly two arguments, the license directory then the status directory, and logs the
     * result code at INFO.
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "ERROR: license path and master path required");
            }
        } else {
            LapInvoker maker = new LapInvoker(args[0], args[1]);
            int rc = maker.invoke();
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "rc is " + rc);
            }
        }
    }
}
