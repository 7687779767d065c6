/*
 * Plays named sounds through one of two stores chosen at construction. On Linux, when the
 * play-sound script is found, names map to file paths in _audioEventTable and playback runs that
 * script as a process. Otherwise names go to an AudioCache, which is created only if the Java
 * Sound classes load. playSound works asynchronously in a system Job. On Mac and Linux with the
 * GIPS flag set, it first tries a ServiceHub service called by reflection with the file path, then
 * falls back to Java Sound or the script. The service and method are cached in statics shared by
 * all instances.
 */
package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class AudioManager {

	/**
	 * Script name resolved through OSUtils on Linux; the result is the command run for each sound.
	 */
	public static final String PLAY_SOUND_SCRIPT = "playsound.sh";
	
	// the logger
	final static Logger logger = Logger.getLogger(AudioManager.class.getPackage().getName());

	/** An underlying AudioCache objet used to play an audio clip.*/
	private AudioCache _audioCache;

	/** A map of clip names to file names.*/
	private final TreeMap<String, String> _audioEventTable = new TreeMap<String, String>();

	/** Path of the external play-sound command, or null when Java Sound is used.*/
	private String _cmdPlaySound = null;

	/**
	 * Set only through setGIPSAudioPlayerAvailable and shared by all instances; it matters only on
	 * Mac and Linux.
	 */
	static private boolean gipsAudioPlayerAvailable = false;

	/**
	 * Both stay null until a play finds the service, so the lookup is retried on every play until
	 * then.
	 */
	static private Method audioPlayMethod = null;
	
	static private Object voicePlayerService = null;

	/**
	 * Constructor
	 */
	public AudioManager() {
		try {
			// Probe for Java Sound; if the class is missing, no AudioCache exists and stream-based
			// clips are dropped.
			Class.forName("javax.sound.sampled.Line");
			_audioCache = new AudioCache();
		}
		catch (ClassNotFoundException e) {
			// Ignore
			_audioCache = null;
		}
		// If both script lookups fail, _cmdPlaySound stays null and every clip goes to the
		// AudioCache instead.
		if (OSUtils.isLinux()) {
			_cmdPlaySound = OSUtils.getExecutablePath(PLAY_SOUND_SCRIPT);
			if (_cmdPlaySound == null) {
				_cmdPlaySound = OSUtils.getExecutablePath("com.ibm.collaboration.realtime.core", PLAY_SOUND_SCRIPT); //$NON-NLS-1$
			}
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST, LogMessages.AudioManager_1 + _cmdPlaySound); //$NON-NLS-1$
		}
	}

	/**
	 * Add an audio clip.
	 * 
	 * @param name the clip name
	 * @param filename the name of the file to be associated with the clip
	 */
	public void addAudioClip(String name, String filename) {
		// Only one store receives each entry, so with the script in use the AudioCache never sees
		// file-based clips.
		if (_cmdPlaySound != null) {
			synchronized (_audioEventTable) {
				_audioEventTable.put(name, filename);
			}
		}
		else if (_audioCache != null) {
			_audioCache.addAudioClip(name, filename);
		}
	}

	/**
	 * Add an audio clip.
	 * 
	 * @param name the clip name
	 * @param is the stream with the clip's audio data
	 */
	public void addAudioClip(String name, InputStream is) {
		// Stream clips go only to the AudioCache, but when the script is in use playSound reads
		// only _audioEventTable for names.
		if (_audioCache != null) {
			_audioCache.addAudioClip(name, is);
		}
	}

	/**
	 * Remove an audio clip.
	 * 
	 * @param name the clip name
	 */
	public void removeAudioClip(String name) {

		if (_cmdPlaySound != null) {
			synchronized (_audioEventTable) {
				_audioEventTable.remove(name);
			}
		}
		else if (_audioCache != null) {
			_audioCache.removeAudioClip(name);
		}
	}

	/**
	 * Returns the file name associated with the audio clip.
	 * 
	 * @param name the clip name
	 * 
	 * @return the file name
	 */
	public String getFilename(String name) {
		String tmp = null;
		if (_cmdPlaySound != null) {
			synchronized (_audioEventTable) {
				tmp = _audioEventTable.get(name);
				if (tmp == null) {
					tmp = "<none>";
				}
			}
		}
		else if (_audioCache != null) {
			tmp = _audioCache.getFilename(name);
		}
		return tmp;
	}

	/**
	 * Returns the inputstream associated with clip. 
	 * 
	 * @param name the clip name
	 * @return the input stream
	 */
	public InputStream getInputStream(String name) {
		InputStream is = null;
		if (_audioCache != null) {
			is = _audioCache.getInputStream(name);
		}
		return is;
	}

	/**
	 * Play a sound.  
	 * 
	 * @param key the clip name
	 */
	public void playSound(final String key) throws IOException{
 
		// Playback runs in a Job, so failures inside it never reach the caller and are logged or
		// turned into a status.
		Job job = new Job("playSoundJob") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Every playback path sits inside this check, so without Java Sound classes
					// even the external script is not run.
					if (_audioCache != null) {
						if (logger.isLoggable(Level.FINEST))
							logger.log(Level.FINEST, LogMessages.AudioManager_6 + key);
						boolean clipPlayed = false;
						if (OSUtils.isMac() || OSUtils.isLinux()) {
							if(isGIPSAudioPlayerAvailable()){
								try {
									
									String filename = null;
									if (OSUtils.isLinux()) {
					
										Object obj = null;
										synchronized (_audioEventTable) {
						                    obj = _audioEventTable.get(key);
						                    filename = (String) obj;
										}
										
										if (filename != null) {
											File file = new File(filename);
				                        	if(file.exists() && file.canRead()){       
				                                if (logger.isLoggable(Level.FINEST)){
				                                	logger.log(Level.FINEST, NLS.bind(LogMessages.AudioManager_2, key, filename));
				                                }	
				                            }
				                        }
									} else {
										filename = getFilename(key);
									}

									// Reuses the cached service and method; if the lookup finds
									// nothing, clipPlayed stays false and the Java Sound or script
									// path runs.
									if(voicePlayerService != null && audioPlayMethod != null) {
										playGipsSound(filename);
										clipPlayed = true;
									} else {
										voicePlayerService = ServiceHub.getService("com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider");
										if(voicePlayerService != null) {
											Class<?>[] argType = new Class[1];
											argType[0] = String.class;
											// Finds playAudioFile(String) by reflection; any
											// failure is caught below, logged at FINE, and
											// playback falls back.
											audioPlayMethod = voicePlayerService.getClass().getMethod("playAudioFile", argType);
											playGipsSound(filename);
											clipPlayed = true;
										} 
									}
									
								} catch(Throwable t) { 
									if(logger.isLoggable(Level.FINE)){
							    		logger.log(Level.FINE, "Unable to play the file using gips trying .. java sound..", t);
							    	}
								}								
							}
						}
						if(!clipPlayed) {
							// Java Sound plays only when no external script is in use; otherwise
							// the script path below runs.
							if (_cmdPlaySound == null) {
								Clip audioCacheClip = _audioCache.getAudioClip(key);
								if(audioCacheClip != null) {
									// A clip that is already playing gets no new listener and no
									// start call.
									if(!audioCacheClip.isActive()){
										// When the clip stops or closes, the listener removes
										// itself and closes the line. This frees the line after
										// each play and makes AudioCache reopen it from its file
										// next time.
										audioCacheClip.addLineListener(new LineListener() {

											@Override
											public void update(LineEvent arg0) {
												
												if ((arg0.getType() == LineEvent.Type.STOP) || (arg0.getType() == LineEvent.Type.CLOSE)){
													if (logger.isLoggable(Level.FINER))
														logger.log(Level.FINER, "Clip finished playing, closing the dataline");
													arg0.getLine().removeLineListener(this);
													if(arg0.getLine().isOpen()){
														arg0.getLine().close();
													}
												}
												
											}
											
										});
										audioCacheClip.start();
									}	
								}
							}
							else {
								String filename = null;

								Object obj = null;
								synchronized (_audioEventTable) {
									obj = _audioEventTable.get(key);
				                    filename = (String) obj;
								}
								// An unknown name ends the job with CANCEL_STATUS after a warning.
								if (filename == null) {
									if (logger.isLoggable(Level.WARNING))
										logger.log(Level.WARNING, NLS.bind(LogMessages.AudioManager_4, key )); 
									return Status.CANCEL_STATUS;
								}
								
								File file = new File(filename);
			                    // A missing or unreadable file is skipped without a warning, and
			                    // the job still returns OK_STATUS.
			                    if(file.exists() && file.canRead()){       
		                            if (logger.isLoggable(Level.FINEST)){
		                            	logger.log(Level.FINEST, NLS.bind(LogMessages.AudioManager_2, key, filename ));
		                            }
			                        playSoundFileViaCommand(filename);
			                    }
							}
						}
					}
					return Status.OK_STATUS;
				} catch (Throwable t) {
		    		if(logger.isLoggable(Level.FINEST)){
		    			logger.log(Level.FINE, LogMessages.AudioManager_7, t);
		    		}
					return Status.CANCEL_STATUS;
				}
			}
		};
		// A system job is not shown to the user in progress views.
		job.setSystem(true);	
		job.schedule();		 
	}

	/**
	 * Plays the specified sound file using an external command.
	 * 
	 * @param filename the name of the sound file
	 */
	private void playSoundFileViaCommand(String filename) {
		try {
			// The array form passes the filename as a single argument, so spaces in the path are
			// not split.
			String[] cmdArgs = { _cmdPlaySound, filename };
			Process process = Runtime.getRuntime().exec(cmdArgs);
			ProcessOutputWatcher watcher = new ProcessOutputWatcher(process, System.out, System.err);
			watcher.watch();
		}
		catch (Throwable e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	/**
	 * @return true if using external command to play sounds
	 */
	public boolean usingExternalCommand() {
		if (_cmdPlaySound != null) {
			return true;
		}
		return false;
	}

	/**
	 * Close all clips.
	 */
	public void closeAllClips() {
		if (_audioCache != null) {
			_audioCache.closeAllClips();
		}
	}
	
	public static String getDefaultAudioFolderName() {
		
		// Ends with a separator so a file name can be appended directly.
		return OSUtils.getInstallPath() + File.separator + "audio" + File.separator;
	}
	
/**
 * Polls a clip every 200 ms and stops and closes it once it is no longer active.
 */
class MonitorPlayedClip extends Job{
		
	Clip clip = null;
	
	public MonitorPlayedClip(Clip clip) {
		super("MonitorPlayedClipJob");
        setSystem(true);
        this.clip = clip;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		if (clip.isActive()){
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "Clip is playing");
			// The same job instance reschedules itself 200 ms later until the clip goes inactive.
			this.schedule(200);
		}else {
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "Clip is NOT playing, stopping the clip and closing the line");
			clip.stop();
			clip.close();
		}
		
		return Status.OK_STATUS;
	}	
}

public static void setGIPSAudioPlayerAvailable(boolean gpa) {
	if (logger.isLoggable(Level.FINE)) {
		logger.log(Level.FINE, "gips player available = " + gpa);
	}
	gipsAudioPlayerAvailable = gpa;
}

public static boolean isGIPSAudioPlayerAvailable() {
	return gipsAudioPlayerAvailable;
}

/**
 * Requires both cached statics to be set; exceptions from the call reach playSound's catch, which
 * falls back to the other paths.
 */
private static void playGipsSound(String filename) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {

	Object[]    args = new Object[1];
	args[0] = filename;
	audioPlayMethod.invoke(voicePlayerService, args);
}
}
