package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.security.Security;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;

import com.ibm.java.diagnostics.healthcenter.agent.Version;

/*
 * The EnvironmentDataProvider collects environment information such as the Java command line used to launch the JVM,
 * versions of software in use and some basic environment information (number of processors, maximum memory, etc)
 */
public class EnvironmentDataProvider {
	
	public static final String CAPABILITY_ULIMITS = "ulimits";
	public static final String CAPABILITY_GENERAL = "general_properties";
	public static final String CAPABILITY_SYSTEM_PROPERTIES = "system_properties";
	public static final String CAPABILITY_ENVIRONMENT_VARIABLES = "environment_variables";
	public static final String CAPABILITY_COMMAND_LINE = "command_line";
	public static final String CAPABILITY_ENVIRONMENT_SUBSYSTEM = "environment_subsystem";
	public static final String CAPABILITY_HEAP_DUMP = "capability.dump.heap";
	public static final String CAPABILITY_JAVA_DUMP = "capability.dump.java";
	public static final String CAPABILITY_SYSTEM_DUMP = "capability.dump.system";
	
	private final static String cacheTTL = "networkaddress.cache.ttl";
	private final static String negativeCacheTTL = "networkaddress.cache.negative.ttl";
	private final static String[] securityProps = {cacheTTL, negativeCacheTTL};
	public final static String ARGUMENT_SEPARATOR ="@@@";
	private static final String NEWLINE = "\n";
	public static final String TAG = "EnvironmentSource";

	/**
	 * Gets the environment data as a string to be passed via JMX
	 * 
	 * @return Formatted string of environment data
	 */
	public static String getJMXData() {
		EnvironmentDataProvider provider = new EnvironmentDataProvider();
		Properties properties = provider.populateProperties();
		
		//only pass the data over if there is data to pass
		if (properties.size() > 0) {
			StringBuffer output = new StringBuffer();
			output.append("#" + TAG);
			output.append(NEWLINE);
			
			// Properties iteration order is unspecified, so lines come out in no fixed order;
			// clients must parse by key.
			Iterator<Object> iterator = properties.keySet().iterator();
			while(iterator.hasNext()) {
				String key = (String) iterator.next();
				String values = properties.getProperty(key);
				// Keys and values are written raw, without Properties escaping, so a value
				// containing a newline splits into extra lines in the output.
				output.append(key + "=" + values);
				output.append(NEWLINE);
			}
			return output.toString();
		}
		else {
			// Null rather than an empty string means no data; the size is never zero in practice,
			// because the command line and launcher steps always add keys.
			return null;
		}
	}
	
	/**
	 * Gets environment data for various data items as Java Properties to be parsed by a client
	 * 
	 * @return Properties object containing the values from the data items
	 */
	private Properties populateProperties() {		
		Properties properties = new Properties();

		//gather information for each part of the environment
		reportCommandLine(properties);
		// The steps share one Properties object, so when keys collide, the later step wins;
		// prefixes like "system." and "environment." keep them apart.
		reportLauncherProperties(properties);
		reportSystemProperties(properties);
		reportEnvironmentVariables(properties);
		reportSecurityProperties(properties);
		reportUlimit(properties);
		
		return properties;
	}
	
	/**
	 * Gets the command line as arguments and formats it to be readable by clients
	 * 
	 * @param properties properties object to use for storing the data
	 */
	private void reportCommandLine(Properties properties) {
		List<String> arguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
		StringBuffer flattenedList = new StringBuffer();
		
		// Arguments are joined with "@@@" and get no trailing separator; for example, ["-Xmx1g",
		// "-Dx=y"] becomes "-Xmx1g@@@-Dx=y". An empty list gives "".
		for (Iterator<String> it = arguments.iterator(); it.hasNext();) {
			flattenedList.append(it.next());
			if (it.hasNext()) {
				flattenedList.append(ARGUMENT_SEPARATOR);
			}
		}
		properties.put("command.line.arguments", flattenedList.toString());
	}
	
	/**
	 * Gets the version of the Java Health Center agent jar from the Version class
	 * 
	 * @param properties properties object to use for storing the data
	 */
	private void reportAgentVersion(Properties properties)
	{
		properties.put("jar.version", Version.AGENT_VERSION);
	}
	
