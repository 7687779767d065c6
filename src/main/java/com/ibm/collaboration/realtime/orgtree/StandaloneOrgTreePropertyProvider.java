package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;
import com.ibm.collaboration.realtime.orgtree.util.LdapUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads OrgTree settings from a properties file found in the user's home directory or, failing
 * that, the working directory, and caches them for the life of the class.
 */
public class StandaloneOrgTreePropertyProvider implements OrgTreePropertyProvider
{
    final public static String DEF_ORGTREE_PROPS_NAME="st.orgtree.properties";
    
    
    private final static Logger logger = Logger.getLogger(
            StandaloneOrgTreePropertyProvider.class.getPackage()
            .getName());
    
    private static Properties orgTreeProps = null;
    
    public static Properties getOrgTreeProperties()
    {
        // The cache is checked without a lock, so two first callers may each run loadProperties
        // and one result replaces the other; every loaded copy comes from the same file.
        if (null == orgTreeProps)
        {
            // If loading throws, orgTreeProps stays null and the next call tries again.
            orgTreeProps = loadProperties();
        }
        return orgTreeProps;
    }
    
    
    /**
     * Returns the file location of the OrgTree properties.
     * @return the location of the OrgTree properties
     */
    public static File getOrgTreePropertiesFile()
    {
        File result = null;
        String userDir = System.getProperty("user.home");
        
        // If a property defining the property name exists then
        // use it.
        String propsFileName = System.getProperty("st.orgtree.props");
        
        if (null == propsFileName)
        {
            propsFileName = DEF_ORGTREE_PROPS_NAME;
        }
        
        logger.info(MessageFormat.format(
                LogMessages.checkingForOrgTreePropsUserHome,
                propsFileName, userDir));
        
        // The file name may carry a relative path, which is resolved against the home directory
        // here and against the working directory below.
        File stPropsFile = new File(userDir, propsFileName);
        
        // If the file isn't found in the user's home directory then
        // check for it in the user's current working directory.
        if (!stPropsFile.exists())
        {
            userDir = System.getProperty("user.dir");
            logger.info(MessageFormat.format(
                    LogMessages.checkingForOrgTreePropsUserDir,
                    propsFileName, userDir));
            stPropsFile = new File(userDir, propsFileName);
        }
        
        if (stPropsFile.exists())
        {
            result = stPropsFile;
        }
        else
        {
            // Never returns null: a missing file in both places ends lookup with an exception, so
            // callers need no null check.
            throw new IllegalStateException(MessageFormat.format(
                  LogMessages.err_couldNotLocateOrgTreeProps, propsFileName));
        }
        
        return result;
    }
    
    
    /** Method to load the configuration properties from an external file */
    private static synchronized Properties loadProperties()
    {
        Properties props = null;
        
        BufferedInputStream bufin = null;
        BufferedReader buff = null;
        
        // Attempt to load the orgtree property file
        File configFile = getOrgTreePropertiesFile();
        
        // The null and exists checks only matter if the file is removed between lookup and this
        // point.
        if (null != configFile && configFile.exists())
        {
            logger.info("Loading orgtree properties from " +
                    configFile.getAbsolutePath());
            
            try
            {
                props = new Properties();

                // The file needs to be read using UTF8 if possible.
                // The Properties load method that takes a Reader is looked
                // up via reflection. If the method isn't available
                // fall-back to using a plain stream. 
                Method propsLoadMethod = null;
                try
                {
                    // Properties.load(Reader) lets the file hold characters outside ISO 8859-1;
                    // the stream overload reads bytes in that encoding and needs escapes for
                    // anything else.
                    propsLoadMethod = props.getClass().getMethod("load", Reader.class);
                }
                catch (Exception e1) {
                    // Failure to find the method is not fatal; the stream-based load below is used
                    // instead.
                    e1.printStackTrace();
                }
                
                if (null != propsLoadMethod)
                {
                    logger.fine("Loading properties using UTF8 encoding");
                    FileInputStream fin = new FileInputStream(configFile);
                    buff = new BufferedReader(new InputStreamReader(fin, "UTF8"));
                    // Reflection wraps any IOException from reading in an
                    // InvocationTargetException, which the outer catch turns into an
                    // IllegalStateException.
                    propsLoadMethod.invoke(props, buff);
                    buff.close();
                }
                else
                {
                    logger.fine("Loading properties using ASCII encoding");
                    bufin = new BufferedInputStream(
                                                new FileInputStream(configFile));
                    props = new Properties();
                    props.load(bufin);
                    bufin.close();
                }
                
                if ( logger.isLoggable(Level.FINE) )
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Loaded orgtree props:");
                    sb.append(LdapUtil.lineSeparator);
                    for( Iterator<Object> iter = props.keySet().iterator(); iter.hasNext();)
                    {
                        // The cast assumes every key is a String, which holds for keys read by
                        // load.
                        String key = (String)iter.next();
                        String value = props.getProperty(key);
                        
                        // Use a crude heuristic to omit sensitive information 
                        // if we print the credential that will be used to get
                        // the context.
                        if ("java.naming.security.credentials".equals(key) && 
                            null != value && value.trim().length() > 0 )
                        {
                            value = "<value omitted>";
                        }
                        
                        sb.append(key).append("=").append(value);
                        sb.append(LdapUtil.lineSeparator);
                    }
                    logger.fine(sb.toString());
                    
                    // Print the system properties
                    sb = new StringBuilder();
                    sb.append("System properties");
                    sb.append(LdapUtil.lineSeparator);
                    Properties sysProps = System.getProperties();
                    for (Iterator<Object> iter = sysProps.keySet().iterator(); iter.hasNext();)
                    {
                        String key = (String)iter.next();
                        // Its value is a raw line break, which would split the entry across log
                        // lines.
                        if (key.equals("line.separator"))
                        {
                            // Skip printing this one out since it uses
                            // characters that don't play well in log files
                            continue;
                        }
                        String value = sysProps.getProperty(key);
                        sb.append(key).append("=").append(value);
                        sb.append(LdapUtil.lineSeparator);
                    }
                   
                    logger.fine(sb.toString());
                }
            }
            catch (Exception e)
            {
                // Any read or parse failure surfaces as an unchecked exception naming the file,
                // with the cause attached.
                throw new IllegalStateException(
                    MessageFormat.format(LogMessages.err_loadingOrgTreeProps,
                                                       configFile.getAbsolutePath()), e);
            }
            finally
            {
                try
                {
                    // Streams are closed again here so they are released even when loading fails
                    // part way; closing an already closed stream has no effect.
                    if (null != bufin)
                        bufin.close();
                    
                    if (null != buff)
                        buff.close();
                }
                catch (IOException e)
                {
                    // Ignore exceptions encountered when closing the stream,
                    // nothing useful could be done at this point.
                }
            }
        }
        
        return props;
    }

    @Override
    public String getProperty(String key)
    {
        return getOrgTreeProperties().getProperty(key);
    }


}
