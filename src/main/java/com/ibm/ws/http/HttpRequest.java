/*
 * Parses one HTTP request at a time from a connection's raw stream and exposes its request line,
 * headers and body. readRequest drives readRequestLine, which reads the method and then hands off
 * to readUri, readHost, readPort, readQuery and readVersion in turn. Each of these takes the last
 * character read and returns the next unread one. readHeaders then collects the headers into
 * parallel lists, resolves scheme, host and port, and decides keep-alive. Callers call init, then
 * start, then readRequest, and finish clears the headers so the object can serve the next request
 * on the same connection.
 */
package com.ibm.ws.http;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.pvc.internal.webcontainer.WebContainerConfigMgr;
import com.ibm.pvc.internal.webcontainer.WebContainerConstants;
import com.ibm.ws.io.ReadStream;
import com.ibm.ws.util.CharBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Reads and parses an HTTP request.  Construct an HttpRequest, then
 * init() with a stream before the request.  Call readRequest() to read
 * the request from the stream.  Call finish() when finished with the request.
 */
public class HttpRequest
{
    /**
     * Versions are encoded as major * 1000 + minor, so HTTP/1.0 is 1000 and HTTP/1.1 is 1001; 9
     * marks a request line that carried no version at all.
     */
    public static final int HTTP_VERSION_09 = 9;
    public static final int HTTP_VERSION_10 = 1000;
    public static final int HTTP_VERSION_11 = 1001;
    /**
     * The request-line limit sizes the parse buffers; the field-count limit is enforced in
     * readHeaders, where a 101st header line draws a 400.
     */
    public static final int DEFAULT_LIMIT_REQUEST_LINE = 8190;
    public static final int DEFAULT_LIMIT_REQUEST_FIELDSIZE = 8190;
    public static final int DEFAULT_LIMIT_REQUEST_FIELDS = 100;
    
    private static TraceComponent tc = 
        Tr.register(HttpRequest.class.getName(),
                    "HTTP_Transport");

    /**
     * Maps a MutableString view of raw header-name characters to the lowercased String, so
     * repeated names reuse one instance; finish empties it.
     */
    private final Hashtable hdrNamesByMutableString = new Hashtable();
    /**
     * Maps caller-supplied header keys to their lowercase form; nothing in this class clears it,
     * so it grows with each distinct key looked up.
     */
    private final Hashtable toLower = new Hashtable();
    
    /**
     * Supplies the default scheme, server name and port, the keep-alive switch and the response
     * used to send 100 Continue.
     */
    private HttpConnection conn = null;

    // This stream is the input to the channel.
    private ReadStream rawStream = null;
    
    // The filter stream is attached around the raw stream to do
    // chunking, etc.
    private ReadStream filterStream = new ReadStream();

    // This is the stream that reads just a set number of bytes.
    private ContentLengthInputStream contentLengthStream =
	new ContentLengthInputStream();
    
    // This is a stream that handles chunked-encoding.
    private ChunkedInputStream chunkedInputStream =
        new ChunkedInputStream();
    
    // Reused for header name lookups to avoid allocation.
    private final MutableString mutableString = new MutableString();

    /*
     * Has getInputStream been called yet for this request?
     */
    private boolean hasInputStream; 
          
    // Request information

    protected String scheme;    // http or https
    protected String method;    // GET, POST, HEAD, etc.
    protected String uri;
    /**
     * Holds the text after '?' without the '?' itself; stays null when the URI has no '?'.
     */
    protected String queryString;
    protected int version;      // 1000 = HTTP/1.0, 1001 = HTTP/1.1
    /**
     * Set by an absolute URI, then replaced by the Host header if one is present, and finally
     * defaulted from the connection.
     */
    protected String serverName;
    /**
     * Only an absolute URI with an explicit port sets this; a port in the Host header is never
     * parsed, so it otherwise falls back to the connection's port.
     */
    protected int serverPort;

