/*
 * Hosts one applet inside a native embedding window and serves as both its stub and its context.
 * Lifecycle commands are AWT Event objects chained into a FIFO queue through their target fields.
 * A handler thread started by init drains the queue in run and moves the status field between
 * dispose, load, init and start. Loading runs on a second thread that re-enters run to fetch
 * archives and then construct or deserialize the applet, while the handler blocks in join. Status
 * text is resolved through a shared message handler and, like document and applet lookups,
 * forwarded to the group.
 */
package COM.ibm.JEmpower.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Image;
import java.awt.Window;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class AppletFrame
	implements AppletContext, AppletStub, Runnable
	{
	/**
	 * Gates both debug helpers; while false they print nothing.
	 */
	static boolean debug = false;

	Applet applet;

	AppletClassLoader loader;
	boolean doInit;
	boolean isAppletInited	= false;    // Used to determine when to return a valid applet
	/**
	 * Holds one of the APPLET_* codes; its default of 0 equals APPLET_DISPOSE, which is the only
	 * state runLoader accepts.
	 */
	protected int status;
	Thread handler;

	/**
	 * These codes serve both as Event ids on the queue and as status values; this class never
	 * stores STOP, DESTROY, QUIT or QUITALL in status.
	 */
	public static final int APPLET_DISPOSE = 0;
	public static final int APPLET_LOAD = 1;
	public static final int APPLET_INIT = 2;
	public static final int APPLET_START = 3;
	public static final int APPLET_STOP = 4;
	public static final int APPLET_DESTROY = 5;
	public static final int APPLET_QUIT = 6;
	public static final int APPLET_ERROR = 7;
	public static final int APPLET_QUITALL = 8;
	
	// types of resize commands for an applet
	// If the parent window needs to resize.
	public static final int APPLET_RESIZE_PARENT = 51233;
	// If the applet does not need to resize the parent window.
	public static final int APPLET_RESIZE = 51234;
	/**
	 * Posted straight to the embedding window around a load rather than through the queue; if they
	 * reach the event loop they are ignored.
	 */
	public static final int APPLET_LOADING = 51235;
	public static final int APPLET_LOADING_COMPLETED = 51236;


	/**
	 * Kept when the width or height parameter is missing or not an integer; init and appletResize
	 * overwrite it.
	 */
	Dimension appletSize = new Dimension(100,100);

	/**
	 * Non-null only while a load runs; run compares the current thread with it to pick between
	 * runLoader and the event loop.
	 */
	Thread loaderThread = null;
	/**
	 * Cleared after every processed event, so it only suppresses a load that is the very next
	 * event handled.
	 */
	boolean loadAbortRequest = false;
	/**
	 * Set when START arrives in the wrong state and never reset here.
	 */
	boolean appletFailed = false;// Whether the applet failed or not

	URL documentURL;
	URL baseURL;
	Hashtable atts;
	AppletGroup group;
	int embeddingHwnd;
	Window embedder;
    AppletSecurityContext security;


	/**
	* Determine the base URL for the applet. Some subtlety is
	* involved. Basically, the URL of the document is used
	* as a default, but this can be overriden by the CODEBASE parameter.
	*/
	private static URL computeBaseURL(URL docURL, Hashtable attributes)
		{
		URL baseURL = null;

		// A zipbase that does not end in a slash takes precedence; a malformed one falls through
		// silently to codebase.
		String zip = (String) attributes.get("zipbase");
		if (zip != null && !zip.endsWith("/"))
			{
			try
				{
				baseURL = new URL(docURL, zip);
				}
			catch (MalformedURLException ex)
				{
				}
			}

		if (baseURL == null)
			{ // try codebase
			String cb = (String) attributes.get("codebase");
			if (cb != null)
				{
				if (!cb.endsWith("/"))
					cb = cb + "/";
				try
					{
					baseURL = new URL(docURL, cb);
					}
				catch (MalformedURLException ex)
					{ // ignore
					}
				}
			}

		if (baseURL == null)
			{
			// Strips the file name: for /a/page.html lastSlash is 2 and the base becomes /a/. A
			// path already ending in a slash fails the test and keeps docURL, which already names
			// the directory.
			String file = docURL.getFile();
			int lastSlash = file.lastIndexOf('/');
			if (lastSlash >= 0 && lastSlash < file.length() - 1)
				{
				try
					{
					baseURL = new URL(docURL, file.substring(0, lastSlash + 1));
					}
				catch (MalformedURLException badCB)
					{ // ignore
					}
				}
			}

		if (baseURL == null)
			baseURL = docURL;

		return baseURL;
		}

	static native Window pCreateEmbeddingWindow(int id);
	static native void pHideEmbeddingWindow(int id);

	private AppletFrame(
		Window window,
		int embeddingHwnd,
		URL url,
		URL base,
		Hashtable attributes,
		AppletGroup group) 
		
		{
		embedder = window;
		documentURL = url;
		baseURL = base;
		atts = attributes;
		this.group = group;
		this.embeddingHwnd = embeddingHwnd;
        // The security context is keyed by the group id and the native embedding handle.
        security = new AppletSecurityContext(group.id, embeddingHwnd);
		}

	/**
	 * Returns null when the security manager rejects the codebase, and creates the native window
	 * only after that check passes. An installed manager must be an AppletSecurity, or the cast
	 * throws ClassCastException.
	 */
	static AppletFrame createAppletFrame(int embeddingHwnd, URL documentURL, Hashtable attributes, AppletGroup group)
		{ // Check for no codebase -- refuse to load if can't find base
		URL baseURL = computeBaseURL(documentURL, attributes);

		if (baseURL == null)
			return null;

		AppletSecurity security = (AppletSecurity)System.getSecurityManager();
		if (security != null)
			try
			{
			security.checkEnabled(baseURL);
			}
			catch (SecurityException ex)
			{ // no need to report status -- failing silently is OK
			return null;
			}

		Window window;
		window = pCreateEmbeddingWindow(embeddingHwnd);
		return new AppletFrame(
			window,
			embeddingHwnd,
			documentURL,
			baseURL,
			attributes,
			group);
		}

	public String getParameter(String name)
		{
		// Lookups are lowercased, so attribute keys must be stored lowercase;
		// getParameter("ReadExternalData") reads "readexternaldata".
		return (String) atts.get(name.toLowerCase());
		}

	public URL getDocumentBase()
		{
		return documentURL;
		}

	public URL getCodeBase()
		{
		return baseURL;
		}

	protected String getCode()
		{
		return getParameter("code");
		}

	protected String getJarFiles()
		{
		return getParameter("archive");
		}

	protected String getSerializedObject()
		{
		return getParameter("object");
		}

	protected String getExternalData()
		{
		return getParameter("ReadExternalData");
		}

	native void pUpdateFrame();

	public void init()
		{
		embedder.setLayout(new BorderLayout());

		String param = getParameter("width");
		if (param != null)
			try
				{
				// A non-numeric value keeps the previous dimension, 100 by default.
				int width = Integer.valueOf(param).intValue();
				appletSize.width = width;
				}
			catch (NumberFormatException e)
				{
				debug("invalid width parameter");
				}

		param = getParameter("height");
		if (param != null)
			try
				{
				int height = Integer.valueOf(param).intValue();
				appletSize.height = height;
				}
			catch (NumberFormatException e)
				{
				debug("invalid height parameter");
				}

		// The loader must exist before the handler starts, because run and runLoader both use it.
		loader = AppletGroup.getClassLoader(group, getCodeBase(), embedder);

		String id = "applet-" + getCode();
		// The handler's thread group nests under the loader's group; for a serialized applet
		// getCode is null and the id reads "applet-null".
		handler =
			new Thread(
				new ThreadGroup(loader.getThreadGroup(), "threadgroup " + id),
				this,
				"thread " + id);
		handler.start();

		// addNotify creates the native peer before hiding; the window stays invisible until INIT
		// calls show.
		embedder.addNotify();
		embedder.setVisible(false);
		pUpdateFrame();
		}

	public Dimension minimumSizeHandler()
		{
		// Returns a copy, so callers cannot change appletSize.
		return new Dimension(appletSize.width, appletSize.height);
		}

	/**
	 * Head of a singly linked FIFO: each queued Event's target points to the next, and null marks
	 * the tail.
	 */
	Event queue = null;

	public void sendEvent(int id)
		{
		sendEvent(new Event(null, id, null));
		}

	/**
	 * Appends by walking the target links to the tail. Only an empty queue needs notifyAll, since
	 * getNextEvent waits only then. Callers pass events with a null target, and that null ends the
	 * chain.
	 */
	protected synchronized void sendEvent(Event e)
		{
		if (queue == null)
			{
			e.target = queue;
			queue = e;
			notifyAll();
			}
		else
			{
			Event p;
			for (p = queue; p.target != null; p = (Event) p.target)
				;
			p.target = e;
			}
		}
    

	synchronized Event getNextEvent() throws InterruptedException
		{
		while (queue == null)
			{ // sleep until there's a message
			wait();
			}

		Event e = queue;
		queue = (Event) queue.target;
		// Pointing target at this unlinks the popped event from the queue.
		e.target = this;
		return e;
		}

	public void show()
		{
		embedder.show();
		}

	public void run()
		{
		Thread current = Thread.currentThread();
		if (current == loaderThread)
			{
			runLoader();
			return;
			}
		// The handler runs one step above its creator's priority, and the loader gets the same
		// level: from 5, both run at 6.
		int priority = current.getPriority();
		current.setPriority(priority + 1);

		for (;;)
			{
			Event e;
			try
				{
				e = getNextEvent();
				}
			catch (InterruptedException ex)
				{
				// An interrupt while waiting ends the handler thread.
				showAppletStatus("bail");
				return; // time to go!
				}

			try
				{
				switch (e.id)
					{
				case APPLET_DISPOSE :
					// Dispose is allowed only from LOAD, meaning loaded but not inited, or
					// destroyed. In ERROR the null message re-shows the last status instead of a
					// new one.
					if (status != APPLET_LOAD)
						{
						showAppletStatus(status == APPLET_ERROR ? null : "notdestroyed");
						break;
						}
					status = APPLET_DISPOSE;

					if (applet != null)
						embedder.remove(applet);
					showAppletStatus("disposed");
					embedder.dispose();
					loader.cleanup();
					loader = null;
					group = null;
					break;

				// The loader thread re-enters run, and join blocks the handler, so no other event
				// is processed until loading ends.
				case APPLET_LOAD :
					// Reset until the newly loaded applet has been initialized.
					isAppletInited = false;

					if (!okToLoad())
						break;

					// A load already in progress makes this request a no-op.
					if (loaderThread != null)
						{
						break;
						}

					setLoaderThread(new Thread(this, "AppletLoader"));
					loaderThread.setPriority(priority + 1);
					loaderThread.start();

					loaderThread.join();
					setLoaderThread(null);
					break;

				case APPLET_INIT :
					if (status != APPLET_LOAD || applet == null)
						{
						showAppletStatus(status == APPLET_ERROR ? null : "notloaded");
						break;
						}
					show();
					applet.resize(appletSize); // set initial size

					// doInit is false for deserialized applets, so their first INIT skips init();
					// setting it true afterwards means a re-INIT after DESTROY calls init().
					if (doInit)
						{
						applet.init();
						}
					// Set before the external data is read, so getApplet returns the applet even
					// if readExternal throws; status then stays LOAD.
					isAppletInited = true;
					doInit = true;
    				embedder.validate();

					// ReadExternalData must be an absolute URL, since it is parsed with no
					// context; its stream feeds readExternal through an ObjectInputStream.
					String external = getExternalData();
					if (external != null && (applet instanceof Externalizable))
						{
						Externalizable obj = (Externalizable) applet;
						InputStream is =
							(new URL(external)).openConnection().getInputStream();

						obj.readExternal(new ObjectInputStream(is));
						is.close();
						}

					status = APPLET_INIT;
					showAppletStatus("inited");
					break;

				case APPLET_START :
					// A START in the wrong state marks the frame failed and hides both the Java
					// and the native window.
					if (status != APPLET_INIT)
						{
						showAppletStatus(status == APPLET_ERROR ? null : "notinited");
						appletFailed = true;
						embedder.setVisible(false);
						pHideEmbeddingWindow(embeddingHwnd);
						break;
						}
					applet.resize(appletSize);
					applet.start();
					embedder.validate();
					applet.setVisible(true);
					status = APPLET_START;
					showAppletStatus("started");
					break;

				case APPLET_STOP :
					if (status != APPLET_START)
						{
						showAppletStatus(status == APPLET_ERROR ? null : "notstarted");
						break;
						}
					// Status drops to INIT before stop() runs, so isActive is already false during
					// stop.
					status = APPLET_INIT;
					applet.setVisible(false);
					applet.stop();
					showAppletStatus("stopped");
					break;

				case APPLET_DESTROY :
					if (status != APPLET_INIT)
						{
						showAppletStatus(status == APPLET_ERROR ? null : "notstopped");
						break;
						}
					// Destroy returns to LOAD, from which INIT or DISPOSE can follow.
					status = APPLET_LOAD;
					applet.destroy();
					showAppletStatus("destroyed");
					break;

				// Ends the loop without stopping, destroying or disposing the applet.
				case APPLET_QUIT :
					return; // time to go!

				// Runs whatever steps remain: from START it stops, destroys and disposes; from
				// INIT it destroys and disposes; from LOAD it only disposes; from DISPOSE or ERROR
				// it just returns.
				case APPLET_QUITALL :
					if (status == APPLET_START)
						{
						status = APPLET_INIT;
						applet.setVisible(false);
						applet.stop();
						showAppletStatus("stopped");
						}

					if (status == APPLET_INIT)
						{
						status = APPLET_LOAD;
						applet.destroy();
						showAppletStatus("destroyed");
						}

					if (status == APPLET_LOAD)
						{
						status = APPLET_DISPOSE;

						if (applet != null)
							embedder.remove(applet);
						applet = null;
						showAppletStatus("disposed");
						embedder.dispose();
						loader.cleanup();
						loader = null;
						group = null;
						}
					return; // time to go!
				case APPLET_RESIZE_PARENT:
					// Resizes the native parent first, then the Java window; both variants pin the
					// embedder at the origin.
					pResize(appletSize.width,appletSize.height);
					embedder.resize(appletSize);
					embedder.setLocation(0,0);
					embedder.validate();
					break;
				case APPLET_RESIZE:
					embedder.resize(appletSize);
					embedder.setLocation(0,0);
					embedder.validate();
					break;
					
				case APPLET_LOADING:
					//Don't do anything by default
					break;	
				case APPLET_LOADING_COMPLETED:
					break;
					}

				}
			catch (Exception ex)
				{
				// A failing handler is reported and the loop continues with status unchanged.
				// ThreadDeath is an Error, so its clause must precede the Error clause to get its
				// own handling.
				String msg = ex.getMessage();
				if (msg == null)
					{
					showAppletStatus("exception", ex.getClass().getName());
					}
				else
					{
					showAppletStatus("exception2", ex.getClass().getName(), msg);
					}
				showAppletException(ex);
				}
			catch (ThreadDeath ex)
				{ // we'll assume it's been asked to kill us
				// On ThreadDeath the frame is torn down whatever its state.
				if (applet != null)
					{
					applet.destroy();
					embedder.remove(applet);
					}
				applet = null;

				embedder.dispose();
				showAppletStatus("death");

				//cleanup
				loader.cleanup();
				loader = null;
				group = null;
				return;
				}
			catch (Error er)
				{
				String msg = er.getMessage();
				if (msg == null)
					{
					showAppletStatus("error", er.getClass().getName());
					}
				else
					{
					showAppletStatus("error2", er.getClass().getName(), msg);
					}
				showAppletException(er);
				} // wantonly caught all exceptions...
			// Runs after failed events too, so an abort request never outlives one event.
			clearLoadAbortRequest();
			}
		}

	private void runLoader()
		{
		if (status != APPLET_DISPOSE)
			{
			// A second load without a prior dispose is refused.
			showAppletStatus(status == APPLET_ERROR ? null : "notdisposed");
			return;
			}
			
		//An applet about to start loading / existing code
		embedder.postEvent(new Event(this,APPLET_LOADING, null));
		// Moves to LOAD before loading succeeds; the failure paths below overwrite it with ERROR.
		status = APPLET_LOAD;

		// load jar files
		String jarfiles = getJarFiles();
		if (jarfiles != null)
			{
			debug("archive parameter is \"" + jarfiles + "\"");
			AppletResourceLoader arl = loader.getResourceLoader();
			// The list is comma-separated with tokens trimmed: "a.jar, lib/b.jar" gives "a.jar"
			// and "lib/b.jar", each resolved against the codebase; a failed archive is logged only
			// in debug and the rest still load.
			StringTokenizer st = new StringTokenizer(jarfiles, ",", false);
			while (st.hasMoreTokens())
				{
				String jarFile = st.nextToken().trim();
				debug("load archive for codebase " + getCodeBase() + ", file " + jarFile);
				try
					{
					arl.loadJar(getCodeBase(), jarFile);
					}
				catch (IOException ioe)
					{
					debug("error loading archive " + jarFile, ioe);
					}
				}
			}

		// Get hold of the code
		java.lang.Class appletClass;
		String classname = null;

		String objectname = getSerializedObject();

		classname = getCode();
		// code and object are exclusive. With both set, this returns before the try, leaving
		// status LOAD with no applet, and no LOADING_COMPLETED event is posted.
		if ((classname != null) && (objectname != null))
			{
			System.err.println(amh.getMessage("runloader.err"));
			System.out.println(amh.getMessage("runloader.err"));
			return;
			}
		if (classname == null)
			{ // both are null
			// With neither parameter, status becomes ERROR, so later lifecycle events show no
			// fresh message.
			if (objectname == null)
				{
				status = APPLET_ERROR;
				System.out.println("Both code & serName are null");
				System.err.println("Both code & serName are null");
				showAppletLog("nocode");
				embedder.repaint();
				}
			}
		try
			{
			if (classname != null)
				{
				// A null class ends the load with status LOAD and no applet; the finally block
				// still posts LOADING_COMPLETED.
				if ((appletClass = loader.loadCode(classname)) == null)
					return;
				// Needs an accessible no-argument constructor; failures map to the catch clauses
				// below.
				applet = (Applet) appletClass.newInstance();

				if (applet == null)
					{
					System.err.println("clazz.newInstance returned null");
					System.out.println("clazz.newInstance returned null");
					}
				else
					{
					doInit = true;
					}
				}
			else
				{
				try
					{
					// The object is read from a resource through the loader's stream, so its
					// classes resolve through the same loader.
					InputStream is = loader.getResourceAsStream(objectname);
					AppletObjectInputStream aois =
						new AppletObjectInputStream(is, loader);
					applet = (Applet) aois.readObject();
					if (applet == null)
						{
						System.err.println("serObject/applet is null");
						System.out.println("serObject/applet is null");
						}
					doInit = false;
					}
				catch (Exception e)
					{
					// Failures here return with status LOAD and are not seen by the outer catch
					// clauses.
					System.err.println(amh.getMessage("runloader.exception", objectname));
					e.printStackTrace();
					return;
					}
				}

			// interrupted() clears the flag, which stopLoading sets; the finally block sets it
			// again so the interrupt is not lost.
			if (Thread.interrupted())
			{ // loading was interrupted: drop the applet and keep the interrupt flag set
				try {
					status = APPLET_DISPOSE;
					applet = null;
					showAppletStatus("death");
				} finally {
					Thread.currentThread().interrupt();
				}
				return;
			}
			}
		catch (java.lang.ClassNotFoundException ex)
			{
			// Each failure leaves status ERROR, which silences later lifecycle messages.
			status = APPLET_ERROR;
			showAppletLog("notfound", classname);
			showAppletException(ex);
			return;
			}
		catch (java.lang.InstantiationException ex)
			{
			status = APPLET_ERROR;
			showAppletLog("nocreate", classname);
			showAppletException(ex);
			return;
			}
		catch (java.lang.IllegalAccessException ex)
			{
			status = APPLET_ERROR;
			showAppletLog("noconstruct", classname);
			showAppletException(ex);
			return;
			}
		catch (Exception ex)
			{
			status = APPLET_ERROR;
			String msg = ex.getMessage();
			if (msg == null)
				{
				showAppletStatus("exception", ex.getClass().getName());
				}
			else
				{
				showAppletStatus("exception2", ex.getClass().getName(), msg);
				}
			showAppletException(ex);
			return;
			}
		catch (ThreadDeath ex)
			{ // we'll assume it's been asked to kill us
			status = APPLET_ERROR;
			showAppletStatus("death");
			return;
			}
		catch (Error er)
			{
			status = APPLET_ERROR;
			String msg = er.getMessage();
			if (msg == null)
				{
				showAppletStatus("error", er.getClass().getName());
				}
			else
				{
				showAppletStatus("error2", er.getClass().getName(), msg);
				}
			showAppletException(er);
			return;
			} // wantonly caught all exceptions...
		finally 
		{
			//An applet loaded.
			embedder.postEvent(new Event(this,APPLET_LOADING_COMPLETED, null ));
		}
						
		// Reached only without an early return; the applet gets this frame as its stub and is
		// added hidden at Center until START shows it.
		if (applet == null)
			System.out.println("Applet is null!");
		else
			{
			applet.setStub(this);
			applet.setVisible(false);
			embedder.add("Center", applet);
			showAppletStatus("loaded");

			embedder.validate();
			}
		}

	/**
	 * The interrupt is checked only after the applet is constructed, apart from blocking calls
	 * that honour it; before a load starts, the flag turns the next LOAD into a no-op.
	 */
	protected synchronized void stopLoading()
		{
		if (loaderThread != null)
			{ // already started, call interrupt
			loaderThread.interrupt();
			}
		else
			{ // not yet loading, so just don't load and set abort request
			setLoadAbortRequest();
			}
		}

	protected synchronized boolean okToLoad()
		{
		return !loadAbortRequest;
		}

	protected synchronized void clearLoadAbortRequest()
		{
		loadAbortRequest = false;
		}

	protected synchronized void setLoadAbortRequest()
		{
		loadAbortRequest = true;
		}

	/**
	 * Synchronized, like stopLoading, so stopLoading sees the current loader thread.
	 */
	private synchronized void setLoaderThread(Thread newLoaderThread)
		{
		loaderThread = newLoaderThread;
		}
		
	public boolean isActive()
		{
		// True only between START and STOP.
		return status == APPLET_START;
		}

    /**
     * Whether the applet failed to start.
     */ 
    public boolean hasFailed() {
        return appletFailed;
    }

    /**
     * This returns the actual applet and not the AppletStub.
     *
     * Returns null when the applet has not been initialized.
     */
    public Applet getApplet() 
    {
        // Returns null until the first INIT after each load, since LOAD resets the flag.
        if( isAppletInited ) {
            return applet;
        }
        else {
            return null;
        }
    }


    public AppletContext getAppletContext() 
    { 
        return this;
    }

    public void appletResize(int width, int height)
        {
		// A plain stub resize only resizes the embedding window.
		appletResize(width, height, false);
        }


 
 	/**
 	* Queues a resize of the applet to (width,height).
 	* If performanceFlag == true, the native parent window is resized as well;
 	* otherwise only the embedding window is resized.
 	*/
    public void appletResize(int width, int height, boolean performanceFlag)
        {
		// appletSize changes at once, but the window is resized later on the handler thread; the
		// loop ignores the preferred-size argument.
		appletSize.width = width;
		appletSize.height = height;
		int command = (performanceFlag) ? APPLET_RESIZE_PARENT : APPLET_RESIZE;
        sendEvent(new Event(null,command, embedder.getPreferredSize()));
        }
			
	private native void pResize(int width, int height);

	String currentStatus = null;

	protected void showAppletStatus1(String status)
		{
		// A null status keeps currentStatus and shows it again; otherwise the message is prefixed
		// with the name parameter or the applet class name.
		if (status != null)
			{
			if (applet == null)
				{
				currentStatus = amh.getMessage("shownoappletstatusfmt", status);
				}
			else
				{
				String name = getParameter("name");
				if (name == null)
					name = applet.getClass().getName().toString();
				currentStatus =
					amh.getMessage("showappletstatusfmt", name, status);
				}
			}

		if (currentStatus != null)
			{
			getAppletContext().showStatus(currentStatus);
			}
		} 

	protected void showAppletStatus(String id)
		{
		// A null id stays null, so ERROR-state callers re-show the last message.
		showAppletStatus1(id == null ? null : amh.getMessage(id));
		}

	protected void showAppletStatus(String id, Object arg)
		{
		showAppletStatus1(amh.getMessage(id, arg));
		}

	protected void showAppletStatus(String id, Object arg1, Object arg2)
		{
		showAppletStatus1(amh.getMessage(id, arg1, arg2));
		}

	protected void showAppletLog(String status)
		{
		showAppletLog1(amh.getMessage(status));
		}

	protected void showAppletLog(String id, Object arg)
		{
		showAppletLog1(amh.getMessage(id, arg));
		}

	protected void showAppletLog1(String status)
		{
		// Updates the status line as well, then prints the named message to stderr.
		showAppletStatus1(status);
		String msg;
		if (applet == null)
			{
			msg = amh.getMessage("shownoappletlogfmt", status);
			}
		else
			{
			String name = getParameter("name");
			if (name == null)
				name = applet.getClass().getName().toString();
			msg = amh.getMessage("showappletlogfmt", name, status);
			}
		System.err.println(msg);
		}

	protected void showAppletException(Throwable ex)
		{
		JEmpower.printStackTrace(ex);
		embedder.repaint();
		}

	public boolean mouseEnterHandler(Event evt, int x, int y)
		{
		// Entering re-shows the current status and leaving clears it; both report the event as
		// handled.
		getAppletContext().showStatus(currentStatus);
		return true;
		}

	public boolean mouseExitHandler(Event evt, int x, int y)
		{
		getAppletContext().showStatus("");
		return true;
		}

	String[] asStringArray()
		{
		// Holds n "key=value" entries plus a final "!source!=" entry with the document URL. keys()
		// and elements() of an unchanged Hashtable run in the same order, so pairs match: {code=A}
		// gives ["code=A", "!source!=<doc>"].
		String[] r = new String[atts.size() + 1];
		Enumeration k = atts.keys();
		Enumeration v = atts.elements();
		int n = atts.size();
		for (int i = 0; i < n; ++i)
			{
			r[i] =
				new String(k.nextElement().toString() + "=" + v.nextElement().toString());
			}
		r[n] = new String("!source!=" + getDocumentBase());
		return r;
		}

    /**
     * Returns the AudioClip object specified by the URL argument.
     */ 
    public AudioClip getAudioClip(URL url)
        {
        // Needs the loader, which is null before init and after dispose.
        return loader.getResourceLoader().getAudioClip(url);
        }

    /**
     * Returns an Image object that can then be painted on the screen. 
     */ 

    public Image getImage(URL url)
        {
        return loader.getResourceLoader().getImage(url);
        }

    /**
     * Finds and returns the applet in the document represented by this 
     * applet context with the given name. The name can be set in the
     * document using the NAME attribute in the APPLET tag.
     */
    public Applet getApplet( String name ) { 
        // Applet lookup, documents and status all go through the group, which is null after
        // dispose.
        return group.getApplet( this,name );
    }

    /**
     * Finds all the applets in the document represented by this applet context.
     */ 
    public Enumeration getApplets() {
        return group.getApplets( this );
    }

    /**
     * Shows the given document in the top-level frame.
     */ 
    public void showDocument(URL url) {
        // A one-argument showDocument targets "_top".
        showDocument( url , "_top" );
    }

    /*
     * Finds and shows a frame whose document as represented by this 
     * applet context has the given name.
     */ 
    public void showDocument(URL url , String target) {
        group.showDocument( this , url , target );
    }

    /**
     * Shows a status string in the applet display are, this region is
     * typically found at the bottom of applets in Web browsers.
     */ 
    public void showStatus(String msg) {
        group.showStatus( this , msg );
    }

	public InputStream getStream(String key)
		{
		throw new InternalError("Method has not been implemented");
		}
	
	public Iterator getStreamKeys()
		{
		throw new InternalError("Method has not been implemented");
		}
	
	public void setStream(String key, InputStream stream)
		{
		throw new InternalError("Method has not been implemented");
		}
	
	void dumpState(PrintStream 
	out, int indent)
		{
		String appletStatus;
		// Status codes are mapped to names; codes never stored in status fall to the unknown
		// branch.
		switch (status)
			{
		case APPLET_DISPOSE :
			appletStatus = "dispose";
			break;

		case APPLET_LOAD :
			appletStatus = "load";
			break;

		case APPLET_INIT :
			appletStatus = "init";
			break;

		case APPLET_START :
			appletStatus = "start";
			break;

		case APPLET_STOP :
			appletStatus = "stop";
			break;

		case APPLET_DESTROY :
			appletStatus = "destroy";
			break;

		case APPLET_ERROR :
			appletStatus = "error";
			break;

		default :
			appletStatus = "unknown(" + status + ")";
			break;
			}
		if (currentStatus != null)
			{
			// The last shown status is appended in parentheses.
			appletStatus += "(" + currentStatus + ")";
			}

		AppletGroup.dumpLine(out, indent, "Applet id=" + embeddingHwnd + " status=" + appletStatus);
		indent++;

		// Details and every attribute follow, one per line at one deeper indent.
		AppletGroup.dumpLine(out, indent, "loader=" + loader.toString());
		AppletGroup.dumpLine(out, indent, "url=" + documentURL.toString());
		AppletGroup.dumpLine(out, indent, "codebase=" + baseURL.toString() );

		Enumeration k = atts.keys();
		while (k.hasMoreElements())
			{
			String key = (String) k.nextElement();
			AppletGroup.dumpLine(out, indent, key + "=" + (String) (atts.get(key)));
			}
		}
	static void debug(String str)
		{
		if (debug)
			System.err.println("AppletFrame:::" + str);
		}

	static void debug(String str, Throwable ex)
		{
		if (debug)
			{
			// Prints the stack trace before the message, and only in debug mode.
			ex.printStackTrace();
			debug(str);
			}
		}
	/**
	 * Shared by all frames; every status and log key used above, such as "loaded", is resolved
	 * through it.
	 */
	private static AppletMessageHandler amh =
		new AppletMessageHandler("appletloader");

	}
