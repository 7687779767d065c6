/*
 * Picks the proxies for a URL by running a proxy auto-config (PAC) script in a JavaScript engine
 * and turning the text it returns into java.net.Proxy objects. The script's location comes from
 * the core preference PACFileURL, else from the Windows registry, else from a browser profile's
 * prefs.js found through profiles.ini. Remote http, https or ftp locations are downloaded once to
 * a local cached file. getScriptEngine builds one shared engine on first use by evaluating the PAC
 * script and then a bundled helper script, so whichever PAC file is found first serves every later
 * findProxyForURL call.
 */
package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.tivoli.agentext.win32.registry.Registry;
import com.ibm.tivoli.agentext.win32.registry.RegistryException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;

/**
 * This class handles PAC proxy. 
 * 
 * PAC files is a file that specifies how to select the proxy from web browser in a dynamic way.
 * 
 */
public class PACHelper {
    
    /**
     * Name of the script function called with two arguments, the full URL and its host.
     */
    private static final String FUNCTION_FIND_PROXY_FOR_URL = "FindProxyForURL"; //$NON-NLS-1$
    /**
     * Registry key read only on Windows, and only when the PACFileURL preference is blank.
     */
    private static final String WIN_REG_LOCATION_FOR_PAC = "\\HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings"; //$NON-NLS-1$
    private static final String REG_KEY_FOR_PAC_ON_IE = "AutoConfigURL"; //$NON-NLS-1$
    private static final String JS = "JavaScript" ; //$NON-NLS-1$
    
    /**
     * Environment variable that holds the Windows base folder for the browser profile directory.
     */
    private static final String APPDATA = "APPDATA"; //$NON-NLS-1$
    /**
     * Each relative location ends with a separator, so INI_NAME and a relative profile Path can be
     * appended directly.
     */
    private static final String WIN_FF_RELATIVE_LOCATION = "\\Mozilla\\Firefox\\"; //$NON-NLS-1$
    private static final String MAC_FF_RELATIVE_LOCATION = "/Library/Application Support/Firefox/"; //$NON-NLS-1$
    private static final String UNIX_FF_RELATIVE_LOCATION = "/.mozilla/firefox/"; //$NON-NLS-1$
    private static final String UNIX_MAC_USER_HOME = "user.home"; //$NON-NLS-1$
    
    private static final String INI_NAME = "profiles.ini"; //$NON-NLS-1$
    /**
     * Marks the default profile's section in profiles.ini; sections are found by splitting the
     * file on '['.
     */
    private static final String DEFAULT_TAG = "Default=1"; //$NON-NLS-1$
    private static final String PATH_KEY = "Path"; //$NON-NLS-1$
    private static final String IS_RELATIVE_KEY = "IsRelative"; //$NON-NLS-1$
    private static final String PREFS_FILE_NAME = "prefs.js"; //$NON-NLS-1$
    /**
     * Only the first '=' on a line splits key from value, so values may contain '='.
     */
    private static final String SEPARATOR = "="; //$NON-NLS-1$
    /**
     * The prefs.js keys are matched as substrings of each line; the value is taken from the text
     * after the first comma.
     */
    private static final String PAC_PATH_KEY_IN_PREFS = "network.proxy.autoconfig_url"; //$NON-NLS-1$
    private static final String NETWORK_PROXY_TYPE_KEY_IN_PREFS = "network.proxy.type"; //$NON-NLS-1$
    /**
     * The prefs URL is returned only when the proxy type value read from prefs.js equals this
     * string.
     */
    private static final String PAC_IS_ENABLED_FOR_FF = "2"; //$NON-NLS-1$
    /**
     * DIRECT and SOCKS come from the Proxy.Type enum names, while PROXY is a literal; PROXY and
     * SOCKS are both five characters, so one substring length strips either prefix.
     */
    private static final String PROXY_TYPE_DIRECT = Proxy.Type.DIRECT.name();
    private static final String PROXY_TYPE_PROXY = "PROXY"; //$NON-NLS-1$
    private static final String PROXY_TYPE_SOCKS = Proxy.Type.SOCKS.name();
    
    /**
     * Helper script opened from the core bundle's root and evaluated after the PAC script.
     */
    private static final String PRE_FUNCTIONS_JS_FILE = "nsProxyAutoConfig.js"; //$NON-NLS-1$
    
