package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;

/**
 * A class used to play an audio clip.  The assumption is that the 
 * audio clip is played rarely and in response to an event.  The 
 * low latency clip is opened and closed each time it is played.
 */
public class AudioCache {

    private final static Logger logger = Logger.getLogger(AudioCache.class.getPackage().getName());


    /** A map of clip names to file names or input streams.*/
    private final TreeMap<String, Object> audioEventTable = new TreeMap<String, Object>();

    /** A map of clip names to Clips and of Clips back to clip names.*/
    private final HashMap<Object, Object> audioClipMap = new HashMap<Object, Object>();

    public AudioCache() {
        super();
    }

    /**
     * Replacing the source does not drop a clip already cached under the name; getAudioClip keeps
     * returning that clip and uses the new filename only if it must reopen it.
     */
    public void addAudioClip(String name, String filename) {
        synchronized (audioEventTable) {
            audioEventTable.put(name, filename);
        }
    }

    /**
     * A clip built from a stream cannot be reopened after it is closed, because the reopen path at
     * the filename check accepts only String sources and throws IOException otherwise.
     */
    public void addAudioClip(String name, InputStream is) {
        synchronized (audioEventTable) {
            audioEventTable.put(name, is);
        }
    }

    /**
     * Gets a Clip. 
     * 
     */
    public Clip getAudioClip(String name) throws IOException{
        Clip clip = null;
        synchronized (audioEventTable) {
            // First request for this name: build a new clip from the stored source.
            if (!audioClipMap.containsKey(name)) {
                if (audioEventTable.containsKey(name)) {
                    // Null when the file is missing or unreadable or the data cannot be decoded;
                    // clip then stays null and the final check throws IOException.
                    AudioInputStream ais = getAudioInputStream(name);
                        if (ais != null) {
		        	if (logger.isLoggable(Level.FINE)) {
		        		logger.fine(LogMessages.AudioCache_0 + name);
		        	}
                        AudioFormat af = ais.getFormat();
                        DataLine.Info info = new DataLine.Info(Clip.class, af);
                        try {
                            Clip line = (Clip)AudioSystem.getLine(info);
                            try {
                                line.open(ais);
                            } finally {
                                // If open threw, the line is closed before the exception leaves,
                                // so the line is not left allocated.
                                if (!line.isOpen()) {
                                    line.close();
                                }
                            }
                            clip = line;
                            // Stored both ways so removeAudioClip can drop both entries; this is
                            // also why the map's values mix names and clips.
                            audioClipMap.put(name, clip);
                            audioClipMap.put(clip, name);
                        } catch (LineUnavailableException lue) {
                            
                        } catch (IOException ioe){
                            
                        }    
                    }
                }
            } else {
                // Audio clip has been previously opened
                clip = (Clip)audioClipMap.get(name);
                if (clip != null) {
                    // A cached clip can be closed, for example by the line listener AudioManager
                    // adds, and must be reopened before playing.
                    if (clip.isOpen() == false) {
                        try {
                        	// Retrieve the file name, open a clip for audio playing, try to reopen the audio clip
                            String filename = audioEventTable.get(name) instanceof String ? (String) audioEventTable.get(name) : null;
                            if (filename != null && !filename.equals("<none>")) {
                                // load the sound into memory (a Clip)
                                AudioInputStream audioInputStream = null;
                                try {
                                	audioInputStream = AudioSystem.getAudioInputStream(new File(filename));            				
								} catch (Exception e) {
									if(logger.isLoggable(Level.WARNING)){
										logger.log(Level.WARNING, e.getMessage(), e);
									}
								}
								if (audioInputStream == null) {
									throw new IOException();
								}
								clip.open(audioInputStream);
                            } else {
                               throw new IOException();
                            }               				
                        } catch (LineUnavailableException lue) {
                        	throw new IOException();
                        }
                    }
                }
            }
            // Rewinding lets a replayed clip start from the beginning; a null clip, such as an
            // unknown name, becomes IOException.
            if(clip != null){
                // Reset the pointer to the beginning of the sound
                clip.setFramePosition(0);
            }else{
                throw new IOException();
            }
        }
        return clip;
    }
    
    private AudioInputStream getAudioInputStream(String name) throws IOException{

        // load the sound into memory (a Clip)
        AudioInputStream ais = null;
        if(audioEventTable.get(name) instanceof InputStream){
            InputStream clipInput = (InputStream)audioEventTable.get(name);
            try {
                ais = AudioSystem.getAudioInputStream(clipInput);
            } catch (Exception e) {
            	if(logger.isLoggable(Level.FINE)){
            		logger.log(Level.FINE, "can't load input stream", e);
            	}
             }            
        }else {
            String filename = (String) audioEventTable.get(name);
            if (filename.equals("<none>")) {
                throw new IOException();
            } else {
                try {
                    File file = new File(filename);
                    if(file.exists() && file.canRead()){            
                        ais = AudioSystem.getAudioInputStream(file);
                    }
                } catch (Exception e) {
                	if(logger.isLoggable(Level.FINE)){
                		logger.log(Level.FINE, "can't load audio file", e);
                	}
                }    
            }
        }
        return ais;
    }

    /**
     * Stops, flushes and closes an open clip, then removes the name, the name-to-clip entry and
     * the clip-to-name entry.
     */
    public void removeAudioClip(String name) {
        synchronized (audioEventTable) {
            audioEventTable.remove(name);

            Clip clip = (Clip)audioClipMap.remove(name);

            if (clip != null) {

                if (clip.isOpen()){
                    clip.stop();
                    clip.flush();
                    clip.close();
                }

                audioClipMap.remove(clip);
            }
        }
    }

    public String getFilename(String eventName) {
        String alertFileName = (String) audioEventTable.get(eventName);
        if (alertFileName == null) {
            alertFileName = "<none>"; //$NON-NLS-1$
        }
        return alertFileName;
    }

    /**
     * Non-null only for names added with a stream; file-based names give null.
     */
    public InputStream getInputStream(String eventName) {
        InputStream audioInputStream =null;
        Object audioClipObj = audioEventTable.get(eventName);
        if(audioClipObj instanceof InputStream){
            audioInputStream = ((InputStream)audioClipObj);
        }
        return audioInputStream;
    }


    /**
     * Close all audio clips.
     */
    public void closeAllClips() {
        try {
            // The values hold both names and clips, so only Clip entries are closed. Closed clips
            // stay cached, and file-based ones are reopened by the next getAudioClip.
            Iterator<Object> it = audioClipMap.values().iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj instanceof Clip) {
                    ((Clip) obj).stop();
                    ((Clip) obj).flush();
                    ((Clip) obj).close();
                }
            }
        } catch (Throwable t) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, t.getMessage(), t);
            }
        }
    }
}
