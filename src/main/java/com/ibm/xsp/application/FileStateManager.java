package com.ibm.xsp.application;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.ByteStreamCache;
import com.ibm.commons.util.io.FastBufferedInputStream;
import com.ibm.commons.util.io.FastBufferedOutputStream;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.application.events.SessionListener;
import com.ibm.xsp.util.SystemUtil;
import com.ibm.xsp.webapp.FacesServlet;
import com.ibm.xsp.webapp.SyncTokenUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.faces.application.StateManager;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

/**
 * State manager for writing the state to a file, on disk or in memory. 
 * <p>
 * The state files created in a previous server session, if any, are deleted
 * when this class is loaded.
 * </p>
 * <p>
 * Limitation: When saving the state asynchronously to a file, the state is first saved to a memory
 *             buffer because some components aren't thread safe. The memory buffer is saved later
 *             asynchronously if it is too big.
 * </p>
 */
public class FileStateManager extends AbstractSerializingStateManager implements SessionListener {
    
    /**
     * Session attribute holding this manager's SessionState; sessionDestroyed reads it back to
     * find the session directory.
     */
    public static final String SESSION_KEY = "__XSP_STATE_FILE";

    // Whether the files should be deleted asynchronously
    private static final boolean	ASYNC_FILEDELETION	= false;
    
    // Whether some tracing is performed
    private static final boolean	TRACE				= false;
    private static final boolean	TRACE_DELETION		= false;
    
    /**
     * Session state
     */
    public static class SessionState {
        File			file;
        /**
         * Number of used slots; states[0..count-1] runs from least to most recently used.
         */
        int				count;
        ViewState[]		states;
        String			lastViewId;
        UIViewRoot		lastViewRoot;
        
        // Asynchronous saving - we cache the streams in memory
        Map<String,ByteStreamCache>	beingSerialized;
        
        /**
         * beingSerialized exists only when asyncSave is true, so every use of it must sit behind
         * an asyncSave check.
         */
        SessionState(File file, int maxViews, boolean asyncSave) {
            this.file = file;
            this.states = new ViewState[maxViews];
            if(asyncSave) {
                this.beingSerialized = new HashMap<String,ByteStreamCache>(4);
            }
        }
        /**
         * Never returns null: a known name is moved to the end, and an unknown one gets a new
         * entry. With 4 slots [a,b,c,d], asking for b gives [a,c,d,b]; asking for e then evicts a
         * and gives [c,d,b,e].
         */
        public ViewState getViewState(String name) {
            // According to the specs, calls to restoreState and to saveSerializedView  
            //   always happen inside the same request.
            // We can then assume that the runtime will not update the 
            //   views directly after the restoreState
            for(int i=count-1; i>=0; i--) {
                ViewState s = states[i];
                if(s.fileName.equals(name)) {
                    // Move it at the end for better performances
                    if(i!=count-1) {
                        System.arraycopy(states,i+1,states,i,count-i-1);
                        states[count-1] = s;
                    }
                    return s;
                }
            }
            // When full, the least recently used entry is evicted and its file is deleted before
            // the new one is added.
            if(count==states.length) {
                // Remove the first element = in theory, the oldest element
                ViewState v = states[0];
                v.destroy();
                count--;
                System.arraycopy(states,1,states,0,count);
            }
            // Only the path is built here; the file appears when a writer opens it.
            ViewState s = new ViewState(name,new File(file,name));
            states[count++] = s;
            return s;
        }
        public String getLastViewId() {
            return this.lastViewId;
        }
        public UIViewRoot getLastViewRoot() {
            return this.lastViewRoot;
        }
    }
    
    /**
     * View state
     */
    static class ViewState {
        String	fileName;
        File	file;
        
        // Inline state, in memory
        byte[]	inMemory;
        
        ViewState(String fileName, File file) {
            this.fileName = fileName;
            this.file = file;
        }
        
        /**
         * The deletion runs on the executor when one is available, so the file can outlive the
         * evicted entry for a short time.
         */
        void destroy() {
            ExecutorService executor = XPagesExecutor.acquire();
            if(executor==null) {
                file.delete();
                return;
            }
            executor.execute(new Runnable() {
                public void run() {
                    file.delete();
                }
            });
        }
    }
    
    // The root state directory
    private File		directory;
    private boolean		gzip;
    private boolean		keepLast;
    private boolean		asyncSave;
    /**
     * In async mode, a value of 0 or less sends every state to disk; otherwise states up to this
     * many bytes stay in memory.
     */
    private int			threshold;
    
