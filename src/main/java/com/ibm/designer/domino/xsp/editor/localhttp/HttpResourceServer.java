/*
 * Serves static resources through a small local HTTP/1.0 server that relies on a list of
 * providers, each of which maps a request path to a resource or returns null. A single
 * ServerThread listens on the configured port and reads the method and path of each request. It
 * asks the providers in the order they were added, then writes a header and, for GET, the body.
 * ClassResourceProvider buffers a class-path entry into memory, while FileResourceProvider maps an
 * application-prefixed path to a file under one directory. start and stop manage the listening
 * threads, and startServer and stopServer share one reference-counted instance on port 7675 that
 * serves class-path resources.
 */
package com.ibm.designer.domino.xsp.editor.localhttp;

import com.ibm.commons.util.FastStringBuffer;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.LookAheadInputStream;
import com.ibm.commons.util.io.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

/**
 * Local HTTP server that serves resources from the registered providers.
 */
public class HttpResourceServer  {

	public static final int HTTP_OK 		= 200;
	public static final int HTTP_NOT_FOUND 	= 404;
	public static final int HTTP_BAD_METHOD = 405;

    /**
     * Searched in insertion order for each request; the first provider returning a non-null
     * resource answers it.
     */
    private ArrayList providers = new ArrayList();
    /**
     * Read timeout given to each accepted client socket; at its default of zero, reads wait
     * without limit.
     */
    private int  timeout;
    private int port;
    /**
     * Number of listening threads that start creates; the constructor sets it to one.
     */
    private int nThreads;
    /**
     * Threads created by start; only an empty list lets start create them again.
     */
    private ArrayList serverThreads;
    
    /**
     * A resource found by a provider; getLength fills the Content-length header, and
     * getResourceStream is opened once per GET and closed by the server after copying.
     */
    public static interface IResource {
    	long getLength();
    	InputStream getResourceStream() throws IOException; 
    	Date getLastModified();
    	String getContentType();
    }
    
    /**
     * Returns the resource for a decoded request path such as /app/a.css, or null when this
     * provider does not handle it, so that the next provider is tried.
     */
    public static interface IResourceProvider {
    	IResource getResource(String uri);
    }
    
    // Special resource provider that handles files stored within the class path
    public static class ClassResourceProvider implements IResourceProvider {

    	/**
    	 * Matched against the path after its leading slash is removed; the remainder of the path
    	 * is appended to _path to form the class-path name.
    	 */
    	private String _prefix;
    	private String _path;
    	
    	public ClassResourceProvider(String prefix, String path) {
    		_prefix = prefix;
    		_path = path;
		}

    	@Override
		public IResource getResource(String uri) {
    		if(uri.startsWith("/")) {
    			uri = uri.substring(1);
    		}
    		// Example with prefix .ibmjsfres and path ibmjsfres: /.ibmjsfres/x/y.js becomes
    		// .ibmjsfres/x/y.js, the ten prefix characters are cut to leave /x/y.js, and res is
    		// ibmjsfres/x/y.js.
    		if(uri.startsWith(_prefix)) {
    			int oLen = _prefix.length();
    			String res = _path+uri.substring(oLen);
    			InputStream is = getClassLoader().getResourceAsStream(res);
    			if(is == null) {
    				return null;
    			}
    			
    			// The stream is opened here to test that the resource exists and is read fully, so
    			// the exact length is known and each getResourceStream call gets a new stream.
    			final String resource = res;
        		final InputStream resourceAsStream = is;
        		final byte[] data;
        		try {
        			ByteArrayOutputStream buf = new ByteArrayOutputStream();
        			try {
        				StreamUtil.copyStream(resourceAsStream, buf);
        			} finally {
        				resourceAsStream.close();
        			}
        			data = buf.toByteArray();
        		} catch (IOException e) {
        			// A read failure is treated like a missing resource, so the request gets a
        			// 404.
        			return null;
        		}
        		
    			return new IResource() {

    				@Override
    				public long getLength() {
    					// The exact number of bytes read from the resource.
    					return data.length;
    				}

    		    	@Override
    		    	public InputStream getResourceStream() throws IOException {
    		    		return new ByteArrayInputStream(data);
    		    	}
    		    	
    		    	// No timestamp is kept for class-path entries, so each call reports the
    		    	// current time.
    		    	@Override
    				public Date getLastModified() {
    		    		return new Date();
    		    	}
    		    	
    		    	@Override
    				public String getContentType() {
    		    		return getContentTypeFromName(resource);
    		    	}
    			};
    		}
    		return null;
		}

