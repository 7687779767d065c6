package com.ibm.collaboration.realtime.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class that handles information about PulseAudio sink and source devices.
 *
 * 
 * 
 */
public class PulseAudioDeviceInfo {
    /** The name of the class for use in messages. */
    private static final String CNAME = PulseAudioDeviceInfo.class.getName();

    /** The logger for this class. */
    private static final Logger logger = Logger.getLogger(PulseAudioDeviceInfo.class
            .getPackage().getName());

    /** The script file that will be invoked to run the command that retrieves the PulseAudio sinks or sources. */
    public static final String PA_GET_DEVICES_SCRIPT = "getpadevices.sh";

    /**
     * System line separator.
     */
    public static final String s_nl = System.getProperty("line.separator");
    
    /** The device type for a PulseAudio sink device. */
    private static final String DEVICE_TYPE_SINK = "sink";
    
    /** The device type for a PulseAudio source device. */
    private static final String DEVICE_TYPE_SOURCE = "source";
    
    /**
     * Keys in the script output take the form prefix plus device index, for example "symname.3".
     */
    private static final String FIELD_PREFIX_NAME = "name.";
    private static final String FIELD_PREFIX_SYMBOLIC_NAME = "symname.";
    private static final String FIELD_PREFIX_CARD_NAME = "cardname.";
    private static final String FIELD_PREFIX_DEFAULT = "default.";
    
