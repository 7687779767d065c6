package com.ibm.pvc.internal.webcontainer.trackers;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.pvc.internal.webcontainer.WebContainerActivator;
import com.ibm.pvc.internal.webcontainer.WebContainerConfigMgr;
import com.ibm.pvc.internal.webcontainer.WebContainerConfiguration;
import com.ibm.pvc.internal.webcontainer.WebContainerUtil;
import com.ibm.pvc.internal.webcontainer.extension.JSPLiteExtensionFactory;
import com.ibm.pvc.internal.webcontainer.security.SSLConfigMgr;
import com.ibm.pvc.internal.webcontainer.service.SocketConfigServiceImpl;
import com.ibm.pvc.webcontainer.listeners.HttpSettingListener;
import com.ibm.pvc.webcontainer.provider.IChannelFrameworkProvider;
import com.ibm.pvc.webcontainer.service.SocketConfigService;
import com.ibm.rcp.internal.util.BundleManager;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.http.HttpTransport;
import com.ibm.ws.jsp.JSPStrBufferFactory;
import com.ibm.ws.jsp.JSPStrBufferImpl;
import com.ibm.ws.security.core.SecurityContext;
import com.ibm.ws.session.SessionManagerConfig;
import com.ibm.ws.util.ThreadPool;
import com.ibm.ws.webcontainer.http.HttpServer;
import com.ibm.ws.webcontainer.httpsession.SessionMgrComponentImpl;
import com.ibm.ws.webcontainer.transport.CookieHandler;
import com.ibm.wsspi.webcontainer.WebContainer;
import com.ibm.wsspi.webcontainer.extension.ExtensionFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.http.HttpService;
import org.osgi.service.useradmin.UserAdmin;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * <p>
 * This tracker listens for registration or unregistration of the XMLParser in order to start webcontainer after the
 * xmlparser has been started and stop the webcontainer before the xmlparser is stopped
 * </p>
 */
public class XMLParserServiceTracker implements ServiceTrackerCustomizer
{
	private WebContainerActivator activator;
	private BundleContext context;
	private WebContainerConfigMgr config;
	protected static TraceComponent tc = Tr.register(XMLParserServiceTracker.class, "Web Container", "com.ibm.pvc.webcontainer.resources.messages");

	private Object lock = new Object();
	private SAXParserFactory currentParserFactory = null;
	private HttpServer httpServer;
	private SessionMgrComponentImpl sessionManager;
	private SSLConfigMgr sslConfigMgr;
	private Properties httpProperties;
	private Properties sslConfig;
	private HashSet transports = new HashSet();
	private Properties channelFwConfig;

    private SocketConfigServiceImpl socketConfigServiceImpl;
    private ServiceTracker webAppServiceTracker;
	private ServiceTracker userAdminTracker;
	private ServiceTracker settingListenerTracker;
	private ServiceTracker extensionFactoryTracker;
	private ServiceTracker httpServiceTracker;
	private ServiceRegistration socketConfigServiceReg;

	
	public XMLParserServiceTracker(WebContainerActivator activator)
	{
		this.activator = activator;
		context = WebContainerActivator.getBundleContext();
		config = WebContainerActivator.getWebContainerConfig(); 
	}

	public Object addingService(ServiceReference ref)
	{
	  if (tc.isEntryEnabled())
		  Tr.entry(tc, "addingService");
	  
	  SAXParserFactory parser = (SAXParserFactory) context.getService(ref);
	  
	  /**
	   *  we should never get more than one xml parser registered since the bundle manager checks to begin with, but just in case use current parser
	   *  if there are multiple ones or current one is unreigstered
	   */
	  synchronized(lock)
	  {
	    //only start when no parser is in use yet
	    if(sessionManager == null)
	    {
	      try
	      {
	        // The factory is set before startWebcontainer because initializeTrackers hands
	        // currentParserFactory to the WebApplicationServiceTracker.
	        currentParserFactory = parser;
	        startWebcontainer();
	      }
	      catch(Throwable t1)  
	      {
	        Tr.error(tc, "ERROR_STARTING_WEBCONTAINER", t1);
	        //now we really have something wrong... <p> Should / Can we throw exceptions here?
	        return null;
	      }  
	    }
	  }  
	  if (tc.isEntryEnabled())
		  Tr.exit(tc, "addingService");  
	  
	  // Returning the parser makes the ServiceTracker track it, even when it was not used to
	  // start. The null returned on failure tells the ServiceTracker not to track this service.
	  return parser;
	}