    	/**
    	 * Prefers the thread's context class loader and falls back to the loader of this class
    	 * when none is set.
    	 */
    	private ClassLoader getClassLoader() {
    	  ClassLoader loader = Thread.currentThread().getContextClassLoader();
    	  if (loader == null) {
    	  	loader = getClass().getClassLoader();
    	  }
    	  return loader;
    	}
    }
	
    // Special resource provider that handles files stored within 
    // a indicated directory. Ex:
    //   appName=myapp
    //   directory=c:\dir
    //   url='/myapp/main.xsp' => c:\dir\main.xsp
    public static class FileResourceProvider implements IResourceProvider {
        
    	/**
    	 * Root directory inside which every served file must resolve.
    	 */
    	private File _directory;
        private String _appName;
        
        public FileResourceProvider(File directory, String appName) {
            _directory = directory;
            // The trailing slash makes the prefix match a whole path segment, so testapp1 does not
            // match testapp10/x.
            _appName = appName + "/";
        }

    	@Override
		public IResource getResource(String uri) {
    		if(uri.startsWith("/")) {
    			uri = uri.substring(1);
    		}
    		if(uri.startsWith(_appName)) {
    			// Example with appName testapp1: /testapp1/sub/a.css becomes sub/a.css, and on
    			// Windows this turns into sub\a.css under the directory.
    			String path = StringUtil.isNotEmpty(_appName) ? uri.substring(_appName.length()) : uri;
				String resource = StringUtil.replace(path, '/', File.separatorChar);
				final File file = new File(_directory,resource);
    			// Only existing regular files whose canonical path lies in the directory are
    			// served; directories, and paths such as testapp1/../x that resolve outside it,
    			// yield null.
    			if(isInsideDirectory(file) && file.exists() && file.isFile()) {
    				return new IResource() {
        		    	@Override
        		    	public long getLength() {
        		    		// Length, stream and modification time are read from the file on each
        		    		// call, not captured at lookup.
        		    		return file.length();
        		    	}

        		    	@Override
        		    	public InputStream getResourceStream() throws IOException {
        		    		return new FileInputStream(file);
        		    	}
        		    	
        		    	@Override
        				public Date getLastModified() {
        		    		return new Date(file.lastModified());
        		    	}
        		    	
        		    	@Override
        				public String getContentType() {
        		    		return getContentTypeFromName(resource);
        		    	}
        			};
    			}
    		}
    		return null;
		}

    	/**
    	 * Compares canonical paths, which resolve .. segments, and appends a separator to the base
    	 * so that a sibling such as c:\dir2 does not count as inside c:\dir; any IOException
    	 * counts as outside.
    	 */
    	private boolean isInsideDirectory(File file) {
    		try {
    			String base = new File(_directory, "").getCanonicalPath();
    			String target = file.getCanonicalPath();
    			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    			return target.startsWith(prefix);
    		} catch (IOException e) {
    			return false;
    		}
    	}

    }
    /**
     * Only records the port; nothing listens until start is called.
     */
    public HttpResourceServer(int port) {
        this.port     = port;    
        nThreads      = 1;
        serverThreads = new ArrayList();
    }
 
    public void addProvider(IResourceProvider provider) {
    	providers.add(provider);
    }
    
    /**
     * Does nothing while threads exist, so repeated calls before stop create no extra listeners on
     * the same port.
     */
    public synchronized void start() {
        if (serverThreads.size() == 0) {
            // create the server threads.
            for (int i = 0; i < nThreads; i++) {
                ServerThread t = new ServerThread(port);
                serverThreads.add(t);
                t.start();
            }
        }
    }
    /**
     * Stops the server threads.
     */
    public synchronized void stop() {
        for (int i = 0; i < serverThreads.size(); i++) {
            ServerThread t = (ServerThread)serverThreads.get(i);
            // Closing the socket makes a thread blocked in accept return, so it sees the flag
            // and ends.
            t.stop = true;
            t.closeSocket();
        }
        // Clearing the list lets a later start create fresh threads.
        serverThreads.clear();
    }
    /**
     * Listens for http requests.
     */
    private class ServerThread extends Thread {
        /**
         * Set by stop from another thread; it is volatile so that the accept loop sees the change.
         */
        private volatile boolean stop;
        /**
         * Assigned in run on this thread and closed from the thread calling stop, hence volatile.
         */
        private volatile ServerSocket serverSocket;

