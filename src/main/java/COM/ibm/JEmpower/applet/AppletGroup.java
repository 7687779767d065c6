/*
 * Hosts groups of applets. Each group is tied to one context id and holds its applets' frames in a
 * table keyed by applet id. The static table history maps context ids to groups. The static
 * int-returning entry points look up a group and delegate to its synchronized instance methods,
 * which return the result codes below. When a group asks for a class loader, it searches its own
 * frames, then every other group's frames, for a match before creating a new loader, so code bases
 * can share one loader across contexts. A group is added by the first static initApplet for its
 * context. It is removed when its last applet is destroyed, when destroyApplets runs, or when an
 * init fails and leaves it empty. Several methods cast System.getSecurityManager() to
 * AppletSecurity, so they expect that manager or none.
 */
package COM.ibm.JEmpower.applet;

import COM.ibm.JEmpower.applet.http.HttpURLConnection;

import java.applet.Applet;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedOutputStream;
import java.io.Externalizable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import sun.net.www.http.HttpClient;

public class AppletGroup {
    
    /* Result codes. */
    static final int OK = 0;
    /**
     * INVALID_PARAMETER comes only from initApplet. INVALID_CONTEXT comes only from the static
     * wrappers when no group is stored for the context id. EXCEPTION_OCCURRED comes from an
     * IOException while serializing or externalizing.
     */
    static final int INVALID_APPLET = 1;
    static final int INVALID_CONTEXT = 2;
    static final int INVALID_PARAMETER = 3;
    static final int EXCEPTION_OCCURRED = 997;
	
	/**
	 * When set, the lifecycle methods print diagnostics and stack traces of freshly created
	 * exceptions. These exceptions are printed, never thrown, so control flow stays the same.
	 */
	static boolean debug = false;
	
    /**
     * Maps an Integer context id to its AppletGroup for every live group. The class loader lookups
     * synchronize on it while walking all groups.
     */
    static Hashtable history = new Hashtable();
	
	/**
	 * Filled by MacInitLoadLibrary from JavaNotes.properties in the working directory, and left
	 * empty if that file cannot be read.
	 */
	static Properties JavaNotesProperties = new Properties();
    
    /**
     * Maps an Integer applet id to its AppletFrame. destroy() sets it to null, so a destroyed
     * group must also be dropped from history, as every static caller of destroy() does.
     */
    Hashtable appletFrames;
    /**
     * The context id this group is stored under in history; it appears only in the dumpState
     * output.
     */
    int id;
    
    /* Java console window.
     */
	static Console console = null;
	
    /* The number of applets currently initialized. */
    static int totalApplets = 0;
	
    /* Thread running AppletPeriodic.
     */
	static Thread perThread = null;
	
    /**
     * A single authenticator shared by every group; setAuthResponse stores credentials in it and
     * wakes threads waiting on its LOCK.
     */
    static AppletAuth auth = new AppletAuth();

    AppletGroup(int id) {
        // Every group registers the same static auth, so the default authenticator stays one
        // object however many groups are created.
        this.id = id;
        
        appletFrames = new Hashtable();
        
        /*
         * Setup an authenticator for use by all the applets in this
         * group.
         */
        HttpURLConnection.setDefaultAuthenticator(auth);
    }
    
    void destroy() {
		// Only drops the frame table and does not stop any applet. Each caller invokes it either
		// after destroyApplets or when the table is already empty.
		if (debug) {
			System.out.println("AppletGroup.destroy called");
		    AppletResourceLoader.reportMimeHashSize();
		    new Exception("AppletGroup.destroy").printStackTrace();
		}
        appletFrames = null;
    }
    
    /*
     * Applet context support to let applets talk to one another.
     */
    
    public Applet getApplet(AppletFrame context, String name) {
        // Matches the applet's "name" parameter ignoring case, so "Clock" finds an applet declared
        // with name=clock. A frame whose code base fails checkURLConnect is skipped and the search
        // goes on. If two frames match, the one seen first in Hashtable order wins. The name must
        // be non-null.
        AppletSecurity security = (AppletSecurity)System.getSecurityManager();
        
        name = name.toLowerCase();
        for (Enumeration e = appletFrames.elements();
             e.hasMoreElements(); ) {
            AppletFrame frame = (AppletFrame)e.nextElement();
            if (frame.applet != null) {
                String frameName = frame.applet.getParameter("name");
                if (frameName != null) {
                    frameName = frameName.toLowerCase();
                }
                if (name.equals(frameName)) {
                    try {
                        if (security != null) {
                            security.checkURLConnect(frame.getCodeBase());
                        }
                        return frame.applet;
                    } catch (java.lang.SecurityException ex) {
                    }
                }
            }
        }
        
        return null;
        
    }