    /**
     * Parallel lists in which index i pairs a name with its value; repeated names stay as separate
     * entries, and lookups find the first one.
     */
    protected ArrayList headerKeys = new ArrayList();
    protected ArrayList headerValues = new ArrayList();

    /**
     * Shared by request-line and header parsing; readHeaders swaps in its own buffer after the
     * first header line, and that buffer then stays in use.
     */
    private CharBuffer buffer = new CharBuffer(DEFAULT_LIMIT_REQUEST_LINE);
    
    protected boolean wantToStayAlive;

    private boolean xssCheck = false;

    /**
     * Only the keys matter, since lookups test for a non-null value; TRACE and OPTIONS are
     * admitted separately through configuration.
     */
    private static final HashMap<String, String> supportedKeys = 
        new HashMap<String, String>() {
            {
                put( "GET", "" );
                put( "POST", "" );
                put( "PUT", "" );
                put( "DELETE", "" );
                put( "HEAD", "" );
            }
        };
    
    public HttpRequest( HttpConnection conn ) 
    {
        this.conn = conn;
        // The property is read once per instance, and the comparison ignores case; any other
        // value, or no value, leaves the check off.
        String xssEnabled = 
        System.getProperty("com.ibm.pvc.webcontainer.enableXSSCheck");
        if (xssEnabled != null && xssEnabled.equalsIgnoreCase("true"))
            xssCheck  = true;
    }

    /**
     * Must run before readRequest or getInputStream, since every read goes through this stream.
     */
    public void init(ReadStream rawStream) {
        this.rawStream = rawStream;
    }

    // Resets internal data structures.

    public void start()
    {
	if(tc.isEntryEnabled())
	    Tr.entry(tc, "start");

	// Lets the next getInputStream call choose a fresh body stream; header lists are cleared in
	// finish, not here.
	this.hasInputStream = false; 

        this.scheme = null;
	this.method = null;
	this.uri = null;
	this.queryString = null;
	// -1 marks the version as unset until readVersion runs.
	this.version = -1;
	this.serverName = null;
	this.serverPort = -1;

	this.wantToStayAlive = false;

	if(tc.isEntryEnabled())
	    Tr.exit(tc, "start");
    }

    public void finish() throws IOException
    {
	if(tc.isEntryEnabled())
	    Tr.entry(tc, "finish");

	// Request-line fields are left as they are; start resets those before the next request.
	headerKeys.clear();
	headerValues.clear();
	hdrNamesByMutableString.clear();

	if(tc.isEntryEnabled())
	    Tr.exit(tc, "start");
    }

    public InputStream getInputStream() throws IOException
    {
	if(tc.isEntryEnabled())
	    Tr.entry(tc, "getInputStream");

	// Only the first call per request configures a stream, and later calls return the same
	// filterStream untouched.
	if ( ! hasInputStream ) {
	    hasInputStream = true;

	    int length = getContentLength();
            String transferEncoding = getHeader("Transfer-Encoding");

	    // Content-Length overrides Transfer-Encoding
	    // If a Transfer-Encoding is present, switch to a chunked stream.
	    // Otherwise use the content-length stream.

	    if ( length < 0 && 
                 getVersion() >= HttpRequest.HTTP_VERSION_11 &&
                 transferEncoding != null ) {
		// Chunked decoding is chosen only when there is no Content-Length, the version is at least
		// 1001 and any Transfer-Encoding value is present. An HTTP/1.0 request with
		// Transfer-Encoding but no Content-Length therefore gets the content-length stream with
		// length -1.
		this.chunkedInputStream.init(this, rawStream);
                this.filterStream.init(this.chunkedInputStream);
            } else {
                this.contentLengthStream.init(rawStream, length);
                this.filterStream.init(this.contentLengthStream);
            }		
	}

	if(tc.isEntryEnabled())
	    Tr.exit(tc, "getInputStream");

        return(this.filterStream);
    }

    /**
     * Always false, so readHeaders always applies its own keep-alive rules.
     */
    public boolean isProxied() {
	return false;
    }

