/*
 * Runs a web application whose content is served out of an OSGi bundle: resources, real paths and
 * the on-disk location are looked up among the bundle's entries, either at the bundle root or
 * under an optional content subfolder fixed at construction. Unless the configuration is
 * metadata-complete, listener PostConstruct methods run after the inherited initialization and
 * PreDestroy methods run before the inherited teardown. Error handling flows from sendError, which
 * normalizes the status and content type, to getErrorPageDispatcher, which sets the standard error
 * attributes and picks a page, to getRequestDispatcher, which yields a dispatcher only for mapped
 * URLs. setDispatchContext must be called before createDispatchContext for new dispatcher contexts
 * to receive a non-null context. A session listener added at startup clears session tokens when
 * sessions end.
 */
package com.ibm.pvc.internal.webcontainer.webapp;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.pvc.internal.webcontainer.AnnotationHandler;
import com.ibm.pvc.internal.webcontainer.WebContainerActivator;
import com.ibm.pvc.internal.webcontainer.WebContainerUtil;
import com.ibm.pvc.internal.webcontainer.extension.BundleDefaultExtensionProcessor;
import com.ibm.pvc.internal.webcontainer.extension.InvokerExtensionProcessor;
import com.ibm.pvc.internal.webcontainer.security.FormLoginProcessor;
import com.ibm.pvc.internal.webcontainer.security.FormLogoutProcessor;
import com.ibm.pvc.internal.webcontainer.security.SessionUserRegistry;
import com.ibm.pvc.internal.webcontainer.security.WebAppSecurityCollaborator;
import com.ibm.rcp.internal.util.BundleManager;
import com.ibm.websphere.servlet.error.ServletErrorReport;
import com.ibm.ws.container.Container;
import com.ibm.ws.container.DeployedModule;
import com.ibm.ws.container.ErrorPage;
import com.ibm.ws.webcontainer.extension.WebExtensionProcessor;
import com.ibm.ws.webcontainer.servlet.DefaultErrorReporter;
import com.ibm.ws.webcontainer.servlet.ServletMapping;
import com.ibm.ws.webcontainer.servlet.ServletWrapper;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.ws.webcontainer.webapp.WebGroup;
import com.ibm.wsspi.webcontainer.collaborator.ICollaboratorHelper;
import com.ibm.wsspi.webcontainer.extension.ExtensionProcessor;
import com.ibm.wsspi.webcontainer.metadata.WebComponentMetaData;
import com.ibm.wsspi.webcontainer.servlet.IExtendedRequest;
import com.ibm.wsspi.webcontainer.servlet.IServletWrapper;
import com.ibm.wsspi.webcontainer.util.EncodingUtils;
import com.ibm.wsspi.webcontainer.util.ServletUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class BundleWebApp extends WebApp {

	/**
	 * Used only by the debug tracing in sendError; the other methods log through the inherited
	 * logger.
	 */
	private static TraceComponent tc = Tr.register(BundleWebApp.class,
			"Web Container", "com.ibm.pvc.webcontainer.resources.messages"); //$NON-NLS-1$ //$NON-NLS-2$
	WebContainerActivator activator;
	/**
	 * Root of the activator bundle's private data area; getTempDirectory returns its absolute
	 * path.
	 */
	private File tempDir;
	protected Bundle bundle;
	/**
	 * Bundle-relative folder holding the web content, or null when the content sits at the bundle
	 * root; it is joined onto names in getLocation, getRealPath, getResource and getResourcePaths.
	 */
	private String webAppContentLocation;
	protected WebAppSecurityCollaborator securityCollaborator;
	/**
	 * Stays null until setDispatchContext is called; every context built by createDispatchContext
	 * is given whatever value it holds at that moment.
	 */
	private com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext dispatchContext;
	private WebAppConfiguration webAppConfig;
	
	public BundleWebApp(WebContainerActivator activator, WebAppConfiguration webAppConfig,
			Dictionary sciList, Container parent, Bundle bundle, String webAppContentLocation){
		super(webAppConfig.getId(), parent);
		this.activator = activator;
		// getDataFile("/") asks the activator's bundle context for the root of its data area, not
		// a folder inside the served bundle.
		this.tempDir = WebContainerActivator.getBundleContext().getDataFile("/");
		this.bundle = bundle;
		this.webAppContentLocation = webAppContentLocation;
		this.webAppConfig = webAppConfig;
		
		// A null dictionary simply adds no context attributes. Each key is stored under its
		// toString form, so two keys with the same string form leave only the value enumerated
		// last.
		if (sciList != null) {
			//copy every entry of the dictionary into the context attributes
			Enumeration keys = sciList.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				setAttribute(key.toString(), sciList.get(key));
			}
		}
		// Built from the same configuration the superclass constructor received the id from.
		securityCollaborator = new WebAppSecurityCollaborator(webAppConfig);
	}
	
	/**
	 * This method will load annotations and do injection.  
	 * @see com.ibm.ws.webcontainer.webapp.WebApp#commonInitializationStart
	 */
	public void commonInitializationStart(
			com.ibm.ws.webcontainer.webapp.WebAppConfiguration webAppConfig2, DeployedModule deployedApp,
			boolean delayEventListener) throws Throwable {
		
		// The inherited initialization runs first, so the listener lists read below are taken in
		// the state it leaves; a metadata-complete configuration then returns before any
		// annotation scan.
		super.commonInitializationStart(webAppConfig2, deployedApp,
				delayEventListener);
		
		//invoke postconstruct in listeners
		
		if( webAppConfig.isMetadataComplete())
			return;
		
		// The four lists are handled in a fixed order, each only when non-null and non-empty; an
		// exception from one list ends processing of the later lists and is not propagated.
		try {
            // invoke PostConstruct methods
			AnnotationHandler annotationHandler = new AnnotationHandler();
			//ServletContext Listeners
			if (servletContextListeners!=null && servletContextListeners.size()>0)
				annotationHandler.processAnnotation(servletContextListeners, javax.annotation.PostConstruct.class);

			//ServletRequest Listeners
			if (servletRequestListeners!=null && servletRequestListeners.size()>0)
				annotationHandler.processAnnotation(servletRequestListeners, javax.annotation.PostConstruct.class);

			//ServletContextAttributeListeners
			if (servletContextLAttrListeners!=null && servletContextLAttrListeners.size()>0)
				annotationHandler.processAnnotation(servletContextLAttrListeners, javax.annotation.PostConstruct.class);

			//ServletRequestAttributeListeners
			if (servletRequestLAttrListeners!=null && servletRequestLAttrListeners.size()>0)
				annotationHandler.processAnnotation(servletRequestLAttrListeners, javax.annotation.PostConstruct.class);
		} catch (Exception e) {
			
		}
	}
	
	public void destroy() {
		
		// PreDestroy runs on the same four lists in the same order as PostConstruct, and before
		// super.destroy so the listener lists are still present.
		if( !webAppConfig.isMetadataComplete()) {
			try {

	            // invoke PreDestroy methods
				
				AnnotationHandler annotationHandler = new AnnotationHandler();
				//ServletContext Listeners
				if (servletContextListeners!=null && servletContextListeners.size()>0)
					annotationHandler.processAnnotation(servletContextListeners, javax.annotation.PreDestroy.class);
	
				//ServletRequest Listeners
				if (servletRequestListeners!=null && servletRequestListeners.size()>0)
					annotationHandler.processAnnotation(servletRequestListeners, javax.annotation.PreDestroy.class);
	
				//ServletContextAttributeListeners
				if (servletContextLAttrListeners!=null && servletContextLAttrListeners.size()>0)
					annotationHandler.processAnnotation(servletContextLAttrListeners, javax.annotation.PreDestroy.class);
	
				//ServletRequestAttributeListeners
				if (servletRequestLAttrListeners!=null && servletRequestLAttrListeners.size()>0)
					annotationHandler.processAnnotation(servletRequestLAttrListeners, javax.annotation.PreDestroy.class);
			} catch (Exception e) {
			}
		}
		
		super.destroy();
	}
	
	public Bundle getBundle() {
		return bundle;
	}

	/**
	 * A fixed node name, returned on every call.
	 */
	public String getNodeName() {
		return "default_node"; //$NON-NLS-1$
	}
	
	public WebAppConfiguration getWebAppConfig() {
		return this.webAppConfig;
	}

	/**
	 * A fixed string; getServerName returns the same text.
	 */
	public String getServerInfo() {
		return "Lotus Expeditor Web Container"; //$NON-NLS-1$
	}

	public String getServerName() {
		return "Lotus Expeditor Web Container"; //$NON-NLS-1$
	}
	
	public ServletContext getContext(String URIpath) {
		//start the bundle that contributes a web application with this context root
		if (RegistryFactory.getRegistry() != null) {
			// Before the inherited lookup, each registry extension is scanned so the bundle
			// serving the requested context root is started and can be found.
			IExtensionPoint point = RegistryFactory.getRegistry().getExtensionPoint("com.ibm.pvc.webcontainer.application"); //$NON-NLS-1$
			IExtension[] ext = null;
			if (point != null) {
				ext = point.getExtensions();
				if (ext!=null) {
					for (int x = 0; x< ext.length; x++) {
						IConfigurationElement[] elementExt =ext[x].getConfigurationElements();
						for (int y = 0; y < elementExt.length; y++) {
							if ("contextRoot".equals(elementExt[y].getName())) { //$NON-NLS-1$
								String contextPath = elementExt[y].getValue();
								// The match is exact and case-sensitive: a request for "/shop"
								// starts a bundle declaring "/shop" but not one declaring
								// "/shop/".
								if (contextPath.equals(URIpath)) {
									try {
										// The bundle is started by its contributor name; a
										// BundleException is ignored so the scan and the lookup
										// still go on.
										BundleManager.start(ext[x].getContributor().getName());
									} catch (BundleException e) {
										
									}
								}
							}
						}
					}
				}
			}
		}
		// Runs whether or not any bundle was started.
		return super.getContext(URIpath);
	}

	public com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext createDispatchContext() {
		// Builds this package's WebAppDispatcherContext, a different class from the inherited type
		// of the same simple name, on each call.
		return new WebAppDispatcherContext(activator, this, this.dispatchContext);
		
	}

	public void setDispatchContext(com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext dispatchContext) {
		this.dispatchContext = dispatchContext;
	}

	public void setClassLoader(ClassLoader classLoader) {
		// Replaces the inherited loader field directly, with no other setup.
		loader = classLoader;
		
	}
	
	public RequestDispatcher getRequestDispatcher(String urlString) {
		try {
			if (urlString == null)
				return null;
			// Relative paths are made root-relative, so "index.jsp" becomes "/index.jsp" before
			// mapping.
			if (!urlString.startsWith("/")) //$NON-NLS-1$
				urlString = "/" + urlString; //$NON-NLS-1$		
			String mappableURL = WebGroup.stripURL(urlString);

			// Only the stripped form is mapped; the dispatcher still receives the unstripped URL.
			// No mapping, or any exception along the way, yields null rather than a failure.
			if (requestMapper.map(mappableURL) != null) {
				return new WebAppRequestDispatcher(this, urlString);
			} else {
			    return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	public com.ibm.ws.webcontainer.servlet.ServletConfig createServletConfig(String servletName) {
		// A fresh config object is made per call, keyed only by the servlet name.
		return new com.ibm.ws.webcontainer.servlet.ServletConfig(servletName);
	}
	
	public void initializeServletContextFacades() {
		//do nothing
	}
	
	/**
	 * The filter manager is created once; later calls return early, and init runs right after
	 * construction.
	 */
	public void initializeFilterManager() {
		if (filterManager!= null)
				return;
		filterManager = new BundleWebAppFilterManager (this.webAppConfig, this);
		filterManager.init();
	}

	public ExtensionProcessor getLoginProcessor() {
		// Each call returns a new processor bound to this application.
		return new FormLoginProcessor(this);
	}
	public ExtensionProcessor getLogoutProcessor() {
		return new FormLogoutProcessor(this);
	}
	public WebExtensionProcessor getWebExtensionProcessor() {
		return new com.ibm.pvc.internal.webcontainer.extension.WebExtensionProcessor(this);
	}
	public ExtensionProcessor getDefaultExtensionProcessor(WebApp webapp, HashMap hashMap) {
		// Both arguments are ignored; the processor is always built for this application.
		return new BundleDefaultExtensionProcessor(this);
	}

	/**
	 * @see com.ibm.ws.webcontainer.webapp.WebApp#getInvokerExtensionProcessor(com.ibm.ws.webcontainer.webapp.WebApp)
	 */
	public InvokerExtensionProcessor getInvokerExtensionProcessor(WebApp webApp) {
		// Uses the invoker attributes of the passed application's configuration, not necessarily
		// this one's.
		return new InvokerExtensionProcessor(webApp, webApp.getConfiguration().getInvokerAttributes());
	}
	
	public String getLocation() throws Exception{
		
		// Returns null when the bundle has no root entry, or when the resolved root is not a file:
		// URL, as when the bundle is packed in a jar.
		URL url = bundle.getEntry("/"); //$NON-NLS-1$
		if (url == null)
			return null;
		try {
			url = FileLocator.resolve(url);
		} catch (IOException e) {
			// The IOException from resolving is rethrown unchanged to the caller.
			throw e;
		}
		if (!"file".equals(url.getProtocol())){ //$NON-NLS-1$
			return null; //pvc app is not on disk
		}


		// With the bundle at "/opt/b" and content location "WebContent", the result is "/opt/b"
		// plus the platform separator plus "WebContent"; without a content location it is just
		// "/opt/b".
		if (webAppContentLocation!=null){
			File file = new File(url.getPath());			
			return file.getAbsolutePath()+File.separator + webAppContentLocation;
		}else{
			File file_bundlepath = new File(url.getPath());
			return file_bundlepath.getAbsolutePath();
		}
	}
	
	public String getRealPath(String resourceName) {
		// The name is normalized first; a null result then makes the method return null.
		resourceName = WebContainerUtil.formatResourceName(resourceName);
		try {
			if (resourceName == null)
		 		 return null;
		 	URL bundleRoot = bundle.getEntry("/"); //$NON-NLS-1$
		 		try {
		 			bundleRoot = FileLocator.resolve(bundleRoot);
		 		} catch (IOException e) {
		 			throw e;
		 		}
		 	// A root resolving to a jar: URL has no real file path, so null is returned.
		 	if ("jar".equals(bundleRoot.getProtocol())){ //$NON-NLS-1$
		 		return null;
		 	}	
		 	Path path = new Path("/"); //$NON-NLS-1$
		 	// The root is looked up again and turned into a file: URL so its path can be used on
		 	// disk.
		 	bundleRoot = FileLocator.find(bundle, path, null);
		 	bundleRoot = FileLocator.toFileURL(bundleRoot);
		 
		 	//to make the string works both for windows and unix. On windows, the string is like "/C:/..." Without this, the
		 	//string has a extra "/".

		 	String absolutePath = bundleRoot.getPath(); 
		 	
		 	// A file URL path on Windows looks like "/C:/dir/"; dropping the first character gives
		 	// "C:/dir/", which File accepts.
		 	if(System.getProperty("os.name").indexOf("Windows") != -1) { //$NON-NLS-1$ //$NON-NLS-2$
		 	    absolutePath = absolutePath.substring("/".length()); //$NON-NLS-1$
		 	}
		 
		 	// Ensures the root ends with "/" so a name can be appended directly.
		 	if (!absolutePath.endsWith("/")){ //$NON-NLS-1$
		 		absolutePath += "/"; //$NON-NLS-1$
		 	}
		 	
		 	String name = resourceName;
		 	if ( name.startsWith("/")) { //$NON-NLS-1$
		 		name = name.substring("/".length()); //$NON-NLS-1$
		 	}
		 	// Since the name ends with a dot, lastIndexOf finds that last character, so only the
		 	// trailing dot is removed: "docs/." becomes "docs/".
		 	if (name.endsWith(".")){ //$NON-NLS-1$
		 		name = name.substring(0, name.lastIndexOf('.'));
		 	}
			
		 	File file = new File(absolutePath + name);
		 	// The name is looked for under the bundle root first; an empty name with a content
		 	// location returns the content folder itself.
		 	if (file.exists()){// find the file under project root
		 		if(this.webAppContentLocation !=null && name.length() ==0){
		 			return absolutePath + webAppContentLocation;
		 		}else{
		 			return absolutePath + name;
		 		}
		 	}else{
		 		// Otherwise the name is retried under the content folder: root "/opt/b/", content
		 		// "WebContent" and name "index.html" checks "/opt/b/WebContent/index.html", and
		 		// null is returned if that is missing too.
		 		if(this.webAppContentLocation ==null){
		 			return null;
		 		}else{
		 			if(name.startsWith("/")){
		 				name = this.webAppContentLocation+name;	 				
		 			}else{
		 				name = this.webAppContentLocation+ "/"+ name;
		 			}		 			
		 			file = new File(absolutePath+name);
		 			if(file.exists()){
		 				return absolutePath+name;	
		 			}else{
		 				return null;
		 			}		 				
		 		}
		 	}
		}catch (IOException e) {
			// Any IOException from resolving or converting the root URL gives null.
			return null;
		}
	}

	public URL getResource(String name) throws MalformedURLException {
		name = WebContainerUtil.formatResourceName(name);
		 if (this.webAppContentLocation !=null){
			 // The content location and name are joined with no separator added between them.
			 name = this.webAppContentLocation+name;
		 }		
		// getEntry looks only at the bundle's own entries; if that fails, Bundle.getResource
		// searches through the bundle's class loader.
		URL url = bundle.getEntry(name);
		if (url != null)
			return url;
		return bundle.getResource(name);
	}

	public Set getResourcePaths(String path) {
		path = WebContainerUtil.formatResourceName(path);
		 if (this.webAppContentLocation !=null){
			 path = this.webAppContentLocation+path;
		 }	
		Set resourceList = null;
		// getEntryPaths returns null when the path is not a directory in the bundle, and the
		// method then returns null too.
		Enumeration paths = bundle.getEntryPaths(path);
		if(paths != null) {
			resourceList = new HashSet();
		} else {
			return null;
		}

		// A directory yields its entry paths; a file or an empty folder yields an empty set, which
		// callers can tell apart from null.
		if (paths.hasMoreElements()) {//it is a folder				
			while (paths.hasMoreElements()) {
				String localPath = (String) paths.nextElement();
				if(webAppContentLocation !=null){
					//strip everything up to and including the web application content location
					int position = localPath.indexOf(this.webAppContentLocation);
					// Everything up to the end of the first occurrence of the content location is
					// dropped: with "WebContent", the entry "WebContent/images/" becomes
					// "/images/".
					localPath = localPath.substring(position+webAppContentLocation.length());
				}
				resourceList.add(localPath);
				
			}

		} else {//it is a file or empty folder. It will return empty set to differentiate with null
			return resourceList;
		}
		return resourceList;
	}
	
	public String getTempDirectory() {
		return tempDir.getAbsolutePath();
	}

	public Servlet getSimpleFileServlet() {
		// No simple file servlet is provided; callers get null.
		return null;
	}

	public ICollaboratorHelper createCollaboratorHelper(DeployedModule module) {
		// Stores the helper in the inherited field, so getCollaboratorHelper returns null until
		// this has been called.
		collabHelper = new WebAppCollaboratorHelper(module);
		return collabHelper;
	}
	
	/**
	 * @see com.ibm.ws.webcontainer.webapp.WebApp#getCollaboratorHelper()
	 */
	public ICollaboratorHelper getCollaboratorHelper() {
		return collabHelper;
	}
	
	public WebAppSecurityCollaborator getSecurityCollaborator() {
		return securityCollaborator;
	}
	
	/**
	 * Returns false when the servlet is unknown, when it has no mappings, or when no mapping
	 * resolves to a ServletWrapper that destroyed cleanly.
	 */
	public boolean removeServlet(String servletName){
		boolean doneDestroy = false;
		if(config.getServletInfo(servletName)==null){
			//the servlet is not defined in this web app
			return doneDestroy;
		}
		//look up the servlet through its mappings and destroy it once
		List mappings = config.getServletMappings(servletName) ;
		if (mappings != null){
			Iterator it = mappings.iterator();				
	
			while (it.hasNext()){//for each entry in the mapping list				
				ServletMapping sm = (ServletMapping) it.next();
				String urlPath = (String) sm.getUrlPattern();
				// Patterns not starting with "/" or "*" get a leading slash, so "foo" is mapped as
				// "/foo".
				if (!(urlPath.charAt(0) == '/' ||  urlPath.charAt(0) == '*')){
					urlPath = '/' +urlPath;
				}
				Object servletObj = this.requestMapper.map(urlPath);
				if (servletObj!=null && servletObj instanceof ServletWrapper){
					try {
						// The servlet is destroyed once even if it has several mappings; if
						// destroy throws, the flag stays false and the next mapping tries again.
						if (!doneDestroy){
							((ServletWrapper)servletObj).destroy();
							doneDestroy = true;
						}
					} catch (Throwable t) {
						logger.log(Level.WARNING, "Encountered problems while removing servlet "+servletName+". Details:"+ t); //$NON-NLS-1$ //$NON-NLS-2$
					}
					
				}
			}
		}
		return doneDestroy;
	}
	
	public WebComponentMetaData getWebAppCmd() {
		// No component metadata is kept; callers always get null.
		return null;
	}
	
	/**
	 * Finds the dispatcher of the error page that fits the error report,
	 * or null if there is none.
	 */
	public RequestDispatcher getErrorPageDispatcher(HttpServletRequest request,
											ServletErrorReport errorReporter) {

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Looking for defined Error Page!"); //$NON-NLS-1$
		}

		String location = null;
		Integer exErrCode = errorReporter.getErrorCode();

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Exception errorCode=" + exErrCode); //$NON-NLS-1$
		}  
		
		String exMsg = errorReporter.getMessage();
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Exception message=" + exMsg); //$NON-NLS-1$
		} 

		// The message attribute is set only when the report has one, but the request URI attribute
		// that follows is always set.
		if (exMsg != null) {
			request.setAttribute("javax.servlet.error.message",exMsg); //$NON-NLS-1$
		} 
		
		/**
		 * Set attributes to request.
		 * Request URL
		 * ERROR_REQUEST_URI
		 * Servlet/JSP name to be invoked by filter
		 * ERROR_SERVLET_NAME
		 */

		request.setAttribute("javax.servlet.error.request_uri", request.getRequestURI()); //$NON-NLS-1$


		// The servlet name comes from the report; failing that, from the servlet currently held by
		// the unwrapped request's dispatcher context, if any.
		if (errorReporter.getTargetServletName() != null){
			request.setAttribute("javax.servlet.error.servlet_name", errorReporter.getTargetServletName()); //$NON-NLS-1$
		}
		else {
			IExtendedRequest iExtRequest = (IExtendedRequest)ServletUtil.unwrapRequest(request);
			com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext webAppDispatcherContext= (com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext)
			iExtRequest.getWebAppDispatcherContext();
			IServletWrapper currentServletWrapper = webAppDispatcherContext.getCurrentServletReference();
			if (currentServletWrapper != null) {
				request.setAttribute("javax.servlet.error.servlet_name", currentServletWrapper.getServletName()); //$NON-NLS-1$
			}
		}

		ErrorPage errorPage = config.getErrorPageByErrorCode(exErrCode);
		if (errorPage != null) {
			location = errorPage.getLocation();

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Found error-code=" + exErrCode + " with location=" + location); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// With no page for the error code, a 403 returns null at once so the caller writes the
		// status itself; any other code falls back to the default error page, and a null or empty
		// default gives null.
		if (location == null) {
			/**  If the error code is forbidden and there is no error page defined, then simply return null 
			 * this will let the receiving class catch it and output the appropriate error code.*/

			if (errorReporter.getErrorCode() == HttpServletResponse.SC_FORBIDDEN) {
				return null;
			}

			// no error page specified for error code - check for default error page.
			location = config.getDefaultErrorPage();

			if (location == null || location.equals("") ) {
				return null;
			}
		}
		// A relative page location such as "error.jsp" becomes "/error.jsp".
		if (!location.startsWith("/")) { //$NON-NLS-1$
			location = "/" + location; //$NON-NLS-1$
		}
		// Going through getRequestDispatcher means a page location that maps to nothing yields
		// null.
		return getRequestDispatcher(location);
	}
	
	public void sendError(HttpServletRequest httpReq, HttpServletResponse httpRes, ServletErrorReport exception) {

		//set the status code
		try {
	        // Codes outside 100 to 599 are replaced, so a report with code 42 is sent as 500.
	        if ((exception.getErrorCode() < 100) || (exception.getErrorCode() > 599)) {
		        exception.setErrorCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	        }
			httpReq.setAttribute(JAVAX_SERVLET_ERROR_STATUS_CODE, exception.getErrorCode());
			httpRes.setStatus(exception.getErrorCode());

			//set the content type
			String encoding = httpReq.getCharacterEncoding();
			// verify that encoding is supported before accepting it
			if (encoding != null)
				if (!EncodingUtils.isCharsetSupported(encoding))
					encoding = null;
			
		    // Charset fallback order: the request's encoding if supported, then the request
		    // locale's, then the default.client.encoding system property, then ISO-8859-1.
		    if (encoding == null) {
				encoding = EncodingUtils.getEncodingFromLocale(httpReq.getLocale());
		    }
		    if (encoding == null) {
		    	encoding = System.getProperty("default.client.encoding");
		    }
			if (encoding == null) {
				encoding = "ISO-8859-1";
		    }
			
			httpRes.setContentType("text/html;charset=" + encoding); //$NON-NLS-1$
		} catch(IllegalStateException ise){
			if (tc.isDebugEnabled()){
				// An IllegalStateException while setting the status or content type is only
				// traced; error dispatch still goes ahead.
				Tr.debug(tc, "WebApp.sendError() failed to set status code.\nThis may be caused by a servlet calling response.sendError() while being included or after the response has already been committed to the client.", ise);
			}
		}

		//set the error
		httpReq.setAttribute("ErrorReport", exception); //$NON-NLS-1$

		// The report is stored on the request before the lookup so the chosen error page can read
		// it.
		RequestDispatcher dispatch = getErrorPageDispatcher(httpReq, exception);

		try {			
			if (dispatch != null) {
				try {
					dispatch.forward(httpReq, httpRes);
				} catch (IllegalStateException ex) {
					// If forwarding throws IllegalStateException, the page is included into the
					// response instead.
					dispatch.include(httpReq, httpRes);
				}
			} else {
                try {			    
					httpRes.getWriter().println(exception.getMessageAsHTML());
				} catch (IllegalStateException ex) {
					// If the writer is unavailable because the output stream is already in use,
					// the same HTML goes to the output stream.
					httpRes.getOutputStream().println(exception.getMessageAsHTML());
				}
            }
		} catch (Throwable t) {
			// A failure while reporting the error is traced only when debug is on and is never
			// rethrown.
			if (tc.isDebugEnabled()) {
				Tr.debug(tc, "Error occurred while invoking error reporter"); //$NON-NLS-1$
				Tr.debug(tc, "URL: " + httpReq.getRequestURL()); //$NON-NLS-1$
				java.io.StringWriter sw = new java.io.StringWriter();
				java.io.PrintWriter pw = new java.io.PrintWriter(sw);
				if (t instanceof ServletException) {
					DefaultErrorReporter.printFullStackTrace(pw, (ServletException)t);					
				} else {
					t.printStackTrace(pw);
				}
				pw.flush();
				Tr.debug(tc, "Full Exception dump of original error", sw.toString()); //$NON-NLS-1$
				java.io.StringWriter sw2 = new java.io.StringWriter();
				java.io.PrintWriter pw2 = new java.io.PrintWriter(sw2);
				if (t instanceof ServletException) {
					DefaultErrorReporter.printFullStackTrace(pw2, (ServletException)t);
				} else {
					t.printStackTrace(pw2);
				}
				pw2.flush();
				Tr.debug(tc, "Full Exception dump of recursive error", sw2.toString()); //$NON-NLS-1$
			}
		}
		try {
			// Both attributes are cleared once handling ends; any failure here goes to FFDC and is
			// not raised to the caller.
			httpReq.setAttribute("ErrorReport", null); //$NON-NLS-1$
			httpReq.setAttribute("javax.servlet.jsp.jspException", null); //$NON-NLS-1$
		} catch (Throwable t) {
			// do not let this exception get raised to the user
			com.ibm.ws.ffdc.FFDCFilter.processException(t, "com.ibm.ws.webcontainer.webapp.WebApp.handleError", "961", this);
		}
	}
	
	
	/**
	 * load any lifecycle listeners available
	 */
	protected void loadLifecycleListeners(){

		/**
		 * Adds a session listener that removes the session token from the
		 * SessionUserRegistry when a session is destroyed.
		 */
		super.loadLifecycleListeners();

		// The superclass listeners load first; this listener is then added after them.
		HttpSessionListener hsl = new HttpSessionListener(){
			public void sessionCreated(HttpSessionEvent httpsessionevent){
			}
			public void sessionDestroyed(HttpSessionEvent httpsessionevent) {
				//invalidate the Session Token
				if (logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE,
							"Session destroyed, remoding from Session User Registry");
				}
				// Removes the token stored under the ending session's id from the shared session
				// user registry.
				SessionUserRegistry.instance().removeSessionToken(httpsessionevent.getSession().getId());
			}
		};
		this.sessionListeners.add(hsl);
	}	
}