    public Enumeration getApplets(AppletFrame context) {
        // Returns a snapshot in a new Vector, so later changes to appletFrames do not affect the
        // enumeration. Unlike getApplet, a frame whose applet is still null contributes a null
        // element.
        AppletSecurity security = (AppletSecurity)System.getSecurityManager();
        Vector v = new Vector();
        boolean quietage = false;
        
        if (security != null) {
            // The returned flag is treated as the thread's earlier quiet state. The finally block
            // clears quiet mode only if it was off before, which keeps nested callers in quiet
            // mode.
            quietage = security.setCurrentThreadQuiet(true);
        }
        
        try {
            Enumeration e = appletFrames.elements();
            while (e.hasMoreElements()) {
                AppletFrame frame = (AppletFrame)e.nextElement();
                try {
                    if (security != null) {
                        security.checkURLConnect(frame.getCodeBase());
                    }
                    v.addElement(frame.applet);
                } catch (java.lang.SecurityException ex) {
                }
            }
        }
        finally {
            if (security != null && !quietage) {
                security.setCurrentThreadQuiet(false);
            }
        }
        
        return v.elements();
    }
    
    public void showDocument(AppletFrame context, URL url, String target) {
		
		if (debug) {
	    	System.out.println(
				"Show document request: " +
				url.toString() +
				(target==null?"":"  (" + target + ")"));
		}
	
        // Unlike getApplet, a failed checkURLConnect here propagates its SecurityException to the
        // caller, and the native call is then skipped.
        AppletSecurity security = (AppletSecurity)System.getSecurityManager();
        
        if (security != null) {
            security.checkURLConnect(url);
        }
        
        pShowDocument(url.toExternalForm(), target);
    }
    
    private native void pShowDocument(String url, String target);
    
    public void showStatus(AppletFrame context, String status) {
        // The native side returns false when it cannot show the status, and the text then goes to
        // the console. The console must already exist, created by init or MacInitConsole.
        if (!pShowStatus(status)) {
            console.showStatus(status);
        }
    }
    
    private native boolean pShowStatus(String status);
    
    AppletClassLoader findClassLoader(URL codeBase) {

        AppletClassLoader cl;


        // Returns the loader of the first frame whose loader code base equals codeBase, or null.
        // URL.equals may resolve host names, so this can block on name lookup.
        synchronized(appletFrames) {
            for (Enumeration e = appletFrames.elements();
                 e.hasMoreElements(); ) {
                AppletFrame f = (AppletFrame)e.nextElement();
                cl = f.loader;

                if (codeBase.equals(cl.getCodeBase())) {
                    return cl;
                }
            }
        }
        return null;
    }

    AppletClassLoader findClassLoader(URL codeBase, Window embedder) {

        AppletClassLoader cl;
        // With an embedder, frames match on the identity of the loader's embedder window and
        // codeBase is ignored. A null embedder falls back to the code-base search.
        if (embedder != null) {
            synchronized(appletFrames) {
                for (Enumeration e = appletFrames.elements();
                     e.hasMoreElements(); ) {
                    AppletFrame f = (AppletFrame)e.nextElement();
                    cl = f.loader;
                    if (embedder == cl.getEmbedder()) {
                        return cl;
                    }
                }
            }
            return null;
        } else {
            return findClassLoader(codeBase);
        }
    }
    
    static AppletClassLoader getClassLoader(AppletGroup ag,
                                            URL codeBase)
    {
        AppletClassLoader loader = ag.findClassLoader(codeBase);
        if (loader != null) {
            return loader;
        }
        synchronized(history) {
			if (debug) {
				System.out.println("getClassLoader1 called");
	        	new Exception("getClassLoader1").printStackTrace();
			}
            for (Enumeration e = history.elements();
                 e.hasMoreElements(); ) {
                AppletGroup ag1 = (AppletGroup)e.nextElement();
                if (ag1 != null && ag1 != ag) {
                    loader = ag1.findClassLoader(codeBase);
                    if (loader != null) {
						if (debug) {
	                    	System.out.print("Returning known acl ");
		    				System.out.println(loader.hashCode());
						}
                        return loader;
                    }
                }
            }
        }
        loader = new AppletClassLoader(codeBase);
		if (debug) {
	    	System.out.print("Returning new acl ");
	    	System.out.println(loader.hashCode());
		}
        return loader;
    }
    
