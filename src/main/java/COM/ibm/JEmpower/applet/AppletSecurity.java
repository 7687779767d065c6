/*
 * Screens permission requests from applet code, JavaScript callers and agent threads, acting as
 * the installed security manager. checkPermission handles a few requests directly, then sends each
 * remaining Permission by type to a per-kind checker. That checker allows it, passes it to the
 * base SecurityManager, or calls maybeFailSecurity, which either shows a native prompt, waits for
 * a dialog answer through the applet's security context, or makes reflective ECL calls. Connection
 * checks map host names to AppletSecurityDomain entries that reset builds from system properties
 * and caches per host. State shared across calls includes that cache, recursion guards, a set of
 * threads that never get prompts, and an optional extender that only one calling class may
 * register.
 */
package COM.ibm.JEmpower.applet;

import java.awt.AWTPermission;
import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.SocketPermission;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PrivilegedAction;
import java.security.SecurityPermission;
import java.security.cert.Certificate;
import java.util.Hashtable;
import java.util.PropertyPermission;
import java.util.StringTokenizer;

import lotus.domino.Trace;
import lotus.domino.util.Platform;
import lotus.notes.AgentThreadGroup;
import lotus.notes.JavaSecurityManagerExtender;
import lotus.notes.JavaSecurityManagerExtenderFramework;

public class AppletSecurity extends SecurityManager  implements JavaSecurityManagerExtenderFramework {
	
	private final Trace t = new Trace( AppletSecurity.class );

    // Network downloading policy
    static final int NETWORK_NONE = 1;
    static final int NETWORK_HOST = 2;
    static final int NETWORK_UNRESTRICTED = 3;
    static final int NETWORK_DOMAIN = 4;
    static final int NETWORK_DISABLE = 5;

    // Codes for security exceptions. Codes are in 2 parts.
    // Number | name
    // The number is passed to the native security check.
    // The name is used by Java code to look up the exception message by name.
    static final String SECURITY_CODE_CLASSLOADER = "1|classloader";
    static final String SECURITY_CODE_THREAD = "2|thread";
    static final String SECURITY_CODE_THREADGROUP = "3|threadgroup";
    static final String SECURITY_CODE_EXIT = "4|exit";
    static final String SECURITY_CODE_EXEC = "5|exec";
    static final String SECURITY_CODE_LINK = "6|link";
    static final String SECURITY_CODE_PROPERTIES = "7|properties";
    static final String SECURITY_CODE_PROPERTY = "8|property";
    static final String SECURITY_CODE_FILE_READ = "9|file.read";
    static final String SECURITY_CODE_FILE_WRITE = "10|file.write";
    static final String SECURITY_CODE_FD_READ = "11|fd.read";
    static final String SECURITY_CODE_FD_WRITE = "12|fd.write";
    static final String SECURITY_CODE_SOCKET_LISTEN = "13|socket.listen";
    static final String SECURITY_CODE_SOCKET_ACCEPT = "14|socket.accept";
    static final String SECURITY_CODE_SOCKET_CONNECT = "15|socket.connect";
    static final String SECURITY_CODE_PROTOCOL = "16|protocol";
    static final String SECURITY_CODE_PACKAGE = "17|package";
    static final String SECURITY_CODE_DEFINITION = "18|definition";
    static final String SECURITY_CODE_FACTORY = "19|factory";
    static final String SECURITY_CODE_SOCKET_CONNECT_NODNS = "20|socket.connect.nodns";
    static final String SECURITY_CODE_SOCKET_CONNECT_NODNSNOTRUST = "21|socket.connect.nodnsnotrust";
    static final String SECURITY_CODE_MEMBER = "22|member";
    static final String SECURITY_CODE_PRINTJOB = "23|printjob";
    static final String SECURITY_CODE_CLIPBOARD = "24|clipboard";
    static final String SECURITY_CODE_AWTEVENTQUEUE = "25|awteventqueue";
    static final String SECURITY_CODE_FILE_DELETE = "26|file.delete";
    static final String SECURITY_CODE_TOPLEVELWINDOW = "27|toplevelwindow";

    // bounds of the port range
    private static final int PORT_MIN = 0;
    /**
     * Together with PORT_MIN this is the full range that parsePort returns for a missing, empty or
     * "*" spec, and that checkSocketPermission uses when a name has no port or an unparsable one.
     */
    private static final int PORT_MAX = 65535;

    // a table of allowable protocols given by
    // -Dappletviewer.security.protocols="protocol1 protocol2 protocol3 ..."
    private Hashtable allowedProtocols;

    // Our list of domains.
    private AppletSecurityDomain[] domains;

    // Caches host to domain lookups.
    private Hashtable hostDomains;

    // use to mark when we enter checkConnect to avoid circular recursion
    // where "http://myhost/file.html" generates a nodns check which
    // relooks up "myhost" via a checkConnect with that as the "target"
    private boolean isInCheckConnect = false;

    /**
     * Set while stackContainsDoPrivilegedFrame prints a stack trace; a nested call reached during
     * that print returns true at once instead of starting a second scan.
     */
    private boolean isCheckingStackForDoPrivilegedFrame = false;

    // SecurityManager.inCheck and currentClassLoader() left the JDK: the flag is kept here, and the
    // loader is the nearest caller's that is not the host's own (nor the JDK's)
    private boolean inCheck;

    /**
     * Walks getClassContext from the innermost frame outward and returns the first loader that is
     * not the bootstrap (null), this class's own, the system or the platform loader. If every
     * frame uses one of those loaders it returns null, and checkPermission then allows the request
     * for callers outside JavaScript. For example, an applet class defined by an AppletClassLoader
     * that asks to read a file yields that loader.
     */
    private ClassLoader currentClassLoader() {
        ClassLoader host = AppletSecurity.class.getClassLoader();
        for (Class c : getClassContext()) {
            ClassLoader l = c.getClassLoader();
            if (l != null && l != host && l != ClassLoader.getSystemClassLoader() && l != ClassLoader.getPlatformClassLoader())
                return l;
        }
        return null;
    }