	public void modifiedService(ServiceReference ref, Object service)
	{
	  //nothing needs to happen for a modified service since the service is just an xml parser
	}

	public void removedService(ServiceReference ref, Object service)
	{
	  if (tc.isEntryEnabled())
		  Tr.entry(tc, "removedService");  
	  //not sure what to do if there are more than one.... for now just checking if the one being unregistered was the current one.
	  SAXParserFactory parser = (SAXParserFactory) context.getService(ref);
	  // Only the removal of the factory in use causes a stop and restart. Other registered parsers
	  // are dropped without effect. The check uses reference identity with the object stored at
	  // start.
	  if ( parser == currentParserFactory) 
	  {
	    synchronized(lock)
	    {
	      try 
	      {
	        // The field is cleared before stopping so that no path keeps the departing factory. It
	        // is replaced only if another one is still tracked.
	        currentParserFactory = null;
	        if (sessionManager != null)
	        {
	          stopWebcontainer();
	        } 
	        //restart with another registered parser if one is available
	        ServiceTracker parserFactoryTracker = activator.getXmlParserTracker();
	        Object services[] = parserFactoryTracker.getServices();
	        //retrieve the first one or null
	        if (services != null && services.length > 0)
	        {
	          // The first tracked service is taken, and it becomes the factory passed to the new
	          // WebApplicationServiceTracker.
	          currentParserFactory = (SAXParserFactory) services[0];
	          startWebcontainer();
	        }  
        } 
        catch (Throwable t)
        {
          Tr.error(tc, "ERROR_STARTING_WEBCONTAINER", t);
          FFDCFilter.processException(t, "removedService", "500");
        }
      }
	  }
	  if (tc.isEntryEnabled())
		  Tr.exit(tc, "removedService");  
	}