    public String getScheme()
    {
	return(this.scheme); 
    }

    public String getMethod()
    {
	return(this.method); 
    }

    public String getURI()
    {
	return(this.uri); 
    }

    public String getQueryString()
    {
    	if(xssCheck){
            
        }
	return(this.queryString); 
    }

    public String getProtocol()
    {
	// Any version below 1001 reports HTTP/1.0, including 9 and the unset -1, and any higher one
	// (2000 for 2.0) reports HTTP/1.1.
	if (version >= HTTP_VERSION_11)
	    return("HTTP/1.1");
	else
	    return("HTTP/1.0");
    }

    public String getServerName()
    {
	return(this.serverName); 
    }

    public int getServerPort()
    {
	return(this.serverPort); 
    }
    
    public void setVersion(int v) {
	version = v;
    }

    public int getVersion()
    {
	return(version); 
    }

    public boolean wantsToStayAlive()
    {
	return(this.wantToStayAlive); 
    } 

    public int getContentLength()
    {
	// Returns -1 when the header is absent. Integer.parseInt throws NumberFormatException on a
	// non-numeric value.
	String lenHeader = getHeader("Content-Length");
	int length = -1;

	if (lenHeader != null) {
	    // may be more than one value separated by commas
	    int last_comma = lenHeader.lastIndexOf(",");
	    // Only the last comma-separated value counts: "10, 12" becomes " 12", which is trimmed and
	    // parsed to 12.
	    if (last_comma != -1)
		lenHeader = lenHeader.substring(last_comma + 1);

	    length = Integer.parseInt(lenHeader.trim());
	}

	return(length);
    }

    public void setContentLength(int length) {
	setHeader("Content-Length", String.valueOf(length));
    }

    public String getHeader(String key)
    {
	String result = null;
	// The key is lowercased through the cache so it matches names stored by getHdrName; the search
	// is a linear scan and returns the first match.
	int index = headerKeys.indexOf(toLower(key));

	if (index != -1) {
	    result = (String) headerValues.get(index);
        }

        if(tc.isDebugEnabled())
            Tr.debug(tc, "getHeader", new Object[] {key, result} );

	return(result); 
    }
    
    protected void setHeader(String key, String value)
    {
        String hdrName = toLower(key);
	// Replaces the first entry with this name, or appends one when the name is absent.
	int index = headerKeys.indexOf(hdrName);

	if (index == -1) {
	    addHeader(hdrName, value);
        } else {
	    headerValues.set(index, value);
        }

        if(tc.isDebugEnabled())
            Tr.debug(tc, "setHeader", new Object[] {hdrName, value} );
    }

    protected void addHeader(String key, String value) {

        // Appends without lowercasing, so callers pass lowercased names: readHeaders gets them
        // from getHdrName and setHeader from toLower.
        headerKeys.add(key);
        headerValues.add(value);

        if(tc.isDebugEnabled())
            Tr.debug(tc, "addHeader", new Object[] {key, value} );

    }

    /**
     * Reads this request information.  This is a persistent connection,
     * so it's possible no data is left on the stream (in which case
     * this call returns false).
     */
    
    public synchronized boolean readRequest() throws HttpException
    {
	// Returns false at end of stream, for an unsupported method and for any exception. Because
	// Throwable is caught, the 400, 417 and 505 errors raised by the parsers end here as false
	// instead of reaching the caller.
	if(tc.isEntryEnabled())
	    Tr.entry(tc, "readRequest");

	try {
            // Parse the client's first request line

	    int ch = readRequestLine();
	    
	    // readRequestLine returns -1 both when the stream is exhausted and when the method is not
	    // supported.
	    if (ch == -1) {
		return(false);
            }

	    // Deal with the remaining headers, etc.

	    readHeaders(ch);

	    if(tc.isDebugEnabled())
		dump(System.out);
	}
	catch(IOException ex) {
	    return(false);
	}

	catch(Throwable exn) {
	    return(false);
	}

	if(tc.isEntryEnabled())
	    Tr.exit(tc, "readRequest");
	
	return(true);
    }
    