    /** The full path to the command to use to retrieve the PulseAudio devices. */
    private static String cmdGetPADevices = null;
    static {
        // If lookup fails, the command path stays null and getSinks()/getSources() return empty
        // lists without running anything.
        try {
            cmdGetPADevices = OSUtils.getExecutablePath(PA_GET_DEVICES_SCRIPT);
            if (cmdGetPADevices == null) {
                cmdGetPADevices = OSUtils.getExecutablePath("com.ibm.collaboration.realtime.core", PA_GET_DEVICES_SCRIPT);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }
    
    
    /** The symbolic name for this device. */
    private String symbolicName;
    
	/** The card name for this device. */
	private String cardName;
	
	/** The name for this device. */
	private String name;
	
	/** The index for this device. */
	private int deviceIndex;
	
	/** Whether this is the default device. */
	private boolean defaultDevice;
	
	/**
	 * The constructor for a PulseAudioDeviceInfo object.
	 * 
	 * @param symbolicName The device's symbolic name
	 * @param cardName The device's card name
	 * @param name The device's name
	 * @param deviceIndex The device's index
	 * @param defaultDevice Whether this is the default device or not
	 */
	private PulseAudioDeviceInfo(String symbolicName, String cardName, String name, int deviceIndex, boolean defaultDevice) {
	    super();
	    this.symbolicName = symbolicName;
	    this.cardName = cardName;
	    this.name = name;
	    this.deviceIndex = deviceIndex;
	    this.defaultDevice = defaultDevice;
	}
	
	/**
	 * Get the symbolic name of the device.
	 * 
	 * @return The symbolic name of the device
	 */
	public String getSymbolicName() {
		return symbolicName;
	}

	/**
	 * Get the card name of the device.
	 * 
	 * @return The card name of the device
	 */
	public String getCardName() {
		return cardName;
	}

	/**
	 * Get the name of the device.
	 * 
	 * @return The name of the device
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the device index.
	 * 
	 * @return The device index
	 */
	public int getIndex() {
		return deviceIndex;
	}

	/**
	 * Get whether this is the default device.
	 * 
	 * @return Whether this is the default device
	 */
	public boolean getIsDefault() {
		return defaultDevice;
	}
	
	/**
	 * Get the display name for this PulseAudio device.
	 * 
	 * @return A name combining the card name and name for this device suitable for display
	 */
	public String getDisplayName() {
	    StringBuffer sb = new StringBuffer();
	    
	    sb.append(cardName);
	    sb.append(", ");
	    sb.append(name);

	    return sb.toString();
	}
	
	/**
	 * Get the list of PulseAudio sinks as an ArrayList of PulseAudioDeviceInfo objects.
	 * 
	 * @return The list of PulseAudio sinks, zero-length if none or command fails
	 */
	public static List<PulseAudioDeviceInfo> getSinks() {
	    ArrayList<PulseAudioDeviceInfo> sinks = new ArrayList<PulseAudioDeviceInfo>();
	    boolean success = false;
	    
	    if (cmdGetPADevices != null) { // Avoid trying to run this command if it was not found
            String[] args = {cmdGetPADevices, DEVICE_TYPE_SINK};
            StringBuffer sb = new StringBuffer();
            
            success = executeCommand(args, sb);
            if (success) {
                // Parse the results into PulseAudioDeviceInfo objects
                parseProperties(sb, sinks);
            }
        }

		return sinks;
	}
	
	/**
	 * Get the list of PulseAudio sources as an ArrayList of PulseAudioDeviceInfo objects.
	 * 
	 * @return The list of PulseAudio sources, zero-length if none or command fails
	 */
	public static List<PulseAudioDeviceInfo> getSources() {
	    ArrayList<PulseAudioDeviceInfo> sources = new ArrayList<PulseAudioDeviceInfo>();
        boolean success = false;
        
        if (cmdGetPADevices != null) { // Avoid trying to run this command if it was not found
            String[] args = {cmdGetPADevices, DEVICE_TYPE_SOURCE};
            StringBuffer sb = new StringBuffer();
            
            success = executeCommand(args, sb);
            
            if (success) {
                // Parse the results into PulseAudioDeviceInfo objects
                parseProperties(sb, sources);
            }
        }

		return sources;
	}

	/**
	 * Parse the output of a getpadevices.sh script into Java Property objects and then convert
	 * those into PulseAudioDeviceInfo objects.
	 * 
	 * @param sb The String buffer returned by the getpadevices.sh script after running
	 * @param list The list of PulseAudioDeviceInfo objects to update
	 */
	protected static void parseProperties(StringBuffer sb, List<PulseAudioDeviceInfo> list) {
        try {
            // The bytes are encoded as ISO-8859-1 because Properties.load(InputStream) decodes
            // them that way.
            byte[] outputBytes = sb.toString().getBytes("ISO_8859-1");
            ByteArrayInputStream bais = new ByteArrayInputStream(outputBytes);
            Properties outputProps = new Properties();
            
            outputProps.load(bais);
            
            ArrayList<Integer> indexes = new ArrayList<Integer>();
            
            // Get a list of index values which are valid
            Enumeration<?> propNames = outputProps.propertyNames();
            
            while(propNames.hasMoreElements()) {
                String key = (String) propNames.nextElement();
                
                // Only the symname key marks a device index; a non-numeric suffix makes parseInt
                // throw, which stops the parse with the devices added so far kept.
                if (key.startsWith(FIELD_PREFIX_SYMBOLIC_NAME)) {
                    String index = key.substring(FIELD_PREFIX_SYMBOLIC_NAME.length());
                    indexes.add(Integer.parseInt(index));
                }
            }
            
            //
            // For each index, get the remaining fields and build a PulseAudioDeviceInfo object for that index
            //
            if (indexes.size() > 0) {
                // Property enumeration order is unordered, so the devices are not sorted by index.
                for (int ii = 0; ii < indexes.size(); ii++) {
                    int index = indexes.get(ii);
                    String strIndex = Integer.toString(index);
                    String symName = outputProps.getProperty(FIELD_PREFIX_SYMBOLIC_NAME + strIndex);
                    String cardName = outputProps.getProperty(FIELD_PREFIX_CARD_NAME + strIndex);
                    String name = outputProps.getProperty(FIELD_PREFIX_NAME + strIndex);
                    String strDefault = outputProps.getProperty(FIELD_PREFIX_DEFAULT + strIndex);
                    
                    boolean defaultDevice = false;
                    
                    // A device missing any of its four fields is skipped silently.
                    if ((symName != null) && (cardName != null) && (name != null) && (strDefault != null)) {
                        // Any value other than a case-insensitive "true" counts as not default.
                        defaultDevice = strDefault.equalsIgnoreCase(Boolean.TRUE.toString());         
                        
                        list.add(new PulseAudioDeviceInfo(symName, cardName, name, index, defaultDevice));
                    }
                }
            }
        } catch (Exception ex) {
            logger.logp(Level.WARNING, CNAME, "parseProperties", ex.getMessage(), ex);
        }
	}
	
	/**
	 * Returns false on a nonzero exit, interruption or launch error; output read before the
	 * failure stays in sb.
	 */
	protected static boolean executeCommand(String[] args, StringBuffer sb) {
        boolean success;
        success = true;
        
        InputStream procStream = null;
        BufferedReader reader = null;
        
        try {
            ProcessBuilder pb = new ProcessBuilder(args);
            
            Process process = pb.start();
            
            // Get the command's output
            procStream = process.getInputStream();
            
            try {
                // Waits for exit before reading stdout; if the script writes more than the pipe
                // buffer holds, it blocks and this wait never returns. stderr is never read.
                process.waitFor();
                
                int exitVal = process.exitValue();
                
                // Output is still read after a nonzero exit, but the callers discard it when
                // success is false.
                if (exitVal != 0) {
                    // Command failed, cannot be used
                    success = false;
                }
                         
                // Read the results of the command into the StringBuffer
                reader = new BufferedReader(new InputStreamReader(procStream));
                String line;
                
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append(s_nl);
                }
                
                reader.close();
                reader = null;
            } catch(InterruptedException ex) {
                // Process interrupted
                success = false;
            }

        } catch (Exception ex) {
            success = false;
            logger.logp(Level.WARNING, CNAME, "executeCommand", ex.getMessage());
            
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
        }
        
        return success;
	}

	@Override
	public String toString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append("{");
        sb.append("index=");
        sb.append(deviceIndex);
        sb.append(";symname=");
        sb.append(symbolicName);
        sb.append(";name=");
        sb.append(name);
        sb.append(";cardname=");
        sb.append(cardName);
        sb.append(";displayName=");
        sb.append(getDisplayName());
        sb.append(";default=");
        sb.append(defaultDevice);
        sb.append("}");

        return sb.toString();
    }    
    
    public static void main(String[] argv) {
        // Sinks
        List<PulseAudioDeviceInfo> sinks = getSinks();
        
        if ((sinks == null) || (sinks.size() <= 0)) {
            System.out.println("Unable to get and print sinks");
        } else {
            System.out.println("Sinks:");
            Iterator<PulseAudioDeviceInfo> iter = sinks.iterator();
            
            while(iter.hasNext()) {
                PulseAudioDeviceInfo info = iter.next();
                System.out.println(info.toString());
            }
        }
        
        // Sources
        List<PulseAudioDeviceInfo> sources = getSources();
        
        if ((sources == null) || (sources.size() <= 0)) {
            System.out.println("Unable to get and print sources");
        } else {
            System.out.println("Sources:");
            Iterator<PulseAudioDeviceInfo> iter = sources.iterator();
            
            while(iter.hasNext()) {
                PulseAudioDeviceInfo info = iter.next();
                System.out.println(info.toString());
            }
        }
    }
}
