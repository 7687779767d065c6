package com.ibm.collaboration.realtime.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.InputSource;

public class FileUtils
{
	public static final String LOCALURLPREFIX = "file://";

	protected static String lineSeparator = System.getProperty("line.separator");
	private final static Logger logger = Logger.getLogger(FileUtils.class.getName());


	public static boolean copy(String source, String dest) throws IOException {
		return copy(new File(source),new File(dest));
	}
	
	public static boolean copy(File source, File dest) throws IOException
	{
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		

		// A missing or zero-length source gives false and nothing is copied, so dest is not
		// created.
		if (source == null || dest == null || !source.exists() || source.length() == 0) {
			return false;
		} else {
			// If opening dest throws, the stream already opened on source is not closed.
			FileInputStream fis = new FileInputStream(source);
			FileOutputStream fos = new FileOutputStream(dest);
			inputStream = new BufferedInputStream(fis);
			outputStream = new BufferedOutputStream(fos);
		}

		try {

			copy(inputStream, outputStream);

		} finally {
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null) {
				outputStream.close();
			}
		}

		return true;
	}

	public static boolean copy(URL source, File dest) throws IOException
	{
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		

		if (source == null || dest == null) {
			return false;
		} else {
			inputStream = new BufferedInputStream(source.openStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(dest));
		}

		try {

			copy(inputStream, outputStream);

		} finally {

			if (inputStream != null)
				inputStream.close();
			if (outputStream != null) {
				outputStream.close();
			}
		}

		return true;
	}

	public static void copy(BufferedInputStream inputStream,
			BufferedOutputStream outputStream) throws IOException {
		int count = 0;
		byte[] buffer = new byte[4096];
		// The loop copies until end of stream; the caller owns the streams and closes them.
		while ((count = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, count);
		}
	}
	
	public static void backUpFile(File source) throws IOException {
		
		if (source == null)
			return;
	
		// An existing ".bak" file is overwritten. The result of copy is ignored, so an empty
		// source gives no backup and no error.
		File dest = new File(source.getAbsolutePath() + ".bak");

		copy(source, dest);
	
	}

	public static boolean isImageFile(String location)
	{
	boolean isImage = false;
	
		location = location.toLowerCase();
	
		if(location.endsWith(".bmp") ||
		   location.endsWith(".jpg") ||
		   location.endsWith(".jpeg") ||
		   location.endsWith(".gif") ||
		   location.endsWith(".png")) {
		   	
		   	isImage = true;
		}
	
		return isImage;
	
	}

	public static String getLocalUrl(String source)
	{
	    String url = source;
	    try 
	    {
		    StringBuffer result = new StringBuffer();
		    // Both '/' and '\' separate segments; "C:\a\b" becomes the tokens "C:", "a" and "b".
		    StringTokenizer st = new StringTokenizer(source, "/\\");
		    String server = st.nextToken();
		    if (source.charAt(0) == '/')
		    {
		    	// on linux we need to add a leading "/" to properly support the leading "/" on the source .. 
		    	server = "/" + server;
		    }
		    if (OSUtils.isWin32())
			{
		    	//  if we have a 'c:" prefix it is enough to compute a local path else if we have no ":" we assume its on a remote server ..
		    	// win2K does not like "file:///xxxx.." it needs to be "file://///xxxx.." 
		    	// however  "file://c:\xxxxx" (correct) works ..
		    	if (source.length() > 2 &&
		    	    !source.substring(1,2).equals(":"))
		    		// Need this to support remote file URLs on local nt file systems ..
		    		result.append("file://///");
		    	else
		    		result.append("file://");
			}
		    else
		    {
		    	// for non-NT machines we assume this is a local file and propagate it as so....
		    	result.append("file://");
		    }
	        result.append(server);
	        result.append("/");
	        while (st.hasMoreTokens()) 
	        {
	            String token = st.nextToken();
	            if(token.indexOf("%")>-1)
	            {
	                // This is an URL encoded string -- need to escape it.
	                result.append(URLEncoder.encode(token,"UTF-8").replace('+',' '));
	            }
	            else
	            {
	                result.append(token);
	            }
	            if (st.hasMoreTokens())
	                result.append("/");
	        }
	        return result.toString();
	    }
	    catch (Exception e) 
	    {
	        // Any failure, such as a source with no tokens, returns the input unchanged.
	        return url;
	    }
	}

	public static String getLocalFile(String source)
	{
	    String url = source;
	    
	    try 
	    {
	    	source = source.substring( LOCALURLPREFIX.length() );

	    	StringBuffer result = new StringBuffer();

	    	StringTokenizer st = new StringTokenizer(source, "/");
	        
	        String server = st.nextToken();
	        
	    	if (OSUtils.isWin32()) {
	    		// two separators/file separator at the start of the source means that we get the file from another machine
	    		// if there is only one separator/file separator at the start of the source then that the file is on this machine
	    		if (url.startsWith("file://///")) {
		    		// A five-slash URL maps back to a UNC path that starts with two separators.
		    		server = (File.separator) + (File.separator) + server;
		    	} else if ( source.charAt(0) == '/') {
		    	 
		    		server = (File.separator) + server;
		    	}
	    	} else {
	    		
	        	if ( source.charAt(0) == '/' ) {
	        	 
	        	 server = (File.separator) + server;
	        	}
	    			      
	    	}
	        result.append(server);
	        result.append(File.separator);

	        while (st.hasMoreTokens()) 
	        {
	            String token = st.nextToken();
	            if(token.indexOf("%")>-1)
	            {
	                // This is an URL encoded string -- need to decode it.
	                result.append(URLDecoder.decode(token,"UTF-8"));                
	            }
	            else
	            {
	                result.append(token);
	            }
	            if (st.hasMoreTokens())
	                result.append(File.separator);
	        }
	        
	     
	        return result.toString();
	    }
	    catch (Exception e) 
	    {
	        // Any failure, including a source shorter than the prefix, returns the input
	        // unchanged.
	        return url;
	    }

	}

	public static void cleanFolder(String folder)
	{
		cleanFolder(new File(folder));
	}

	public static void unzip(String source, String dest)
	{
		try 
		{

			ZipFile zipFile;
			zipFile = new ZipFile(source);

			// entries resolving outside of this folder are skipped
			String destRoot = new File(dest).getCanonicalPath() + File.separator;

			Enumeration en = zipFile.entries();

			while (en.hasMoreElements()) 
			{
				ZipEntry zipEntry = (ZipEntry) en.nextElement();

				File target = new File(dest +File.separator+ zipEntry.getName());
				// Entries whose canonical path falls outside dest, such as "../x", are skipped.
				if (!target.getCanonicalPath().startsWith(destRoot))
				{
					continue;
				}

				if (zipEntry.isDirectory()) 
				{
					// assume directories are stored parents first then children.
					target.mkdir();
					continue;
				}

				BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));

				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(target));

				try {
					// Copy errors are swallowed so that the remaining entries are still extracted.
					copy(bis,bos);
				} catch (Exception e){}
				
				bis.close();
				bos.close();
			}

			zipFile.close();
		} catch (IOException e) 
		{
		    if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING,"Unhandled exception:");
		    if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING,e.getMessage(),e);
		}
	}

	// recursive delete ...
	public static void cleanFolder(File folder)
	{
		// make sure folder is usable...
		if (!folder.exists() || !folder.isDirectory()) 
		{
			return;
		}

		// delete the folder and its contents.....
		File[] list = folder.listFiles();

		// nothing to do if folder is empty
		if (list == null || list.length == 0) 
		{
			return;
		}

		for (int i = 0; i < list.length; ++i) 
		{
			File f = list[i];

			if (f.isDirectory()) 
			{

				String fname = f.getName();
				// listFiles does not return "." or "..", so these checks never match.
				if (fname.compareTo("..") == 0) 
				{
					continue;
					
				} else if (fname.compareTo(".") == 0) 
				{
					continue;
				}

				// Process this folder's contents
				//
				cleanFolder(f);
				// The children are deleted first, because File.delete fails on a folder that is
				// not empty.
				f.delete();
			} else 
			{

				f.delete();
			}
		}

		// delete the parent
		//
		folder.delete();
	}

	public static InputSource getInputSource( InputStream inputStream, boolean encoded)
	{
		InputSource inputSource = null;
		
		if(encoded)
		{
			// when encoded is true the stream content is UTF-8
			
			InputStreamReader inReader;
			try
			{
				// The stream is read as UTF-8 explicitly, so that the platform default charset
				// does not garble multi-byte text.
				inReader = new InputStreamReader(inputStream,"UTF8");
				inputSource = new InputSource(inReader);
				// just passing the stream from a URL can trigger a US-ASCII default which does not decode chinese/japanese properly
				// because UTF-8 characters can be multi-byte before being de-compacted.
			}
			catch (UnsupportedEncodingException e)
			{
			    if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING,e.getMessage(),e);
				inputSource = new InputSource( inputStream );
			}
		}
		else
		{
			inputSource = new InputSource( inputStream );
		}
		
		return inputSource;
	}
	
	

	public static String createFolderName( String resID )
	{
		// replace characters that are not usable in folder names
		String fname = resID;

		// Each replacement is a fixed letter, so this cannot be reversed; for example, "a/b" and
		// "aDb" both become "aDb".
		fname = fname
			.replace('&', 'A')
			.replace('<', 'B')
			.replace('>', 'C')
			.replace('/','D')
			.replace('\\', 'E')
		 	.replace(':', 'F')
		 	.replace('*', 'G')
		 	.replace('=', 'H')
		 	.replace('?', 'I');

		
		return fname;
		
	}	
	
	
	public static void updatePropertiesFile( final File file, final Properties props, final boolean overWrite ) throws IOException 
	{
		if ( !file.exists() ) 
		{
		    if (logger.isLoggable(Level.FINE)) logger.fine("Properties file does not exist! " +file.getAbsolutePath());
			return;
		}
				
		if (logger.isLoggable(Level.FINE)) logger.fine("Updating properties file " + file );

		File temp = null;

		File parentDir = file.getParentFile();
		temp = new File(parentDir,file.getName() + ".temp");

		if (temp.exists())
			temp.delete();

		BufferedReader reader = new BufferedReader(new FileReader(file));
		BufferedWriter writer = new BufferedWriter(new FileWriter(temp));
		
		String line = null;
		// writeLine removes every key it finds in the file from props, so after this loop props
		// holds only the keys that are new to the file.
		while ((line = reader.readLine()) != null)
 			writeLine(line, writer, props, overWrite);
		

	    // add any properties which did not exist in the properties file
	    Iterator iter = props.keySet().iterator();
		while( iter.hasNext() )
		{
			String key = (String)iter.next();
			String val = props.getProperty(key);
			writer.write(key + "=" + val);
			writer.write(lineSeparator);
		}
		
		
		writer.flush();
		writer.close();
		reader.close();
		
		// overwrite the contents of the original file with the 
		// contents in the temp file
		copy(temp,file);

		// delete the temp file
		temp.delete();
		
		return;
	}
	
	
	private static void writeLine(String line, Writer writer,
			Properties props, boolean overWrite) throws IOException 
	{
		String str = line;

		// Lines starting with '#' are comments and are always kept as they are.
		if (!line.startsWith("#")) {
			String prop = getPropFromLine(line);
			if (prop != null) {
				String propVal = props.getProperty(prop);
				if (propVal != null)
				{
					if (overWrite)
					{
						// The line is rewritten as key=value, with no spaces and no escaping.
						str = prop + "=" + propVal;
						if (logger.isLoggable(Level.FINE)) logger.fine("Overwriting property: " + str);
					}	
					
					// remove this from the properties since we never want
					// to add this property towards the end of the file
					props.remove(prop);
				}
			}
		}

		
		// write new line
		writer.write(str);
		writer.write(lineSeparator);
	}
	
	private static String getPropFromLine(String line) {

		String prop = null;

		// The key is the text before the first '='; spaces are not trimmed, so "a = b" gives the
		// key "a ".
		int idx = line.indexOf('=');

		if (idx > -1)
			prop = line.substring(0, idx);

		return prop;

	}

	public static void removeProperties(File file, Properties rprops, boolean matchPropVal ) throws IOException 
	{
		if ( !file.exists() ) 
		{
		    if (logger.isLoggable(Level.FINE)) logger.fine(NLS.bind("Properties file does not exist! {0}", file.getAbsolutePath()));
			return;
		}
		
		// quick check to see if the properties file even contains the properties in rprops
		if ( !containsPropsToRemove(file, rprops) ) 
		{
		    if (logger.isLoggable(Level.FINE)) logger.fine(NLS.bind("Properties file [{0}] does not contain any of the properties to be removed {1}",file.getAbsolutePath(),rprops));
			return;
		}
		
		if (logger.isLoggable(Level.FINE)) logger.fine(NLS.bind("Removing properties {0} from properties file [{1}]",rprops,file));

		File temp = null;

		File parentDir = file.getParentFile();
		temp = new File(parentDir,file.getName() + ".temp");

		if (temp.exists())
			temp.delete();

		BufferedReader reader = new BufferedReader(new FileReader(file));
		BufferedWriter writer = new BufferedWriter(new FileWriter(temp));
		
		String line = null;
		while ((line = reader.readLine()) != null)
 			removeLine(line, writer, rprops, matchPropVal);
		

		writer.flush();
		writer.close();
		reader.close();
		
		// overwrite the contents of the original file with the 
		// contents in the temp file
		if (temp.length() == 0)
			new FileOutputStream(file).close();
		else
			copy(temp,file);

		// delete the temp file
		temp.delete();
		
		return;
	}


	private static boolean containsPropsToRemove(File file, Properties rprops) throws IOException {
		
		boolean containsAny = false;
		
		Properties props = new Properties();
		
		BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file));
		props.load(fis);
		fis.close();
		
		Iterator iter = rprops.keySet().iterator();
		while ( iter.hasNext() )
		{
			String prop = (String) iter.next();
			if ( props.containsKey(prop) ) 
			{
				containsAny = true;
				break;
			}			
		}
		
		return containsAny;		
	}
	
	
	private static void removeLine(String line, Writer writer,
			Properties rprops, boolean matchPropVal) throws IOException {

		boolean skipLine = false;
		
		if (!line.startsWith("#")) 
		{
			String prop = getPropFromLine(line);
			if (prop != null) 
			{
				String propVal = rprops.getProperty(prop);
				if (propVal != null)
				{
					if ( matchPropVal ) 
					{
						String lineVal = getPropValueFromLine(line);
						// With matchPropVal set, a line is removed only if the text after its
						// first '=' equals the given value exactly.
						if ( propVal.equals(lineVal) )
						{
							skipLine = true;
						}
					} 
					else
					{
						skipLine = true;
					}
				}
			}
		}
		
		// write new line
		if ( !skipLine ) 
		{
			writer.write(line);
			writer.write(lineSeparator);
		}
	}
	
	
	private static String getPropValueFromLine(String line) {

		String propVal = null;

		int idx = line.indexOf('=');

		if (idx > -1)
			propVal = line.substring(idx + 1);

		return propVal;		
	}

}