    /**
     * Parses the first line of the request.
     */

    private synchronized int readRequestLine() throws HttpException, IOException
    {
	if(tc.isEntryEnabled())
	    Tr.entry(tc, "readRequestLine");

        // Leading whitespace, including CR and LF, is skipped next, which lets blank lines before
        // a request on a persistent connection pass.
        buffer.setLength(0);
        
	int ch = this.rawStream.read();

	// Skip empty lines

	while (ch >= 0 && isWhitespace(ch)) {
	    ch = this.rawStream.read();
        }

	// Read the method name, first word

	while (ch >=0 && !isWhitespace(ch)) {
	    // Lowercase ASCII letters are raised, so "get" is stored as "GET" and matches the
	    // supported table.
	    if (ch >= 'a' && ch <= 'z') {
		ch += 'A' - 'a';
            }

	    buffer.append((char) ch);
	    ch = this.rawStream.read();
	}

	// Hitting end of stream inside or right after the method, or finding no method characters,
	// raises a 400.
	if (ch == -1 || buffer.length() == 0) {
	    throw new HttpException(400, "Invalid request");
        }

        this.method = buffer.toString();

        // An unsupported method reads no further and reports -1 as if the stream had ended.
        if ( !isSupportedMethod( this.method ) ) {            
            buffer.setLength(0);
            return -1;
        }

        // Read the URI

	while (ch >= 0 && isWhitespace(ch)) {
	    ch = this.rawStream.read();
        }

	// readUri starts from the first non-space character and returns the character after the URI or
	// query.
	ch = readUri(this.buffer, ch);

	// Skip spaces after the URI
	while(ch == ' ')
	    ch = this.rawStream.read();

	// Read the HTTP version

	ch = readVersion(ch);

        // A request line with no version text after the URI gets a 505.
        if (this.version == HTTP_VERSION_09) {
            throw new HttpException(505);
        }            

	// Advance to end of line

	while (ch >= 0 && isWhitespace(ch)) {
	    // isWhitespace counts CR and LF, so this loop also consumes the line terminator. The
	    // character returned is normally the first one of the first header line, and readHeaders
	    // puts it back in front of that line.
	    ch = this.rawStream.read();
        }

	// Allow both Unix and DOS line separators

	if (ch == '\r') {
	    ch = this.rawStream.read();
	    if (ch != '\n') {
		throw new HttpException(400);
            }
	}

	if(tc.isEntryEnabled())
	    Tr.exit(tc, "readRequestLine");

	return(ch);
    }
    