	/**
	 * Order matters. SSL is initialized before the transports, because the https ports are
	 * validated through sslConfigMgr. Trackers and services come after the session manager. The
	 * channels start last, and they take the sslConfig read here. Any Throwable is logged, so
	 * callers never see a failure.
	 */
	private void startWebcontainer() {
	  if (tc.isEntryEnabled())
		  Tr.entry(tc, "startWebcontainer");  
	  try
	  {
	    String httpServerEnabled = (String) WebContainerActivator.getWebContainerConfig().get("com.ibm.pvc.webcontainer.http.server");
	    // The HTTP server is disabled only by a value of "false", in any case. When the key is
	    // missing, or holds any other value, the server runs.
	    if ( (httpServerEnabled == null) || (!httpServerEnabled.equalsIgnoreCase("false")) )
	    {
	      // Both http.minThreads and http.maxThreads must be Integer values in config. A missing
	      // value or another type throws here and aborts the whole start.
	      httpServer = new HttpServer(new ThreadPool( "HttpServer", ((Integer) config.get("http.minThreads")).intValue(), ((Integer) config.get("http.maxThreads")).intValue()));      
	    }  
	    else
	    {
	      httpServer = null;
	    }
	    //config the ssl stuff first
	    sslConfigMgr = SSLConfigMgr.getInstance();
	    sslConfig = sslConfigMgr.initialize();
	    
	    if (httpServer != null)
	    {  
	      initializeTransports();
	    }  
	    initializeSessionConfig();
	    initializeProcessors();
	    loadConverterConfiguration();
	  
	    //should I be getting errors when I am not initializing anything? like trackers?
	    initializeTrackers();
	    registerServices();
	    // Security is switched on for every start, whether or not an HTTP server exists.
	    SecurityContext.setSecurityEnabled(true);
	    //start up the transports - hold off until ld is up
	    if (httpServer != null)
	    {  
	      initializeChannels();      
	    }  
	    // close is called once the channels have received sslConfig. The configuration manager is
	    // destroyed only in stopWebcontainer.
	    sslConfigMgr.close();
	  }
	  catch (Throwable t)
	  {
	    Tr.error(tc, "ERROR_STARTING_WEBCONTAINER", t);
	    FFDCFilter.processException(t, "startWebcontainer", "500");	    
	  }
	  if (tc.isEntryEnabled())
		  Tr.exit(tc, "startWebcontainer");  
  }
		

	
	//be sure to call the close method on the service trackers
	private void stopWebcontainer()
  {
	  if (tc.isEntryEnabled())
		  Tr.entry(tc, "stopWebcontainer");  
      
    // The trackers are closed first so no callbacks arrive while the transports and session
    // manager are shut down.
    webAppServiceTracker.close();
    webAppServiceTracker = null;
    
    //close this registered tracker 
    settingListenerTracker.close();
    settingListenerTracker = null;
	
    //close this extension factory tracker
    extensionFactoryTracker.close();
    extensionFactoryTracker = null;
    
    //unregister the socket config service
    if (socketConfigServiceReg != null)
    {
      socketConfigServiceReg.unregister();
      socketConfigServiceReg = null;
    }  
    //shutdown all the transports
    if (transports != null)
    {
      Iterator iter = transports.iterator();
      while (iter.hasNext()) 
      {
        HttpTransport httpTransport = (HttpTransport) iter.next();
        // Each transport shuts down with the flag true. The set is not cleared here.
        httpTransport.shutdown(true);
      }  
    }
    if (socketConfigServiceImpl != null)
    {  
      socketConfigServiceImpl.shutdown();
      socketConfigServiceImpl = null;
    }  

    if (httpServer != null)
      httpServer.shutdown();
    // sessionManager is always non-null here because callers check it first. Clearing it marks the
    // container as stopped for addingService.
    sessionManager.stop();
    sessionManager = null;
    
    sslConfigMgr.destroy();
	  if (tc.isEntryEnabled())
		  Tr.exit(tc, "stopWebcontainer");  
  }  
  