    static AppletClassLoader getClassLoader(AppletGroup ag,
                                            URL codeBase,
                                            Window embedder)
    {
        AppletClassLoader loader = null;
        // Only a non-null embedder leads to reuse, matched by window identity. A null embedder
        // always produces a fresh loader, unlike the two-argument version, which falls back to
        // matching by code base.
        if (embedder != null) {
            loader = ag.findClassLoader(codeBase, embedder);
            if (loader != null) {
                return loader;
            }
			if (debug) {
				System.out.println("getClassLoader2 called");
	        	new Exception("getClassLoader2").printStackTrace();
			}
            synchronized(history) {
                for (Enumeration e = history.elements();
                     e.hasMoreElements(); ) {
                    AppletGroup ag1 = (AppletGroup)e.nextElement();
                    if (ag1 != null && ag1 != ag) {
                        loader = ag1.findClassLoader(codeBase, embedder);
                        if (loader != null) {
					        if (debug) {
		                    	System.out.print("Returning known acl ");
			    				System.out.println(loader.hashCode());
							}
                            return loader;
                        }
                    }
                }
            }
            loader = new AppletClassLoader(codeBase, embedder);
		    if (debug) {
		    	System.out.print("Returning new acl ");
		    	System.out.println(loader.hashCode());
		    }
            return loader;
        } else {
            loader = new AppletClassLoader(codeBase);
		    if (debug) {
		    	System.out.print("Returning new acl ");
		    	System.out.println(loader.hashCode());
		    }
            return loader;
        }
    }
    
    /*
     * Find an applet security context to be used with an applet's
     * classloader.
     */
    
    AppletSecurityContext findAppletSecurityContext(AppletClassLoader loader) {
        
        // Matches by loader identity, so frames sharing one loader resolve to the security context
        // of whichever frame is enumerated first.
        synchronized(appletFrames) {
            for (Enumeration e = appletFrames.elements();
                 e.hasMoreElements(); ) {
                AppletFrame appletFrame = (AppletFrame)e.nextElement();
                
                if (loader == appletFrame.loader) {
                    return appletFrame.security;
                }
            }
        }
        return null;
    }
    
    static AppletSecurityContext getAppletSecurityContext(
        AppletClassLoader loader) {
        
        // Returns null when no frame in any group uses the loader, for example after its frame has
        // been removed by destroyApplet.
        synchronized(history) {
            /* Run through look for the applet security context */
            for (Enumeration e = history.elements();
                 e.hasMoreElements(); ) {
                AppletGroup ag = (AppletGroup)e.nextElement();
                if (ag != null) {
                    AppletSecurityContext security =
                        ag.findAppletSecurityContext(loader);
                    if (security != null) {
                        return security;
                    }
                }
            }
        }
        
        return null;
    }
    
    /*
     * method to initialize an applet in this group.
     *
     * line[0] is the document base URL, followed by name=value parameters.
     */
    synchronized int initApplet(int appletID, String[] line) {
        
        /* first build the hash table */
        Hashtable params = new Hashtable();
        // Keys are lowercased and each value is split at its first '=', so "Code=a=b" stores code
        // -> "a=b". A later duplicate key overwrites an earlier one. Parsing stops at the first
        // entry without '=', so in {url, "width=100", "junk", "height=50"} the height is never
        // read.
        for (int i = 1; i < line.length; i++) {
            int index = line[i].indexOf('=');
            if (index < 0) {
                break;
            }
            params.put(line[i].substring(0, index).toLowerCase(),
                       line[i].substring(index+1));
        }
        
        URL documentBase;
        
        /* decode the URL */
        try {
            // line must hold at least the document base. A malformed URL ends the call before any
            // frame is created or counted.
            documentBase = new URL(line[0]);
        } catch (MalformedURLException e) {
            System.out.println(amh.getMessage("badurl", line[0]));
            return INVALID_PARAMETER;
        }
        
        /* create new AppletFrame */
        AppletFrame appletFrame = 
            AppletFrame.createAppletFrame(appletID,
                                          documentBase,
                                          params,
                                          this);
        // On failure nothing has been added to appletFrames, so the static initApplet can remove a
        // group left empty.
        if (appletFrame == null) {
            return INVALID_PARAMETER;
        }
        
        totalApplets++;
        
        appletFrame.init();
        
        // Both events are sent before the frame is added to appletFrames. While they run, this
        // group's lookups such as getApplet and findClassLoader cannot see the frame.
        appletFrame.sendEvent(1);
        appletFrame.sendEvent(2);
		if (debug) {
        	System.out.print("initApplet: adding appletFrame ");
        	System.out.print(appletFrame.hashCode());
        	System.out.print(" ID ");
	    	System.out.println(appletID);
		    AppletResourceLoader.reportMimeHashSize();
	    	new Exception("initApplet").printStackTrace();
		}
        // An id already in the table is replaced, and its old frame can no longer be reached
        // through this group.
        appletFrames.put(new Integer(appletID), appletFrame);
        
        return OK;
    }
    