    static {
        // Delete the state files left by a previous server session
        try {
            // This runs once per class load, before any application has created its directory
            // under this root.
            File stateDir = SystemUtil.DEFAULT_SERIALIZEDIR;
            if(stateDir.exists()) {
                deleteDirectory(stateDir,ASYNC_FILEDELETION);
            }
        } catch(Throwable t) {
            // Do nothing - the cleanup must not prevent the class from loading
        }
    }
    
    /**
     * Default constructor
     */
    public FileStateManager() {
    }
    
    /**
     * Constructor. 
     * @param parentManager
     * @param maxViews
     */
    public FileStateManager(StateManager parentManager,int maxViews, boolean keepLast) {
        super(parentManager,maxViews);
        this.keepLast = keepLast;
    }
    
    /**
     * Initialize the state manager. 
     */
    @Override
    public void initStateManager(ApplicationEx application) {
        // Registered so that sessionDestroyed can remove each session's directory.
        super.initStateManager(application);
	    application.addSessionListener(this);
        
        // The state directory of the application is created in the default serialization directory
       	File stateDir = SystemUtil.DEFAULT_SERIALIZEDIR;
       	this.directory = new File(stateDir, application.getApplicationId());
       	this.directory.mkdirs();
        
       	// Is gzip compression enabled?
       	String p = application.getApplicationProperty("xsp.persistence.file.gzip",null);
       	// Only the exact value "true" turns compression on.
       	if(StringUtil.equals(p,"true")) {
       	    this.gzip = true;
       	}

       	// Asynchronous saving?
       	p = application.getApplicationProperty("xsp.persistence.file.async",null);
       	// Async is on by default and is turned off by "false" or when no executor is available.
       	if(!StringUtil.equals(p,"false") && XPagesExecutor.acquire()!=null) {
       	    this.asyncSave = true;
       	}
       	
       	// Threshold for in-memory storage
       	p = application.getApplicationProperty("xsp.persistence.file.threshold",null);
       	if(StringUtil.isNotEmpty(p)) {
       	    // A non-numeric value throws NumberFormatException out of initialization.
       	    this.threshold = Integer.parseInt(p);
       	}
    }

    @Override
    public void destroy(ApplicationEx application) {
        if(directory!=null) {
            deleteDirectory(directory,ASYNC_FILEDELETION);
        }
        super.destroy(application);
    }

    @Override
    protected IComponentNode createComponentNode(FacesContext context, UIViewRoot root) {
        return new FastComponentNode(root);
    }

    @Override
    public UIViewRoot doRestoreView(FacesContext facesContext, String viewId, String renderKit) throws IOException {
        SessionState state = getSessionState(facesContext);
        // In keepLast mode, the same view is returned as the live root without being deserialized.
        if(keepLast && StringUtil.equals(viewId,state.lastViewId)) {
            return state.lastViewRoot;
        }
        return super.doRestoreView(facesContext, viewId, renderKit);
    }
    
    @Override
    public SerializedView doSaveSerializedView(FacesContext facesContext) throws IOException {
        // keepLast keeps the current root in memory. The root kept before it is serialized only
        // when a different root replaces it.
        if(keepLast) {
            SessionState state = getSessionState(facesContext);
            UIViewRoot root = getViewRoot(facesContext);
            // Clean the temporary data from the root
            if(root instanceof UIViewRootEx) ((UIViewRootEx)root)._xspCleanTransientData();
            
            boolean newSaving = true;
            if(state.lastViewRoot!=null && state.lastViewRoot!=root) {
                // Commit the previous state
                // - extract the viewId without the POST
                String key = extractTokenViewId(state.getLastViewId());
                // Sync the continuations
                FacesServlet.SyncToken syncToken = null;
                try {
                    syncToken = SyncTokenUtil.acquireSyncToken(facesContext,key);
                    
                    // If a new continuation has been created, do not update the state
                    if(syncToken.count>1) {
                        newSaving = false;
                    }
                    
                    if(newSaving) {
                        // Postpone the saving after the syncToken, to guarantee a correct state saving...
                        synchronized(syncToken) {
                            // And save it (patch the viewId)
                            String viewId = state.lastViewRoot.getViewId();
                            try {
                                // The stored view id is swapped in so the persisted name matches
                                // the one used to restore it; the finally block puts the original
                                // back.
                                state.lastViewRoot.setViewId(state.getLastViewId());
                                SerializedView view = doSaveSerializedView(facesContext,state.lastViewRoot);
                                writeState(facesContext,view);

                            } finally {
                                state.lastViewRoot.setViewId(viewId);
                            }
                        }
                    }
                } finally { 
                    if(syncToken!=null) {
                        // The token is always released, even when saving fails.
                        SyncTokenUtil.releaseSyncToken(facesContext, key, syncToken);
                    }
                }
            }
            
            // Save the current state
            if(newSaving) {
                state.lastViewId = root.getViewId(); // Without the synctoken
                state.lastViewRoot = root;

            } else {
                // Create a new continuation => need to create a fresh state
                SerializedView view = doSaveSerializedView(facesContext,root);
                writeState(facesContext,view);
            }
            
            // In keepLast mode the state is either held in memory or already written, so no
            // SerializedView is returned.
            return null;
        }
        return super.doSaveSerializedView(facesContext);
    }

