/*
 * Plays a sound file through a PulseAudio sink by running the paplaysound.sh script as a
 * background Eclipse job. startPlaying asks PulseAudioDeviceInfo for the sinks and picks the sink
 * whose display name equals the requested name, or the default sink when no name was given. It
 * then schedules a PAPlayFileJob with the script path, the file path and the sink index. The job
 * reruns the script, pausing for the delay between runs, until it is cancelled or the script
 * fails; with no delay it stops after the first run is seen to end. The player and the job share
 * the paPlayJob field: stopPlaying cancels the job, and the job clears the field on exit if it is
 * still the current one.
 */
package com.ibm.collaboration.realtime.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Class to handle the playing of a sound file through a PulseAudio device.
 *
 * 
 * 
 */
public class PulseAudioFilePlayer {
    /** The name of the class for use in messages. */
    private static final String CNAME = PulseAudioFilePlayer.class.getName();

    /** The logger for this class. */
    private static final Logger logger = Logger.getLogger(PulseAudioFilePlayer.class
            .getPackage().getName());
    
    /** The script file that will be invoked to run the command that plays the PulseAudio sound event. */
    public static final String PA_PLAY_SOUND_SCRIPT = "paplaysound.sh";
    
    /**
     * System line separator.
     */
    public static final String s_nl = System.getProperty("line.separator");
    
    /** The command to use to play the PulseAudio callee ring . */
    private static String cmdPlaySound = null;
    static {
        // The script is looked up only on Linux; elsewhere cmdPlaySound stays null and
        // startPlaying returns at once.
        if (OSUtils.isLinux()) {
            cmdPlaySound = OSUtils.getExecutablePath(PA_PLAY_SOUND_SCRIPT);
            // If the lookup by script name alone returns null, a second lookup that also names the
            // core plugin is tried.
            if (cmdPlaySound == null) {
                cmdPlaySound = OSUtils.getExecutablePath("com.ibm.collaboration.realtime.core", PA_PLAY_SOUND_SCRIPT);
            }
        }
    }

    /**
     * Written by startPlaying and stopPlaying on the caller's thread, and cleared by the job's own
     * thread at the end of its run.
     */
    private PAPlayFileJob paPlayJob = null;
    private File soundFile = null;
    private String deviceDisplayName = null;
    /**
     * In milliseconds. After a run's process has exited, the job keeps polling until the run's
     * elapsed time exceeds this value.
     */
    private long fileDuration = 0L;
    /**
     * In milliseconds; the pause between runs. Zero or less means the script is run once.
     */
    private long delay = 0L;
    /**
     * Reset to -1 on each start, so the >= 0 check below skips playing when a requested name
     * matches no sink.
     */
    private int paDeviceNum;
    /**
     * Not reset on each start, so it keeps the value from an earlier call, or 0, when no sink is
     * flagged default.
     */
    private int paDefaultDeviceNum;
    
    /**
     * A null display name selects the default sink, and a zero duration and delay play the file
     * once.
     */
    public PulseAudioFilePlayer(File file) {
        this(file, null, 0L, 0L);
    }
    
    public PulseAudioFilePlayer(File file, String displayName) {
        this(file, displayName, 0L, 0L);
    }
    
    public PulseAudioFilePlayer(File file, String displayName, long duration, long delay) {
        this.soundFile = file;
        this.deviceDisplayName = displayName;
        this.fileDuration = duration;
        this.delay = delay;
    }
    
    public void startPlaying() {
        // Returns quietly when the script was not found or no file was given.
        if ((cmdPlaySound == null) || (soundFile == null)) {
            return;
        }
        
        List<PulseAudioDeviceInfo> sinks = PulseAudioDeviceInfo.getSinks();
        
        // getSinks returns an empty list when the device script fails, so nothing plays in that
        // case.
        if ((sinks == null) || (sinks.size() <= 0)) {
            return;
        }
        
        paDeviceNum = -1;
            
        Iterator<PulseAudioDeviceInfo> iter = sinks.iterator();
        
        while (iter.hasNext()) {
            PulseAudioDeviceInfo sink = iter.next();
            if (logger.isLoggable(Level.FINER)) {
                logger.logp(Level.FINER, CNAME, "startPlaying", " a PulseAudio device: " + sink);
            }

            // If several sinks share the same display name, the last match in the list wins.
            if ((deviceDisplayName != null) && (deviceDisplayName.equals(sink.getDisplayName()))) {
                paDeviceNum = sink.getIndex();
                
                if (logger.isLoggable(Level.FINE)) {
                    logger.logp(Level.FINE, CNAME, "startPlaying", "Found requested PulseAudio device: " + sink);
                }
            }
            
            // The default sink is used only when no name was requested; a named request that
            // matches nothing leaves the index at -1 even when a default exists.
            if (sink.getIsDefault() == true) {
                paDefaultDeviceNum = sink.getIndex();
                
                if (deviceDisplayName == null) {
                    paDeviceNum = paDefaultDeviceNum;
                }
            }
        }
        
        // Only one job is kept in the field; starting again while a job runs cancels the old
        // job before replacing the reference.
        if (paDeviceNum >= 0) {
            // Kick off PulseAudio command to play the sound file
            String filePath = soundFile.getAbsolutePath();
            
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "paDeviceNum is " + paDeviceNum);
            }
            