    /**
     * Expects ch to be the first character of the first header line, already consumed by
     * readRequestLine.
     */
    private synchronized void readHeaders(int ch) throws HttpException, IOException {

        if(tc.isEntryEnabled())
	    Tr.entry(tc, "readHeaders");

	int numHeaders = 0;

	String key = null;
	String value = "";

	// Keeps the character already read by readRequestLine in front
	// of the first header line.

        final CharBuffer tmpBuffer = new CharBuffer(DEFAULT_LIMIT_REQUEST_LINE);
        // For "Host: a", ch is 'H' and readLine then yields "ost: a", so this buffer rebuilds
        // "Host: a".
        tmpBuffer.append((char)ch);

	for (;;) {			
            buffer.setLength(0);
	    try {
		// CR* LF
		this.rawStream.readLine(buffer);

		// Only the first line needs the saved character; the rebuilt buffer replaces this.buffer
		// and is cleared and reused on later lines.
		if (numHeaders == 0) {
		    tmpBuffer.append(buffer);
		    this.buffer = tmpBuffer;
		}
	    } catch (ArrayIndexOutOfBoundsException ae) {
		// Header line too big
		throw new HttpException(400, "Size of header field exceeded.");
	    }

	    int len = buffer.length();

	    // A blank line ends the headers
	    if (len == 0) {
		break;
            }

	    // Counting comes before the continuation check, so folded lines count toward the limit of
	    // 100.
	    numHeaders++;

	    if (numHeaders > DEFAULT_LIMIT_REQUEST_FIELDS) {
		throw new HttpException(400, "Number of headers exceeded");
            }

	    int start = 0;
	    char[] buf = buffer.getValue();

            // Continue header line

	    while (buf[start] == ' ' || buf[start] == '\t') {
		// A line starting with a space or tab continues the previous value, joined by one space:
		// "X: a" followed by "  b" gives "a b".
		start++;
            }	    
		
	    if (start > 0) {
		value = new StringBuffer(value).append(' ').append(buf, start, len - start).toString();
                continue;
	    }

	    // A header is committed only when the next non-continuation line begins, so later folded
	    // lines can still extend it; the last one is committed after the loop.
	    if (key != null) {
		addHeader(key, value);
                key = null;
                value = "";
	    }

            // Find the ':'
	    
	    for (; start < len; start++) {
		if (buf[start] == ':') {
		    break;
                }
	    }

	    // A non-continuation line without a colon is rejected with 400.
	    if (start == len) {
		throw new HttpException(400);
            }

            // The colon's index becomes the name length, so any spaces before the colon stay in
            // the name. Spaces and tabs after the colon are skipped next, but trailing spaces stay
            // in the value.
            int lastNonSpace = start++;
	    
            // Advance until start of data
            
	    for  (; buf[start] == ' ' || buf[start] == '\t'; start++) {
		// Advance             
            }

            // getHdrName lowercases the name, so "Content-Type" is stored as "content-type".
            key = getHdrName(buf, lastNonSpace);
            value = new String(buf, start, len - start);
	}

	if (key != null) {
	    addHeader(key, value);
	}

        // Read the Host field

        String str = getHeader("Host");

        // A bracketed host such as "[::1]:8080" yields "::1", and "example:8080" yields "example".
        // Either way the port part is dropped and the result overrides any host taken from an
        // absolute URI.
        if (str != null) {
            if (str.startsWith("[")) {
                this.serverName = str.substring(str.indexOf("[")+1,  str.indexOf("]"));
            } else {
                int index = str.indexOf(':');

                if (index != -1) {
                    this.serverName = str.substring(0, index);
                } else {                
                    this.serverName = str; 
                }
            }
        }

        // HTTP/1.1 requires a Host header
        
        if (this.version >= HTTP_VERSION_11) {
            // A missing Host on 1.1 or later also turns off keep-alive on the connection before
            // the 400.
            if (str == null) {
                this.conn.setAllowKeepAlive(false);
                throw new HttpException(400, "Missing Host header");
            }

            // Handle Expect header

            final String expected = getHeader("Expect");

            // Only "100-continue" is accepted, ignoring case, and any other non-empty value gets a
            // 417. The interim response is sent only when no bytes are already waiting, meaning
            // the client has not already sent the body.
            if (expected != null && expected.length() > 0) {
                if (!expected.equalsIgnoreCase("100-continue"))
                    throw new HttpException(417, "Invalid Expect header value: " + expected);
                if (this.rawStream.available() <= 0) {
                    this.conn.getHttpResponse().sendContinue();
                }
            }
	}
	
	// HTTP/1.1 and later stay alive unless Connection is "close"; any lower version always closes,
	// since Connection: keep-alive is not examined.
	this.wantToStayAlive = true;

	if (!isProxied()) {
	    if (version >= HTTP_VERSION_11) {
		String value2 = this.getHeader("Connection");
		if (value2 != null && value2.equalsIgnoreCase("close"))
		    wantToStayAlive = false;
	    } else {
		wantToStayAlive = false;
            }
	}

	// If the request had an absolute URL then don't get the scheme
	// and servername from the connection
        if (scheme == null) {
	    // Anything not set by an absolute URI or the Host header falls back to the connection's
	    // own values.
	    scheme = conn.getConnectionScheme();
	} 

        if (this.serverName == null) {
            this.serverName = conn.getConnectionServerName();
        }

        if (this.serverPort == -1) {
            serverPort = conn.getConnectionServerPort();
        }

	if(tc.isEntryEnabled())
	    Tr.exit(tc, "readHeaders");
    }


