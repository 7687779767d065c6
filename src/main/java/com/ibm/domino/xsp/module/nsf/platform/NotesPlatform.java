/*
 * Adapts the Notes client platform for XPages: it answers platform-name checks, sends logging to
 * the dispatcher servlet, enforces ECL permissions through the current NotesContext, and reads
 * feature flags from Eclipse preferences. It also extends the Java security manager.
 * startingNFSService installs a manager when none exists and registers this object.
 * openingXPagesViewPart and closingXPagesViewPart keep a shared count of open XPages views. When
 * that count drops to zero, removeXPagesSecurityManager scans the current thread group for threads
 * whose context class loader is a ModuleClassLoader, and it unregisters and clears the manager
 * only if none are found and the scan snapshot stays consistent.
 */
package com.ibm.domino.xsp.module.nsf.platform;

import COM.ibm.JEmpower.applet.XPagesSecurityManager;

import com.ibm.designer.runtime.domino.bootstrap.util.StringUtil;
import com.ibm.domino.napi.c.C;
import com.ibm.domino.xsp.adapter.AdapterLogger;
import com.ibm.domino.xsp.bridge.websrv.servlets.DispatcherServlet;
import com.ibm.domino.xsp.module.nsf.ModuleClassLoader;
import com.ibm.domino.xsp.module.nsf.NotesContext;
import com.ibm.xsp.domino.ResourceHandler;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;

import lotus.notes.JavaSecurityManagerExtender;
import lotus.notes.JavaSecurityManagerExtenderFramework;
import lotus.notes.JavaSecurityThreadInfo;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

public class NotesPlatform extends AbstractNotesDominoPlatform implements JavaSecurityManagerExtender {
    public static final String NOTES_PLATFORM = "Notes"; //$NON-NLS-1$

    private static final String DEFAULT_NODE = "com.ibm.xsp.rcp";

    /**
     * Number of XPages view parts currently open. It is static, so all instances share it, but it
     * is only changed through bumpActiveXPagesCount, which clamps it at zero.
     */
    private static int activeXPagesCount = 0;

    /**
     * Per-thread guard that is set while isRegisteredAppActive reads the context class loader, so
     * a security check triggered by that read returns false instead of entering the method again.
     */
    static ThreadLocal<Boolean> threadLocalAreRecursing = new ThreadLocal<Boolean>() {                         
        protected Boolean initialValue() {
            return false;
        }
    };   

    private static final String DISABLE_XPAGES_JAVA_SECURITY_MANAGER = "disableXPagesJavaSecurityManager";
    
    // Incremented by checkAccess for XPages threads, so the active thread check can
    // tell whether the access check happened during enumeration.
    private long bumpThreadGroupAccessCount = 0;
    
    public NotesPlatform() {
    }

    @Override
    public String getName() {
        return NOTES_PLATFORM;
    }
    @Override
    public boolean isPlatform(String name) {
        if(StringUtil.equals(name, NOTES_PLATFORM)) {
            return true;
        }
        return super.isPlatform(name);
    }
    
    @Override
    public void log(Throwable t) {
        DispatcherServlet.log(t);
    }
    @Override
    public void log(String s) {
        DispatcherServlet.log(s);
    }
    
    // =================================================================================
    // ECL permission
    // =================================================================================
    
    @Override
    public void checkPermission(Permission permission) throws SecurityException {
    	        
        // getCurrentUnchecked may return null; a missing context is treated as a denial rather
        // than a pass, so every ECL check made outside a Notes context throws.
        NotesContext notesContext = NotesContext.getCurrentUnchecked();
        if (notesContext != null) {
            if (!notesContext.checkEcl(permission)) {
                String message = StringUtil.format(ResourceHandler.getString("NotesPlatform.ECLPermissionDenied"),
                        permission.toString());
                throw new SecurityException(message);
            }
        } else { // notesContext == null - so we have a problem !!
        	String message = StringUtil.format(ResourceHandler.getString("NotesPlatform.NotesContextcannotbenullforECLper"), permission.toString());
            throw new SecurityException(message);
        }
    }