    // this is used to detect reentrant security manager entry, on each thread.
    private ThreadLocal areRecursing = new ThreadLocal();
    
    // this is the list of threads which do not popup security dialogs
    private Hashtable quietSecurityThreads;
    
    /**
     * Extender consulted on the Mac path of checkPermission for threads outside an agent thread
     * group; only register/removeJavaSecurityManagerExtender change it, after checking the call
     * stack.
     */
    private JavaSecurityManagerExtender xsmx = null;
    

    // localized messages provided by appletviewer
    private static AppletMessageHandler amh = new AppletMessageHandler("appletsecurity");
    /**
     * When true, IsInSameDirectoryAsApplet prints both jar URLs and their protocols and hosts to
     * standard output.
     */
    public static  boolean debug = false;

    /**
     * Read once at class initialisation; checkAWTPermission tests it for Linux and checkPermission
     * tests it for the Mac name.
     */
    private static String osname = Platform.getName();

	/**
	 * Reflective handles filled in by the static block below; each stays null when its class or
	 * method cannot be found, and agentInfo and javaConnectLoader then report that no such check
	 * exists.
	 */
	private static Class agentInfoClass;
	private static Method agentInfo_checkECL;
	private static Class agentThreadGroupClass;
	private static Method agentThreadGroup_getAgentInfo;
	private static Class javaConnectLoaderClass;
	private static Method javaConnectLoader_checkECL;
	
	static {
    	// Resolves each class and its checkECL(int, int, String) or no-argument getAgentInfo
    	// method once; "".getClass() is String.class.
    	Class[] checkEclTypes = { int.class, int.class, "".getClass() };
    	agentInfoClass = klass( "lotus.domino.AgentInfo" );
    	agentInfo_checkECL = method( agentInfoClass, "checkECL", checkEclTypes );
    	
    	agentThreadGroupClass = klass( "lotus.notes.AgentThreadGroup" );
    	agentThreadGroup_getAgentInfo = method( agentThreadGroupClass, "getAgentInfo", null );
    	
    	Class[] javaConnectEclTypes = { int.class, int.class, "".getClass() };
    	javaConnectLoaderClass = klass( "lotus.domino.JavaConnectLoader" );
    	javaConnectLoader_checkECL = method( javaConnectLoaderClass, "checkECL", javaConnectEclTypes );
	}

    /**
     * Returns null instead of throwing when the class cannot be loaded, so a platform without
     * these classes simply loses the matching ECL check.
     */
    private static Class klass(String name) {
		Trace.TRACE_MSG( AppletSecurity.class, "klass (%s)", name );
		try {
    		return Class.forName( name );
    	} catch (Exception e) {
    		Trace.TRACE_MSG( AppletSecurity.class, "klass exception", e );
    		// not defined on this platform, so reflection fails
    	}
   		return null;				// signal reflection disabled
    }
    
    /**
     * If klass is null, getMethod throws a NullPointerException, which the catch turns into a null
     * result as well, so a missing class always gives a missing method.
     */
    private static Method method(Class klass, String name, Class[] parmTypes) {
    	Trace.TRACE_MSG( AppletSecurity.class, "method (%s %s)", klass, name );
    	try {
    		return klass.getMethod( name, parmTypes );
    	}  catch (Exception e) {
    		Trace.TRACE_MSG( AppletSecurity.class, "method exception", e );
    		// not defined on this platform, so reflection fails
    	}
	    return null;				// signal reflection disabled
    }
    
    /**
     * Native ECL flags for a numeric security code; checkECL passes them as the first two
     * arguments of the reflective checkECL call.
     */
    private native int getECLFlag1(int SecurityCode);
    private native int getECLFlag2(int SecurityCode);
    /**
     * In the JavaScript path it is called with -1 for both window ids and a false result denies
     * the request. In the applet path the result is not read; the answer arrives through the
     * AppletSecurityContext.
     */
    private native boolean pCheckSecurity(
                        int clientId,
                        int embedder,
                        int SecurityCode,
                        String message);
    /**
     * Decides, in checkPermission, maybeFailSecurity, checkURLConnect, checkConnect and
     * checkSocketPermission, whether the JavaScript rules apply.
     */
    private native boolean pIsInJavaScript();

	/**
	 * The quiet-thread table is created once here, while reset builds the domain and protocol
	 * tables and can be called again later.
	 */
	public AppletSecurity() {
		t.TRACE_MSG( "AppletSecurity()" );
        quietSecurityThreads = new Hashtable();
        reset();
    }

    /**
     * Rebuilds all domain and protocol state from system properties and discards the host cache,
     * so later lookups reflect the current property values.
     */
    public void reset() {
    	t.TRACE_MSG( "reset" );
        // create the table of hostnames to domain
        hostDomains = new Hashtable();

        // create the set of hostname->domain mappings
        StringTokenizer st = new StringTokenizer(System.getProperty("appletviewer.security.domains", ""));
        // The array gets one extra slot for AppletSecurityDomain(null), which domainForHost tries
        // last; a property value of "a b" gives three entries.
        int    n = st.countTokens();
        
        domains = new AppletSecurityDomain[n + 1];
        
        for (int i = 0; i < n; i++)
            domains[i] = new AppletSecurityDomain(st.nextToken());
        domains[n] = new AppletSecurityDomain(null);
        
        // A missing property leaves allowedProtocols null, meaning no protocol list is enforced; a
        // present but empty property gives an empty table, so every protocol lookup fails.
        String allowed = System.getProperty("appletviewer.security.protocols");

        if (allowed != null) {
            allowedProtocols = new Hashtable();
            st = new StringTokenizer(allowed);
            
            while (st.hasMoreTokens())
                allowedProtocols.put((Object) st.nextToken(), "");
                
        } else {
            allowedProtocols = null;
        }
    }