    /**
     * File name passed to NetUtils when a remote PAC file is saved locally.
     */
    private static final String CACHED_PAC_FILE_NAME = "proxy.pac"; //$NON-NLS-1$
    
	//remoteURL location to locally created file for remote PAC file
    private static String cachedRemotePACFile = new String(""); //$NON-NLS-1$
    
    
    /**
     * Built lazily and only assigned after both scripts evaluate; every access goes through the
     * synchronized getScriptEngine.
     */
    private static ScriptEngine jsEngine = null;
    
    private static Logger s_logger = Logger.getLogger(PACHelper.class.getPackage().getName());

	private static final String CNAME = PACHelper.class.getName();

    
    /**
     * Finds the proxy to use based on the specified URL using PAC file.
     * @param url URL (in its string format) for which to obtain a PAC proxy.
     * @return Proxy objects from the javax.net.Proxy class that represent HTTP or SOCKS proxies. 
     * If NO_PROXY is returned, a direct connection should be attempted.
     * @throws PACParseException 
     */
    public static Proxy[] findProxyForURL(String url) throws PACParseException {
        String urlHost = null;
        try {
        	urlHost = extractHostfromURL(url);
        } catch (MalformedURLException e) {
			s_logger.logp(Level.WARNING, CNAME, "findProxyForURL",  //$NON-NLS-1$
					"the input url for findProxyForURL is not in a valid format: ", e);
			throw new PACParseException("the input url for findProxyForURL is not in a valid format."); //$NON-NLS-1$
		}
        
        if( s_logger.isLoggable(Level.FINE))
        	s_logger.logp(Level.FINE, CNAME, "findProxyForURL", NLS.bind(LogMessages.pacParameterUrlHost, url, urlHost)); //$NON-NLS-1$
        
        String result = null;
        // parseFile throws PACParseException when the engine cannot be built or the call fails; a
        // null here means the script itself returned null.
        result = parseFile(url, urlHost); // e.g. could return "DIRECT; PROXY host:port"
        
        if (result == null)
        {
        	// Falling back to DIRECT makes the result a one-element array holding Proxy.NO_PROXY.
        	result = PROXY_TYPE_DIRECT;
        	if( s_logger.isLoggable(Level.FINE))
            	s_logger.logp(Level.FINE, CNAME, "findProxyForURL", LogMessages.setDirectToPACReturnedString); //$NON-NLS-1$
        }
        
        if( s_logger.isLoggable(Level.FINE))
        	s_logger.logp(Level.FINE, CNAME, "findProxyForURL", NLS.bind(LogMessages.getCalculatedProxyString, result)); //$NON-NLS-1$
    
        // Entry order from the script is kept, so callers can try the proxies in the order given.
        return parsePACProxyString(result);
    }
    
