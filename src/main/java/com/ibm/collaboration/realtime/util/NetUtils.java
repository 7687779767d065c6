package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.CorePlugin;
import com.ibm.collaboration.realtime.core.strings.LogMessages;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;

/**
 * Network-based utility functions.
 */
public class NetUtils {
    
    public static final Logger logger = Logger.getLogger( NetUtils.class.getPackage().getName() );
    private static final String CNAME = NetUtils.class.getName();

    /**
     * Default TCP connection timeout used to obtain URL stream (msec).
     */
    public static final int CONNECTION_TIMEOUT = 5000;

    /**
     * Default read timeout used to read from the URL stream.
     */
    public static final int READ_TIMEOUT = 15000;

    /**
     * Type for IPv6 addresses.
     */
    public static final int TYPE_IPv6 = 0x02;

    /**
     * Type for IPv4 addresses.
     */
    public static final int TYPE_IPv4 = 0x04;

    /**
     * Private constructor added to suppress instance creation.
     */
    private NetUtils() {}

    /**
     * @see #getIpAddresses(int)
     */
    public static String[] getIpAddresses() {
        // Passes both type bits, so IPv4 and IPv6 addresses are both collected.
        return getIpAddresses( TYPE_IPv4 | TYPE_IPv6 );
    }

    /**
     * Get the IP addresses for this platform. The addresses are formatted as
     * returned by InetAddress#getHostAddress(). This method will return back the
     * addresses for the specified type and this will be based on any
     * combination of one or all of TYPE_IPv4 and TYPE_IPv6. Note that if the VM
     * doesn't support IPv6 then no such addresses will be returned back.
     * 
     * <p>
     * If no address could be found, a single empty string will be returned
     * as the result.
     * </p>
     * 
     * @param addressTypes
     *            type of address(es) to obtain.
     * @return an array of address(es) formatted as a string for this machine.
     */
    public static String[] getIpAddresses(int addressTypes) {
        // Holds the result in priority order. Index 0 is the preferred address, because entries
        // can be inserted at the front as well as appended.
        ArrayList list = new ArrayList();
        // Starts at 0 and becomes 1 once any private-network address has been seen. From then on,
        // an address outside the private subnet is appended rather than put in front of it.
        int j = 0;
        String sTemp = null;
        try {
            Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                NetworkInterface iface = (NetworkInterface) ifaces.nextElement();
                sTemp = iface.getName();
                // Interfaces whose name starts with "tun" are skipped entirely. A null name is
                // skipped too.
                if ((sTemp != null) && (sTemp.startsWith( "tun" ) == false)) {
                    Enumeration addresses = iface.getInetAddresses();
                    // The interface check is repeated on every pass but does not change inside the
                    // loop. A down interface is read only when its name starts with "eth" or
                    // "net".
                    while (addresses.hasMoreElements()
                        && (iface.isUp() || sTemp.startsWith( "eth" ) || sTemp.startsWith( "net" ))) {
                        InetAddress addr = (InetAddress) addresses.nextElement();
                        if ((addr instanceof Inet6Address) && ((addressTypes & TYPE_IPv6) != 0)) {
                            // Loopback addresses are never returned.
                            if (addr.isLoopbackAddress() == false) {
                                boolean privNet = false;
                                if (logger.isLoggable( Level.FINE ))
                                    logger.log( Level.FINE,
                                        LogMessages.NetUtils_1 + addr.getHostAddress() );
                                // A match against the configured private subnet makes this address
                                // go to the front of the list, even ahead of earlier ones.
                                if (isPrivateNetwork( addr.getHostAddress() )) {
                                    privNet = true;
                                    if (logger.isLoggable( Level.FINE ))
                                        logger.log( Level.FINE,
                                            LogMessages.NetUtils_2 + addr.getHostAddress() );
                                }
                                /*
                                 * site-local (fec0) and link-local (fe80) addresses
                                 * go to the end; other addresses go to the front
                                 * unless a private-network address was already found.
                                 */
                                if (addr.getHostAddress().toLowerCase().startsWith( "fec0" )
                                    || addr.getHostAddress().toLowerCase().startsWith( "fe80" ))
                                    list.add( addr.getHostAddress() );
                                else if (privNet || (j == 0))
                                    list.add( 0, addr.getHostAddress() );
                                else
                                    list.add( addr.getHostAddress() );
                                // Once set, this stays set for all later interfaces, not just the
                                // current one.
                                j |= (privNet ? 1 : 0);
                            }
                        }
                        else if ((addr instanceof Inet4Address) && ((addressTypes & TYPE_IPv4) != 0)) {
                            // Drops loopback, anything whose text starts with "255.", and
                            // link-local 169.254.x.x addresses.
                            if ((addr.isLoopbackAddress() == false) && (addr.getHostAddress().indexOf( "255." ) != 0)
                                && (addr.getHostAddress().startsWith( "169.254" ) == false)) {
                                boolean privNet = false;
                                if (logger.isLoggable( Level.FINE )) {
                                    logger.log( Level.FINE,
                                        LogMessages.NetUtils_1 + addr.getHostAddress() );
                                }
                                if (isPrivateNetwork( addr.getHostAddress() )) {
                                    privNet = true;
                                    if (logger.isLoggable( Level.FINE )) {
                                        logger.log( Level.FINE,
                                            LogMessages.NetUtils_2 + addr.getHostAddress() );
                                    }
                                }
                                // These are plain text-prefix checks. An address starting with
                                // "192.168", "10.0" or "172.16" is always appended, unless it is
                                // in the private subnet, where privNet still only affects the flag
                                // below.
                                if ((addr.getHostAddress().indexOf( "192.168" ) != 0)
                                    && (addr.getHostAddress().indexOf( "10.0" ) != 0)
                                    && (addr.getHostAddress().indexOf( "172.16" ) != 0)) {
                                    // A private-subnet address, or any address seen before a
                                    // private one, goes to the front. So the last such address
                                    // inserted ends up first.
                                    if (privNet || (j == 0))
                                        list.add( 0, addr.getHostAddress() );
                                    else
                                        list.add( addr.getHostAddress() );
                                }
                                else
                                    list.add( addr.getHostAddress() );
                                j |= (privNet ? 1 : 0);
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            // Any failure while enumerating is only logged. Whatever addresses were gathered
            // before it are still returned.
            if (logger.isLoggable( Level.SEVERE ))
                logger.log( Level.SEVERE, e.getMessage(), e );
        }
        
        String[] aIps = null;
        // Callers never get an empty array. When nothing is found they get one element holding "".
        if ((list == null) || list.size() == 0) {
            aIps = new String[1];
            aIps[0] = "";
        }
        else {
            aIps = new String[list.size()];
            list.toArray( aIps );
        }
        return aIps;
    }

    public static boolean isPrivateNetwork( String ip ) {
        boolean privateNetwork = false;
        
        String subnet = CorePlugin.getDefault().getPrivateSubnet();
        if( subnet != null ) {
            privateNetwork = ( subnet.trim().equals( "" ) == false && ip.indexOf( subnet ) == 0 );
        }
        
        return privateNetwork;
    }
    
    public static String getFileUrlFromUpdateSiteUrl(String stUpdateSiteUrl, String stFile) {
        StringBuffer sb = new StringBuffer(128);
        if (stUpdateSiteUrl.endsWith(".xml")) {
            stUpdateSiteUrl = stUpdateSiteUrl.substring(0, stUpdateSiteUrl
                .lastIndexOf('/') + 1);
        }
        sb.append(stUpdateSiteUrl);
        if (!stUpdateSiteUrl.endsWith("/")) {
            sb.append('/');
        }
        sb.append(stFile);

        return sb.toString();
    }
    
    /**
     * For http and https, the URL exists only if a GET returns 200; any other status or any error
     * gives false. For other protocols the result is always true, unless verifyStream is set and
     * the stream cannot be opened.
     */
    public static boolean urlExists( URL url, boolean verifyStream ) {
        
        boolean bExists = true;
        
        String stUrl = url.toExternalForm();
        
        HttpClient m_client = new HttpClient();
        HttpMethod m_method = null;
        
        String protocol = url.getProtocol();
        if( "http".equals( protocol ) || "https".equals( protocol ) ) {
            
            try {
                m_method = new GetMethod( stUrl );
                int result = m_client.executeMethod(m_method);
                if (result != HttpStatus.SC_OK) {
                    bExists = false;
                }
            }
            catch (Throwable e) {
                bExists = false;
            }
        }
        else {
            if( verifyStream ) {
                //this will be slow as we open a connection to the remote file
                InputStream is = null;
                try {
                    is = url.openStream();
                }
                catch( Exception e ) {
                    bExists = false;
                }
                finally {
                    if( is != null ) {
                        try {
                            is.close();
                        }
                        catch( IOException e ) {
                        }
                    }
                }
            }
        }
        
        return bExists;
    }
    
    /**
     * Creates a local file from a remote URL.
     * @throws IOException Thrown upon file based or other IO errors.
     */
    public static File createLocalFileFromRemoteUrl( URL u, String bundleID, String localFileName ) throws IOException {
        
        File agentFile = null;
        IPath stateLocation = null;

        // The file is placed in the state location of the named bundle. A bundle ID that is not
        // installed fails here.
        stateLocation = Platform.getStateLocation( Platform.getBundle( bundleID ));
        agentFile = new File( stateLocation.toFile(), localFileName );
        createLocalFileFromRemoteUrl( u, agentFile );
        return agentFile;
    }   

    /**
     * Creates a local file from a remote URL.
     * @throws IOException Thrown upon file based or other IO errors.
     */
    public static void createLocalFileFromRemoteUrl( URL u, File localFile ) throws IOException {
    
        BufferedInputStream bufIs = null;
        BufferedOutputStream bufOs = null;
        
        if( logger.isLoggable( Level.FINE ) )
            logger.fine( NLS.bind( "Creating local file [{0}] from remote URL [{1}]", localFile.getAbsolutePath(), u.toExternalForm() ) );
        
        try {
            
            InputStream is = getInputStream( u );    
            bufIs = new BufferedInputStream( is );

            //create the local file and copy from URL
            if( localFile.exists() ) {
                // Any existing file is removed before writing, so a failed copy does not leave the
                // old contents behind.
                localFile.delete();
            }
            
            bufOs = new BufferedOutputStream( new FileOutputStream( localFile ) );
            FileUtils.copy( bufIs, bufOs );
            bufOs.flush();
        }
        finally {
            // Both streams are closed independently, so a close failure on the input cannot keep
            // the output from being closed.
            if( bufIs != null ) {
                try {
                    bufIs.close();
                }
                catch( IOException e ) {
                    //best effort -- should be OK to swallow this
                }
            }
            if( bufOs != null ) {
                try {
                    bufOs.close();
                }
                catch( IOException e ) {
                    //best effort -- should be OK to swallow this
                }
            }
        }
    }

    /**
     * Get an InputStream
     * @param url
     * @return InputStream
     * @throws IOException 
     */
    public static InputStream getInputStream( URL url )
        throws IOException
    {
        InputStream is = null;
        
        boolean useHttpClient = false;
        
        IPreferencesService service = Platform.getPreferencesService();
        // This preference defaults to false, so the plain URLConnection path is used unless it is
        // set.
        useHttpClient = service.getBoolean("com.ibm.collaboration.realtime", "useHttpClientInputStream", false, null);
        
        if( useHttpClient) {
            is = getInputStreamUsingHttpClient( url );
        }
        else {
            try {
                is = url.openConnection().getInputStream();
            }
            catch( Exception e ) {
                // Any exception from URLConnection triggers a second attempt through HttpClient,
                // and that attempt's own exceptions propagate.
                logger.log( Level.INFO, "Switch to use http client after exception happened with URL.openConnection().getInputStream()", e );
                is = getInputStreamUsingHttpClient( url );
            }
        }
        
        return is;
    }
    /**
     * Get an InputStream using HttpClient.
     * @param url
     * @return InputStream
     * @throws IOException 
     */
    public static InputStream getInputStreamUsingHttpClient( URL url )
        throws IOException
    {
        InputStream is = null;
        String stUrl = url.toExternalForm();
        
        HttpClient m_client = new HttpClient();
        HttpMethod m_method = null;
        
        String protocol = url.getProtocol();
        if( "http".equals( protocol ) || "https".equals( protocol ) ) {
            m_method = new GetMethod( stUrl );
            int result = m_client.executeMethod(m_method);
            // A non-200 status returns null rather than throwing, so callers must check for null.
            if (result == HttpStatus.SC_OK) {
                is = m_method.getResponseBodyAsStream();
            }
            
        }
        else {
            is = url.openConnection().getInputStream();
        }
        
        return is;
        
    }
    
    /**
     * Get an InputStream that is authenticated with basic authentication.
     * @param url
     * @param auth encoded in base 64.
     * @return InputStream
     * @throws IOException 
     */
    public static InputStream getInputStreamWithBasicAuthentication( URL url, String auth )
        throws IOException
    {
        InputStream is = null;
        String stUrl = url.toExternalForm();
        
        HttpClient m_client = new HttpClient();
        HttpMethod m_method = null;
        
        String protocol = url.getProtocol();
        if( "http".equals( protocol ) || "https".equals( protocol ) ) {
            m_method = new GetMethod( stUrl );
            // A null auth sends the request without an Authorization header.
            if( auth != null ) {
                Header authHeader = new Header();
                authHeader.setName("Authorization");
                authHeader.setValue("Basic " + auth);
                m_method.addRequestHeader(authHeader);
            }
            
            //add connection and read timeouts
            HttpClientParams params = m_client.getParams();
            // Both timeouts are applied on the HTTP path and on the URLConnection path: 5000 ms to
            // connect and 15000 ms per read.
            params.setIntParameter( "http.connection.timeout", CONNECTION_TIMEOUT);
            params.setIntParameter( HttpClientParams.SO_TIMEOUT, READ_TIMEOUT );
            
            int result = m_client.executeMethod(m_method);
            if (result == HttpStatus.SC_OK) {
                is = m_method.getResponseBodyAsStream();
            }
        }
        else {
            URLConnection conn = url.openConnection();
            if( conn != null ) {
                
                //add connection and read timeouts
                conn.setConnectTimeout( CONNECTION_TIMEOUT );
                conn.setReadTimeout( READ_TIMEOUT );
                
                is = conn.getInputStream();
            }
        }
        
        return is;
    }
    /**
     * Get an InputStream with additional auth cookie.
     * @param url
     * @param cookie the cookie to add to the request.
     * @return InputStream
     * @throws IOException 
     */
    public static InputStream getInputStreamWithAuthCookie( URL url, String cookie )
        throws IOException
    {
        InputStream is = null;
        String stUrl = url.toExternalForm();
        
        HttpClient m_client = new HttpClient();
        HttpMethod m_method = null;
        
        String protocol = url.getProtocol();
        if( "http".equals( protocol ) || "https".equals( protocol ) ) {
            m_method = new GetMethod( stUrl );
            //append cookie
            Header cookieHeader = m_method.getRequestHeader( "Cookie" ); // $NON-NLS-$
            if( cookieHeader == null ) {
                cookieHeader = new Header();
                cookieHeader.setName( "Cookie" ); // $NON-NLS-$
            }
            
            String cookieValue = cookieHeader.getValue();
            if( cookieValue != null && cookieValue.length() > 0 ) {
                cookieValue += ";" + cookie;
            }
            else {
                cookieValue = cookie;
            }
            cookieHeader.setValue( cookieValue );
            m_method.setRequestHeader(cookieHeader);
            
            int result = m_client.executeMethod(m_method);
            if (result == HttpStatus.SC_OK) {
                is = m_method.getResponseBodyAsStream();
            }
            
        }
        else {
            is = url.openConnection().getInputStream();
        }
        
        return is;
        
    }
    
    /**
     * Perform standard lookup to get the IP address from a provided string.
     * @param wotme String representation of an IP address.
     * @return InetAddress
     * @throws UnknownHostException Thrown in cases where the input address does not represent an IP address.
     */
    public static InetAddress getIpAddressFromString( String wotme ) throws UnknownHostException {
        InetAddress ip = null;
        
        // A string that cannot be parsed gives null here, which is reported as
        // UnknownHostException. No DNS lookup is ever made.
        byte[] addr = getRawAddressFromIpAddressString( wotme );
        if( addr != null ) {
            ip = InetAddress.getByAddress( addr );                
        }
        else {
            throw new UnknownHostException();
        }
        
        return ip;
    }
    
    /**
     * Converts a string form IP address into a byte-based IP address.
     * @param wotme String form of an IP address.
     * @return byte[]
     */
    public static byte[] getRawAddressFromIpAddressString( String wotme ) {

        byte[] raw = null;
        
        // determine ip address type (v4 or v6)
        int addrLen = 4;
        // Any colon marks the string as IPv6 with 16 bytes; otherwise it is IPv4 with 4 bytes.
        if( wotme.indexOf( ":" ) >= 0 ) {
            addrLen = 16;
        }
        
        try {
            
            String delim = null;
            if( addrLen == 4 ) {
                delim = "."; //$NON-NLS-1$
            }
            else if( addrLen == 16 ) {
                delim = ":"; //$NON-NLS-1$
                
                // check for '::', where it happens expand it into the
                // missing zero groups ex. ABC0::5 becomes
                // ABC0:0:0:0:0:0:0:5 (in the case of a 8x16 bit (hex)) address
                int bytedx = wotme.indexOf( "::" ); //$NON-NLS-1$
                if( bytedx >= 0 ) {
                    String newwotme = null;
                    int n = 0;
                    int m = 0;
                    
                    // Counts the groups on each side of "::". For "ABC0::5", n=1 and m=1, so
                    // 8-1-1=6 zero groups are inserted, giving "ABC0:0:0:0:0:0:0:5".
                    String subWotme = wotme.substring( 0, bytedx );
                    if( subWotme.length() > 0 ) {
                        n = 1;
                        int ix = subWotme.indexOf( ':', 0 );
                        while( ix > 0 ) {
                            n++;
                            ix = subWotme.indexOf( ':', ix+1 );
                        }
                    }
                    
                    subWotme = wotme.substring( bytedx+2 );
                    if( subWotme.length() > 0 ) {
                        m = 1;
                        int ix = subWotme.indexOf( ':', 0 );
                        while( ix > 0 ) {
                            m++;
                            ix = subWotme.indexOf( ':', ix+1 );
                        }
                    }
                    
                    n = 8 - n - m;
                    if( n > 0 ) {
                        StringBuffer tempLine = new StringBuffer();
                        // For "::1" the rebuilt text is ":0:0:0:0:0:0:0:1". The tokenizer skips
                        // the empty leading piece, so it still yields 8 groups.
                        tempLine.append( wotme.substring( 0, bytedx ) );
                        tempLine.append( ':' );
                        for( int p=0; p<n; p++ ) {
                            tempLine.append( "0:" );                                    
                        }
                        tempLine.append( wotme.substring( bytedx+2 ) );
                        newwotme = tempLine.toString();
                    }
                    if( newwotme != null ) {
                        wotme = newwotme;
                    }
                }
            }
            if( delim != null ) {
                byte[] temp = new byte[addrLen];
                
                // start to tokenize the incoming string
                StringTokenizer st = new StringTokenizer( wotme, delim );
                int cnt = 0;
                int ix;
                
                // walk the tokenized string
                while( cnt < addrLen && st.hasMoreTokens() ) {
                    String token = st.nextToken();
                    if( addrLen == 4 ) {
                        
                        // store the ip address v4 component
                        ix = Integer.parseInt( token );
                        // Maps 128..255 to the signed byte range. For example, 200 becomes -56.
                        if( ix > 127 )
                            ix = 0 - (256 - ix);
                        temp[cnt++] = (byte)ix;
                    }
                    else {
                        
                        // store the ip address v6 component
                        long lix = Long.parseLong( token, 16 );
                        // Each hex group supplies two bytes, high byte first. For example, "ABC0"
                        // gives 0xAB then 0xC0.
                        ix = ((int)lix) >> 8;
                        if( ix > 127 )
                            ix = 0 - (256 - ix);
                        temp[cnt++] = (byte)ix;
                        ix = ((int)lix) & 0xFF;
                        if( ix > 127 )
                            ix = 0 - (256 - ix);
                        temp[cnt++] = (byte)ix;
                    }                                        
                }
                raw = temp;
            }
        }
        catch( Exception e ) {
            // A token that is not a number is logged and causes null to be returned.
            logger.logp( Level.SEVERE, CNAME, "getRawAddressFromIpAddressString", e.getMessage(), e );
        }
        return raw;
    }
    
}
