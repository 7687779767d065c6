package com.ibm.pvc.internal.webcontainer.webapp;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.pvc.internal.webcontainer.WebContainer;
import com.ibm.pvc.internal.webcontainer.WebContainerActivator;
import com.ibm.pvc.internal.webcontainer.WebContainerConfiguration;
import com.ibm.pvc.internal.webcontainer.parser.PortletXmlParser;
import com.ibm.pvc.internal.webcontainer.parser.TagLibParser;
import com.ibm.pvc.internal.webcontainer.parser.WebExtXmlParser;
import com.ibm.pvc.internal.webcontainer.parser.WebXmlParser;
import com.ibm.pvc.webcontainer.security.util.AuthConstraint;
import com.ibm.pvc.webcontainer.security.util.SecurityConstraints;
import com.ibm.pvc.webcontainer.security.util.SecurityRole;
import com.ibm.pvc.webcontainer.security.util.SecurityRoleRef;
import com.ibm.pvc.webcontainer.security.util.WebResourceCollection;
import com.ibm.ws.container.DeployedModule;
import com.ibm.ws.http.Alias;
import com.ibm.ws.http.MimeEntry;
import com.ibm.ws.http.VirtualHost;
import com.ibm.ws.webcontainer.exception.WebAppNotLoadedException;
import com.ibm.ws.webcontainer.exception.WebContainerException;
import com.ibm.ws.webcontainer.servlet.ServletMapping;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.ws.webcontainer.webapp.WebGroup;
import com.ibm.ws.webcontainer.webapp.WebGroupConfiguration;
import com.ibm.wsspi.webcontainer.servlet.IServletConfig;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RunAs;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xbean.finder.ClassFinder;
import org.osgi.framework.Bundle;
import org.osgi.service.webapplication.WebApplication;
import org.xml.sax.SAXParseException;

/**
 * The BundleDeployedModule is the webcontainer's representation of an
 * OSGI service. For instances of WebApplication.class.getName() this
 * represents a Bundle mapped to a context root.
 */