    /**
     * Get PAC file URL from the core preferences, the Windows system settings or the Firefox settings
     * @return PAC URL
     */
    public static String getPACFileURL() {
        String pacUrl = null;
        try {
        	IPreferencesService prefService = Platform.getPreferencesService();

        	// The preference wins over every other source; a missing preference yields null, which
        	// moves the lookup on.
        	pacUrl = prefService.getString("com.ibm.collaboration.realtime.core", "PACFileURL", null, null); //$NON-NLS-1$ //$NON-NLS-2$
        	
        	//get PAC file from system setting
        	if ( (pacUrl  == null || pacUrl.trim().isEmpty()) && OSUtils.isWin32()) {
        		// The registry is consulted only on Windows; on other platforms a blank preference
        		// goes straight to the browser lookup.
        		pacUrl = getPACFileURLFromSystemSettings();
        	}
        	
        	//get PAC file from firefox if any and it is set to auto config
        	if (pacUrl  == null || pacUrl.trim().isEmpty() ) {
        		// The browser profile is checked on every platform when neither earlier source
        		// gave a non-blank value.
        		pacUrl = getPACFileURLFromFirefoxSettings();
        	}
        	
        	if (pacUrl != null && !pacUrl.trim().isEmpty()) {
		        //remove 'file:///', 'file://'
        		String pattern = null;
        		if (OSUtils.isWin32())
        			pattern = "^[F|f][I|i][L|l][E|e]:[/|\\\\]+"; //$NON-NLS-1$
        		else 
        			pattern = "^[F|f][I|i][L|l][E|e]:[/|\\\\]{2}"; //$NON-NLS-1$
        		
		        pacUrl = pacUrl.replaceFirst(pattern, ""); //$NON-NLS-1$
		        
	        	//check whether it is local, remote URL or user gave us wrong file URL
		        synchronized (cachedRemotePACFile) {
		        	// Scheme checks ignore case; a remote file is downloaded only when no cached
		        	// path is recorded or that file no longer exists, then the local path replaces
		        	// the URL.
		        	if (pacUrl.toLowerCase().startsWith("http:") || pacUrl.toLowerCase().startsWith("https:") || pacUrl.toLowerCase().startsWith("ftp:")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		        		//remote URL
		        		if (cachedRemotePACFile.isEmpty() || !(new File(cachedRemotePACFile)).exists()) {
		        			//download the remote PAC file to the local cache
		        			cachedRemotePACFile = NetUtils.createLocalFileFromRemoteUrl(URI.create(pacUrl).toURL(), "com.ibm.collaboration.realtime.core", CACHED_PAC_FILE_NAME).getAbsolutePath(); //$NON-NLS-1$
		        		}
		        		pacUrl = cachedRemotePACFile;
		        	}
		        }
        	}
        } catch(Throwable t) {
			// just log the exception and continue on without changing the PAC URL
			s_logger.logp(Level.WARNING, CNAME, "getPACFileURL", LogMessages.warn_getPacFileUrlError, t ); //$NON-NLS-1$
		}
        
        if( s_logger.isLoggable(Level.FINE))
        	s_logger.logp(Level.FINE, CNAME, "getPACFileURL", NLS.bind(LogMessages.pacFileURLValue, pacUrl)); //$NON-NLS-1$
        
		// May be null, blank, a local path with any file: prefix removed, or the cached copy's
		// path; any Throwable above leaves whatever value had been reached.
		return pacUrl;
	}
    
    /**
	 * @param urlString url in its string format
	 * @return the host part
	 * @throws MalformedURLException for invalid url
	 */
    private static String extractHostfromURL(String urlString) throws MalformedURLException {
    	java.net.URL url = null;
		try {
			url = new java.net.URL(urlString);
		} catch(MalformedURLException e) {
			// it is possible that there is no protocol. try to add a prefix "http://" and try again
			url = new java.net.URL("http://" + urlString); //$NON-NLS-1$
		}
		return url.getHost();
	}
        
    /**
     * parse PAC file return value to javax.net.Proxy
     * @param proxyString 
     * @return array of Proxy objects represented by the proxy string
     * @throws PACParseException 
     */
    private static Proxy[] parsePACProxyString(String proxyString) throws PACParseException {
    	Proxy[] result = null;
    	try {
	        // Example: "PROXY p.example:8080; DIRECT" gives two entries and returns an HTTP proxy
	        // to p.example:8080 followed by NO_PROXY. Trailing empty pieces are dropped by split,
	        // but a leading ';' makes an empty entry that matches nothing.
	        String[] entries = proxyString.split(";"); //$NON-NLS-1$
	        result = new Proxy[entries.length];
	        
	        for (int i=0; i< entries.length; i++) {
	            String entry = entries[i].trim();
	            //direct
	            if (PROXY_TYPE_DIRECT.equalsIgnoreCase(entry)) {
	                result[i] = Proxy.NO_PROXY;
	                if( s_logger.isLoggable(Level.FINE))
	                	s_logger.logp(Level.FINE, CNAME, "parsePACProxyString", LogMessages.parsedProxyValueDirect); //$NON-NLS-1$
	                continue;
	            }
	            
	            if (entry.startsWith(PROXY_TYPE_PROXY) || entry.startsWith(PROXY_TYPE_SOCKS)) {
	                //HTTP and SOCKS
	                //strip out "PROXY" and split at ":" to get host and port
	            	String[] hostAndPort = entry.substring(PROXY_TYPE_PROXY.length()).split(":"); //$NON-NLS-1$
	            	String host = hostAndPort[0].trim();
	            	// An entry with no ':' has no second element; the resulting exception is
	            	// caught below and leaves this slot null.
	            	String portString = hostAndPort[1].trim();
	            	// A port that is not a number keeps 80; for example "PROXY h:abc" gives an
	            	// HTTP proxy to h:80.
	            	int port = 80;
            		try {
            			port = Integer.parseInt(portString);
            		} catch(NumberFormatException ef) {
            			// keep port as 80, default to http when there is parsing error
            		}
	            	
	                // InetSocketAddress rejects ports outside 0 to 65535 with an exception, which
	                // is also caught below.
	                InetSocketAddress sa = new InetSocketAddress(host, port);
	                result[i] = new Proxy(entry.startsWith(PROXY_TYPE_PROXY)? Proxy.Type.HTTP : Proxy.Type.SOCKS, sa);
	                if( s_logger.isLoggable(Level.FINE))
	                	s_logger.logp(Level.FINE, CNAME, "parsePACProxyString", NLS.bind(LogMessages.parsedProxyValueUnDirect, host, port)); //$NON-NLS-1$
	            }
	        }
	        
    	} catch (Throwable t) {
    		// Any failure ends the loop with the array partly filled; the null checks below turn
    		// that into a PACParseException.
    		s_logger.logp(Level.WARNING, CNAME, "parsePACProxyString", "Error while parsing pac file returned string: ", t); //$NON-NLS-1$ //$NON-NLS-2$
    	}
    	
        if (result == null)
        	throw new PACParseException("PAC file returned value in not in correct format."); //$NON-NLS-1$
        
        //check for null
        for (Proxy p: result) {
        	// A null slot means an entry matched no known type or failed to parse, and then the
        	// whole result is rejected rather than returned partly.
        	if (p == null)
        		throw new PACParseException("PAC file returned value in not in correct format."); //$NON-NLS-1$;
        
        }
        
        //Note: default port 80
        return result;
    }
    