        // operation types
        private static final int OP_GET  = 1;
        private static final int OP_HEAD = 2;

        /**
         * The port argument is not stored; run binds the enclosing server's port field.
         */
        ServerThread(int port) {}

        private void closeSocket() {
            // Copying the field to a local keeps the null check and the close on the same
            // reference.
            ServerSocket s = serverSocket;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    // Already closed.
                }
            }
        }
 
       
	    /**
	     * Listens for an http request then executes it.
	     */
	    @Override
	    public synchronized void run() {
	        try {
	            serverSocket = new ServerSocket(port);
	            
	            // Requests are handled one at a time on this thread, so a new connection waits
	            // until the previous one has been answered.
	            while (!stop) {
	                Socket socket = serverSocket.accept();
	                if (socket != null) {
	                    try {
	                        handleHttpRequest(socket);
	                    }
	                    catch (Exception ex) {
	                        // A failing request is printed, and the loop keeps accepting
	                        // connections.
	                        ex.printStackTrace();
	                    }
	                }
	            }
	        }
	        catch (Exception ex) {
	            // A socket closed by stop ends accept with an exception, which is expected.
	            if (!stop) {
	                ex.printStackTrace();
	            }
	        }
	        finally {
	            // Runs on every exit path, so the port is released whether stop or an error ended
	            // the loop.
	            closeSocket();
	        }
	    }
	    
	    /**
	     * Handles an individual http client request.
	     * 
	     * @param socket The client socket.
	     */
	    void handleHttpRequest(Socket socket) throws IOException {
	        LookAheadInputStream in = new LookAheadInputStream(
	            socket.getInputStream(), 2048);
	        PrintStream out = new PrintStream(socket.getOutputStream());
	        socket.setSoTimeout(timeout);
	        // Turning off Nagle's algorithm sends the small header writes without waiting to
	        // coalesce them.
	        socket.setTcpNoDelay(true);
	        
	        try {
	            int op = -1;
	            if (in.match("GET")) {
	                op = OP_GET;
	            }
	            else if (in.match("HEAD")) {
	                op = OP_HEAD;
	            }
	            else {
	                // Any method other than GET or HEAD gets a bare 405 status line with no
	                // headers.
	                out.print("HTTP/1.0 405 unsupported method type");
	                out.write(EOL);
	                out.flush();
	                return;
	            }
	            
	            // Read the resource name that follows the method:
	            // GET resource [HTTP/1.x]
	            // HEAD resource [HTTP/1.x]
	            FastStringBuffer sb = new FastStringBuffer();
	            
	            // Skips the spaces between the method and the path before collecting the path.
	            while (in.getChar() == ' ') {
	                in.read();
	            }
	            char c;
	            
	            while ((c = in.getChar()) > 0) {
	                in.read();
	                if (c == ' ' || c == '\t' ||
	                    c == '\n' || c == '\r') {
	                    break;
	                }
	                sb.append(c);
	            }
	            
	            IResource response = null;
	            // Decoding turns escapes into characters before the providers see the path, so
	            // /app/a%20b.css is looked up as /app/a b.css, and a + also becomes a space.
	            String uri = URLDecoder.decode(sb.toString(),"UTF-8");
	            for(int p = 0; p < providers.size(); p++) {
	            	IResourceProvider provider = (IResourceProvider)providers.get(p);
	            	response = provider.getResource(uri);
	            	if(response!=null) {
	            		break;
	            	}
	            }
	            
	            // The header lines are written for both methods, and the returned flag decides
	            // whether a body follows.
	            boolean found = printHttpHeader(out, socket, response);
	            switch (op) {
	                case OP_GET:
	                    if (found) {
	                    	// This blank line ends the header block before the body bytes.
	                    	out.write(EOL);
		                    InputStream input = response.getResourceStream();
		                    try {
		                    	// Copy the resource file to the output stream
		                    	StreamUtil.copyStream(input, out);
		                    }
		                    finally {
			                    input.close();
		                    }
	                    } else {
	                    	// The first line break ends the headers, and the second adds a blank
	                    	// line before the plain-text message.
	                    	out.write(EOL);
	                    	out.write(EOL);
	                    	out.println("Not Found\n\nThe requested resource was not found.\n");
	                    }
	                    break;	                
	                case OP_HEAD:
	                    // HEAD sends only the status line and the header lines.
	                    break;
	            }
	            
	            out.flush();
	        }
	        finally {
	        	in.close();
	        }
	    }
	    
	    /**
	     * Prints the http header for a resource.
	     * 
	     * @param out 	The output stream.
	     * @param response  	The resource, or <code>null</code> if none was found.
	     * @return <code>true</code> if the resource exists. Otherwise, <code>false</code>.
	     */	
	    boolean printHttpHeader(PrintStream out, Socket socket, IResource response) throws IOException {
	        // Every line ends with CRLF; the blank line that ends the headers is left to the
	        // caller.
	        boolean found;
	        
	    	if (response == null) {
	    		found = false;
	    		out.print("HTTP/1.0 404 not found");
	        	out.write(EOL);
	    	}
	    	else {
	    		found = true;
	    		out.print("HTTP/1.0 200 OK");
	    		out.write(EOL);
	    	}
	    	out.print("Server: Designer Resource Server");
	        out.write(EOL);
	        out.print("Date: " + new Date());
	        out.write(EOL);
	    
	        // The length, date and type fields are written only for a found resource and are taken
	        // from it.
	        if (found) {
		    	out.print("Content-length: " + response.getLength());
		    	out.write(EOL);
		    	out.print("Last Modified: " + response.getLastModified());
		    	out.write(EOL);
		    	out.print("Content-type: " + response.getContentType());
		    	out.write(EOL);
	        }
	    
	        return found;
	    }
    }
    
    /**
     * Maps the text after the last dot, lower-cased, to a MIME type, so logo.PNG gives
     * image/x-png; a name with no dot, with an unlisted extension, or whose last dot sits in a
     * folder part such as v1.2/readme falls back to text/html.
     */
    public static String getContentTypeFromName(String fName) {
    	
		int pos = fName.lastIndexOf('.');
		if(pos >= 0) {
	    	String suffix = fName.substring(pos).toLowerCase();
	    	
	    	if(suffix.equals(".gif")) {
	    		return "image/gif";
	    	}
	    	if(suffix.equals(".jpeg") || suffix.equals(".jpg")) {
	    		return "image/jpeg";
	    	}
	    	if(suffix.equals(".png")) {
	    		return "image/x-png";
	    	}
	    
	    	if(suffix.equals(".css")) {
	    		return "text/css";
	    	}
	    	if(suffix.equals(".js")) {
	    		return "application/x-javascript";
	    	}
	    
	    	if(suffix.equals(".htm") || suffix.equals(".html")) {
	    		return "text/html";
	    	}
	    	if(suffix.equals(".xml")) {
	    		return "text/xml";
	    	}
	    	if(suffix.equals(".text") || suffix.equals(".txt")) {
	    		return "text/plain";
	    	}
		}
    	return "text/html";
    }

    /**
     * End of line char array.
     */
    private static final byte[] EOL = {(byte)'\r', (byte)'\n'};

    //
    // Singleton version
    //
    static HttpResourceServer s_rServer;
    /**
     * Counts startServer calls not yet matched by stopServer; the shared server runs while this
     * count is above zero.
     */
    static int				  s_userCount;
    
    /**
     * The first call creates and starts the shared server with the class-path provider; every call
     * raises the count, so two callers need two stopServer calls.
     */
    public static synchronized HttpResourceServer startServer() {
    	if(s_rServer==null) {
    		s_rServer = new HttpResourceServer(7675);
        	// Installed provider that handles the access to the Jars
        	s_rServer.addProvider(new ClassResourceProvider(".ibmjsfres", "ibmjsfres"));
        	s_rServer.start();
    	}
    	s_userCount++;
    	return s_rServer;
    }
    
    public static synchronized void stopServer() {
    	// More stops than starts are rejected with IllegalStateException.
    	if(s_userCount==0) {
    		throw new IllegalStateException();
    	}
    	s_userCount--;
    	// When the count drops to zero, the threads are stopped and the instance is forgotten, so
    	// the next startServer builds a new one.
    	if(s_userCount==0) {
    		s_rServer.stop();
    		s_rServer = null;
    	}
    }
    
    public static void main(String[] args) {
		try {
			HttpResourceServer server = new HttpResourceServer(7675);
			// The file provider is added first, so testapp1 paths are resolved from the directory
			// before the class-path provider is asked.
			server.addProvider(new FileResourceProvider(new File("c:\\temp\\test"), "testapp1"));
			server.addProvider(new ClassResourceProvider(".ibmjsfres", "ibmjsfres"));
			// start returns at once; the non-daemon listening thread keeps the process alive after
			// main ends.
			server.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