    @Override
    public boolean isRegisteredAppActive() {
    	if (NotesContext.getCurrentUnchecked() != null) {
    		return true;
    	}
    	
        if (threadLocalAreRecursing.get()) { 
            // To ensure that we dont end up recursing within this method !
            return false;
        }
        threadLocalAreRecursing.set(true);
        ClassLoader contextClassLoader = AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
            public ClassLoader run() {
                return Thread.currentThread().getContextClassLoader();
            }
        });
        threadLocalAreRecursing.set(false);
        // A thread running application code is recognised by its context class loader being a
        // ModuleClassLoader; any other loader, or null, yields false.
        if (contextClassLoader instanceof ModuleClassLoader) {
           return true; 
        } else {
            return false;
        }
    }
            
    /**
     * Variant fed with thread info by the security framework: it makes the same NotesContext test
     * and then reads the loader from info instead of the current thread, so it uses neither a
     * privileged block nor the recursion guard.
     */
    public boolean isRegisteredAppActive(JavaSecurityThreadInfo info, Permission perm) {
       	
    	if (NotesContext.getCurrentUnchecked() != null) {
    		return true;
    	}
    	
        if (info.getThreadContextClassLoader()  instanceof ModuleClassLoader ) {
            return true;
        } else {
            return false;
        }
    }
    
    
    public synchronized void openingXPagesViewPart() {
        bumpActiveXPagesCount(1);
    }

    public synchronized void closingXPagesViewPart() {
        bumpActiveXPagesCount(-1);
        // Removal is attempted on every OS except macosx, but removeXPagesSecurityManager only
        // proceeds once the view count is back at zero.
        if (!Platform.getOS().equals("macosx")) {
            removeXPagesSecurityManager();
        }
    }
    
    public synchronized void startingNFSService() {
        addXPagesSecurityManager();
    }
    
    public synchronized void addXPagesSecurityManager() {
        String failedErrorString = ResourceHandler.getString("NotesPlatform.FailedtoinitializeMacSecurityMana"); //$NLS-NotesPlatform.FailedtoinitializeMacSecurityMana-01$

        if (C.getCCodeCompileVersion() || !com.ibm.commons.Platform.getInstance().isFeatureEnabled(DISABLE_XPAGES_JAVA_SECURITY_MANAGER)) {
            SecurityManager javaSecurityManager = System.getSecurityManager();
            if (javaSecurityManager == null) {
                // On macosx the manager is installed by reflectively invoking a static
                // MacSecurityManager method, and each reflective failure becomes a
                // SecurityException with the same message.
                if (Platform.getOS().equalsIgnoreCase("macosx")) {
                    // Installs the Mac security manager through reflection
                    try {
                        Class<?> mgr = Class.forName("COM.ibm.JEmpower.applet.AppletGroup");
                        Method setMgr = mgr.getMethod("MacSecurityManager");
                        setMgr.invoke(null);
                    } catch (ClassNotFoundException e) {
                        throw new SecurityException(failedErrorString);
                    } catch (NoSuchMethodException e) {
                        throw new SecurityException(failedErrorString);
                    } catch (IllegalAccessException e) {
                        throw new SecurityException(failedErrorString);
                    } catch (InvocationTargetException e) {
                        throw new SecurityException(failedErrorString);
                    }
                } else {
                    XPagesSecurityManager mgr = new XPagesSecurityManager();
                    System.setSecurityManager(mgr);
                }
                // Re-read so that the manager now in place, including one installed by the
                // reflective call, is the one checked below.
                javaSecurityManager = System.getSecurityManager(); // Check if it was set ?
            }
            // A manager that already exists but is not a JavaSecurityManagerExtenderFramework
            // cannot host this extender, so it is rejected with an exception.
            if (!(javaSecurityManager instanceof JavaSecurityManagerExtenderFramework) ) {
                throw new SecurityException(ResourceHandler.getString("NotesPlatform.UnexpectedJavaSecurityManageralre")); //$NLS-NotesPlatform.UnexpectedJavaSecurityManageralre-01$
            } else {
                // Registration is skipped when this object is already registered, so repeated
                // calls do not add it twice.
                if (!((JavaSecurityManagerExtenderFramework) javaSecurityManager).isJavaSecurityManagerExtenderRegistered(this)) {
                    this.isRegisteredAppActive();
                    ((JavaSecurityManagerExtenderFramework) javaSecurityManager).registerJavaSecurityManagerExtender(this);
                }
            }
        }
    }

    private synchronized void bumpActiveXPagesCount(int count) {
        activeXPagesCount += count;
        // Clamp so an unmatched close cannot drive the count negative, for example a count of 0
        // plus -1 stays 0.
        if (activeXPagesCount < 0) {
            activeXPagesCount = 0;
        }
    }

    private synchronized int getActiveXPagesCount() {
        return activeXPagesCount;
    }
            
    private synchronized void bumpThreadGroupAccessCount(int count) {
        bumpThreadGroupAccessCount += count;
    }
    
    public synchronized long getThreadGroupAccessCount() {
        return bumpThreadGroupAccessCount;
    }
    
    /**
     * Called by the framework for thread group access checks. Only threads whose context loader is
     * a ModuleClassLoader bump the counter, which removeXPagesSecurityManager compares before and
     * after enumerating threads.
     */
    public void checkAccess(JavaSecurityThreadInfo infoObj, ThreadGroup thr) {
        if (infoObj != null && infoObj.getThreadContextClassLoader() != null) {
            if (infoObj.getThreadContextClassLoader() instanceof ModuleClassLoader) {
                bumpThreadGroupAccessCount(1);
            }
        }
    }
    
    public synchronized void removeXPagesSecurityManager() {
        
        boolean shouldRemoveJavaSecurityManager = false;
        // When the number of XPages windows open reaches 0, we iterate through all of the
        // threads looking for a thread associated with the XPages ClassLoader.
        if ((getActiveXPagesCount() == 0) && (System.getSecurityManager() != null)) {      
            
            shouldRemoveJavaSecurityManager = true;
            if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                AdapterLogger.NOTESCONTEXT.traceDebug("Last XPages window - Running XPages thread check."); //$NON-NLS-1$
            }
            
            ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();                      
            // For example, 20 active threads give 1020 slots, so enumerate leaves trailing null
            // slots unless many threads appear during the call.
            Thread[] threads = new Thread[threadGroup.activeCount()+1000]; // Extra room for threads started meanwhile
            
            // Reading the count before and after enumerate brackets the scan; any checkAccess from
            // an XPages thread in between makes the two values differ.
            long tccBeforeCallcount = getThreadGroupAccessCount();
            threadGroup.enumerate(threads);
            
            long tccAfterCallcount = getThreadGroupAccessCount();
            
            // ThreadGroup.enumerate silently drops threads that do not fit, so a filled last slot
            // means XPages threads could be missed.
            if (threads[threads.length-1]!=null) { // The last slot is filled, so the list may be incomplete
                shouldRemoveJavaSecurityManager = false;
                if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                    AdapterLogger.NOTESCONTEXT.traceDebug("Last XPages window - Thread list grown by 1000."); //$NON-NLS-1$
                }
            }
            if (tccBeforeCallcount == tccAfterCallcount) {
                // The last slot is left out because it only serves as the overflow marker; the
                // loop stops at the first null because enumerate fills the array from index 0.
                for(int i=0; i < threads.length-1; i++) {
                    final Thread t = threads[i]; 
                    if (threads[i] == null) {
                        break;
                    }
                    // Another thread's context loader is read inside a privileged block, so the
                    // installed manager checks this class's permissions rather than the caller's.
                    ClassLoader ccl = AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
                        public ClassLoader run() {
                            return t.getContextClassLoader();
                        }
                    });
                    if (ccl instanceof ModuleClassLoader) {
                        shouldRemoveJavaSecurityManager = false;
                        if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                            AdapterLogger.NOTESCONTEXT.traceDebug("Last XPages window - Found: Thread="+t.getName()+"("+t.getId()+")"+"Group="+threadGroup.getName()+"."); //$NON-NLS-1$//$NON-NLS-2$
                        }
                        break;
                    }
                } 
            } else {               
                // The access count changed during the enumeration, so the snapshot is not reliable
                shouldRemoveJavaSecurityManager = false; 
                if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                    AdapterLogger.NOTESCONTEXT.traceDebug("Last XPages window - Snapshots do not match."); //$NON-NLS-1$
                }
            } 
        }
        // Only unregister XPages javaSecurityManger when there are no more open XPages windows
        // and no XPages threads were found.
        if ((C.getCCodeCompileVersion() || !com.ibm.commons.Platform.getInstance().isFeatureEnabled(DISABLE_XPAGES_JAVA_SECURITY_MANAGER)) && shouldRemoveJavaSecurityManager) {
            SecurityManager javaSecurityManager;
            javaSecurityManager = System.getSecurityManager();
            if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                AdapterLogger.NOTESCONTEXT.traceDebug("Last XPages window - Remove XPages Security Manager."); //$NON-NLS-1$
            }
            // The extender is unregistered first. The manager itself is cleared only off macosx,
            // where addXPagesSecurityManager installed it directly instead of through reflection.
            if (javaSecurityManager != null && javaSecurityManager instanceof JavaSecurityManagerExtenderFramework) {
                ((JavaSecurityManagerExtenderFramework) javaSecurityManager).removeJavaSecurityManagerExtender(this);
                if (!Platform.getOS().equals("macosx")) {
                    System.setSecurityManager(null);
                }
            }
        } 
        if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
            AdapterLogger.NOTESCONTEXT.traceDebug("XPages window - Closed XPages."); //$NON-NLS-1$
        }
    }
    
    // =================================================================================
    // Properties and resources
    // =================================================================================
    

    @Override
    public InputStream getGlobalResource(String name) {
        return super.getGlobalResource(name);
    }

    @Override
    public boolean isFeatureEnabled(String name) {
        // enableAdvStateMgr is always reported as disabled, before any preference lookup.
        if(StringUtil.equals(name, "enableAdvStateMgr")) {
            return false;
        }
        
        if(StringUtil.isEmpty(name)) {
            return false;
        }
        String node = DEFAULT_NODE;
        // A name with a slash selects the node: "a/b" reads key "b" from node "a"; without a slash
        // the key is read from DEFAULT_NODE.
        int index = name.indexOf("/");
        if(index!=-1) {
            String[] s = StringUtil.splitString(name, '/', true);
            node = s[0];
            name = s[1];
        }
        return isFeatureEnabled(node, name);
    }
    
    /**
     * An empty node falls back to DEFAULT_NODE and an empty key gives false. With null contexts
     * the Eclipse preferences service searches its default scope order and returns false when the
     * key is unset.
     */
    public boolean isFeatureEnabled(String node, String key) {
        if(StringUtil.isEmpty(node)) {
            node = DEFAULT_NODE;
        }
        if(StringUtil.isEmpty(key)) {
            return false;
        }
        IPreferencesService service = Platform.getPreferencesService();
        return service.getBoolean(node, key, false, null);        
    }
}