    synchronized int resizeApplet(int appletID, int width, int height) {
        AppletFrame appletFrame = (AppletFrame)
            appletFrames.get(new Integer(appletID));
        if (appletFrame != null) {
            // Returns INVALID_APPLET for an unknown id and otherwise forwards the new size to the
            // frame.
            appletFrame.appletResize(width, height, true);
            return OK;
        }
        return INVALID_APPLET;
    }
    
    synchronized int appletFailed(int appletID) {
        AppletFrame appletFrame = (AppletFrame)
            appletFrames.get(new Integer(appletID));
        // OK means the frame exists and reports failure. INVALID_APPLET covers both an unknown id
        // and an applet that has not failed, so callers cannot tell these cases apart.
        if (appletFrame != null) {
            if (appletFrame.hasFailed()) {
                return OK;
            }
        }
        return INVALID_APPLET;
    }
    
    synchronized int serializeApplet(int appletID, String destURL) {
        AppletFrame appletFrame = (AppletFrame)
            appletFrames.get(new Integer(appletID));
        if (appletFrame == null || appletFrame.getApplet() == null) {
            return INVALID_APPLET;
        }
        
        try {
            // The stream is opened before the applet is stopped. A bad destURL throws
            // MalformedURLException, a subclass of IOException, and yields EXCEPTION_OCCURRED, as
            // does a NotSerializableException raised while writing.
            OutputStream o =
                new URL(destURL).openConnection()
                    .getOutputStream();
            
            BufferedOutputStream bufo = new BufferedOutputStream(o);
            ObjectOutputStream out = new ObjectOutputStream(bufo);
            
            // The applet is stopped so its state is written while it is not running. The finally
            // block restarts it whether or not the write succeeded.
            appletFrame.getApplet().stop();
            
            Applet applet = appletFrame.getApplet();
            
            out.writeObject(applet);
            out.flush();
            o.close();
            
        } catch (IOException e) {
            e.printStackTrace();
            return EXCEPTION_OCCURRED;
        } finally {
            appletFrame.getApplet().start();
        }

        return OK;
    }
    