    /**
     * Get PAC file from system setting (only valid for  Windows)
     * @return the value of key {@value #REG_KEY_FOR_PAC_ON_IE} under the location {@value #WIN_REG_LOCATION_FOR_PAC}
     */
    private static String getPACFileURLFromSystemSettings() {
    	String result = null;
    	try {
    		result = Registry.getString(
    				WIN_REG_LOCATION_FOR_PAC, REG_KEY_FOR_PAC_ON_IE);	
		} catch (RegistryException e) {
			// Registry errors are logged only at FINE and give null, so the caller goes on to the
			// browser lookup.
			s_logger.logp(Level.FINE, CNAME, "getPACFileURLFromSystemSettings", e.toString(), e); //$NON-NLS-1$
		}
		if( s_logger.isLoggable(Level.FINE))
        	s_logger.logp(Level.FINE, CNAME, "getPACFileURLFromSystemSettings", NLS.bind(LogMessages.getPACFileURLFromSystemSettings, result )); //$NON-NLS-1$
		return result;
    }
    

    /**
     * get PAC file from firefox settings
     * @return the pac file url that read from firefox settings stored at preference prefs.js
     */
    private static String getPACFileURLFromFirefoxSettings() {
    	String result = null;
    	try {
    		// Any Throwable from the profile search becomes a null result, so a broken profile
    		// never stops getPACFileURL.
    		result = findPACPathForFirefox();
		} catch (Throwable e) {
			s_logger.logp(Level.WARNING, CNAME, "getPACFileURLFromFirefoxSettings", e.toString(), e); //$NON-NLS-1$
		}
		if( s_logger.isLoggable(Level.FINE))
        	s_logger.logp(Level.FINE, CNAME, "getPACFileURLFromFirefoxSettings", NLS.bind(LogMessages.getPACFileURLFromFirefoxSettings, result)); //$NON-NLS-1$
    	return result;
    }

	/**
     * Invokes the JavaScript function FindProxyForURL() of the loaded PAC file.
     */
    private static String parseFile(String url, String host) throws PACParseException {
		// The first call builds the engine, so failures to locate or load the PAC file show up
		// here as PACParseException.
		ScriptEngine engine = getScriptEngine();
		Invocable inv = (Invocable) engine;
		String result;
		try {
			// The cast is inside the try, so a non-string return value, a missing function or a
			// script error all become PACParseException.
			result = (String) inv.invokeFunction(FUNCTION_FIND_PROXY_FOR_URL, url, host);
		} catch (Throwable t) {
			s_logger.logp(Level.WARNING, CNAME, "parseFile", "Error invoking pac file in JS Engine: ", t); //$NON-NLS-1$ //$NON-NLS-2$
			throw new PACParseException("Error invoking pac file in JS Engine"); //$NON-NLS-1$
		}
		return result;
    }
    