public class BundleDeployedModule
  extends DeployedModule
{
    /** Trace component for debugging. */
    private static TraceComponent tc = 
        Tr.register(BundleDeployedModule.class, 
                    "Web Container", "com.ibm.pvc.webcontainer.resources.messages");
    
    /** Activator associated with this web module. */
    private WebContainerActivator activator;
    
    /** WebAppConfiguration for this module. */
    private WebAppConfiguration webAppConfig;
    
    /** WebApp object for this module. */
    private WebApp webApp;
   
    /** Listener class names collected from the tag library descriptors. */
    private ArrayList webAppListeners = new ArrayList();
    /** WebGroup object associated with this module. */
    private WebGroup webGroup;
    
    /** WebGroup configuration object). */
    private WebGroupConfiguration webGroupConfig;
    
    /** The context root to use (mount point in URI). */
    private String contextRoot;

    /** The classloader for this module. */
    private ClassLoader classLoader;
    
    /** The bundle containing the web application. */
    private Bundle bundle;
    
    /** The content location within the bundle. */
    private String contentLocation;
    
    /** The version id reported by the web.xml parser. */
    private int versionId;
    
    /** The parser factory for creation of sax parsers. */
    private SAXParserFactory parserFactory;

    /** Servlet classes loaded for annotation scanning. */
    private List<Class> classList = null;
    
    /** Finder over the servlet classes, used to look up annotations. */
    private ClassFinder classFinder = null;

        
    /**
     * Constructor.  Create a WebModuleConfiguration object based on
     * the WEB-INF/web.xml file found within the bundle.
     * 
     * @param activator webcontainer activator.
     * @param application the instance of the web application service, this may be null.
     * @param bundle the bundle the web application service was registered with.
     * @param contextRoot the context root to use (mount point in URI).
     * @param parserFactory the SAXParserFactory object.
     * @param contentLocation the location within the bundle of the web content.
     * 
     * @exception WebAppNotLoadedException if cannot properly
     * initialize the WebContainer.
     */
    public BundleDeployedModule(WebContainerActivator activator, WebApplication application, 
                                Bundle bundle, String contextRoot, 
                                String contentLocation, SAXParserFactory parserFactory)
        throws WebAppNotLoadedException {
        
        // The caller passes the services in; none of them are checked for null here, so a null
        // bundle fails later when the class loader or an entry lookup uses it.
        this.activator = activator;
        this.contextRoot = contextRoot;
        // Servlet classes named in web.xml are loaded through this loader during annotation
        // scanning, so it must exist before processAnnotations runs.
        this.classLoader = new BundleWebAppClassLoader(bundle);
        this.bundle = bundle;
        this.contentLocation = contentLocation;
        this.parserFactory = parserFactory;

        
        // The order below matters. processWebXml creates webAppConfig, and every later step reads
        // or changes it. processWebExtXml, processTlds and processPortletXml all write into that
        // config. initializeWebGroup needs the config id and the versionId found by the web.xml
        // parser. The WebApp is built last because it takes the finished config and the WebGroup.
        try {
            // start the web container - won't do anything if already started.
            initializeWebContainer();
    
            // Configure metadata.
            processWebXml();
            // The extension descriptor only overrides values already set from web.xml, so it has
            // to run after processWebXml.
            processWebExtXml();
            processTlds();
            // The portlet parser may replace webAppConfig with a new object. It runs after the TLD
            // step, so listeners added there must be carried into whatever config it returns.
            processPortletXml();
         
            // Configure filters/servlets.
            initializeWebGroup();
            
            // When web.xml declares metadata-complete, annotations are skipped entirely. Only
            // DeclareRoles and RunAs on servlet classes are considered.
            if (!webAppConfig.isMetadataComplete())
            	processAnnotations();
            
            // The application service may be null; in that case the WebApp is created with no
            // servlet context attributes.
            if (application != null) {
            	this.webApp = new BundleWebApp(activator, webAppConfig, 
            			application.getServletContextAttributes(), getWebGroup(), bundle, contentLocation);
            } else {
	            // Finally create the webapp object.
	            this.webApp = new BundleWebApp(activator, webAppConfig, 
	            							   null, getWebGroup(), bundle, contentLocation);
            }
        }
        catch (Throwable t) {
            // Any failure in the steps above, including runtime errors and a bad session timeout
            // number, is logged once and reported to the caller as WebAppNotLoadedException.
            Tr.error(tc, "ERROR_STARTING_WEBAPPLICATION", t);
            throw new WebAppNotLoadedException(t);
        }
    }

    /**
     * Get the WebAppConfiguration object.
     * 
     * @return WebAppConfiguration.
     */
    public com.ibm.ws.webcontainer.webapp.WebAppConfiguration getWebAppConfig() {
        return this.webAppConfig;
    }

    /**
     * Get the WebApp object.
     * 
     * @return WebApp
     */
    @Override
    public WebApp getWebApp() {
        return this.webApp;
    }

    // ************************************************************
    // Virtual host information; the bundle module always uses
    // the default host.
    // ************************************************************
    /**
     * Get the virtual host name.
     * 
     * @return String
     */
    public String getVirtualHostName() {
        return "default_host";
    }

    /**
     * Get the virtual host group.
     * 
     * @return VirtualHost[] 
     */
    public VirtualHost[] getVirtualHosts() {
        // A single "*" / "*" alias makes the host accept any host name on any port. No MIME
        // entries are supplied.
        Alias[] aliases = new Alias[1];
        aliases[0] = new Alias("*", "*");
        MimeEntry[] mimeEntry = new MimeEntry[0];
        VirtualHost vh = new VirtualHost("defaultHost", aliases, mimeEntry);
        return new VirtualHost[] {vh};
    }
    
    /**
     * Get the WebGroup object.
     * 
     * @return WebGroup.
     */
    public WebGroup getWebGroup() {
        return this.webGroup;
    }

    /**
     * Get the WebGroupConfiguration object.
     * 
     * @return WebGroupConfiguration.
     */
    public WebGroupConfiguration getWebGroupConfig() {
        return this.webGroupConfig;
    }

    /**
     * Get the context root.
     * 
     * @return String
     */
    public String getContextRoot() {
    	
        return this.contextRoot;
    }

    /**
     * Get the display name.
     * 
     * @return String
     */
    public String getDisplayName() {
            // This needs webAppConfig, so it is only meaningful after the constructor has
            // completed.
            return this.webAppConfig.getDisplayName();
    }

    /**
     * Get the name of the module.
     * 
     * @return String
     */
    public String getName() {
            // This needs webApp, which is set only at the end of a successful constructor.
            return this.webApp.getName();
    }

    /**
     * Get the Classloader for this bundle; used to load servlet classes.
     * 
     * @return ClassLoader
     */
    public ClassLoader getClassLoader() {
        return this.classLoader;
    }
    
    /**
     * Initialize the WebContainer; has no effect if WebContainer is already started.
     */
    private void initializeWebContainer() {
        WebContainerConfiguration wcc = new WebContainerConfiguration();
        wcc.setDefaultVirtualHostName(getVirtualHostName());
        // The web container is shared across modules. Only the first module to deploy initializes
        // it, so the default host name given here comes from that first call.
        WebContainer wc = (WebContainer) WebContainer.getWebContainer(this.activator);
        if (!wc.isInitialized()) {
            wc.initialize(wcc);
        }
    }
    
    /**
     * Create and initialize the WebGroupConfiguration object.
     * 
     * @exception Exception if the webGroup cannot be created.
     */
    private void initializeWebGroup() throws Exception {
        // Start the Web Group (aka Web Group below).
        this.webGroupConfig = new WebGroupConfiguration(this.webAppConfig.getId());
        this.webGroupConfig.setContextRoot(this.contextRoot);
        this.webGroupConfig.setVersionID(this.versionId);

        // The host comes from the same default host name that was used when the container was
        // initialized. The cast assumes the container hands back its own VirtualHost type.
        com.ibm.pvc.internal.webcontainer.VirtualHost vhost =
            (com.ibm.pvc.internal.webcontainer.VirtualHost) 
                  com.ibm.ws.webcontainer.WebContainer.getWebContainer().getVirtualHost(getVirtualHostName());
        // The group takes its id from the group configuration, which in turn is the web.xml config
        // id.
        this.webGroup = new WebGroup(this.webGroupConfig.getId(), vhost);
    }
    
    /**
     * Parse the web.xml file.
     * 
     * @exception Exception if the web.xml file cannot be parsed.
     */
    private void processWebXml() throws Exception {
        WebXmlParser wxp = new WebXmlParser(this.parserFactory);
        URL webXmlURL = null;
        InputStream inputStream = null;
        if (this.contentLocation != null) {
            // The bundle's own entries are searched first, under the content location when one is
            // given, for example "web" + "/WEB-INF/web.xml".
            webXmlURL = this.bundle.getEntry(this.contentLocation + "/WEB-INF/web.xml"); 
        } else {
            webXmlURL = this.bundle.getEntry("/WEB-INF/web.xml");
        }
        
        // getResource is only a fallback. It goes through the bundle's class loading, so it can
        // find a web.xml outside the content location.
        if (webXmlURL == null) {
            // walk the contents of the bundle looking for it.
            webXmlURL = this.bundle.getResource("/WEB-INF/web.xml"); 
        }
        
        // A web module cannot be built without web.xml, so deployment stops here.
        if (webXmlURL == null) {
            throw new Exception("Could not find web.xml");
        }
        
        inputStream = webXmlURL.openStream();
        wxp.parseWebXml(inputStream);
        // The stream is closed only when parsing succeeds; if parsing throws, it is left to the
        // caller's failure path.
        inputStream.close();

        this.webAppConfig = wxp.getWebAppConfig();
        this.versionId = wxp.getVersionID();

        // set up the session global timeout if necessary
        if (this.webAppConfig.getSessionTimeout() == Integer.MIN_VALUE) {
        	String sessionGlobalTimeout = (String) WebContainerActivator.getWebContainerConfig().get("http.sessionGlobalTimeout");
        	if (sessionGlobalTimeout != null) {
        		this.webAppConfig.setSessionTimeout(Integer.parseInt(sessionGlobalTimeout));
        	}
        }
    }

    /**
     * Parse the ibm-web-ext.xmi file for any covered values.
     * 
     * @exception Exception if the ibm-web-ext.xmi file cannot
     * be parsed.
     */
    private void processWebExtXml() throws Exception {
        URL webExtXmlURL = null;
        InputStream inputStream = null;
        if (this.contentLocation != null) {
            webExtXmlURL = this.bundle.getEntry(this.contentLocation + "/WEB-INF/ibm-web-ext.xmi"); 
        } else {
            webExtXmlURL = this.bundle.getEntry("/WEB-INF/ibm-web-ext.xmi"); 
        }
        
        if (webExtXmlURL == null) {
            // walk the contents of the bundle looking for it.
            webExtXmlURL = this.bundle.getResource("/WEB-INF/ibm-web-ext.xmi");
        }
        // The extension file is optional; when it is absent, the web.xml values stay as they are.
        if (webExtXmlURL != null) {
        	WebExtXmlParser wxp = new WebExtXmlParser(this.parserFactory);
            inputStream = webExtXmlURL.openStream();
            wxp.parseWebExtXml(inputStream);
            inputStream.close();

            // Adjust values when the default values on the xmi
            // Add any necessary fields here as the information is
            // required.
            boolean value = wxp.isAutoResponseEncoding();
            // Only false values are copied over. A true from the extension file never re-enables a
            // setting that web.xml turned off, so true acts as "leave unchanged".
            if (!value) {
                this.webAppConfig.setAutoResponseEncoding(value);
            }
            value = wxp.isAutoRequestEncoding();
            if (!value) {
            	this.webAppConfig.setAutoRequestEncoding(value);
            }
            value = wxp.isFileServingEnabled(); 
            if (!value) {
                this.webAppConfig.setFileServingEnabled(value);
            }
        }
    }

    /**
     * Parse the portlet.xml file.
     * 
     * @exception Exception if the portlet.xml file cannot be parsed.
     */
    private void processPortletXml() throws Exception {
        // See if there is a portlet.xml file associated with this
        // bundle.
        URL portletXmlURL = null;
        InputStream inputStream = null;
        if (this.contentLocation != null) {
            portletXmlURL = 
                this.bundle.getEntry(this.contentLocation + "/WEB-INF/portlet.xml"); 
        } else {
            portletXmlURL = this.bundle.getEntry("/WEB-INF/portlet.xml");
        }
        
        if (portletXmlURL == null) {
            // walk the contents of the bundle looking for it.
            portletXmlURL = this.bundle.getResource("/WEB-INF/portlet.xml");
        }
        
        // portlet.xml is optional. When it exists, the parser receives the current config and its
        // result replaces it.
        if (portletXmlURL != null) {
            // possible we don't have a portlet.xml file, needs to
            // go inside exclusively as we need to parse it if it exists.
            PortletXmlParser pxp = 
                new PortletXmlParser(this.parserFactory, this.webAppConfig);
            inputStream = portletXmlURL.openStream();
            pxp.parsePortletXml(inputStream);
            inputStream.close();

            this.webAppConfig = pxp.getWebAppConfig();
        }
    }

    /**
     * Process the tag library descriptor files.
     * 
     * @exception Exception if one of the libs could not be parsed.
     */
    private void processTlds() throws Exception {
        TagLibParser tlp = new TagLibParser(this.parserFactory);
        List jarList = new ArrayList();
        List tagNums = new ArrayList();
        
        // First look in the OSGI bundle for all tld files and
        // process them.
        if (this.contentLocation != null) {
            // Without a content location, the search starts at the relative path "WEB-INF".
            // topLevel true lets findTlds descend into subdirectories.
            this.findTlds(this.contentLocation + "/WEB-INF", true, tagNums);
        } else {
            this.findTlds("WEB-INF", true, tagNums);
        }
            
        if (tagNums.size() != 0) {
            String[] jarArray = 
                (String[]) tagNums.toArray(new String[tagNums.size()]);
            for (int i = 0; i < jarArray.length; i++) {
                jarList.add(jarArray[i]);
            }
        }

        // next process the tlds found within the web.xml
        List webXmlTlds = this.webAppConfig.getTagLibs();

        if (webXmlTlds != null) {
            for (int i = 0; i < webXmlTlds.size(); i++) {
                TagLibConfiguration tagLib =
                    (TagLibConfiguration) webXmlTlds.get(i);
                String location = tagLib.getTaglibLocation();
                if (location != null) {
                    // Descriptor locations from web.xml are made relative to WEB-INF. For example,
                    // "tags/a.tld" becomes "/WEB-INF/tags/a.tld", while "/WEB-INF/b.tld" is kept
                    // as is.
                    if (location.startsWith("/WEB-INF/")) {
                        jarList.add(location);
                    } else {
                        jarList.add("/WEB-INF/" + location);
                    }
                }
            }
        }

        // process the listeners.
        for (int i = 0; i < jarList.size(); i++) {
            // Every listener class is gathered into webAppListeners before any of them is added to
            // the config, so duplicates across TLDs are added only once.
            processListeners(tlp, (String)jarList.get(i));
        }

        // add the listeners to the WebAppConfiguration object.
        for (int i =0; i < this.webAppListeners.size(); i++) {
            this.webAppConfig.addListener((String)this.webAppListeners.get(i));
        }

    }

    /*
     * Private routine to walk a bundle looking for tld files.
     */
    private void findTlds(String path, boolean topLevel, List tagNums) {
        // getEntryPaths returns null for a path that does not exist or has no entries, so the
        // recursion ends there.
        Enumeration e = this.bundle.getEntryPaths(path); 
        if (e == null) {
            return;
        }
        
        while (e.hasMoreElements()) {
            String entryName = (String) e.nextElement();
            // The file name is the part after the last '/'. Any name that contains ".tld" counts,
            // and it is stored with a leading "/".
            int pos = entryName.lastIndexOf('/');
            String fileName;
            if (pos < 0) {
                fileName = entryName;
            } else {
                fileName = entryName.substring(pos+1);
            }
            if (!tagNums.contains(entryName) && (fileName.indexOf(".tld") != -1)) {
                tagNums.add("/".concat(entryName));
            }
            
            // Only directory entries (those ending in '/') are recursed into. An entry equal to
            // the current path is skipped, so a directory never recurses into itself.
            if (topLevel && !entryName.equals(path) && entryName.length() > 0 && pos == entryName.length()-1) {
                findTlds(entryName, topLevel, tagNums);
            }
        }	
    }
  
    /**
     * Process the tld file for possible listeners.
     * 
     * @param tagParser the TagLibParser object to use.
     * @param tlCfgLoc the tagLib to process.
     * @exception Exception if the tld file cannot be parsed.
     */
    private void processListeners(TagLibParser tagParser, 
                                  String tlCfgLoc) throws Exception {
        URL ltcURL = null;
        if (this.contentLocation != null) {
            // Paths found by the bundle walk already begin with "/" + contentLocation and are used
            // as is. Paths from web.xml are prefixed, for example "web" + "/WEB-INF/a.tld".
            if (tlCfgLoc.startsWith("/" + this.contentLocation)) {
                ltcURL = this.bundle.getEntry(tlCfgLoc); 
            } else {
                ltcURL = this.bundle.getEntry(this.contentLocation + tlCfgLoc);
            }
        } else {
            ltcURL = this.bundle.getEntry(tlCfgLoc);   
        }

        if (ltcURL == null) {
            // walk the bundle looking for a resource that matches.                
            ltcURL = this.bundle.getResource(tlCfgLoc);             
        }
            
        // A descriptor that cannot be found is skipped without an error.
        if (ltcURL == null) {
            return;
        }

        InputStream inputStream = null;
        try {
            inputStream = ltcURL.openStream();
            tagParser.parseTLD(inputStream);
            inputStream.close();
        } catch (SAXParseException e) {
            // Some files named something.tld are not valid tag library
            // descriptors and cause parser errors.
            // Ignore these - NOT tag library descriptor files
            Tr.debug(tc,"Unable to parse tag library in file " + ltcURL.getPath(),e);
            // Files that end in .tld but do not parse are logged at debug level only, and loading
            // continues.
            return;
        }
        // The same parser is reused for every TLD; the listeners it reports are merged here.
        List listLength = tagParser.getEventListeners();
       
        for (int i = 0; i < listLength.size(); i++) {
        	boolean found = false;
            String namevar = (String) listLength.get(i);

            // This is a linear scan; it keeps each listener class name unique while preserving
            // first-seen order.
            for (int j = 0; j < this.webAppListeners.size(); j++) {
                if (((String) this.webAppListeners.get(j)).equals(namevar)) {
                    found = true;
                }
            }
            
            if (!found) {

                this.webAppListeners.add(namevar);
            }
        }
    }
    
    /**
     * Process the annotations from the servlet classes specified in the
     * web.xml file.
     * 
     * @exception Exception if the annotations cannot be successfully parsed.
     */    
    private void processAnnotations() throws Exception {
    	initializeClassFinder();
    	processDeclareRoles();
    	processRunAs();
    }
    
    /**
     * Initialize the XBean ClassFinder.
     * 
     * @exception Exception if the ClassFinder cannot be initialized.
     */
    private void initializeClassFinder() throws WebContainerException {
        // Use the servlets section to find the class files -- as it is only
    	// servlet classes that can have any annotations on them.
    	try {
	        Iterator itr = this.webAppConfig.getServletInfos();
	        while (itr.hasNext()) {
	        	// Servlet classes are loaded and initialized with the bundle class loader. A class
	        	// that cannot load stops the deployment with WebContainerException.
	        	Class servletClass = 
	        	    Class.forName(((IServletConfig)itr.next()).getClassName(), 
	        	                  true, this.getClassLoader());
	        	if (this.classList == null) { 
	        		this.classList = new ArrayList<Class>();
	        	}
	        	this.classList.add(servletClass);
	        } 
	        // When there are no servlets, classFinder stays null, and both annotation steps return
	        // early.
	        if ((this.classList != null) && (this.classList.size() > 0)) { 
	        	this.classFinder = new ClassFinder(this.classList);
	        }
    	} catch (Throwable t) {
    		Tr.error(tc, "ERROR_INITIALIZING_CLASSFINDER", t);
    		throw new WebContainerException(t);
    	}
    }
    
    /**
     * Process declared roles.
     * 
     * @exception Exception if the declared roles cannot be successfully added.
     */
    private void processDeclareRoles() throws Exception {
    	if (this.classFinder == null) {
    		return;
    	}
    	
    	try { 
	    	if (this.classFinder.isAnnotationPresent(DeclareRoles.class)) {
	    	    List<SecurityRole> secRoleList = this.webAppConfig.getSecurityRoles();
	    	    List <Class> rolesList = (List<Class>) (List) this.classFinder.findAnnotatedClasses(DeclareRoles.class);
		
	    	    // The config may have no role list yet. In that case a new list is built and set
	    	    // on the config below.
	    	    if (secRoleList == null) { 
	                secRoleList = new ArrayList<SecurityRole>();
	    	    }
	    	    for (Class c : rolesList) {
	                DeclareRoles roles = (DeclareRoles) c.getAnnotation(DeclareRoles.class);
	                if (roles != null) {
	                    String[] declRoles = roles.value();
		
	                    if (declRoles != null) {
	                        for (int i = 0; i < declRoles.length; i++) {
	                            String roleName = declRoles[i];
			    
	                            // Empty role names are logged and ignored.
	                            if ((roleName == null) || roleName.equals("")) { 
	                                Tr.info(tc, "INFO_ROLE_NAME_EMPTY");
	                            } else {
	                                // Make sure that the roles do not already exist; if so - skip the DeclareRoles annotations.
	                                boolean roleExists = false;
				    
	                                Iterator<SecurityRole> itr = secRoleList.iterator();
	                                while (itr.hasNext()) {
	                                    // Role names are matched exactly here, so a role already
	                                    // declared in web.xml is not added a second time.
	                                    if (itr.next().getRoleName().equals(roleName)) {
	                                        roleExists = true;
	                                    }
	                                }
				    
	                                if (roleExists) {
	                                    Tr.info(tc, "INFO_ROLENAME_ALREADY_EXISTS", roleName);
	                                    continue;
	                                }
				    
	                                // The role id is based on the current time in milliseconds, so
	                                // roles added within the same millisecond share an id.
	                                SecurityRole secRole = new SecurityRole("SecurityRole" + System.currentTimeMillis());
	                                secRole.setRoleName(roleName);
	                                secRoleList.add(secRole);
	                            }
	                        }
	                    }
	                }
	    	    }
		
	    	    // Need to set the new role names on the webAppConfig -- so that security will see them
	    	    this.webAppConfig.setSecurityRoles(secRoleList); 
	    	}
    	} catch (Throwable t) {
    		Tr.error(tc, "ERROR_PROCESSING_DECLAREROLES", t);
    		// The failure is rethrown so that the constructor aborts deployment.
    		throw new Exception(t);
    	}
    }
    
    /**
     * Process the runAs annotation.
     * 
     * @exception Exception if an error occurs processing the runAs annotation.
     */
    private void processRunAs() throws Exception {
    	if (this.classFinder == null) {
    		return;
    	}
    	
    	try {
	    	// This maps a servlet class name to the role that constraints for its URL patterns
	    	// will require.
	    	HashMap<String, String> classToRoleRef = new HashMap<String, String>();
	    	if (this.classFinder.isAnnotationPresent(RunAs.class)) {
	    	    // Run-as annotation is present -- look for the matching classes
	    	    List<Class> rolesList = (List<Class>) (List) this.classFinder.findAnnotatedClasses(RunAs.class);
	    	    
	    	    // Retrieve the all the security-roles.
	    	    List<SecurityRole> secRoleList = this.webAppConfig.getSecurityRoles();
	    	    
	    	    // Retrieve the securityReferences.
	    	    List<SecurityRoleRef> secRoleRefList = this.webAppConfig.getSecurityRoleRefList();
		
			    // Compare run-as annotation values with list of defined roles
	    	    for (Class c : rolesList) {
					RunAs runAs = (RunAs) c.getAnnotation(RunAs.class);
					// look inside of the role list for the annotion that might match a role.
					boolean setSecurity = false;
					if (secRoleList != null) {
						for (SecurityRole role : secRoleList) {
							// if the annotion value matches a role, set it.
							if ((runAs != null) && (runAs.value()).length() > 0 && (runAs.value()).equalsIgnoreCase(role.getRoleName())) {
								classToRoleRef.put(c.getName(), runAs.value());
								setSecurity = true;
							}
						}
					}
					// if the role wasn't found, make sure that it exists in the list of security references.
					if (!setSecurity && secRoleRefList != null) {
						for (SecurityRoleRef role: secRoleRefList) {
							// if the annotation value matches a role, set it.
							if ((runAs != null) && (runAs.value()).length() > 0 && (runAs.value()).equalsIgnoreCase(role.getRoleName())) {
								classToRoleRef.put(c.getName(), role.getRoleLink());
								setSecurity = true;
							}
						}
					}
					// no role could be found.
					if (!setSecurity && runAs != null && runAs.value().length() == 0) { 
						Tr.info(tc, "INFO_ROLE_NAME_EMPTY");
					} else if (!setSecurity && runAs != null && runAs.value().length() > 0) { 
						// dump an info statement to state that we didn't find a role.
						Tr.info(tc, "INFO_ROLENAME_DOES_NOT_EXIST", runAs.value());
					}
				}
	    	}
	    	
	    	// Each servlet whose class got a role has a constraint built for every URL pattern it
	    	// is mapped to.
	    	if (!classToRoleRef.isEmpty()) {
		    	// organize the list of servlets, and corresponding urlMappings to the security constraints created by annotations
				// iterate throug the list of servletInfos.
				Iterator sTIter = this.webAppConfig.getServletInfos();
				while (sTIter.hasNext()) {
					IServletConfig sTypeConf = (IServletConfig) sTIter.next();
					String className = sTypeConf.getClassName();
					// determine if the class has already been mapped to a role
					if (classToRoleRef.containsKey(className)) {
						String roleName = (String) classToRoleRef.get(className);
				    	Iterator <ServletMapping> iter = ((List<ServletMapping>) (List) sTypeConf.getMappings()).iterator();
						while ((iter != null) && iter.hasNext()) {
							// determine if the url-pattern mapps to a security constraint
							ServletMapping mapping = iter.next();
							String urlMapping = mapping.getUrlPattern(); 
							// An existing constraint for the pattern is reused, but its auth
							// constraint and resource collection are replaced by the ones built
							// below.
							SecurityConstraints secCon = this.webAppConfig.getSecurityConstraints(urlMapping);
							
							// If no security constraint could be found to match the url-pattern
							// associated with the Run-As role -- then one will be created.
							// Otherwise, the existing SecurityConstraint is reused.
							if (secCon == null) { 
								// Ids built here and below use the current time in milliseconds,
								// so several objects created in one loop pass can share a value.
								secCon = new SecurityConstraints("SecurityConstraints" + System.currentTimeMillis());
							}
							
							List<String> mappedRoles = new ArrayList<String>();
							mappedRoles.add(roleName);
							
							// create an authConstraint for the runAs role value.
							AuthConstraint authConstraint = new AuthConstraint("AuthConstraint" + System.currentTimeMillis());
							authConstraint.setRoleNames(mappedRoles);
							secCon.setAuthConstraint(authConstraint);
							
							// Create a new WebResourceCollection for the runAs attribute
							List <WebResourceCollection> webResCollList = new ArrayList<WebResourceCollection>();
							WebResourceCollection wrc = new WebResourceCollection("WebResourceCollection" + System.currentTimeMillis());
							List <String> name = new ArrayList<String>();
							name.add(urlMapping);
							wrc.setUrlPatterns(name);
							webResCollList.add(wrc);
							
							// Set up the resource collections.
							secCon.setResourceCollection(webResCollList);
							
							// Set the authConstraint on the security constraint.
							secCon.setAuthConstraint(authConstraint);
							
							// Add the security constraint to the list.
							List <SecurityConstraints> securityConstraints = new ArrayList<SecurityConstraints>();
							// Each pattern is set as its own one-element list, with the flag
							// passed as true.
							securityConstraints.add(secCon);
							
							// set the security constraint.
							this.webAppConfig.setSecurityConstraint(securityConstraints, true);
				    	}
					}
				}
	    	}
    	} catch (Throwable t) {
    		Tr.error(tc, "ERROR_PROCESSING_RUNAS", t);
    		throw new Exception(t);
    	}
    }
}
