/*
 * Collects the rendering settings for one request of a FacesContextEx. Application-wide values are
 * computed once by readApplicationParams, cached on the application under "$$appparams", then
 * copied into instance fields, so setters change only this request. The Dojo library comes from
 * the configured version, or else the factory default, and may then be raised to the highest Dojo
 * version required by libraries listed in xsp.library.depends. A resolution failure is cached as a
 * message that getDojoLibrary throws later. The render kit id comes from a request cookie, and two
 * flags are read lazily from context properties.
 */
package com.ibm.xsp.context;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.application.ApplicationExImpl;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.core.Version;
import com.ibm.xsp.library.LibraryServiceLoader;
import com.ibm.xsp.library.LibraryWrapper;
import com.ibm.xsp.resource.Resource;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class RequestParameters {
    
    public static interface UrlProcessor {
    	String processResourceUrl(String url);
    	String processGlobalUrl(String url);
    	String processActionUrl(String url);
    }
    
    public static interface RunningContextProvider {
    	public boolean isRunningContext(String contextPath);
    }
    
    public static interface ResourceProvider {
    	public List<Resource> getResources(FacesContext context) throws IOException; 
    }
    
    public static interface ResponseCacheHeader {
    	public boolean initResponseCacheHeader(HttpServletResponse response);
    }
    
	// Application parameter constants
    public static final int JS_NONE          = 0;    // No JavaScript
    public static final int JS_DOJO          = 1;    // Dojo
    public static final int JS_LITE          = 2;    // Lite Dojo
    
    public static final int DOJOLOADER_LEGACY    = 0;   // the default legacy Dojo loader    
    public static final int DOJOLOADER_LAZY      = 1;   // the lazy loader
    public static final int DOJOLOADER_AMD       = 2;   // the Dojo AMD loader 
    
    // XSP context application parameters
	private static final String APPLICATION_PARAMS = "$$appparams";
	
	/**
	 * Shared by every request of one application and filled only inside readApplicationParams.
	 * dojoLibrary stays null when the script library is not Dojo or when resolution failed.
	 */
	private static final class ApplicationParams {
		int	jsLibrary;
		Boolean clientSideValidation;
		String  libraryVersion;
		String  renderKitId;
		boolean redirect;
		String compressMode;
		
		// these are configured from these properties:
		// xsp.client.script.dojo.version
		// xsp.client.script.dojo.loader (legacy|lazy|amd)
		// xsp.client.script.dojo.html5attr
		
		DojoLibrary dojoLibrary;
		String dojoLibraryNotAvailableMsg;    // error message when dojoLibrary not available 
		boolean resourceUncompressed;
		
		boolean dojoHTML5Attr; // if true then html5 attributes may be used, eg data-dojo-type...
		int dojoLoader;        // DOJOLOADER_LEGACY    
		                       // DOJOLOADER_LAZY      
		                       // DOJOLOADER_AMD       
	}
	
	// The faces context we're associated with
	private FacesContextEx	context;
	
	// All the parameters we may read
	private Boolean clientSideValidation;
	/**
	 * Like clientSideValidation, a null wrapper means the value has not been read yet; the getter
	 * fills it on its first call unless a setter ran first.
	 */
	private Boolean readonlyRenderer;

	private String  compressMode;
	
	private int jsLibrary;
    private String libraryVersion;
	
	private boolean redirect;
	
	// JavaScript library to be used from the pre-installed ones
	private DojoLibrary dojoLibrary;
	/**
	 * Set only when Dojo resolution failed, and used as the exception message by getDojoLibrary.
	 */
	private String dojoLibraryNotAvailableMsg;
	private boolean resourceUncompressed;
	private boolean dojoHTML5Attr;
	private int dojoLoader;        
	
	private String renderKitId;
	private String styleKitId;

	private UrlProcessor urlProcessor;
	/**
	 * Both provider lists are created on the first add, so their getters return null until a
	 * provider is registered.
	 */
	private ArrayList<ResourceProvider> resourcesProviders;
	private ArrayList<RunningContextProvider> runningContextProviders;
	private ResponseCacheHeader responseCacheHeader;
	
	// Contains all the non typed parameters
	private HashMap<String,String> properties = new HashMap<String, String>();
	
	private String debugAgent;
	
	// Constructor
	public RequestParameters(FacesContextEx context){
		this.context = context;
		// Copying out of the cached snapshot keeps per-request setters from altering values seen
		// by other requests.
		ApplicationParams ap = readApplicationParams(context.getApplicationEx());
		this.compressMode = ap.compressMode;
		this.jsLibrary = ap.jsLibrary;
		this.dojoLibrary = ap.dojoLibrary;
		this.dojoLibraryNotAvailableMsg = ap.dojoLibraryNotAvailableMsg;
		this.libraryVersion = ap.libraryVersion;
		this.redirect = ap.redirect;
		this.resourceUncompressed = ap.resourceUncompressed;
        this.dojoHTML5Attr = ap.dojoHTML5Attr;
        this.dojoLoader = ap.dojoLoader;
		
		Map map = TypedUtil.getRequestCookieMap(context.getExternalContext());
		if(!map.isEmpty()){	
			// The cookie overrides the render kit id for this request; without it renderKitId
			// stays null.
			Cookie cookie = (Cookie)map.get("com.ibm.xsp.renderkit-id");
			if(cookie!=null){
				this.renderKitId = cookie.getValue();
			}
		}
	}

	// Application-wide parameters are computed once and cached in the application
	private ApplicationParams readApplicationParams(ApplicationEx context) {
		// The snapshot is looked up first, so only the first request of an application reads and
		// parses the properties.
		ApplicationParams p = (ApplicationParams)context.getObject(APPLICATION_PARAMS);
		if(p==null) {
			p = new ApplicationParams();
			p.compressMode = context.getProperty("xsp.compress.mode", null);
			p.resourceUncompressed = parseBoolean( context.getProperty("xsp.client.resources.uncompressed", null),false);			
			p.jsLibrary = parseJsLibrary( context.getProperty("xsp.client.script.libraries",null));
			// Dojo is resolved whenever the script library parses to JS_DOJO, which includes an
			// unset property. The loader and html5attr settings are read only after resolution
			// succeeds, so a failure leaves them legacy and false.
			if( p.jsLibrary == JS_DOJO ) {
				try {
					p.dojoLibrary = findDojoLibrary(context,p.resourceUncompressed);
					p.libraryVersion = p.dojoLibrary.getVersionTag();
					p.dojoLoader = parseDojoLoader(context.getProperty("xsp.client.script.dojo.loader", null));					
					p.dojoHTML5Attr = parseBoolean( 
							context.getProperty("xsp.client.script.dojo.html5attr",null),false); 
				} catch( DojoLibraryNotAvailableEx ex ) {
					String eMsg = ex.getMessage();
					// An exception with an empty message falls back to its toString form, so the
					// stored message is not empty.
					if( StringUtil.isEmpty(eMsg) ){
						eMsg = ex.toString();
					}
					p.dojoLibraryNotAvailableMsg = eMsg;
					logDojoLibraryNotAvailable(ex,eMsg);
				}
			}
			p.redirect = parseBoolean( context.getProperty("xsp.redirect",null),true);			
			// A failed resolution is cached too, so it is not retried: every later request gets
			// the same stored message from getDojoLibrary.
			context.putObject(APPLICATION_PARAMS, p);
		}
		return p;
	}
	
	private void logDojoLibraryNotAvailable( DojoLibraryNotAvailableEx ex, String eMsg ) {
		if( CoreLogger.CORE.isErrorEnabled() ) {
			String msg = ResourceHandler.getLoggingString("err.RequestParameters_DojoLibraryNotAvailable");
			msg = StringUtil.format(msg, new Object[] {eMsg} );
			CoreLogger.CORE.errorp(this, "logDojoLibraryNotAvailable", ex, msg );
		}
	}
	
	// find the lib version we should be using
	private DojoLibrary findDojoLibrary( ApplicationEx context, boolean resourceNotCompressed ) {
		final String DOJO_VERSION = "xsp.client.script.dojo.version"; 
		String appDojoVersion = context.getApplicationProperty(DOJO_VERSION,null);
		DojoLibrary dlib = null;
		boolean appVersionSet = false;
		if( StringUtil.isNotEmpty(appDojoVersion) ) {
			appVersionSet = true;
			// When uncompressed resources are wanted, the "-u" variant is tried first, for example
			// version V becomes "V-u", falling back to plain V.
			if( resourceNotCompressed ) {
				dlib = DojoLibraryFactory.getDojoLibrary(appDojoVersion+"-u");
			}
			if( dlib == null ) {// see if compressed version exists
				dlib = DojoLibraryFactory.getDojoLibrary(appDojoVersion);
			}
			// A configured version that matches no library is an error and does not fall back to
			// the default library.
			if( dlib == null ) {
				// fail: app configured a dojo lib version, but it wasn't found 
				String msg = msgDojoLibraryNotFound(appDojoVersion);
				throw new DojoLibraryNotAvailableEx(msg);
			}
		}
		if( dlib == null ) {
			// lib version not configured, so use default lib, compressed or uncompressed.
    		dlib = DojoLibraryFactory.getDefaultLibrary(resourceNotCompressed);
    		if( dlib == null ) {
    			// fail: no default dojo library found...
    			String msg = msgNoDojoLibraryFound();
    			throw new DojoLibraryNotAvailableEx(msg);
    		}
    	}
		
		// check the "min" required dojo lib version by any other xpages libraries to see if we want to change dojoLibrary
		LibraryWrapper depLibrary = findDependMaxDojoVersion(context);
		// The numeric version of the chosen library is compared against the highest requirement
		// among the depended-on libraries. For example, a chosen library below a dependency's
		// requirement triggers the switch below.
		if( depLibrary != null && dlib.getVersionNumber() < depLibrary.getDojoVersionRequiredObj().getVersionInt() ) {
			// case: some lib requires a higher version of the dojo lib
			if( appVersionSet && ((ApplicationExImpl)context).getApplicationOnlyProperty(DOJO_VERSION, null) != null ) {
				// case: an explicit app lib version has been configured, so should match the depend lib version required  
				String msg = msgAppVersionNotMatchDependVersion(appDojoVersion,depLibrary);
				throw new DojoLibraryNotAvailableEx(msg);				
			}
			// switch to using the lib required by the depend library
			dlib = DojoLibraryFactory.getDojoLibrary(depLibrary.getDojoVersionRequired());
			if( dlib == null ) {
				String msg = msgDependDojoLibraryVersionNotFound(depLibrary);
				throw new DojoLibraryNotAvailableEx(msg);				
			}
		}
		return dlib;
	}
	
	private String msgNoDojoLibraryFound() {
		return ResourceHandler.getString("RequestParameters_NoDojoLibraryFound");
	}
	
	private String msgAppVersionNotMatchDependVersion( String appVersion, LibraryWrapper depLib ) {
		String dojoProp = "xsp.client.script.dojo.version" + "=" + appVersion;
		return StringUtil.format(
					ResourceHandler.getString("RequestParameters_DojoVersionMismatchAppLessThanDepends"),
					new Object[]{dojoProp,depLib.getDojoVersionRequired(),depLib.getLibraryId()});
	}
	
	private String msgDependDojoLibraryVersionNotFound( LibraryWrapper depLib ) {
		return StringUtil.format(
				ResourceHandler.getString("RequestParameters_LibraryDojoVersionNotFound"),
				new Object[]{depLib.getDojoVersionRequired(),depLib.getLibraryId()});
	}
	
	private String msgDojoLibraryNotFound( String versionConfigured ) {
		String dojoProp = "xsp.client.script.dojo.version" + "=" + versionConfigured;				
		return StringUtil.format(
				ResourceHandler.getString("RequestParameters_ConfiguredDojoVersionNotFound"),
				new Object[]{dojoProp} );
	}

	// find the depended-on library with the highest dojo version requirement
	private LibraryWrapper findDependMaxDojoVersion(ApplicationEx context) {
		// The property holds comma-separated library ids.
		String libs = context.getApplicationProperty("xsp.library.depends",null);
		if( StringUtil.isEmpty(libs) ) {
			return null;
		}
		LibraryWrapper maxLib = null;
		Version   max = null;
		// Unknown ids and libraries with no Dojo requirement are skipped. The strict compareTo
		// keeps the first of equal versions, so with A needing 2 and B needing 3, B is returned.
		for( String id : StringUtil.splitString(libs, ',')) {
			LibraryWrapper iLib = LibraryServiceLoader.getLibrary(id);
			if( iLib != null ) {
				Version iVer = iLib.getDojoVersionRequiredObj();
				if( iVer != null ) {
					if( max == null || max.compareTo(iVer)<0 ) {
						maxLib = iLib;
						max = iVer;
					}
				}
			}
		}
		return maxLib;
	}
	
	// Whether the resources are served uncompressed
	public boolean isUncompressedResources() {
		return this.resourceUncompressed;
	}
	
	// Check the dojo html5attr parameter
	public boolean isDojoHTML5Attr() {
		return this.dojoHTML5Attr;
	}

	public int getDojoLoader() {
		return this.dojoLoader;
	}

	public static String readLibraryVersion(ApplicationEx context) {
		return context.getApplicationProperty("xsp.client.script.dojo.version",null);
	}

	public static String readLibraryPath(ApplicationEx context) {
		return "";
	}
	
	/**
	 * Only exact lowercase "true" or "false" are recognised; "TRUE", "yes" or null return the
	 * default d.
	 */
	private static boolean parseBoolean(String v, boolean d) {
		if(v!=null) {
			if("true".equals(v)) {
				return true;
			}
			if("false".equals(v)) {
				return false;
			}
		}
		return d;
	}
	
	/**
	 * Empty or unrecognised values fall back to JS_DOJO, so Dojo is the default library.
	 */
	private static int parseJsLibrary(String v) {
		if(StringUtil.isNotEmpty(v)) {
			if("none".equals(v)) {
				return JS_NONE;
			}
			if("dojo".equals(v)) {
				return JS_DOJO;
			}
			if("lite".equals(v)) {
				return JS_LITE;
			}
		}
		return JS_DOJO;
	}

	/**
	 * Empty or unrecognised values fall back to DOJOLOADER_LEGACY.
	 */
	private static int parseDojoLoader(String v) {
		if(StringUtil.isNotEmpty(v)) {
			// legacy, lazy, amd
			if("legacy".equals(v)) {
				return DOJOLOADER_LEGACY;
			}
			if("lazy".equals(v)) {
				return DOJOLOADER_LAZY;
			}
			if("amd".equals(v)) {
				return DOJOLOADER_AMD;
			}
		}
		return DOJOLOADER_LEGACY;
	}

	// Accessor
	public String getProperty(String name) {
		if(properties!=null) {
			return properties.get(name);
		}
		return null;
	}
	
	public void setProperty(String name, String value) {
		if(properties==null) {
			properties = new HashMap<String,String>();
		}
		properties.put(name, value);
	}

	/**
	 * Removes by name only; the value argument is not used.
	 */
	public void removeProperty(String name, String value) {
		if(properties!=null) {
			properties.remove(name);
		}
	}

	public int getJsLibrary() {
		return this.jsLibrary;
	}
	
	public void setJsLibrary(int jsLibrary) {
		this.jsLibrary = jsLibrary;
	}
	
	public boolean isClientSideValidation() {
		if(clientSideValidation==null) {
			// Read from the context on first call and defaulting to true; a prior
			// setClientSideValidation call skips the property read entirely.
			clientSideValidation = parseBoolean(context.getProperty("xsp.client.validation"),true);
		}
		return clientSideValidation;
	}
	public void setClientSideValidation(boolean clientSideValidation) {
		this.clientSideValidation = clientSideValidation;
	}

	public boolean isReadonlyRenderer() {
		if(readonlyRenderer==null) {
			// Same lazy pattern, defaulting to true when xsp.renderer.readonly is unset or
			// unrecognised.
			readonlyRenderer = parseBoolean(context.getProperty("xsp.renderer.readonly"),true);
		}
		return readonlyRenderer;
	}
	public void setReadonlyRenderer(boolean readonlyRenderer) {
		this.readonlyRenderer = readonlyRenderer;
	}

	public boolean isRedirect() {
		return redirect;
	}
	public void setRedirect(boolean redirect) {
		this.redirect = redirect;
	}

	public String getCompressMode() {
		return compressMode;
	}
	public void setCompressMode(String compressMode) {
		this.compressMode = compressMode;
	}
	
	public void setDebugAgent(String debugAgent){
		this.debugAgent = debugAgent;
	}
	
	public String getDebugAgent(){
		return this.debugAgent;
	}

	public String getRenderKitId() {
		return renderKitId;
	}

	public void setRenderKitId(String renderKitId) {
		this.renderKitId = renderKitId;
	}

	public String getStyleKitId() {
		return styleKitId;
	}

	public void setStyleKitId(String styleKitId) {
		this.styleKitId = styleKitId;
	}
	public List<RunningContextProvider> getRunningContextProviders() {
		// Returns the internal list itself, or null if no provider was added.
		return runningContextProviders;
	}
	/**
	 * Appends to the list rather than replacing earlier providers.
	 */
	public void setRunningContextProvider(RunningContextProvider runningContextProvider) {
		if(runningContextProviders==null) {
			runningContextProviders = new ArrayList<RunningContextProvider>();
		}
		runningContextProviders.add(runningContextProvider);
	}
	public UrlProcessor getUrlProcessor() {
		return urlProcessor;
	}
	public void setUrlProcessor(UrlProcessor urlProcessor) {
		this.urlProcessor = urlProcessor;
	}
	public ResponseCacheHeader getResponseCacheHeader() {
		return responseCacheHeader;
	}
	public void setResponseCacheHeader(ResponseCacheHeader responseCacheHeader) {
		this.responseCacheHeader = responseCacheHeader;
	}
	public List<ResourceProvider> getResourcesProviders() {
		return resourcesProviders;
	}
	/**
	 * Appends like setRunningContextProvider; earlier providers stay registered.
	 */
	public void setResourcesProvider(ResourceProvider resourcesProvider) {
		if(resourcesProviders==null) {
			resourcesProviders = new ArrayList<ResourceProvider>();
		}
		resourcesProviders.add(resourcesProvider);
	}

	public String getLibraryPath() {
		return "";
	}
	public void setLibraryPath(String libraryPath) {
	}
	public String getLibraryVersion() {
		return this.libraryVersion;
	}
	public void setLibraryVersion(String libraryVersion) {
		this.libraryVersion = libraryVersion;
	}

	public DojoLibrary getDojoLibrary() {
		// Null when Dojo resolution failed, when the library is not Dojo (the message is then
		// null), or after setDojoLibrary(null).
		if( dojoLibrary == null ) {
			throw new FacesExceptionEx(this.dojoLibraryNotAvailableMsg);
		}
		return dojoLibrary;
	}

	public void setDojoLibrary(DojoLibrary dojoLibrary) {
		this.dojoLibrary = dojoLibrary;
	}
	
}