	private void initializeTransports()
  {
	  if (tc.isEntryEnabled())
		  Tr.entry(tc, "initializeTranports");  
    //initialize a transport for each port
    //init the properties - I will reuse these since all the transports should have the same values
    httpProperties = new Properties();
    // Each of these keys must hold a non-null Integer or Boolean, or the toString call throws and
    // no transport is created.
    httpProperties.setProperty("MaxKeepAliveRequests", ((Integer) config.get("http.maxKeepAliveRequests")).toString());
    httpProperties.setProperty("MaxKeepAliveConnections", ((Integer) config.get("http.maxKeepAliveConnections")).toString());
    httpProperties.setProperty("ConnectionKeepAliveTimeout", ((Integer) config.get("http.maxKeepAliveTimeout")).toString());
    httpProperties.setProperty("ConnectionIOTimeout", ((Integer) config.get("http.timeout")).toString());
    httpProperties.setProperty("useLocalAddress", ((Boolean) config.get("http.useLocalAddress")).toString());

    //properties specific to each transport
    Properties sslInit = null;
    //grab the ports from properties and register a transport for each one
    Integer [] ports = null;           

    if (config.get("http.port") != null)
    {
      //it can be an integer or integer array
      if(config.get("http.port") instanceof Integer)
      {
        Integer port =  (Integer) config.get("http.port");
        ports = new Integer[1];
        ports[0] = port;
      }   
      else
      {  
        ports = (Integer[])config.get("http.port");
      }  
      if(ports!=null && ports.length>0)
      {
        // A failure on one port is logged and the loop moves on to the next port. The other ports
        // still get transports.
        for(int i=0;i<ports.length; i++)
        {
          try
          {
            // After the first transport is initialized, MaxKeepAliveConnections is removed from
            // the shared properties. Only the first http transport receives it. Later http
            // transports, the https transports and the socket config service see the properties
            // without it.
            HttpTransport transport = new HttpTransport();
            transport.setPort(ports[i].toString()); //why per transport?            
            transport.initialize(httpServer, httpProperties, null);
            transports.add(transport);
            //configuring maximumKeepAlives per transport should not have to be done.
            httpProperties.remove("MaxKeepAliveConnections");
          } 
          catch (Throwable t2)
          {
            Tr.error(tc, "ERROR_INITIALIZING_TRANSPORT", t2); 
          }
        }
      }
    }

    if (config.get("https.port") != null)
    {
      Integer httpsPort = null;
      //it can be an integer or integer array
      if(config.get("https.port") instanceof Integer)
      {
        Integer port =  (Integer) config.get("https.port");
        ports = new Integer[1];
        ports[0] = port;
      }   
      else
      {  
        ports = (Integer[])config.get("https.port");
      }  
      if(ports!=null && ports.length>0)
      {
        for(int i=0;i<ports.length; i++)
        {
          try
          {
            //grab the ssl info
            sslInit = sslConfigMgr.validate(ports[i].toString());
            // A null or empty SSL configuration for a port counts as invalid. The exception only
            // skips this port, since it is caught just below.
            if (sslInit == null || sslInit.isEmpty())
            {
              Tr.error(tc, "ERROR_INVALID_SSL_CONFIG"); 
              //stop webcontainer from starting
              throw new Exception();
            }  
            HttpTransport transport = new HttpTransport();
            
            transport.setPort(ports[i].toString()); //why per transport?            
            // Https transports share httpProperties with the http ones and add their port's SSL
            // properties.
            transport.initialize(httpServer, httpProperties, sslInit);
            transports.add(transport);
          }
          catch (Throwable t3)
          {
            Tr.error(tc, "ERROR_INITIALIZING_TRANSPORT", t3);
          }  
        }
      }
    }
	  if (tc.isEntryEnabled())
		  Tr.exit(tc, "initializeTranports"); 
  }  

  /**
   * Every "provider" element across all extensions is created and initialized in turn, so more
   * than one channel framework provider may be started. A missing registry, extension point or
   * extension list ends the method without error.
   */
  private void initializeChannels()
  { 
    try
    {
      IExtensionRegistry reg = RegistryFactory.getRegistry();
      if (reg == null)
      {
        return;
      }    
      // point to the channel fw extention point
      IExtensionPoint provider = reg.getExtensionPoint("com.ibm.rcp.channelframework.internal.provider");
      if (provider == null) return;
      
      IExtension[] extensions = provider.getExtensions();
      if (extensions == null) return;
      
      for (int i=0; i < extensions.length;i++) 
      {
        IConfigurationElement elems[] = extensions[i].getConfigurationElements();
        for (int e =0; e < elems.length; e++)
        {
          if ("provider".equals(elems[e].getName()))
          {
            IChannelFrameworkProvider fwProvider  = (IChannelFrameworkProvider) elems[e].createExecutableExtension("class");
            // The channel config is loaded only once and kept across restarts. If the file named
            // in the system property cannot be loaded, an empty Properties is used.
            if (channelFwConfig == null)
            {
              //try loading the channelfw config file set in the system property
              channelFwConfig = new Properties();
              String configFile = System.getProperty("com.ibm.rcp.channelframework.configfile");
              if (configFile != null)
              {
                try 
                {
                  channelFwConfig = WebContainerUtil.loadConfigFile(configFile); 
                } 
                catch (Throwable t1) 
                {
                  Tr.error(tc, "ERROR_LOADING_CHANNELFW_CONFIG_FILE", t1);
                }                    
              }
            }  
            // The SSL values are merged into the cached config on every start, overwriting
            // matching keys.
            if (sslConfig != null && !sslConfig.isEmpty())
              channelFwConfig.putAll(sslConfig);
            if (fwProvider != null)
            {
              //apparently there is an issue with the provider since we are not really asociated with OSGi and the
              //service lookup does not work
              WebContainer.getWebContainer();
              //allow us to call stopChannelFramework
              com.ibm.pvc.internal.webcontainer.WebContainer.setChannelFwProvider(fwProvider);
              
              // The provider is registered with the internal WebContainer before it is
              // initialized, so stopChannelFramework can reach it.
              fwProvider.initChannelFramework(channelFwConfig);
            }  
          }
        } // for each config element
      } // for each extension
    }
    catch (Throwable t)
    {
      Tr.error(tc, "ERROR_INITIALIZING_CHANNEL", t); 
      FFDCFilter.processException(t, "initializeChannels", "500");
    }   
  }
  