    /**
     * Reads the URI (and query string, if any) and returns the
     * character following it.
     */

    private int readUri(CharBuffer buf, int ch)  throws HttpException, IOException
    {
	if(tc.isEntryEnabled())
	    Tr.entry(tc, "readUri");

        // Characters before the first '/' collect in buf, so a whitespace or end of stream before
        // any '/' gives a 400; "*" as a target is therefore rejected.
        buf.setLength(0);
	
	for (;;) {
	    switch (ch) {
	    case -1:
	    case '\r':
	    case '\n':
	    case '\t':
	    case ' ':
		throw new HttpException(400);
		
	    case '/':
		int ch2 = this.rawStream.read();
                int index = buf.length() - 1;

                if ((ch2 == '/') && (buf.length() > 0) && (buf.charAt(index) == ':')) {
		    /* absolute URI: scheme://host[:port]/path */
		    this.scheme = buf.substring(0, index);
		    ch = readHost(buf);
                    buf.setLength(0);
		} else {
		    // A relative path keeps the '/' and the peeked character becomes the next one to
		    // examine.
		    buf.append((char) ch);
		    ch = ch2;
		}

		// The path stops at whitespace, '?' or end of stream, and an empty path is rejected.
		while (ch >= 0 && !isWhitespace(ch) && ch != '?') {	
		    buf.append((char) ch);
		    ch = this.rawStream.read();
		}

		if (buf.length() == 0) {
		    throw new HttpException(400);
                }          

		String hostUri = buf.toString();
		
		this.uri = hostUri;
		
		if (ch == '?') {
		    return(readQuery(buf));
               }
		
		if(tc.isEntryEnabled())
		    Tr.exit(tc, "readUri");

		return(ch);
	    }
	    
	    buf.append((char) ch);
	    ch = this.rawStream.read();
	}
    }

    private int readHost(CharBuffer buf) throws IOException
    {
	int ch;

	if(tc.isEntryEnabled())
	    Tr.entry(tc, "readHost");

        buf.setLength(0);
	
	while((ch = this.rawStream.read()) >= 0) {
	    switch(ch) {
	    case -1:
	    case '\r':
	    case '\n':
	    case '\t':
	    case ' ':
		throw new HttpException(400);
		
	    case ':':
	    case '/':
		this.serverName = buf.toString();

		// A ':' hands off to readPort, which returns the '/' that starts the path.
		if (ch == ':')
		    return(readPort(buf));	
		
		if(tc.isEntryEnabled())
		    Tr.exit(tc, "readHost");
		
		return(ch);
	    }
	    
	    buf.append((char) ch);
	}

	this.serverName = buf.toString();

	if(tc.isEntryEnabled())
	    Tr.exit(tc, "readHost");
	
	return(ch);
    }
    
    private int readPort(CharBuffer buf) throws IOException
    {
	int ch;

	if(tc.isEntryEnabled())
	    Tr.entry(tc, "readPort");

        // Digits accumulate in decimal, so "8080/" gives 8080; the port must end at '/', and any
        // other character is a 400.
        this.serverPort = 0;

	while((ch = this.rawStream.read()) >= 0) {	
	    if (ch >= '0' && ch <= '9') {
		this.serverPort = this.serverPort * 10 + (ch - '0');
            } else if (ch == '/') {
		return(ch);
	    } else {
		throw new HttpException(400);
            }
	}

	if(tc.isEntryEnabled())
	    Tr.exit(tc, "readPort");

	return(ch);
    }