    /**
     * get the JavaScript engine loaded with the PAC file
     * @return
     * @throws PACParseException 
     */
    private static synchronized ScriptEngine getScriptEngine() throws PACParseException {
    	// Because jsEngine is set only after success, a failed build leaves it null and the next
    	// call tries the whole lookup again.
    	if (jsEngine == null) {
	        ScriptEngine engine;
	        ScriptEngineManager factory = new ScriptEngineManager();
	        // getEngineByName returns null when no engine is registered under that name; the eval
	        // calls below then fail and are reported as PACParseException.
	        engine = factory.getEngineByName(JS);
	        BufferedReader reader = null;
	        BufferedReader preReader = null;
	        
	        // Only null is rejected here; a blank or unreadable path fails when the file is opened
	        // below.
	        String pacFile = getPACFileURL();
	        if (pacFile == null)
	        	throw new PACParseException("can't locate the PAC file, please check <PACFileURL>"); //$NON-NLS-1$
	        
	        try {
	        	
	        	// The path is read as a local file, which is why getPACFileURL strips file:
	        	// prefixes and swaps remote URLs for the cached copy.
	        	reader = new BufferedReader(new FileReader(new File(pacFile)));
	        	
				Path path = new Path(PRE_FUNCTIONS_JS_FILE);
		    	preReader = new BufferedReader(new InputStreamReader(FileLocator.openStream(Platform.getBundle("com.ibm.collaboration.realtime.core"), path, false))); //$NON-NLS-1$
		    	
		    	// The PAC script is evaluated first and the helper second, so any global function
		    	// the helper defines replaces one of the same name from the PAC script.
		    	engine.eval(reader);
		    	engine.eval(preReader);
		    	
		    } catch (Throwable t) {
				s_logger.logp(Level.WARNING, CNAME, "getScriptEngine",  //$NON-NLS-1$
				NLS.bind("Exception creating JavaScript Engine for pac file [{0}]", pacFile), t); //$NON-NLS-1$
				throw new PACParseException("Error loading pac file in JS Engine"); //$NON-NLS-1$
		    } finally {
		    	// Both readers are closed whether loading worked or not, and errors from close are
		    	// ignored.
		    	if (reader != null) {
		    		try {
		    			reader.close();
		    		} catch(Exception e) {
		    			
		    		}
		    	}
		    	if (preReader != null) {
		    		try {
		    			preReader.close();
		    		} catch(Exception e) {
		    			
		    		}
		    	}
			}
	        // Reached only when both scripts evaluated, so callers never see a half-loaded engine.
	        jsEngine = engine;
	        if( s_logger.isLoggable(Level.FINE))
	        	s_logger.logp(Level.FINE, CNAME, "getScriptEngine",  LogMessages.JsEngineCreated); //$NON-NLS-1$
    	}
    	return jsEngine;
    }
    