  private void initializeSessionConfig()
  {
    // Initialize and start HttpSession Support.    
    sessionManager = new SessionMgrComponentImpl();
    // must initialize the ServerSessionConfig that does not reside on the local
    SessionManagerConfig sessionMgrConfig = SessionMgrComponentImpl.getServerSessionManagerConfig();
    
    //register the webapplication for when the sessionTO is called on the ld side    
    sessionManager.start(com.ibm.pvc.internal.webcontainer.WebContainer.getWebContainer(activator));
    
    // Boolean.valueOf on a missing or non-"true" value yields false, so session cookies are not
    // marked secure unless the value is "true" in any case.
    Boolean secure = Boolean.valueOf((String)config.get("http.sessionCookieSecure"));
    
    sessionMgrConfig.setSessionCookieSecure(secure);
    
    String cookieName = (String) config.get("http.sessionCookieName");
    // The session cookie name changes only when one is configured. Otherwise the session manager's
    // default name stays.
    if (cookieName != null)
      sessionMgrConfig.setSessionCookieName(cookieName);
    
    //configure the HttpOnly attribute if applicable
    CookieHandler.configHttpOnly();
  }

  private void initializeProcessors() {
    if (tc.isEntryEnabled())
      Tr.entry(tc, "initializeProcessors");
    try {
      // now start the jsplitefactory
      com.ibm.pvc.internal.webcontainer.WebContainer.addExtensionFactory(new JSPLiteExtensionFactory());
      // The JSP lite factory and the string buffer class are set before the portlet and JSF
      // bundles start. Either bundle is skipped when it is not installed.
      JSPStrBufferFactory.set(JSPStrBufferImpl.class);
      Bundle b1 = BundleManager.getBundle("com.ibm.rcp.portletcontainer");
      if (b1 != null)
        BundleManager.start(b1.getSymbolicName());
      b1 = BundleManager.getBundle("com.ibm.pvc.servlet.jsf");
      if (b1 != null)
        BundleManager.start(b1.getSymbolicName());
    }
    catch (Throwable t) {
      Tr.error(tc, "ERROR_INITIALIZING_EXT_PROCESSOR", t); 
      FFDCFilter.processException(t, "initializeProcessors", "500");
    }
    if (tc.isEntryEnabled())
      Tr.exit(tc, "initializeProcessors");
  }