    private int readQuery(CharBuffer buf) throws IOException
    {
	int ch;

	if(tc.isEntryEnabled())
	    Tr.entry(tc, "readQuery");

        // Reads up to whitespace or end of stream, so "?" followed directly by a space stores an
        // empty query string.
        buf.setLength(0);
	
	while((ch = this.rawStream.read()) >= 0) {
	    if (isWhitespace(ch))
		break;
	    
	    buf.append((char) ch);
	}

	this.queryString = buf.toString();

	if(tc.isEntryEnabled())
	    Tr.exit(tc, "readQuery");

	return(ch);
    }

    private int readVersion(int ch)  throws IOException
    {
	if(tc.isEntryEnabled())
	    Tr.entry(tc, "readVersion");

	// A missing version, where end of stream or whitespace follows the URI, is marked as 9.
	if (ch < 0 || isWhitespace(ch)) {
	    this.version = HTTP_VERSION_09;
	    return(ch);
	}

	// 1000 stays the result if the major number is cut off early, for example "HTTP/1" followed by
	// CR.
	this.version = HTTP_VERSION_10;

	// Advance to the '/'
	
	while((ch >= 0) && (ch != '/')) {
	    // Text before the '/' is never checked, so "FOO/1.1" is read like "HTTP/1.1".
	    ch = this.rawStream.read();
        }

	// Handle major revision number
	
	int majorVer = 0;
	int minorVer = 0;
	
	while ((ch = this.rawStream.read()) >= 0) {
	    if (ch >= '0' && ch <= '9') {
		majorVer = majorVer * 10 + (ch - '0');
            } else if (ch == '.') {
		break;
	    } else {
		return(ch);
            }
	}

	while ((ch = this.rawStream.read()) >= 0 ) {
	    if (ch >= '0' && ch <= '9') {
		minorVer = minorVer * 10 + (ch - '0');
            } else {
		break;
            }
	}

	// "HTTP/1.1" gives 1 * 1000 + 1 = 1001. The returned character is whatever ended the minor
	// digits, usually CR.
	this.version = majorVer * 1000 + minorVer;
	
	if(tc.isEntryEnabled())
	    Tr.exit(tc, "readVersion");

	return(ch);
    }
    
    /**
     * Returns true for supported HTTP values.
     */

    private boolean isSupportedMethod(String methodName)
    {
        // The five standard methods always pass; TRACE and OPTIONS pass only when their
        // configuration property is exactly "true", and configuration is read on each such call.
        if ( supportedKeys.get( methodName ) != null ) {
            return true;
        } else {
            Properties props = WebContainerConfigMgr.getProperties();
            if ( "TRACE".equals(methodName) ) {
                return "true".equals(props.getProperty(WebContainerConstants.ENABLE_HTTP_TRACE));
            } else if ( "OPTIONS".equals(methodName) ) {
                return "true".equals(props.getProperty(WebContainerConstants.ENABLE_HTTP_OPTIONS));
            } else {
                return false;
            }
        }
    }

    /**
     * Returns true for space, tab, LF and CR.
     */

    private boolean isWhitespace(int ch)
    {
	// CR and LF count too, so loops that skip whitespace also cross line ends.
	if (ch == ' ' ||
	    ch == '\t' || 
	    ch == '\n' ||
	    ch == '\r') {
	    return(true);
        }

	return(false);
    }
   
    // Debugging the request    
    public void dump(PrintStream out)
    {
	// Gathers the parsed request fields and every header pair into one string and writes it
	// through the debug trace.
	StringBuilder sb = new StringBuilder(2000);

	sb.append("scheme = ").append(this.scheme).append('\n')
	    .append("method = ").append(this.method).append('\n')
	    .append("uri = ").append(this.uri).append('\n')
	    .append("query = ").append(this.queryString).append('\n')
	    .append("version = ").append(this.version).append('\n')
	    .append("serverName = ").append(this.serverName).append('\n')
	    .append("serverPort = ").append(this.serverPort).append('\n');
	sb.append("Headers").append('\n');
	
	for (int i = 0; i < headerKeys.size(); i++) {
	    sb.append("   ").append(headerKeys.get(i)).append(" : ").append(headerValues.get(i)).append('\n');
        }

        Tr.debug(tc, sb.toString());
    }	