	/**
	 * Walks from the current thread's group up through its parents and stops at the first group of
	 * the agent thread group class. It returns the result of getAgentInfo on that group, or null
	 * if no such group exists or the call throws. Groups further up are not tried after the first
	 * match.
	 */
	private Object  agentInfo() {
		t.TRACE_MSG( "agentInfo" );
    	// no AgentInfo class in this release?
    	if (agentThreadGroupClass==null || agentThreadGroup_getAgentInfo==null) return null;
    	
    	ThreadGroup tg = Thread.currentThread().getThreadGroup();
    	while (tg != null) {
    		if (agentThreadGroupClass.isInstance(tg)) {
    			try {
    				return agentThreadGroup_getAgentInfo.invoke( tg, (Object[])null );
    			} catch (Exception e) {
    				// no agent info available
    			}
    			break;
    		} else {
    			tg = tg.getParent();
    		}
    	}
    	return null;
	}
	/**
	 * Returns the thread's context class loader only when it is an instance of the loader class;
	 * otherwise null, which makes maybeFailSecurity fall back to the agent check.
	 */
	private ClassLoader javaConnectLoader() {
		t.TRACE_MSG( "javaConnectLoader" );
		// no JavaConnect class in this release?
		if (javaConnectLoaderClass==null) return null;
		
    	ClassLoader cl = Thread.currentThread().getContextClassLoader();
    	if (cl==null) return null;
    	
    	if (javaConnectLoaderClass.isInstance(cl)) return cl;
    	return null;
	}
	
	/**
	 * Narrows currentClassLoader to an AppletClassLoader; a loader of any other type yields null,
	 * which maybeFailSecurity treats as a plain Java caller rather than an applet.
	 */
	private AppletClassLoader appletClassLoader() {
		ClassLoader l = currentClassLoader();
		t.TRACE_MSG( "appletClassLoader", l );
        if (l != null && l instanceof AppletClassLoader)
            return (AppletClassLoader) l;
        return null;
    }

    private AppletResourceLoader appletResourceLoader() {
        AppletClassLoader l = appletClassLoader();
        if (l != null)
            return l.resources;
        return null;
    }
    
    /**
     * True for ports 1 through 1023; port 0 is excluded because PORT_MIN is 0 and the test is
     * strict. Callers pass the upper end of a range, so "80" counts as privileged but "80-8080"
     * does not.
     */
    private boolean isPrivelegedPort(int port) {
        return (PORT_MIN < port && port < 1024);
    }

    /**
     * Gives the ID of the calling applet's security context, or 0 when the caller is not an applet
     * or its loader has no context.
     */
    public int getAppletWindowHwnd() {
        AppletClassLoader loader = appletClassLoader();

        if (loader != null) {
            AppletSecurityContext ctx = AppletGroup.getAppletSecurityContext(loader);
            
            if (ctx != null)
                return ctx.getID();
        }
        return 0;
    }
    
    /**
     * Returns the previous flag so a caller can restore it in a finally block, as the NETWORK_HOST
     * branch of checkConnect does.
     */
    public boolean setInCheck(boolean newValue) {
        boolean res = inCheck;
        inCheck = newValue;
        return res;
    }

    /**
     * Returns whether the thread was already quiet, because both put and remove return the
     * previous entry. In the applet path of maybeFailSecurity, a quiet thread is refused at once
     * instead of being shown a prompt. Entries stay in the table until they are removed.
     */
    public synchronized boolean setCurrentThreadQuiet(boolean newQuiet) {
        Thread t  = Thread.currentThread();
        Object res = newQuiet ?
            quietSecurityThreads.put(t, t) : 
            quietSecurityThreads.remove(t);

        return (res != null);
        
    }
    
    public synchronized boolean isCurrentThreadQuiet() {
        Thread t  = Thread.currentThread();
        return quietSecurityThreads.containsKey(t);
    }
    
    /**
     * Boxes the two native flags and the message to match the checkECL(int, int, String)
     * signature; a true result means the request was rejected. The exit code is refused even when
     * the call accepts it, and any reflective failure, including a result that is not a Boolean,
     * becomes a denial.
     */
    private void checkECL (Method method, Object target, String code, int secCode, String msg) {
    	Integer flag1 = new Integer(getECLFlag1(secCode));
    	Integer flag2 = new Integer(getECLFlag2(secCode));
    	Object[] args = new Object[]{ flag1,flag2,msg };
    	t.TRACE_MSG( "checkECL", method, target, code, msg );
    	SecurityException se = null;
    	
    	try {
    		boolean rejected = ((Boolean) method.invoke(target, args)).booleanValue();
    		if (rejected || code==SECURITY_CODE_EXIT) se = new SecurityException(msg);
    	} catch (Exception e) {
    		t.TRACE_MSG( "checkECL exception", e );
    		se = new SecurityException(msg);
    	}

    	if (se!=null) {
    		t.TRACE_MSG( "checkECL generating exception", se );
    		throw se;
    	}
	}
    
    private void failSecurity(String code) {
        failSecurity(code, null, null);
    }
    
    private void failSecurity(String code, String name) {
        failSecurity(code, name, null);
    }

    /**
     * Always throws and never prompts. The message key is the text after '|', so "4|exit" looks up
     * "exit", with name1 and name2 as message arguments.
     */
    private synchronized void failSecurity(String code, String name1, String name2) {
        t.TRACE_MSG( "failSecurity", code, name1, name2 );
        int i = code.indexOf('|');

        String msg = amh.getMessage(code.substring(i+1), name1, name2);
        SecurityException se = new SecurityException(msg);
        t.TRACE_MSG( "failSecurity generating exception", msg );
        throw se;
    }

    private void maybeFailSecurity(String code) {
        maybeFailSecurity(code, null, null);
    }
    
    private void maybeFailSecurity(String code, String name) {
        maybeFailSecurity(code, name, null);
    }