	/**
	 * Gathers various pieces of information about the environment to be parsed later by clients
	 * 
	 * @param properties properties object to use for storing the data
	 */
	private void reportLauncherProperties(Properties properties)
	{
		reportAgentVersion(properties); //agent version is just one of the things reported in launch properties
		
		/* add some general environment data to the properties */
		properties.put("number.of.processors", String.valueOf(Runtime.getRuntime().availableProcessors()));
		properties.put("maximum.memory", String.valueOf(Runtime.getRuntime().maxMemory()));
		
		// If java.home is unset, new File(null) throws NullPointerException and the whole
		// collection fails.
		String javaHomeLocation = System.getProperty("java.home");
		File javaHome = new File(javaHomeLocation);
		File bin = new File(javaHome, "bin");
		if (bin.exists())
		{
			File launcherProperties = new File(bin, "launcher.properties");
			if (launcherProperties.exists())
			{
				InputStream inStream = null;
				try {
					inStream = new FileInputStream(launcherProperties);
					Properties variables = new Properties();
					variables.load(inStream);
					Set<Entry<Object, Object>> entrySet = variables.entrySet();
					Iterator<Entry<Object, Object>> iter = entrySet.iterator();
					Entry<Object, Object> entry;
					while (iter.hasNext())
					{
						entry = iter.next();
						Object value = entry.getValue();
						// Properties.load never produces null values, so this check only guards
						// against the put rejecting a null.
						if (value != null)
						{
							properties.put("launcher." + entry.getKey(), value);
						}
					}
				} catch (IOException e) {
					// Any read failure is only printed to stdout; the entries loaded before the
					// error are kept and collection continues.
					System.out.println(e.toString());
				}
				finally
				{
					if (inStream != null)
					{
						try {
							inStream.close();
						} catch (IOException e) {
							System.out.println(e.toString());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Gets the system properties and adds them to the properties
	 * 
	 * @param properties properties object to use for storing the data
	 */
	private void reportSystemProperties(Properties properties)
	{
		
		int retry = 0;
		boolean result = false;
		
		/*
		 * Retry the retrieval of system properties up to 10 times.
		 * This is to guard against ConcurrentModificationException
		 */
		while(!result && retry < 10) {
            // Each attempt starts a fresh iterator, because an iterator that has thrown cannot be
            // resumed; entries already copied are overwritten by the same keys on the next pass.
            Properties systemProperties = System.getProperties();
            Iterator<Entry<Object, Object>> entries = systemProperties.entrySet().iterator();
            
            try {
            	while(entries.hasNext()) {
            		Entry<Object, Object> entry = entries.next();
            		if (!excluded(entry.getKey(), entry.getValue())) {
            			properties.put("system." + entry.getKey(), entry.getValue());
                	}
            	}
            	result = true;
            }
            catch(ConcurrentModificationException cme) {
            	System.out.println(cme.toString());
        		retry++;
            }
		}
		
		// After ten failed attempts, fall back to enumerating keys, which does not throw
		// ConcurrentModificationException; a key removed meanwhile yields a null value.
		if(!result) {
            Properties systemProperties = System.getProperties();
		    Enumeration<Object> keys = systemProperties.keys();
		    while (keys.hasMoreElements())
		    {
		    	// A NoSuchElementException here is logged and the loop tests hasMoreElements
		    	// again, so one vanished element does not end the copy.
		    	try {
			    	Object key = keys.nextElement();
			    	if (!excluded(key, systemProperties.get(key))) {
			    		properties.put("system." + key, systemProperties.get(key));
		    		}
		    	}
		    	catch(NoSuchElementException nsee) {
		    		System.out.println(nsee.toString());
			    }
	    	}
		    result = true;
		}
	}
	
	/**
	 * Whether or not a system property shall be excluded.
	 * 
	 * @param key the property key
	 * @param value the property value
	 * 
	 * @return True if the property value shall be excluded (specifically if
	 * it is an encrypted password).  False if the property value is safe.
	 */
	private boolean excluded(Object key, Object value) {
		// Key and value must be non-null, since toString is called on both; a null value from the
		// fallback enumeration would throw NullPointerException here.
		if (key.toString().equals("wlp.password.encryption.key")) 
			return true;
				
		// The prefix checks ignore case, so "{AES}..." and "{aes}..." are both excluded.
		String valueLC = value.toString().toLowerCase();
		if (valueLC.startsWith("{aes}")) 
			return true;
		if (valueLC.startsWith("{xor}")) 
			return true;
		if (valueLC.startsWith("{hash}")) 
			return true;;
				
		// Value not excluded by default - return false
		return false;
	}
    
	/**
	 * Gets the environment variables and adds them to the properties
	 * 
	 * @param properties properties object to use for storing the data
	 */
	private void reportEnvironmentVariables(Properties properties)
	{
		Map<String,String> variables = System.getenv();
        Set<Entry<String, String>> entrySet = variables.entrySet();
        Iterator<Entry<String, String>> iter = entrySet.iterator();
        Entry<String, String> entry;
        while (iter.hasNext())
        {
        	entry = iter.next();
        	// An environment variable whose value contains newlines corrupts the line-based JMX
        	// output in the same way.
        	properties.put("environment." + entry.getKey(), entry.getValue());
        }
	}
	
	/**
	 * Get some security properties
	 * 
	 * @param properties properties object to use for storing the data
	 */
	private void reportSecurityProperties(Properties properties)
	{
		// A security property that is not set is reported as an empty string, so clients always
		// see both keys.
		for (String prop : securityProps)
		{
			String result = Security.getProperty(prop);

			if (result == null) 
			{
				result = "";
			}
			properties.put("security." + prop, result);
		}
	}
	
	/**
	 * Adds the ulimit information to the properties
	 * 
	 * @param properties properties object to use for storing the data
	 */
	private void reportUlimit(Properties properties)
	{
		UlimitChecker uc = new UlimitChecker();
		uc.writeProperties(properties);
	}
	

}