    /**
     * Copies the header names into p[0] and the header values into p[1].
     */
    
    public void getHeaders(String[][] p)
    {
        // p needs at least two slots; p[0] and p[1] are replaced with new arrays holding names,
        // lowercase as stored, and values in arrival order.
        if(tc.isEntryEnabled())
            Tr.entry(tc, "getHeaders");

        p[0] = new String[headerKeys.size()]; 
        p[1] = new String[headerKeys.size()]; 

        for (int i = 0; i < headerKeys.size(); i++) {
            p[0][i] = (String) headerKeys.get(i);
            p[1][i] = (String) headerValues.get(i);
        }
        
        if(tc.isEntryEnabled())
            Tr.exit(tc, "getHeaders");
    }

    /**
     * Returns the cookie value for this name.
     */

    public String getCookieValue(String cookieName)
    {
         String cookieValue = null;

         if (tc.isEntryEnabled()) 
             Tr.entry(tc, "getCookieValue",cookieName);

         try {
             for (int i = 0; i < headerKeys.size(); i++) {
           
                 // Every header named cookie is searched, ignoring case, and the first match found
                 // across them wins.
                 if (((String)headerKeys.get(i)).equalsIgnoreCase("COOKIE")) {
                     String cookieHeader = (String)headerValues.get(i);
                     int index = cookieHeader.indexOf(cookieName+"=");
                     // A match counts only at the start of the header or after ';', ',' or space.
                     // In "xsid=1; sid=abc" a search for "sid" skips "xsid=" and lands on the
                     // occurrence after the space.
                     while (   index > 0 
                             && cookieHeader.charAt(index-1) != ';'
                             && cookieHeader.charAt(index-1) != ','
                             && cookieHeader.charAt(index-1) != ' ') {
                         //not a valid cookie, look at the next occurrence
                         index = cookieHeader.indexOf(cookieName+"=", index+1);
                     }
                     if (index != -1) {
                         cookieValue = cookieHeader.substring(index+cookieName.length()+1);
                         // The value runs up to the next ';', ',' or space: "sid=abc; b=2" yields
                         // "abc".
                         StringTokenizer parser = new StringTokenizer(cookieValue, ";, ");  
                         if (parser.hasMoreTokens()) {
                             cookieValue = parser.nextToken();
                         }

                         if(tc.isEntryEnabled())
                             Tr.exit(tc, "getCookieValue", cookieValue);

                         return(cookieValue);
                     }
                 }
             }
         } catch (Exception exn) {
             // Any exception during the scan is logged and traced, and the method then returns
             // null.
             if( !HttpServer.errorLogDisable )
                 Logger.log(1, "HTTP0415E Can't get cookie value for "+ cookieName);
             Tr.error(tc, "can't get cookie value for "+cookieName, exn); 
         }

         if (tc.isEntryEnabled())
                 Tr.exit(tc, "getCookieValue", "null");

         return(null);
    }

    private String getHdrName(char[] bar, int len)
    {
	String result;

	// The reused mutableString wraps bar[0..len) so a cache hit needs no allocation.
	this.mutableString.init(bar, 0, len);

	// Look up the mutable string and use the cached value,
	// or create a new object.

	result = (String) this.hdrNamesByMutableString.get(this.mutableString);

	if (result == null) {
	    result = new String(bar, 0, len).toLowerCase(Locale.US);
	    // A separate MutableString is stored as the key, because the lookup instance is
	    // overwritten on the next call.
	    this.hdrNamesByMutableString.put(new MutableString(bar, 0, len), result);
	}

	return(result);
    }

    // Caches lowercased names so each name is converted only once.

    private String toLower(String str)
    {
	// Locale.US keeps the mapping independent of the default locale, so "Content-Length" always
	// becomes "content-length".
	String result;

	result = (String) this.toLower.get(str);

	if (result == null) {
	    result = str.toLowerCase(Locale.US);
	    this.toLower.put(str, result);
	}

	return(result);
    }
}