    synchronized int externalizeApplet(int appletID, String destURL) {
        AppletFrame appletFrame = (AppletFrame)
            appletFrames.get(new Integer(appletID));
        // Unlike serializeApplet, this requires an active applet and writes it without stopping it
        // first.
        if (appletFrame == null || 
            appletFrame.getApplet() == null ||
            !appletFrame.getApplet().isActive()) {
            return INVALID_APPLET;
        }
        
        try {
            if (appletFrame.getApplet() instanceof Externalizable) {
                Externalizable ext = (Externalizable)appletFrame.getApplet();
                OutputStream o =
                    new URL(destURL).openConnection().getOutputStream();
                BufferedOutputStream bufo = new BufferedOutputStream(o);
                ObjectOutputStream out = new ObjectOutputStream(bufo);
                ext.writeExternal(out);
                out.flush();
                o.close();
            } else {
                // A non-Externalizable applet only produces a console message, and the method
                // still returns OK.
                System.out.println(amh.getMessage("notexternalizable"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return EXCEPTION_OCCURRED;
        }
        
        return OK;
    }
    
    public static Window getAppletEmbedder(int contextID, int appletID) {
        Window embedder = null;
        // getAppletFrame throws IllegalArgumentException for an unknown context or applet, so this
        // returns null only when the frame itself has no embedder.
        AppletFrame appletFrame = getAppletFrame(contextID, appletID);
        if (appletFrame != null) {
            embedder = appletFrame.embedder;
        }
        return embedder;
    }
    
    
    /*
     * Passes a security response to the applet's security context.
     */
    synchronized int setSecurityResponse(int appletID, int response) {
        // The response goes to the frame's own security context, which is the same object for
        // frames that share it through findAppletSecurityContext.
        AppletFrame appletFrame = (AppletFrame)
            appletFrames.get(new Integer(appletID));
        if (appletFrame != null) {
            appletFrame.security.setResponse(response);
            return OK;
        } else {
            return INVALID_APPLET;
        }
    }
    /*
     * method to start an applet in this group
     */
    synchronized int startApplet(int appletID) {
        AppletFrame appletFrame = (AppletFrame)
            appletFrames.get(new Integer(appletID));
        if (appletFrame != null) {
            appletFrame.sendEvent(3);
            return OK;
        } else {
            return INVALID_APPLET;
        }
    }
    
    /*
     * method to stop an applet in this group
     */
    synchronized int stopApplet(int appletID) {
        AppletFrame appletFrame = (AppletFrame)
            appletFrames.get(new Integer(appletID));
        if (appletFrame != null) {
            appletFrame.sendEvent(4);
            return OK;
        } else {
            return INVALID_APPLET;
        }
    }
    
    /*
     * method to destroy an applet in this group.  The frame is removed
     * from the table, then its thread group is stopped and destroyed.
     */
    synchronized int destroyApplet(int appletID) {
        // Teardown order: hide the embedder, drop the frame from the table so lookups stop finding
        // it, then stop its loading and threads, then release native and AWT resources.
        AppletFrame appletFrame = (AppletFrame)
            appletFrames.get(new Integer(appletID));
        if (appletFrame == null) {
            return INVALID_APPLET;
        }
        
        appletFrame.embedder.setVisible(false);
        
        totalApplets--;
        
		if (debug) {
	        System.out.print("destroyApplet: removing appletframe id ");
	        System.out.println(appletID);
	    	new Exception("destroyApplet").printStackTrace();
		}
        appletFrames.remove(new Integer(appletID));
        
        ThreadGroup threadGroup = appletFrame.handler.getThreadGroup();
        
        // With no thread group there are no applet threads to wait for. Any exception from the
        // native destroy or removeNotify propagates, unlike the guarded path below.
        if (threadGroup == null) {
            appletFrame.stopLoading();
            
            appletFrame.sendEvent(8);
            
            pDestroyApplet(appletFrame, appletFrame.embeddingHwnd);
            appletFrame.embedder.removeNotify();;
            
            return OK;
        }
        
        // wait() needs the thread group's monitor, hence this block. The first wait gives the
        // applet threads up to 100 ms after the event before they are stopped. In the worst case
        // the call blocks about 200 ms.
        synchronized (threadGroup) {
                    
            appletFrame.stopLoading();
            
            appletFrame.sendEvent(8);
			
			try {
				threadGroup.wait(100);
			} catch(InterruptedException ex) {
			}
			
			if (threadGroup.activeCount() > 0) {
			    threadGroup.stop();
			    try {
			    	threadGroup.wait(100);
			    } catch(InterruptedException ex) {
			    }
			}
			
			// ThreadGroup.destroy throws IllegalThreadStateException while threads remain. That
			// exception and any native failure are swallowed here, and the result is OK
			// regardless.
			try {
                pDestroyApplet(appletFrame, appletFrame.embeddingHwnd);
                appletFrame.embedder.removeNotify();;
                threadGroup.destroy();
            } catch (Exception e) {
            }    
        }
        
        return OK;
    }
    
    native void pDestroyApplet(AppletFrame appletFrame, int embeddingHwnd);
    
    /**
     * Sends each frame the same event stopApplet sends. uniconifyApplets below sends each frame
     * the startApplet event.
     */
    synchronized int iconifyApplets() {
        for (Enumeration e = appletFrames.elements();
             e.hasMoreElements(); ) {
            AppletFrame appletFrame = (AppletFrame)e.nextElement();
            appletFrame.sendEvent(4);
        }
        
        return OK;
    }
    
    synchronized int uniconifyApplets() {
        for (Enumeration e = appletFrames.elements();
             e.hasMoreElements(); ) {
            AppletFrame appletFrame = (AppletFrame)e.nextElement();
            appletFrame.sendEvent(3);
        }
        
        return OK;
    }
    
    synchronized int destroyApplets() {
        
        // Each id goes through destroyApplet one at a time. The static caller destroy()s the group
        // and removes it from history afterwards.
        for (Enumeration e = appletFrames.keys();
             e.hasMoreElements(); ) {
            destroyApplet(((Integer)e.nextElement()).intValue());
        }
        
        return OK;
    }
    
    static native boolean pCallStartupMain(String mainClassName, String[] list);
    
    static void init(String mainClassName, String[] list) {

	
	    // The console is created before anything else, so showStatus and the show/hide methods
	    // have a target.
	    console = new Console(amh);
	
        /* Handle startup */
        System.setProperties(new AppletProperties());
        // The optional startup main runs before the security manager is installed, and every
        // Throwable it raises is ignored.
        if (mainClassName != null) {
            try {
                pCallStartupMain(mainClassName, list);
            } catch (NoSuchMethodError e) {
            } catch (Throwable e) {
            }
        }
        
        /* set our security manager */
        System.setSecurityManager(new AppletSecurity());
	
        // The periodic helper thread is started only when os.name does not contain "linux". It is
        // a daemon, so it never keeps the JVM alive, and jeQuit stops it.
        if (System.getProperty("os.name").toLowerCase().indexOf("linux") < 0) { 
		    perThread = new Thread(new AppletPeriodic(), "Periodic-Thread");
		    perThread.setDaemon(true);
		    perThread.start();
	    }
    }
	
	private static synchronized void consoledone() {
		// Wakes one thread waiting on the AppletGroup.class monitor; being static synchronized,
		// this method holds that monitor as notify requires.
		AppletGroup.class.notify();
	}
	
	static synchronized void MacInitConsole() {
	    try {   
	        // Creates the console only once; any error is printed rather than thrown, leaving
	        // console null.
	        if (console == null) {
		    		console = new Console(amh);
	        }
	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
	}

	
	static synchronized void MacInitLoadLibrary() {
		String dll = JEmpower.dllname;

    	// A failed library load is printed and execution continues to the properties file.
    	try {
			System.loadLibrary(dll);
		} catch (Throwable ex) {
    		System.out.println("Load of dll failed: \"" + dll + "\"");
    		ex.printStackTrace();
		}


		
		/* load JavaNotes.properties */
       	try {
			// The file is resolved against the working directory. If it cannot be opened or read,
			// the method returns before replacing the system properties.
			FileInputStream fi = new FileInputStream("JavaNotes.properties");
			JavaNotesProperties.load(fi);
       	} catch(Throwable ex) {
			return;
       	}
		
    	System.setProperties(new AppletProperties());
	}

	public static synchronized void XPagesInitLoadLibrary() {
	try {
			// Loads the native library only, without the console, properties or security manager
			// set up by the other initializers.
			System.loadLibrary(JEmpower.dllname);
		} catch (Throwable ex) {
    		System.out.println("Load of dll failed: \"" + JEmpower.dllname + "\"");
    		ex.printStackTrace();
		}
	}

	public static synchronized void MacSecurityManager() {
	    // Does nothing if any security manager is already set. Otherwise the library and
	    // properties are loaded before AppletSecurity is installed. If any step throws, the
	    // manager may stay null.
	    if (System.getSecurityManager() == null) {
	    	try {
				MacInitLoadLibrary();
				System.setSecurityManager(new AppletSecurity());
		    } catch (Throwable e) {
				System.out.println("Error loading security manager");
		    	e.printStackTrace();
		    }
		}
	}
	
	static void setConsoleState(int visible) {
	}
	
	public static void showConsole() {
	    console.setVisible(true);
	}
	
	public static void hideConsole() {
	    console.setVisible(false);
	}

	public static void showConsoleMac() {

		Runnable initConsole = new Runnable() {
			public void run() {
				console.setVisible(true);
			}
		};
			            
	    // Called only for its side effect of initializing the default toolkit. invokeLater then
	    // runs setVisible on the AWT event dispatch thread.
	    Toolkit.getDefaultToolkit();
	    EventQueue.invokeLater( initConsole );
	}
	
	public static void hideConsoleMac() {

		Runnable hideConsole = new Runnable() {
			public void run() {
				console.setVisible(false);
			}
		};
			            
	    // Same pattern as showConsoleMac: initialize the toolkit, then hide the console on the
	    // event dispatch thread.
	    Toolkit.getDefaultToolkit();
	    EventQueue.invokeLater( hideConsole );
	}
	
	public static AppletGroup getAppletGroup(int contextID) {
        // Throws IllegalArgumentException, with no message, for an unknown context, whereas the
        // int-returning wrappers answer INVALID_CONTEXT.
        AppletGroup appletGroup = (AppletGroup)
            history.get(new Integer(contextID));
        
        if (appletGroup == null) {
            throw new IllegalArgumentException();
        }
        return appletGroup;
    }
    
    public static AppletFrame getAppletFrame(int contextID,
                                             int appletID) {
        // Throws IllegalArgumentException for an unknown applet id as well as for an unknown
        // context.
        AppletFrame appletFrame =
            (AppletFrame)getAppletGroup(contextID)
                .appletFrames.get(new Integer(appletID));
        
        if (appletFrame == null) {
            throw new IllegalArgumentException();
        }
        return appletFrame;
    }
    
    public static int initApplet(int contextID,
                                 int appletID,
                                 String[] line) {
        AppletGroup appletGroup = (AppletGroup)
            history.get(new Integer(contextID));
        
        // The group is created and published in history before the first init, so its class loader
        // searches see it.
        if (appletGroup == null) {
            appletGroup = new AppletGroup(contextID);
			if (debug) {
				System.out.print("Adding AppletGroup ");
	        	System.out.print(appletGroup.hashCode());
	        	System.out.print(" contextID is ");
		    	System.out.println(contextID);
		    	new Exception("initApplet").printStackTrace();
			}
            history.put(new Integer(contextID), appletGroup);
        }
        
        int result = appletGroup.initApplet(appletID, line);

        /*
         * Remove the applet group and free all of its data if an error
         * occurred in initApplet().
         */
	    if (result != OK && appletGroup.appletFrames.isEmpty()) {
			if (debug) {
				System.out.print("init failed, removing AppletGroup ");
	    		System.out.print(appletGroup.hashCode());
				System.out.print(" contextID is ");
				System.out.println(contextID);
	    		new Exception("initApplet failure").printStackTrace();
			}
            appletGroup.destroy();
	    	history.remove(new Integer(contextID));
	    }
        
        return result;
    }

    static public Object getApplet(int contextID, int appletID) {
        // Returns null for an unknown context or applet instead of throwing as getAppletFrame
        // does.
        Applet result = null;
        AppletGroup appletGroup = (AppletGroup)
            history.get(new Integer(contextID));
        if (appletGroup != null) {
            AppletFrame appletFrame = (AppletFrame)
                appletGroup.appletFrames.get(new Integer(appletID));
            if (appletFrame != null) {
                result = appletFrame.getApplet();
            }
        }
        return result;
    }

    static public int resizeApplet(int contextID, int appletID, int width, int height) {
        AppletGroup appletGroup = (AppletGroup)
            history.get(new Integer(contextID));
        
        if (appletGroup != null) {
            return appletGroup.resizeApplet(appletID, width, height);
        }
        else {
            return INVALID_CONTEXT;
        }
    }
	
    static public int startApplet(int contextID, int appletID) {
        AppletGroup appletGroup = (AppletGroup)
            history.get(new Integer(contextID));
        
        if (appletGroup != null) {
            return appletGroup.startApplet(appletID);
        }
        else {
            return INVALID_CONTEXT;
        }
    }
    
    static public int stopApplet(int contextID, int appletID) {
        AppletGroup appletGroup = (AppletGroup)
            history.get(new Integer(contextID));
        
        if (appletGroup != null) {
            return appletGroup.stopApplet(appletID);
        }
        else {
            return INVALID_CONTEXT;
        }
    }
    
    static public int destroyApplet(int contextID, int appletID) {
        AppletGroup appletGroup = (AppletGroup)
            history.get(new Integer(contextID));
        
        if (appletGroup != null) {
            int result = appletGroup.destroyApplet(appletID);
            // The group is removed whenever its table is left empty, even when destroyApplet
            // answered INVALID_APPLET.
            if (appletGroup.appletFrames.isEmpty()) {
				if (debug) {
					System.out.print("Destroying AppletGroup ");
		    		System.out.print(appletGroup.hashCode());
					System.out.print(" contextID is ");
					System.out.println(contextID);
		    		new Exception("destroyApplet").printStackTrace();
				}
                appletGroup.destroy();
                history.remove(new Integer(contextID));
	    	} else if (debug) {
				System.out.print("destroyApplet: appletFrames is NOT empty AppletGroup ");
	    		System.out.print(appletGroup.hashCode());
				System.out.print(" contextID is ");
				System.out.println(contextID);
			}
            return result;
        }
        else {
            return INVALID_CONTEXT;
        }
    }
    
    static public int iconifyApplets(int contextID) {
        AppletGroup appletGroup = (AppletGroup)
            history.get(new Integer(contextID));
        
        if (appletGroup != null) {
            return appletGroup.iconifyApplets();
        }
        else {
            return INVALID_CONTEXT;
        }
    }
    
    static public int uniconifyApplets(int contextID) {
        AppletGroup appletGroup = (AppletGroup)
            history.get(new Integer(contextID));
        
        if (appletGroup != null) {
            return appletGroup.uniconifyApplets();
        }
        else {
            return INVALID_CONTEXT;
        }
    }
    
    static public int destroyApplets(int contextID) {
        AppletGroup appletGroup = (AppletGroup)
            history.get(new Integer(contextID));
        
        if (appletGroup != null) {
			if (debug) {
				System.out.print("destroyApplets: AppletGroup ");
	    		System.out.print(appletGroup.hashCode());
				System.out.print(" contextID is ");
				System.out.println(contextID);
	    		new Exception("destroyApplets").printStackTrace();
			}
            // The group is destroyed and removed from history after its applets are torn down.
            int result = appletGroup.destroyApplets();
            appletGroup.destroy();
            history.remove(new Integer(contextID));
            return result;
        }
        else {
            return INVALID_CONTEXT;
        }
    }
    
    static public int appletFailed(int contextID, int appletID) {
        AppletGroup appletGroup = (AppletGroup)
            history.get(new Integer(contextID));
        
        if (appletGroup != null) {
            return appletGroup.appletFailed(appletID);
        }
        else {
            return INVALID_CONTEXT;
        }
    }
    
    static public int serializeApplet(int contextID, int appletID, String destURL) {
        AppletGroup appletGroup = (AppletGroup)
            history.get(new Integer(contextID));
        
        if (appletGroup != null) {
            return  appletGroup.serializeApplet(appletID, destURL);
        } else {
            return INVALID_CONTEXT;
        }
    }
    
    static public int externalizeApplet(int contextID, int appletID, String destURL) {
        AppletGroup appletGroup = (AppletGroup)
            history.get(new Integer(contextID));
        
        if (appletGroup != null) {
            return  appletGroup.externalizeApplet(appletID, destURL);
        } else {
            return INVALID_CONTEXT;
        }
    }
    
    static public int setSecurityResponse(int contextID, int appletID, int response) {
        AppletGroup appletGroup = (AppletGroup)
            history.get(new Integer(contextID));
        
        if (appletGroup != null) {
            return  appletGroup.setSecurityResponse(appletID, response);
        } else {
            return INVALID_CONTEXT;
        }
    }
    
    static public int setAuthResponse(int responseType,
                                      String userName,
                                      String password) {
        // notifyAll requires holding auth.LOCK. Storing the credentials and waking the waiters
        // under the same lock means a woken thread sees the new values. The result is always OK.
        synchronized(auth.LOCK) {
            auth.setAuthInfo(responseType,
                                                   userName,
                                                   password);
            auth.LOCK.notifyAll();
        }
        return OK;
    }
    
    public static void jeQuit() {
    
		// Stops the periodic thread if one was started, then exits the JVM with status 0, so this
		// method never returns.
		if (perThread != null) {
			perThread.stop();
			perThread = null;
		}

		System.out.println(amh.getMessage("quitmessage"));

		System.exit(0);
    }

    public static void flushCachedProperties() {

        // The security manager reset is skipped when no manager is installed. A manager other than
        // AppletSecurity makes the cast throw ClassCastException.
        HttpClient.resetProperties();

        AppletSecurity security = (AppletSecurity)System.getSecurityManager();
        
        if (security != null) {
            security.reset();
        }
    }

    static void dumpLine(PrintStream out, int indent, String s) {
        // Each indent level adds four spaces, so indent 2 prints eight spaces before s.
        for (int i = 0; i < indent; i++) {
            out.print("    ");
        }
        out.println(s);
    }
    
    private void dumpOneStateHelper(PrintStream out,
                            int indent,
                            Hashtable h,
                            String s) {
        // Nothing is printed for a null or empty table. Every key must be a URL, or the cast
        // throws ClassCastException.
        if (h != null && h.size() > 0) {
            dumpLine(out, indent, s);
            indent++;
            for (Enumeration e = h.keys();
                 e.hasMoreElements(); ) {
                dumpLine(out, indent,
                         ((URL)e.nextElement()).toString());
            }
        }
    }
    
    void dumpState(PrintStream out, int indent) {
        
        // Each frame's state is printed one level deeper than the group header.
        dumpLine(out, indent, "AppletGroup id=" + id);
        indent++;
        
        for (Enumeration e = appletFrames.elements();
             e.hasMoreElements(); ) {
            AppletFrame af = (AppletFrame)e.nextElement();
            af.dumpState(out, indent);
        }
    }
    
    static void dumpAllStates(PrintStream out, int indent) {
        
        dumpLine(out, indent, "Java Debug Info");
        indent++;
        
        dumpLine(out, indent, "Proxy Info");
        
        dumpLine(out, indent, "ClassLoader Info");
        // Used as a set of loaders: put returns null only for a loader not yet seen. A loader
        // shared by three frames in two groups is therefore dumped once.
        Hashtable h = new Hashtable();
        for (Enumeration e = history.elements();
             e.hasMoreElements(); ) {
            AppletGroup ag = (AppletGroup)e.nextElement();
            for (Enumeration e1 = ag.appletFrames.elements();
                 e1.hasMoreElements(); ) {
                AppletFrame f = (AppletFrame)e1.nextElement();
                AppletClassLoader cl = f.loader;
                if (h.put(cl, cl) == null) {
                    cl.dumpState(out, indent+1);
                }
            }
        }
        
        dumpLine(out, indent, "Applet Info");
        // After the shared loaders, each group prints its own frames under the Applet Info header.
        for (Enumeration e = history.elements();
             e.hasMoreElements(); ) {
            AppletGroup ag = (AppletGroup)e.nextElement();
            ag.dumpState(out, indent+1);
        }
        
        dumpLine(out, indent, "--End--");
        
    }

	
	/**
	 * Static field initializers run in textual order. None of the earlier ones reads amh, so
	 * declaring it last does not leave it null when a method uses it.
	 */
	static AppletMessageHandler amh = new AppletMessageHandler("appletloader");
 

}