    /**
     * find prefs.js for firefox
     * @return path of prefs.js in the default profile
     */
    private static String findPrefsFile() {
    	String result = null;
    	String profilePrefix = null;
    	String iniFileName = null;
    	try {
        	// The prefix ends with a separator, so "profiles.ini" and a relative profile Path can
        	// be appended to it directly.
        	profilePrefix = getFFProfilePrefix();
        	iniFileName = profilePrefix + INI_NAME;
        	
        	if( s_logger.isLoggable(Level.FINE))
        		s_logger.logp(Level.FINE, CNAME, "findPrefsFile", NLS.bind(LogMessages.getProfilesIniFile, iniFileName, profilePrefix)); //$NON-NLS-1$
        	
        	// readFileToString returns null on failure, and the trim then throws; the catch below
        	// turns that into a null result.
        	String profileStr = readFileToString(iniFileName).trim();
    		// Splitting on '[' makes each section start with its header remainder, such as
    		// "Profile0]", followed by its key=value lines.
    		String[] profiles = profileStr.split("\\["); //$NON-NLS-1$
    		String validProfile = null;
    		
    		//find default profile
    		for (int i=0; i< profiles.length; i++) {
    			// The first section containing "Default=1" is used, even when several do.
    			if (profiles[i].indexOf(DEFAULT_TAG) != -1) {
    				validProfile = profiles[i];
    				break;
    			}
    		}
    		
    		if (validProfile == null)
    			validProfile = profiles[2];
            
    		if( s_logger.isLoggable(Level.FINE))
            	s_logger.logp(Level.FINE, CNAME, "findPrefsFile",  LogMessages.foundValidProfileforPrefs); //$NON-NLS-1$
    		
            // validProfile will give us relative or absolute information.
            String[] record = validProfile.split(System.getProperty("line.separator")); //$NON-NLS-1$
            Properties props = new Properties();
            for (int i=0; i< record.length; i++) {
            	readLine(record[i], props);
            }
            
            String path = (String)props.get(PATH_KEY);
            // A missing IsRelative key makes parseInt throw, so the whole lookup returns null.
            int isRelative = Integer.parseInt((String)props.get(IS_RELATIVE_KEY));
            
            if( s_logger.isLoggable(Level.FINE))
            	s_logger.logp(Level.FINE, CNAME, "findPrefsFile",  NLS.bind(LogMessages.isRelativeAndPathValues, isRelative, path)); //$NON-NLS-1$
            
            String prefsFile = "";  //$NON-NLS-1$
            //if relative. get a combination of profile + Path
            if (isRelative == 1) {
            	prefsFile = profilePrefix + path;
            }
            else {
            	prefsFile = path;
            }
            
            prefsFile = prefsFile + System.getProperty("file.separator") + PREFS_FILE_NAME; //$NON-NLS-1$
            result = prefsFile;

    	} catch(Throwable t) {
    		// All failures are logged at INFO and give null, which findPACPathForFirefox treats as
    		// no PAC URL.
    		s_logger.logp(Level.INFO, CNAME, "findPrefsFile", t.toString(), t  ); //$NON-NLS-1$
    	}
    	if( s_logger.isLoggable(Level.FINE))
        	s_logger.logp(Level.FINE, CNAME, "findPrefsFile", //$NON-NLS-1$
        			NLS.bind(LogMessages.prefsPathAndProfileValues , new Object[]{result, profilePrefix, iniFileName}));
        return result;
    }
    
    private static String readFileToString(String fileName) {
    	String result = null;
    	BufferedInputStream reader = null;
    	File inputFile = new File(fileName);
    	try {
    		
    		// The buffer is sized from File.length, and new String decodes the bytes with the
    		// platform default charset.
    		byte []fileContent = new byte[(int)inputFile.length()];
    		reader = new BufferedInputStream(new FileInputStream(fileName));
    		reader.read(fileContent);
    		
    		result = new String(fileContent);
    	} catch(Throwable t) {
    		s_logger.logp(Level.INFO, CNAME, "readFileToString", t.toString(), t ); //$NON-NLS-1$
    	} finally {
    		if (reader != null) {
    			try {
    				reader.close();
    			} catch(Throwable t1) {
    			}
    		}
    	}
    	return result;
    }
    

    /**
     * Lines without '=', such as section headers, are skipped; a repeated key overwrites the
     * earlier value.
     */
    private static void readLine(String line, Properties props) {
        int intIndex = line.indexOf(SEPARATOR);
        if (intIndex >-1) {
            String key = line.substring(0,intIndex).trim();
            String value = line.substring(intIndex+1).trim();
            props.put(key, value);
            if( s_logger.isLoggable(Level.FINE))
            	s_logger.logp(Level.FINE, CNAME, "readLine", NLS.bind(LogMessages.readLinekeyAndValue, key, value)); //$NON-NLS-1$
        }
    }
    