            // The script receives the absolute file path and the sink index as a decimal string.
            String[] args = new String[3];

            args[0] = cmdPlaySound;
            args[1] = filePath;
            args[2] = Integer.toString(paDeviceNum);

            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Command to play sound file is " + args[0] + " " + args[1]
                        + ((args.length == 3 ? " " + args[2] : "")));
            }
            
            stopPlaying();
            paPlayJob = new PAPlayFileJob(args, paDeviceNum, paDefaultDeviceNum, fileDuration);
            // Scheduling is asynchronous, so startPlaying returns before any sound is played.
            paPlayJob.schedule();
        }
    }
    
    /**
     * A running job notices the cancel at its next 200 ms poll and destroys the script process.
     */
    public void stopPlaying() {
        // The job clears the field when it ends, so work on a local copy
        PAPlayFileJob job = paPlayJob;
        if (job != null) {
            job.cancel();
            paPlayJob = null;
        }
        
    }
    
    /**
     * Demo: plays /tmp/calleering.wav to each sink in turn for 11 seconds, with a 2230 ms duration
     * and a 500 ms pause between runs, so each sink hears the file repeated.
     */
    public static void main(String[] args) {
        String fileName = "/tmp/calleering.wav";
        File soundFile = new File(fileName);
        
        if (!soundFile.exists() || !soundFile.canRead()) {
            System.err.println("Unable to find sound file " + fileName);
            return;
        }
        
        // Sinks
        List<PulseAudioDeviceInfo> sinks = PulseAudioDeviceInfo.getSinks();
        
        if ((sinks == null) || (sinks.size() <= 0)) {
            System.err.println("Unable to retrieve PulseAudio Sinks");
            return;
        }
            
        ArrayList<String> displayNames = new ArrayList<String>();
        Iterator<PulseAudioDeviceInfo> iter = sinks.iterator();
        
        while (iter.hasNext()) {
            PulseAudioDeviceInfo sink = iter.next();
            displayNames.add(sink.getDisplayName());
        }

        for (int ii = 0; ii < displayNames.size(); ii++) {
            String sink = displayNames.get(ii);
            System.out.println("Attempting to play file to device " + sink + " with delay of " + 500);
            PulseAudioFilePlayer player = new PulseAudioFilePlayer(soundFile, sink, 2230L, 500L);
            player.startPlaying();
            
            try {
                Thread.sleep(11000L);
            } catch(Exception ex) {
                // ignore
            }
            
            player.stopPlaying();
        }
    }
    
    /**
     * A non-static inner class, so it reads the player's delay field and clears the player's
     * paPlayJob field.
     */
    class PAPlayFileJob extends Job {
        /** The name of the class for use in messages. */
        final String CLNAME = "PulseAudioFilePlayer.PAPlayFileJob";

        private String[] command;
        private long fileDuration = 0;
        
        /**
         * Only the command and duration are stored; the pause between runs comes from the
         * enclosing player.
         */
        public PAPlayFileJob(String[] command, int paDeviceNum, int paDefaultDeviceNum, long fileDuration) {
            super("PulseAudio Play File Job");
            this.command = command;
            this.fileDuration = fileDuration;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
         */
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // finished ends the outer rerun loop; a false success makes the run also read the
            // script's stderr.
            boolean finished = false;
            boolean success = true;
            int numRuns = 0;
            Process process = null;
            
            while(!finished) {
                String result = "";
                StringBuffer procOutBuf = new StringBuffer();
                BufferedReader reader = null;
                
                try {
                    // Polling step; processTime counts these steps rather than wall-clock time.
                    long INTERVAL_MS = 200L;
                    boolean fileFinished = false;
                    
                    ProcessBuilder pb = new ProcessBuilder(command);
                    
                    process = pb.start();
                    
                    // Loop through waiting for the ring script to complete
                    boolean processStarted = false;
                    long processTime = 0L;
                    
                    while (!finished && !fileFinished) {
                        try {
                            // Cancellation is checked before each sleep, so the process is
                            // destroyed within about one interval of a cancel.
                            if (monitor.isCanceled()) {
                                finished = true;
                                
                                // Request that the process stop
                                try {
                                    process.destroy();
                                } catch(Exception ex) {
                                    // ignore
                                }
                                // continue goes back to the loop test, which now exits because
                                // finished is set.
                                continue;
                            }
                            
                            Thread.sleep(INTERVAL_MS);
                            processTime += INTERVAL_MS;
                            
                            try {
                                // exitValue throws IllegalThreadStateException while the process
                                // runs, which makes this a non-blocking poll; processStarted
                                // becomes true only once the process has exited.
                                int exitVal = process.exitValue();
                                
                                processStarted = true;
                                
                                if (exitVal != 0) {
                                    // PulseAudio command failed
                                    fileFinished = true;
                                    success = false;
                                    finished = true;
                                }
                            } catch (IllegalThreadStateException ex) {
                                // Process hasn't exited
                            }
                            
                            // Example: fileDuration 2230 and a script that exits after 1000 ms;
                            // polling continues until processTime reaches 2400, which is above
                            // 2230, so each run lasts about 2400 ms before the pause.
                            if (processStarted) {
                                // Overall file duration has elapsed
                                if (processTime > fileDuration) {
                                    fileFinished = true;
                                }
                                
                                // No delay between iterations of the file
                                if (delay <= 0) {
                                    // With no pause configured, the job ends as soon as the first
                                    // run has exited.
                                    finished = true;
                                }
                            }
                        } catch (InterruptedException ex) {
                            // Process interrupted
                            finished = true;
                        }
                    }

                    // stdout is read only after the process has exited or been destroyed; readLine
                    // returns null when the stream ends.
                    InputStream procOutStream = process.getInputStream();
                    InputStream procErrStream = null;
                    
                    reader = new BufferedReader(new InputStreamReader(procOutStream));
                    String line;
                    
                    while ((line = reader.readLine()) != null) {
                        procOutBuf.append(line);
                        procOutBuf.append(s_nl);
                    }
                    
                    reader.close();
                    reader = null;
                    
                    // If the process failed, get the standard error stream
                    if (!success) {
                        // stderr is appended only when the script exited nonzero or an earlier
                        // step failed.
                        procErrStream = process.getErrorStream(); 
                        reader = new BufferedReader(new InputStreamReader(procErrStream));
                        
                        String errLine;
                        
                        while((errLine = reader.readLine()) != null) {
                            procOutBuf.append(errLine);
                            procOutBuf.append(s_nl);
                        }
                        
                        reader.close();
                    }
                        
                    result = procOutBuf.toString();
                    
                    // numRuns counts finished iterations and is used only in the log message.
                    numRuns++;
                    
                    // Log the result of the command
                    if (logger.isLoggable(Level.FINER) && (result.length() > 0)) {
                        logger.log(Level.FINER, "Result from command to play callee ring for iteration "
                                + numRuns + " is\n" + result);
                    }
                } catch (Exception e) {
                    // Any exception, such as the script failing to start, ends the job with no
                    // retry.
                    success = false;
                    finished = true;
                    logger.logp(Level.WARNING, CLNAME, "run",
                            e.getMessage());
                            
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ex) {
                            // ignore
                        }
                    }
                }
                
                // Job.cancel does not interrupt this sleep, so a stop can lag by up to the full
                // delay before the job ends.
                if (!finished && (delay > 0)) {
                    // Sleep for the delay interval
                    try {
                        Thread.sleep(delay);
                    } catch(Exception ex) {
                        finished = true;
                    }

                    if (monitor.isCanceled()) {
                        finished = true;
                        
                        // Request that the process stop
                        try {
                            process.destroy();
                        } catch(Exception ex) {
                            // ignore
                        }
                    }
                }
            }
            
            // The field is cleared only if it still refers to this job, so a newer job installed
            // by startPlaying is not dropped.
            if (paPlayJob == this) {
                paPlayJob = null;
            }

            // OK is returned even when the script failed; failures show only in the log.
            return org.eclipse.core.runtime.Status.OK_STATUS;
        }
    }
}