    /**
     * Keeps everything up to and including the first '!' after position 0: "!abc!rest" gives
     * "!abc!". With no such '!', p is -1 and the result is "".
     */
    private String extractTokenViewId(String viewId) {
        // here the viewId is an already doctored partial viewId
        int p = viewId.indexOf('!',1);
        return viewId.substring(0,p+1);
    }
    
    @Override
    public SerializedView doSaveSerializedView(FacesContext facesContext, UIViewRoot root) throws IOException {
        final SessionState state = getSessionState(facesContext);
        final Object syncObject = getSynchronizationObject(facesContext);
        final String fileName = getPersistedContentName(root.getViewId());
        // In async mode this call fills the ByteStreamCache set up by getOutputStream. The task
        // below only moves those bytes to disk or memory.
        final SerializedView result = super.doSaveSerializedView(facesContext, root);
        if(asyncSave) {
            java.util.concurrent.ExecutorService executor = XPagesExecutor.acquire();
            executor.execute(new Runnable() {
                public void run() {
                    // Now, the thread safety is managed outside of this method,
                    // so all the required state is already sync'ed
                    synchronized(syncObject) {
    
                        // Write the object to the file
                        ByteStreamCache cache = state.beingSerialized.get(fileName);
                        if(cache!=null) {
                            ViewState viewState = state.getViewState(fileName);
                            // If it is below the threshold, keep it in memory
                            long len = cache.getLength();
                            // With threshold 10000, a 4000-byte state stays in memory and a
                            // 20000-byte state is written to its file.
                            if(threshold<=0 || len>threshold) {
                                viewState.inMemory = null;
                                try {
                                    // Write the state to disk
                                    FileOutputStream fileouput = new FileOutputStream(viewState.file);
                                    try {
                                        cache.copyTo(fileouput);
                                    } finally {
                                        StreamUtil.close(fileouput);
                                    }
                                } catch(IOException ex) {
                                    // If the disk write fails, the bytes are kept in memory so the
                                    // view can still be restored.
                                    viewState.inMemory = cache.toByteArray();
                                }
                            } else {
                                // Keep the data in memory
                                viewState.inMemory = cache.toByteArray();
                            }
                            
                            // It has been saved, remove from the cache
                            state.beingSerialized.remove(fileName);
                        }
                    }
                }
            });
            // Async saves return the result at once; the bytes reach disk or memory later.
            return result;
        }
        return result;
    }
    
    private SessionState getSessionState(FacesContext context) {
        // Creates the session if there is none.
        HttpSession session = (HttpSession)context.getExternalContext().getSession(true);
        SessionState state = (SessionState)session.getAttribute(SESSION_KEY);
        if(state==null) {
            // Check, lock, check again, so that concurrent requests in one session create a single
            // SessionState.
            synchronized(session) {
                state = (SessionState)session.getAttribute(SESSION_KEY);
                if(state==null) {
                    File sessionDir = new File(directory,session.getId());
                    // mkdir, not mkdirs: the application directory is created in initStateManager.
                    sessionDir.mkdir();
                    state = new SessionState(sessionDir, getMaxViews(), asyncSave);
                    session.setAttribute(SESSION_KEY,state);
                }
            }
        }
        return state;
    }
    