    /**
     * Splits the code at '|', so "15|socket.connect" gives numeric code 15 and message key
     * "socket.connect". Returning normally means the request is allowed. One of three paths
     * decides: JavaScript callers, callers loaded by an AppletClassLoader, and all other callers.
     */
    private synchronized void maybeFailSecurity(String code, String name1, String name2) {
        t.TRACE_MSG( "maybeFailSecurity", code, name1, name2 );
        int i = code.indexOf('|');
        String name = code.substring(i+1);
        int secCode = Integer.parseInt(code.substring(0, i));
        String msg = amh.getMessage(name, name1, name2);
        AppletClassLoader l;
        
        // If running in JavaScript
        if (pIsInJavaScript()) {
            // For JavaScript only the native check decides; a false result denies the request.
            if (!pCheckSecurity(-1, -1, secCode, msg)) {
                SecurityException se = new AppletSecurityException(msg);
                t.TRACE_MSG( "maybeFailSecurity generating exception", msg );
                throw se;
            }
        } else if ((l = appletClassLoader()) != null) { // if a notes applet
            AppletSecurityContext ctx = AppletGroup.getAppletSecurityContext(l);
            AppletSecurityException ae = new AppletSecurityException(msg);
            
            // Without a security context, or on a quiet thread, the applet is refused without a
            // prompt.
            if (ctx == null ||  isCurrentThreadQuiet())
                throw ae;
            
            // Locking the context lets only one prompt per applet run at a time. resetResponse
            // runs before the native call so that an earlier answer is not reused. The thread then
            // polls every 100 ms until the answer arrives; an interruption is a denial, and only a
            // response of 1 allows the request.
            synchronized (ctx) {
                ctx.resetResponse();
                pCheckSecurity(ctx.getID(), ctx.getEmbeddingHwnd(), secCode, msg);

                try {
                    while(!ctx.isResponseSet())         // ensure that we receive answer back
                        Thread.currentThread().sleep(100);
                } catch (Exception e) {
                   throw ae;
                }
                
                if (ctx.getResponse() != 1)
                    throw ae;
            }  
        } else { // if a java applet
            // A plain Java caller is always refused exit, before any ECL check runs.
            if (code == SECURITY_CODE_EXIT) {
            	SecurityException se = new SecurityException(msg);
            	t.TRACE_MSG( "maybeFailSecurity generating exception5", msg );
                throw se;
            }
            // The context-loader check takes precedence over the agent check; when neither
            // applies, the request is allowed without any check.
            ClassLoader jcLoader = javaConnectLoader();
            if (jcLoader != null) {
            	checkECL( javaConnectLoader_checkECL, jcLoader, code, secCode, msg );
            } else {
            	Object info = agentInfo();
            	if (info!=null) {
            		checkECL( agentInfo_checkECL, info, code, secCode, msg );
            	}
            }
        }
    }
    