  private void initializeTrackers() 
  {
	  if (tc.isEntryEnabled())
		  Tr.entry(tc, "initializeTrackers"); 
    //register a servicetracker to listen on the extension factories - their load order will be an issue
	  ExtensionFactoryTracker eft = new ExtensionFactoryTracker(context);
    extensionFactoryTracker = new ServiceTracker(context, ExtensionFactory.class.getName(), eft );      
    extensionFactoryTracker.open();

    //register a servicetracker to listen on the WebApplications
    //pass in the parser so this tracker can unregister the WebApp when the parser goes away
    WebApplicationServiceTracker test = new WebApplicationServiceTracker(activator, currentParserFactory);
    webAppServiceTracker = new ServiceTracker(context, "org.osgi.service.webapplication.WebApplication",  test);      
    webAppServiceTracker.open();
    
    //register a service tracker on the httpsettings listeners (really just the ld servlet)
    settingListenerTracker = new ServiceTracker(context, HttpSettingListener.class.getName(),  new HttpSettingListenerTracker(activator));
    settingListenerTracker.open();
    
    //register a servicetracker on the user admin for the ldws
    userAdminTracker = new ServiceTracker(context, UserAdmin.class.getName(),  new UserAdminServiceTracker(context));      
    userAdminTracker.open();
    
	  //register a servicetracker on the http service to check if a port is already in use 
    //before registering a second one
    httpServiceTracker = new ServiceTracker(context, HttpService.class.getName(),  new HttpServiceTracker(context, activator));      
    httpServiceTracker.open();
	  if (tc.isEntryEnabled())
		  Tr.exit(tc, "initializeTrackers"); 
  }
  
	
  /**
   * Registers the socket configuration service when an HTTP server is running.
   */
  private void registerServices()
  {
    if (tc.isEntryEnabled())
      Tr.entry(tc, "registerServices");
  	
    //if the http server is null then the web container must not need to run as one 
    //so lets not bother with these services.
    if (httpServer != null)
    {
      //register the socket config service
      Hashtable props = new Hashtable(7);
      // These properties describe the registered SocketConfigService. The service PID is the
      // interface name.
      props.put(Constants.SERVICE_VENDOR, "IBM");
      props.put(Constants.SERVICE_DESCRIPTION, "Socket Configuration Service for Web Container - IBM Implementation");
      props.put(Constants.SERVICE_PID, SocketConfigService.class.getName());
      //should I hang on to this instance so I could reconfigure it... currently it just starts with the same properties
      // that the transports started with.
      socketConfigServiceImpl = new SocketConfigServiceImpl(httpServer, httpProperties);
      socketConfigServiceReg = context.registerService(SocketConfigService.class.getName(), socketConfigServiceImpl, props);
    }    
    
    if (tc.isEntryEnabled())
      Tr.exit(tc, "registerServices");

  }

	private void loadConverterConfiguration()
	{
		if (tc.isEntryEnabled())
			Tr.entry(tc, "loadEncodingConfiguration");
    Properties properties = new Properties();
    InputStream inStream = null;

    String converterFile = System.getProperty("com.ibm.pvc.webcontainer.converters.configfile");
    if ( converterFile != null)
    {
      try
      {
        properties = WebContainerUtil.loadConfigFile(converterFile);
      } catch (Throwable t)
      {
        Tr.error(tc, "ERROR_LOADING_ENCODING_CONFIG_FILE", t);
        FFDCFilter.processException(t, "loadConverterConfiguration", "500");
      }
    }
    // The bundle's META-INF/converter.properties is used whenever the system property is unset,
    // its file fails to load, or the file is empty.
    if (properties.isEmpty())
    {
      // still empty files could not be found so get file from the bundle
      try
      {
        // in quick start case the config was loaded before the bundle was even initialized....
        Bundle bundle = context.getBundle();
        URL url = bundle.getResource("META-INF/converter.properties");
        // If neither getResource nor getEntry finds the file, url stays null. The
        // NullPointerException is caught and logged, and empty properties are stored.
        if (url == null) //in some cases we have to look for a resource here....
        	url = bundle.getEntry("META-INF/converter.properties");
        inStream = url.openStream();
        properties.load(inStream);
        inStream.close();
      } catch (Throwable t)
      {
        Tr.error(tc, "ERROR_CONFIGURING_WEBCONTAINER", t);
        FFDCFilter.processException(t, "loadConverterConfiguration", "500");
      }
    }
    // The converter properties are always set, even when empty, so a restart replaces any earlier
    // values.
    WebContainerConfiguration.setConverterProps(properties);
    
		if (tc.isEntryEnabled())
			Tr.exit(tc, "loadEncodingConfiguration");            
	}
  
}