    @Override
    protected OutputStream getOutputStream(FacesContext context, String viewId, String fileName) throws IOException {
        SessionState state = getSessionState(context);
        // Called in both modes so the entry is registered or moved to most recently used, which
        // can evict the oldest view.
        ViewState viewState = state.getViewState(fileName);
        if(asyncSave) {
            ByteStreamCache cache = new ByteStreamCache(64*1024);
            state.beingSerialized.put(fileName,cache);
            OutputStream output = cache.getOutputStream();
            if(gzip) {
                // The cache holds compressed bytes; getInputStream unwraps it with GZIPInputStream
                // in the same way.
                output = new GZIPOutputStream(output);
            }
            return output;
        }
        
        // A synchronous save overwrites the view's file directly.
        OutputStream output = new FastBufferedOutputStream(new FileOutputStream(viewState.file),64*1024);
        if(gzip) {
            output = new GZIPOutputStream(output);
        }
        return output;
    }
    
    @Override
    protected InputStream getInputStream(FacesContext context, String viewId, String fileName) throws IOException {
        SessionState state = getSessionState(context);
        
        // If the file is being serialized, get the memory cache
        if(asyncSave) {
            // A cache is present while the background copy is still pending, and it holds the
            // newest bytes for this view.
            ByteStreamCache cache = state.beingSerialized.get(fileName);
            if(cache!=null) {
                InputStream cached = cache.getInputStream();
                if(gzip) {
                    cached = new GZIPInputStream(cached);
                }
                return cached;
            }
        }
        
        InputStream is = null;
        try {
            // An unknown name creates an entry here too, so a lookup that misses can evict the
            // oldest view.
            ViewState viewState = state.getViewState(fileName);
            if(viewState.inMemory!=null) {
                is = new ByteArrayInputStream(viewState.inMemory);
            } else {
                is = new FastBufferedInputStream(new FileInputStream(viewState.file),64*1024);
            }
            if(gzip) {
                is = new GZIPInputStream(is);
            }
        } catch(IOException ex) {
            // A GZIPInputStream over data that is not gzip also fails here, and that case is
            // reported as not found as well.
            return null;// The file doesn't exist, return null = not found
        }
        return is;
    }
    
    /**
     * Eviction happens in SessionState.getViewState, which getOutputStream calls.
     */
    @Override
    protected void cleanUpViews(FacesContext context, String viewId) throws IOException {
        // Nothing to do - the cleanup is performed in getOutputStream
    }
    
    @Override
    public void doResetState(FacesContext context) {
        super.doResetState(context);
    }

    @Override
    public void sessionCreated(ApplicationEx currentApplication, HttpSessionEvent paramHttpSessionEvent) {
        // Do nothing
    }

    @Override
    public void sessionDestroyed(ApplicationEx currentApplication, HttpSessionEvent sse) {
        try {
            
            // The attribute exists only if a request in this session went through this manager.
            SessionState state = (SessionState)sse.getSession().getAttribute(FileStateManager.SESSION_KEY);
            if(state!=null && state.file.exists()) {
                deleteDirectory(state.file,ASYNC_FILEDELETION);
            }
        } catch(Throwable t) {
            // Do nothing - we just avoid the app to fail because of errors when deleting the files
        }
    }

    /**
     * Delete a directory and all its content.
     * @param file
     * @param async
     */
    private static void deleteDirectory(File file,boolean async) {
        new DirectoryCleaner().deleteDirectory(file,async);
    }
    
    static class DirectoryCleaner {
        private DirectoryCleaner() {
        }
        
        final void deleteDirectory(final File file,final boolean async) {
            // listFiles returns null for a non-directory or on an I/O error; then only the final
            // delete is attempted.
            File[] files = file.listFiles();
            if(files!=null) {
                ExecutorService executor = null;
                if(async) {
                	// Limit the thread count to a reasonable number
                    executor = Executors.newFixedThreadPool(30);
                }
                
                for(int i=0; i<files.length; i++) {
                    final File f = files[i];
                    if (f.isDirectory()) {
                        if(async) {
                            executor.execute(new Runnable() {
                                public void run() {
                                    deleteDirectory(f,false);
                                }
                            });
                        } else {
                            deleteDirectory(f,false);
                        }
                    } else {
                        f.delete();
                    }
                }
                
                if(async) {
                    try {
                        executor.shutdown();
                        // Waits up to 900 seconds for subdirectories to empty before the parent
                        // delete; an unfinished wait is not reported.
                        executor.awaitTermination(15*60, TimeUnit.SECONDS);
                    } catch (InterruptedException ex) {
                        // Do nothing - go the sync case...
                        deleteDirectory(file,false);
                    }
                }
            }
            // This fails silently if the directory still has content.
            file.delete();
        }
    }
}