    /**
     * Looks up "<name>.applet", so for "user.home" it reads "user.home.applet". Boolean(String) is
     * true only for "true" in any letter case, so a missing or other value gives false and the
     * caller prompts.
     */
    private boolean correspondingAppletPropertyDefined(String propertyName) {
        final String key_applet = propertyName + ".applet";
        
        String value = (String)AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    return System.getProperty(key_applet);
                }
            });
        
        return (new Boolean(value).booleanValue());
    }
    
    /**
     * Checks the cache first, then the domains in array order; the first domain whose inDomain
     * accepts the host is cached and returned. Null comes back when none accepts it.
     */
    private synchronized AppletSecurityDomain domainForHost(String host) {
    	t.TRACE_MSG( "domainForHost", host );
    	
    	AppletSecurityDomain d = (AppletSecurityDomain) hostDomains.get(host);
    	
        if (d != null)
            return d;
        
        // Go through our list of domains and see if any are in the domain
        for (int i = 0; i < domains.length; i++) {
            AppletSecurityDomain dom = domains[i];
            
            if (dom.inDomain(host)) {
                hostDomains.put(host, dom);
                return dom;
            }
        }

        return null;
    }
 
    /**
     * True only when the caller is an applet with a file: base, its input jar's code source
     * implies its jar's code source, and the file's canonical path lies under the base's canonical
     * path. Path.startsWith compares whole name elements, so a base of "/apps/x" does not cover
     * "/apps/xy/f". Canonicalising resolves "..", so "/apps/x/../y" falls outside the base. An
     * IOException gives false.
     */
    private boolean IsInSameDirectoryAsApplet(String file) {
    	t.TRACE_MSG( "IsInSameDirectoryAsApplet", file );
    	AppletClassLoader l = appletClassLoader();
        if (l == null)
            return false;
        URL base = l.base;
        if (base == null || !(base.getProtocol().equals("file")))
            return false;
        AppletResourceLoader resourceLoader = appletResourceLoader();
        if (resourceLoader != null){
            // the input jar's code source must imply the applet jar's code source
            if (debug) {
            	System.out.println("getInputJarUrl:"+resourceLoader.getInputJarUrl());
            	System.out.println("getJARUrl:"+resourceLoader.getJARUrl());
            	System.out.println("resourceLoader.getInputJarUrl().getProtocol():"+resourceLoader.getInputJarUrl().getProtocol());
            	System.out.println("resourceLoader.getJARUrl().getProtocol():"+resourceLoader.getJARUrl().getProtocol());
            	System.out.println("resourceLoader.getInputJarUrl().getHost() :"+resourceLoader.getInputJarUrl().getHost());
            	System.out.println("resourceLoader.getJARUrl().getHost():"+resourceLoader.getJARUrl().getHost());
            }
            // The code-source test is skipped when either URL has no protocol; otherwise a failed
            // implies check returns false before the path comparison.
            if (resourceLoader.getInputJarUrl().getProtocol() != null && resourceLoader.getJARUrl().getProtocol() != null) {
            	CodeSource targetCodeSource = new CodeSource(resourceLoader.getInputJarUrl(),(Certificate[]) null);
            	CodeSource applicableCodeSource = new CodeSource(resourceLoader.getJARUrl(),(Certificate[]) null);
            	if (!targetCodeSource.implies(applicableCodeSource))
            		return false;
            } 
        }
        // The canonical-path lookups run inside doPrivileged, with file and base captured from the
        // enclosing method.
        return ((Boolean)AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run()  {
                	Boolean isInSameDirectoryAsApplet = Boolean.FALSE;
                	try{		
                	if (new File(file).getCanonicalFile().toPath().startsWith(new File(base.getFile()).getCanonicalFile().toPath()))
                		isInSameDirectoryAsApplet = Boolean.TRUE;

                	} catch (IOException io_exc){
                	}
                    return isInSameDirectoryAsApplet;
                }
            })).booleanValue();
    }
    
    /**
     * Prints the stack of a fresh Exception into a DoPrivilegedActionWriter and returns its
     * detectedDoPrivilegedString flag. The method is synchronized, so only one scan runs at a
     * time; a reentrant call returns true, and any exception during the scan gives false. The
     * finally block clears the guard on every exit.
     */
    private synchronized boolean stackContainsDoPrivilegedFrame() {
    	t.TRACE_MSG( "stackContainsDoPrivilegedFrame" );
    	if (isCheckingStackForDoPrivilegedFrame)
            return true;
        isCheckingStackForDoPrivilegedFrame = true;
        try {
            DoPrivilegedActionWriter dopaw = new DoPrivilegedActionWriter();
            new Exception().printStackTrace(new PrintWriter(dopaw));
            return dopaw.detectedDoPrivilegedString ;
        } catch (Exception e) {
        	t.TRACE_MSG( "stackContainsDoPrivilegedFrame", e );
            return false;
        }  finally {
            isCheckingStackForDoPrivilegedFrame = false;
        }
    }
    
    /**
     * Turns the check into an AWTPermission request; it returns true only if that request did not
     * throw.
     */
    public boolean checkTopLevelWindow(Object w) {
        if (w == null) {
            throw new NullPointerException("window can't be null");
        }
        checkPermission(new AWTPermission("showWindowWithoutWarningBanner"));
        return true;
    }
    
    /**
     * Routed as a file "execute" permission, which checkFilePermission handles with the exec code
     * when the caller is not exempt.
     */
    public void checkExec(String cmd) {
        checkPermission(new FilePermission(cmd, "execute"));
    }

    /**
     * check to see if JavaScript or applets are trying to get to the
     * lotus.domino packages.
     */
    public void checkCanAccessDominoClasses() {
        // Only JavaScript callers are checked; other callers return without any check.
        if (pIsInJavaScript()) {
            checkPackageAccess("lotus.domino");
        }
    }

    /**
     * check if the protocol is allowed before the url gets opened
     */
    public synchronized void checkEnabled(URL url) {
        // Called before a URL is opened. Protocol screening uses only the allowedProtocols table
        // and does not depend on the caller's base URL.
        String protocol = url.getProtocol();

        // If there's a list of allowable protocols, and the current protocol
        // isn't in the list, then throw a SecurityException.
        if ((allowedProtocols != null) && 
            (allowedProtocols.get(protocol) == null))
            maybeFailSecurity(SECURITY_CODE_PROTOCOL, protocol);

        // If networking is disabled, then only classes from the codebase
        // may be downloaded.
        if (domainForHost(url.getHost()).networkMode == NETWORK_DISABLE) {
            failSecurity(SECURITY_CODE_CLASSLOADER);
        }
    }
    
    /**
     * JavaScript callers always go through the protocol prompt, and callers that are not applets
     * are allowed. An applet may open URLs only with its base's protocol. For http, https, ftp and
     * gopher it then needs a host check. A file URL also needs a host check and a path that starts
     * with the base path, so base "/apps/a/" admits "/apps/a/img.gif". The notes protocol is
     * allowed.
     */
    public synchronized void checkURLConnect(URL url) {
        if (pIsInJavaScript()) {
            maybeFailSecurity(SECURITY_CODE_PROTOCOL, url.getProtocol());
            return;
        }
        AppletClassLoader l = appletClassLoader();
        
        // If it's not from an applet presently
        if (l == null)
            return;
            
        String protocol = l.base.getProtocol();
        String specifiedProtocol = url.getProtocol();
        
        // If the protocol from the applet matches the protocol of the
        // specified URL,
        if (protocol.equals(specifiedProtocol)) {
            // If there's a list of allowable protocols, and this protocol
            // isn't in the list, then throw a SecurityException.
            if ((allowedProtocols != null) && 
                (allowedProtocols.get(protocol) == null))
                maybeFailSecurity(SECURITY_CODE_PROTOCOL, protocol);

            if ((protocol.equals("http")) || (protocol.equals("https")) ||
                (protocol.equals("ftp")) || (protocol.equals("gopher"))) {
                checkConnect(url.getHost(), url.getPort());
                return;
            } else if (protocol.equals("file")) {
                checkConnect(url.getHost(), url.getPort());
                String base = l.base.getFile();
                String target = url.getFile();
                
                if ((base == null) || (target == null) || (target.startsWith(base)))
                    return;
            } else if (protocol.equals("notes")) {
                return;
            }
        }

        // Reached on a protocol mismatch, an unlisted protocol, or a file target outside the base
        // directory.
        maybeFailSecurity(SECURITY_CODE_PROTOCOL, specifiedProtocol);
    }

    /**
     * check to see if a connect can occur.  If {@code host.equals(target)},
     * then it is assumed you are checking to see if you can connect to
     * {@code target}.  If {@code !host.equals(target)} then {@code target}
     * must resolve to the same address as {@code host}.
     */
    private synchronized void checkConnect(String host, String target) {
        // Reads the "trustProxy" system property with Boolean.getBoolean inside doPrivileged; it
        // is true only when the property is "true".
        checkConnect(host,target,((Boolean)AccessController.doPrivileged(
                                                            new PrivilegedAction() {
                                                                public Object run() {
                                                                    return Boolean.getBoolean("trustProxy") ? Boolean.TRUE : Boolean.FALSE;
                                                                }
                                                            })).booleanValue());
    }
    
    /**
     * The isInCheckConnect guard is one flag for the whole instance, held under this object's
     * lock. A nested check started from inside maybeFailSecurity is therefore allowed without
     * further checking, and the finally block clears the guard. An empty host and an empty target
     * together are allowed.
     */
    private synchronized void checkConnect(String host, String target, boolean trustProxy) {
        // Either "target" is on the same machine as "host" (both names resolve
        // to the same address), or "host" equals "target" and the name can be
        // resolved (or the proxy is trusted).
        if (isInCheckConnect)
            return;

        if (((host == null) || (host.length() == 0)) && 
            ((target == null) || (target.length() == 0)))
            return;

        // Get the domain code for the host
        AppletSecurityDomain d = domainForHost(host);

        try {
            isInCheckConnect = true;
            
            // Branch off to process based on the networkMode
            switch(d.networkMode) {

            case NETWORK_NONE:
            case NETWORK_DISABLE:
                // No network connections
                maybeFailSecurity(SECURITY_CODE_SOCKET_CONNECT, host, target);
                break;

            // When the names differ, both are resolved and their addresses must match. If a name
            // cannot be resolved, the prompt names the target if resolving it failed, and
            // otherwise the host. When the names are equal, the target must resolve unless the
            // proxy is trusted.
            case NETWORK_HOST:
                {   boolean savedInCheck = setInCheck(true);
                    if (pIsInJavaScript()) {
                        // JavaScript callers always need approval here
                        maybeFailSecurity(SECURITY_CODE_SOCKET_CONNECT_NODNSNOTRUST, target);
                        break;
                    }
                    
                    try {
                        InetAddress  addr = null;
                        InetAddress haddr = null;
                        
                        // No match via string compare, so make sure the addresses match
                        if (!host.equals(target)) {
                            try {
                                addr  = InetAddress.getByName(target);
                                haddr = InetAddress.getByName(host);
                                
                                // reject the target if it doesn't resolve to the host's address
                                if (addr.equals(haddr)==false)
                                    maybeFailSecurity(SECURITY_CODE_SOCKET_CONNECT, host, target);
                                    
                                break;
                            } catch (UnknownHostException e) {
                                // report whichever name could not be resolved
                                maybeFailSecurity(SECURITY_CODE_SOCKET_CONNECT_NODNS, addr == null ? target : host);
                                break;
                            }
                        }

                        // same host: the name must resolve unless the proxy is trusted
                        try {
                            InetAddress.getByName(target);
                        } catch (UnknownHostException e) {
                                if(!trustProxy){
                                    maybeFailSecurity(SECURITY_CODE_SOCKET_CONNECT_NODNSNOTRUST, target);
                                }
                        }
                    } finally {
                        setInCheck(savedInCheck);
                    }
                }
                break;

            // The domains are compared by object identity, so both hosts must map to the same
            // cached domain entry.
            case NETWORK_DOMAIN:
                // Connect to a host that's in the same domain as we are.
                if (d != domainForHost(target)) {
                    maybeFailSecurity(SECURITY_CODE_SOCKET_CONNECT, host, target);
                }
                break;

            case NETWORK_UNRESTRICTED:
                // Connect anywhere
                break;

            default:
                // We shouldn't be here.  Treat this the same as no network
                // connections.
                maybeFailSecurity(SECURITY_CODE_SOCKET_CONNECT, host, target);
            }
        } finally {
            isInCheckConnect = false;
        }
    }
    
    /**
     * Clipboard, event-queue and banner-less window requests go to prompts; every other AWT
     * permission goes to the base check. On Linux a banner-less window is refused outright with
     * the toplevelwindow message and no prompt.
     */
    private void checkAWTPermission(AWTPermission perm, Object ctx) {
        String name = perm.getName();

        if (name.equals("accessClipboard")) {
            maybeFailSecurity(SECURITY_CODE_CLIPBOARD);
        } else if (name.equals("accessEventQueue")) {
            maybeFailSecurity(SECURITY_CODE_AWTEVENTQUEUE);
        } else if (name.equals("showWindowWithoutWarningBanner")) {
            // on Linux, top-level windows without a warning banner are always refused
            if (osname.toLowerCase().indexOf("linux") >= 0) {
            	String name_applet = "27|toplevelwindow".substring("27|toplevelwindow".indexOf('|') + 1);
            	String msg = amh.getMessage(name_applet, null, null);
                throw new AppletSecurityException(msg);
            } else {
                maybeFailSecurity(SECURITY_CODE_TOPLEVELWINDOW);
            }
        } else {
            superDotCheckPermission(perm, ctx);
        }
    }

    /**
     * Each action is matched by substring and checked on its own, so "read,write" can cause two
     * prompts. A read of a file inside the applet's directory is allowed without a prompt.
     */
    private void checkFilePermission(FilePermission perm, Object ctx) {
        String file = perm.getName();
        String acts = perm.getActions();

        if ((acts.indexOf("delete") != -1))       
            maybeFailSecurity(SECURITY_CODE_FILE_DELETE, file);
            
        if (acts.indexOf("execute") != -1) 
            maybeFailSecurity(SECURITY_CODE_EXEC, file);
            
        if ((acts.indexOf("read") != -1) && 
            (IsInSameDirectoryAsApplet(file) != true))
            maybeFailSecurity(SECURITY_CODE_FILE_READ, file);
            
        if (acts.indexOf("write") != -1) 
            maybeFailSecurity(SECURITY_CODE_FILE_WRITE, file);
    }

    /**
     * A "*" request always prompts with the properties code; any other name prompts unless its
     * ".applet" property is set to true.
     */
    private void checkPropertyPermission(PropertyPermission perm, Object ctx) {
        String prop = perm.getName();
        // If prop is the wildcard, then we've failed.
        if (prop.equals("*")) {
            maybeFailSecurity(SECURITY_CODE_PROPERTIES);
            return;
        }
            
        if (!correspondingAppletPropertyDefined(prop))
            maybeFailSecurity(SECURITY_CODE_PROPERTY, prop);
    }

    /**
     * The package name is the text after the first '.', so "accessClassInPackage.sun.audio" gives
     * "sun.audio", which is allowed. For "loadLibrary.foo" the prompt names "foo". Thread and
     * thread-group changes are allowed without a check; unlisted names go to the base check.
     */
    private void checkRuntimePermission(RuntimePermission perm, Object ctx) {
        String name = perm.getName();

        if (name.startsWith("accessClassInPackage.", 0)) {
            String pkg = name.substring(name.indexOf(".") + 1);
            if (pkg.equals("sun.audio"))
            	// access to sun.audio is allowed
            	return;
            maybeFailSecurity(SECURITY_CODE_PACKAGE, pkg);
        } else if (name.equals("accessDeclaredMembers")) {
            maybeFailSecurity(SECURITY_CODE_MEMBER);
        } else if (name.equals("createClassLoader")) {
            maybeFailSecurity(SECURITY_CODE_CLASSLOADER);
        } else if (name.startsWith("defineClassInPackage.", 0)) {
            maybeFailSecurity(SECURITY_CODE_DEFINITION, name.substring(name.indexOf(".") + 1));
        } else if (name.startsWith("loadLibrary.", 0)) {
            maybeFailSecurity(SECURITY_CODE_LINK, name.substring("loadLibrary.".length()));
        } else if (name.equals("modifyThread") || 
            name.equals("modifyThreadGroup")) {
            // modifying threads and thread groups is allowed
        } else if (name.equals("queuePrintJob")) {
            maybeFailSecurity(SECURITY_CODE_PRINTJOB);
        } else if (name.equals("readFileDescriptor")) {
            maybeFailSecurity(SECURITY_CODE_FD_READ);
        } else if (name.equals("setFactory")) {
            maybeFailSecurity(SECURITY_CODE_FACTORY);
        } else if (name.equals("writeFileDescriptor")) {
            maybeFailSecurity(SECURITY_CODE_FD_WRITE);
        } else {
            superDotCheckPermission(perm, ctx);
        }
    }

    /**
     * Always uses the two-argument base check with ctx as it was passed.
     */
    private void checkSecurityPermission(SecurityPermission perm, Object ctx) {
        String name = perm.getName();
        super.checkPermission(perm, ctx);
    }

    // "start-end" port spec -> {start, end}
    private int[] parsePort(String port) throws IllegalArgumentException {
        
        // For example, "80" gives {80, 80}, "-1024" gives {0, 1024}, "8000-" gives {8000, 65535},
        // and "90-80" throws. A non-numeric part throws NumberFormatException, a subclass of
        // IllegalArgumentException, which checkSocketPermission catches and replaces with the full
        // range.
        if (port == null || port.equals("") || port.equals("*")) { 
            return new int[] { PORT_MIN, PORT_MAX };
        } else {
            int i;
            
            if ((i = port.indexOf('-')) == -1) {
                int p = Integer.parseInt(port);
                
                return new int [] { p, p };
            }

            String s = port.substring(0, i);
            int start;
                
            if (s.equals("")) 
                start = PORT_MIN;
            else 
                start = Integer.parseInt(s);
                
            s = port.substring(i + 1);
            
            int end;
            
            if (s.equals("")) 
                end = PORT_MAX;
            else 
                end = Integer.parseInt(s);

            if (start < 0 || end < 0 || end < start) 
                throw new IllegalArgumentException("invalid port range");
            
            return new int[] { start, end };
        }
    }
    
    /**
     * A name without ':' covers every port. Accept and listen requests are judged on the upper
     * port bound only. Connect and resolve requests are checked against "local" for JavaScript and
     * against the base host for applets. Other callers are prompted only for connect; resolve
     * alone is allowed.
     */
    private void checkSocketPermission(SocketPermission perm, Object ctx) {
        String hostport = perm.getName();
        String acts = perm.getActions();
        int colon = hostport.indexOf(':');

        String hostname;
        int[] port;
        
        if (colon >= 0) { 
            hostname = hostport.substring(0, colon);
            
            try {
                port = parsePort(hostport.substring(colon + 1));
            } catch (IllegalArgumentException e) {
                port = new int[] { PORT_MIN, PORT_MAX };
            }
        } else {
            hostname = hostport;
            port = new int[] { PORT_MIN, PORT_MAX };
        }
        
        if (acts.indexOf("accept") != -1 && isPrivelegedPort(port[1]))
            maybeFailSecurity(SECURITY_CODE_SOCKET_ACCEPT, hostport);

        if ((acts.indexOf("connect") != -1) || (acts.indexOf("resolve") != -1)) {
        	if (pIsInJavaScript())
        		checkConnect("local", hostname);
            AppletClassLoader l = appletClassLoader();
            
            if (l != null)
                checkConnect(l.base.getHost(), hostname);
            else if (acts.indexOf("connect") != -1) 
                maybeFailSecurity(SECURITY_CODE_SOCKET_CONNECT, "local", hostname);
        }
        
        if ((acts.indexOf("listen") != -1) && isPrivelegedPort(port[1]))
            maybeFailSecurity(SECURITY_CODE_SOCKET_LISTEN, String.valueOf(port[1]));
    }

    /**
     * Uses the one-argument base check when no context was given, because the two-argument form
     * expects a context.
     */
    private void superDotCheckPermission(Permission perm, Object ctx) {
        if (ctx == null) 
            super.checkPermission(perm);
        else 
            super.checkPermission(perm, ctx);
    }

    /**
     * Every single-argument request goes through the context-aware overload with a null context.
     */
    public void checkPermission(Permission perm) {
        checkPermission(perm, null);
    }

    /**
     * Steps run in a fixed order: null check, then the Mac gate, then AllPermission to the base
     * check, then exitVM refused. JavaScript callers next skip the remaining checks if a
     * doPrivileged frame is on the stack. Other callers skip them if no non-host loader is on the
     * stack, and everything left is dispatched by permission type.
     */
    public void checkPermission(Permission perm, Object ctx) {
        t.TRACE_MSG( "checkPermission", perm, ctx );
        if (perm == null) {
            throw new NullPointerException("permission can't be null");
        }

        // On a Mac, outside an agent thread group, permissions are only checked
        // when a registered extender is active.  Reentrant calls are ignored.
        if (osname.equalsIgnoreCase("Mac OS X")) {
        	boolean doCmd=false;
        	if (areRecursing.get() != null) return;
        	areRecursing.set(Boolean.TRUE);
        	try {
        		ThreadGroup tg=Thread.currentThread().getThreadGroup();
        		while (tg.getParent()!=null&&(tg instanceof AgentThreadGroup == false)) {
        				tg=tg.getParent();
        		}
        		if (tg instanceof AgentThreadGroup == false) {
        			if (null!=xsmx && xsmx.isRegisteredAppActive()) {
        				doCmd = true;
        				try {
                            superDotCheckPermission(perm, ctx);
        				} catch (SecurityException e) {
        					xsmx.checkPermission(perm);
        				}
        			}
        			return;
        		}
        		// agent threads continue with the regular checks below
        	} catch (Throwable e) {
        		// Only a SecurityException raised while the extender was in use is rethrown. Other
        		// throwables are printed, and the regular checks below then run.
        		if (doCmd) {
        			if(e instanceof SecurityException) {
        				throw (SecurityException)e;
        			} else {
        				e.printStackTrace();
        			}
        		} else {
        			e.printStackTrace();
        		}
        	} finally {
        		areRecursing.remove();
        	}
        }
        if (perm instanceof AllPermission) {
            superDotCheckPermission(perm, ctx);
            return;
        }
        
        // exitVM is refused for every caller without a prompt, with "0" as the message argument.
        if (perm instanceof RuntimePermission && perm.getName().equals("exitVM")) {
        	failSecurity(SECURITY_CODE_EXIT, "0");
            return;
        }
        
        // If running in JavaScript
        if (pIsInJavaScript()) {
            if (stackContainsDoPrivilegedFrame()) {
                return;
            }
        } else if (currentClassLoader() == null) {
            return;
        }
        
        // Need to break out the permission.
        if (perm instanceof AWTPermission)
            checkAWTPermission((AWTPermission)perm, ctx);
        else if (perm instanceof FilePermission)
            checkFilePermission((FilePermission)perm, ctx);
        else if (perm instanceof PropertyPermission)
            checkPropertyPermission((PropertyPermission)perm, ctx);
        else if (perm instanceof RuntimePermission)
            checkRuntimePermission((RuntimePermission)perm, ctx);
        else if (perm instanceof SecurityPermission)
            checkSecurityPermission((SecurityPermission)perm, ctx);
        else if (perm instanceof SocketPermission)
            checkSocketPermission((SocketPermission)perm, ctx);
        else 
            superDotCheckPermission(perm, ctx);
    }
    
    // Returns the stack trace of the throwable as a string.
    public static String getStackTrace(Throwable t) { 
        // The PrintWriter flushes automatically, so the trace is in the StringWriter before
        // toString runs.
        final StringWriter sw = new StringWriter(); 
        PrintWriter pw = new PrintWriter(sw, true); 

        t.printStackTrace(pw); 

        String stackTrStr = sw.toString();

        pw.close();
        return stackTrStr;
    }
    
    /**
     * Compares by reference, so only the same handler object counts as registered.
     */
    public boolean isJavaSecurityManagerExtenderRegistered(JavaSecurityManagerExtender handler) {
    	if (xsmx == handler){
    		return true;
    	}
    	return false;
    }
    
    /**
     * Finds the first frame of this class in getClassContext and requires the next two frames to
     * belong to the named platform class; otherwise registration is refused. If this class is not
     * on the stack, m equals the stack length and the check fails.
     */
    public void registerJavaSecurityManagerExtender(JavaSecurityManagerExtender handler){
    	Class[] stackElements = getClassContext();
    	// find this class's frame on the call stack
    	int m;
    	for (m=0;m<stackElements.length;m++) {
    		if (stackElements[m].getName().equals("COM.ibm.JEmpower.applet.AppletSecurity")) break;
    	}
    	// verify the next two callers are NotesPlatform
    	if (m<stackElements.length-2 && stackElements[m+1].getName().equals("com.ibm.domino.xsp.module.nsf.platform.NotesPlatform") && stackElements[m+2].getName().equals("com.ibm.domino.xsp.module.nsf.platform.NotesPlatform")) {
    		this.xsmx=handler;
    	} else {
    		throw new SecurityException("Register XPages Java Security Manager Extender Not Allowed");
    	}	
    }
	
	/**
	 * A handler other than the current one is ignored without error; the current one is cleared
	 * only after the same two-frame caller check used for registration.
	 */
	public void removeJavaSecurityManagerExtender(JavaSecurityManagerExtender handler){
		if (xsmx==handler){
			Class[] stackElements = getClassContext();
	    	// find this class's frame on the call stack
	    	int m;
	    	for (m=0;m<stackElements.length;m++) {
	    		if (stackElements[m].getName().equals("COM.ibm.JEmpower.applet.AppletSecurity")) break;
	    	}
	    	// verify the next two callers are NotesPlatform
	    	if (m<stackElements.length-2 && stackElements[m+1].getName().equals("com.ibm.domino.xsp.module.nsf.platform.NotesPlatform") && stackElements[m+2].getName().equals("com.ibm.domino.xsp.module.nsf.platform.NotesPlatform")) {
	    		xsmx=null;
	    	} else {
	    		throw new SecurityException("Remove XPages Java Security Manager Extender Not Allowed");
	    	}	
		}
	}
}