    /**
     * Scans prefs.js line by line for the proxy type and the PAC URL. From a line like
     * user_pref("network.proxy.type", 2); the text after the comma is " 2);", and characters 1 up
     * to ')' give "2".
     */
    private static String parsePrefsForPACURL(String filePath)
    {
    	String result = null;
    	String isPACEnabled = null;
    	try {
    		String fileLine;
            int targetValueNum = 0;
            
    		FileInputStream fs = new FileInputStream(filePath);
    		BufferedReader reader =  new BufferedReader(new InputStreamReader(fs));
    		fileLine = reader.readLine();
    		while (true) { 
    	        if (fileLine == null) {
    	        	break;
    	        }
    	        String lineString = fileLine.trim();
    	        if ( lineString!= null && !lineString.equals("")) { //$NON-NLS-1$
		        	if ( lineString.indexOf(NETWORK_PROXY_TYPE_KEY_IN_PREFS) != -1) {
		        		String proxyString = lineString.split("\\,")[1]; //$NON-NLS-1$
		        		// substring(1, ...) drops the single character after the comma, which is
		        		// expected to be a space.
		        		isPACEnabled = proxyString.substring(1, proxyString.indexOf(")")).trim(); //$NON-NLS-1$
		        		targetValueNum++;
		        	}	
		        	if (lineString.indexOf(PAC_PATH_KEY_IN_PREFS) != -1) {
		        		String proxyString = lineString.split("\\,")[1] ; //$NON-NLS-1$
		        		
		        		result = proxyString.substring(1, proxyString.indexOf(")")).trim(); //$NON-NLS-1$
		        		if ( '\"' == result.charAt(0) ) {
		        			result = result.substring(1,result.length() -1); //$NON-NLS-1$
		        		}
		        		targetValueNum++;
		        	}
		        	// The scan stops early once both keys have been counted, instead of reading to
		        	// the end of the file.
		        	if (targetValueNum == 2) {
		        		//already found the two target matches
		        		break;
		        	}
    	        }
		        fileLine = reader.readLine();
    		}
    	} catch (Throwable t) {
    		s_logger.logp(Level.WARNING, CNAME, "parsePrefsForPACURL", t.toString(), t); //$NON-NLS-1$
    	}
    	if( s_logger.isLoggable(Level.FINE))
        	s_logger.logp(Level.FINE, CNAME, "parsePrefsForPACURL", NLS.bind(LogMessages.parsePrefsForPACURL, result, isPACEnabled)); //$NON-NLS-1$
    	// A URL present in prefs.js is ignored unless the proxy type read from the file matches,
    	// so a stale URL under another proxy mode gives null.
    	if (PAC_IS_ENABLED_FOR_FF.equals(isPACEnabled))
    		return result;
    	else
    		return null;
    }
    
    /**
     * find pac file from firefox settings
     * @return
     */
    private static String findPACPathForFirefox() {
    	String result = null;
    	// A null prefs path ends the browser lookup without opening any file.
    	String prefsFile = findPrefsFile();
    	if (prefsFile != null)
    		result = parsePrefsForPACURL(prefsFile);
    	return result;
    }

    /**
     * get firefox user profile prefix for different OS
     * @return
     */
    private static String getFFProfilePrefix() {
    	String prefix  = null;
    	// On Windows the prefix is null when APPDATA is unset; on platforms that are neither Mac
    	// nor Linux it also stays null.
    	if (OSUtils.isWin32()) {
    		prefix = System.getenv(APPDATA);
    		if( prefix != null )
    			prefix = prefix + WIN_FF_RELATIVE_LOCATION;
    	}
    	else {
    		String user_home = System.getProperty(UNIX_MAC_USER_HOME);
    		
    		if (OSUtils.isMac()) {
    			prefix = user_home + MAC_FF_RELATIVE_LOCATION;
    		}
    		else if (OSUtils.isLinux()) {
    			// Both branches build the same path from user.home.
    			if (user_home.equalsIgnoreCase("/root")) //$NON-NLS-1$
    				prefix = user_home + UNIX_FF_RELATIVE_LOCATION;
    			else
    				prefix = user_home + UNIX_FF_RELATIVE_LOCATION;
    		}
    	}
    	
    	if( s_logger.isLoggable(Level.FINE))
        	s_logger.logp(Level.FINE, CNAME, "getFFProfilePrefix", NLS.bind(LogMessages.firefoxProfilePrefix, prefix)); //$NON-NLS-1$
    	return prefix;
    }
    
    
    /**
     * find my IP address used by PAC file
     * @return
     * @throws UnknownHostException
     */
    public static String myIpAddress( ) throws UnknownHostException {
        // Returns the address of the local host name in text form and throws when that name cannot
        // be resolved.
        return InetAddress.getLocalHost().getHostAddress();
    }
    
    /**
     * DNS lookup used by PAC file
     * @throws UnknownHostException 
     */ 
    public static String dnsResolve( String host ) throws UnknownHostException {
        // Returns the text form of the first address for the host; an IP literal is parsed without
        // a lookup, and an unresolvable name throws UnknownHostException.
        return InetAddress.getByName(host ).getHostAddress();
    }


    /**
     * @return false in default. If user enable it in preference, true will return.
     */
	public static boolean isPACEnabled() {
		// With no preferences service, or no stored value, PAC support reports false.
		IPreferencesService prefService = Platform.getPreferencesService();
		if (prefService != null) {
			return prefService.getBoolean("com.ibm.collaboration.realtime.core", "usePACFile", false, null); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return false;
	}
    
}
