/*
 * Wraps a standard JSF Application and adds the runtime's extended services around it, while
 * standard JSF calls are forwarded to the wrapped object unchanged. The constructor loads a static
 * set of default properties once, then init registers URL handlers, converters and factories,
 * creates the persistence service and tells application listeners the application exists. Later
 * calls build on that state: bindings are routed by expression prefix to registered factories,
 * themes and resource bundles are loaded on demand into caches that refresh clears, and HTML
 * filters come from discovered factories. destroy tears down in a fixed order, and the config
 * registry is created lazily and released with a shared reference count.
 */
package com.ibm.xsp.application;

import com.ibm.commons.Platform;
import com.ibm.commons.extension.ExtensionManager;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.commons.xml.XResult;
import com.ibm.domino.xsp.module.nsf.NotesImplicitObjectFactory;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.acf.HtmlFiltering;
import com.ibm.xsp.acf.HtmlFilteringFactory;
import com.ibm.xsp.acl.ACL;
import com.ibm.xsp.actions.document.DocumentAdapterFactory;
import com.ibm.xsp.application.events.ApplicationListener;
import com.ibm.xsp.application.events.ApplicationListener2;
import com.ibm.xsp.beanmanagement.FacesBeanManagement;
import com.ibm.xsp.beanmanagement.FacesBeanManager;
import com.ibm.xsp.binding.BindingFactory;
import com.ibm.xsp.binding.id.ClientIdBindingFactory;
import com.ibm.xsp.binding.javascript.JavaScriptBindingFactoryImpl;
import com.ibm.xsp.binding.ConstantMethodBinding;
import com.ibm.xsp.binding.MultiPartMethodBinding;
import com.ibm.xsp.binding.MultiPartValueBinding;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.controller.FacesController;
import com.ibm.xsp.el.ImplicitObjectFactory;
import com.ibm.xsp.el.ViewScopeImplicitObjectFactory;
import com.ibm.xsp.converter.LocaleConverter;
import com.ibm.xsp.converter.TimeZoneConverter;
import com.ibm.xsp.converter.XResultConverter;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.factory.FactoryLookup;
import com.ibm.xsp.javascript.JavaScriptFactory;
import com.ibm.xsp.javascript.JavaScriptFactoryImpl;
import com.ibm.xsp.library.AbstractPageLoadingConfiguration;
import com.ibm.xsp.library.ConfigFileMaintainer;
import com.ibm.xsp.library.FacesClassLoader;
import com.ibm.xsp.library.RuntimePageFileSystem;
import com.ibm.xsp.model.DataModelFactory;
import com.ibm.xsp.model.DefaultDataModelFactory;
import com.ibm.xsp.model.domino.DominoDocumentAdapterFactory;
import com.ibm.xsp.page.file.PageFileSystem;
import com.ibm.xsp.persistence.PersistenceService;
import com.ibm.xsp.persistence.PersistenceServiceFactory;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.registry.config.FacesClassLoaderFactory;
import com.ibm.xsp.registry.config.ResourceBundleSource;
import com.ibm.xsp.registry.config.XspRegistryManager;
import com.ibm.xsp.stylekit.StyleKit;
import com.ibm.xsp.stylekit.StyleKitFactory;
import com.ibm.xsp.stylekit.StyleKitImpl;
import com.ibm.xsp.url.FileUrlHandler;
import com.ibm.xsp.url.HttpUrlHandler;
import com.ibm.xsp.url.UrlHandler;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.ValueBindingUtil;
import com.sun.faces.el.impl.Coercions;
import com.sun.faces.el.impl.ElException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.faces.FacesException;
import javax.faces.application.Application;
import javax.faces.application.NavigationHandler;
import javax.faces.application.StateManager;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.el.MethodBinding;
import javax.faces.el.PropertyResolver;
import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.el.ReferenceSyntaxException;
import javax.faces.el.ValueBinding;
import javax.faces.el.VariableResolver;
import javax.faces.event.ActionListener;
import javax.faces.model.DataModel;
import javax.faces.validator.Validator;

/**
 * Every standard Application method delegates to _application; the extra services keep their own
 * caches in the fields below.
 */
public class ApplicationExImpl extends ApplicationEx {

	/**
	 * The wrapped JSF application; the constructor refuses another ApplicationEx here, so
	 * delegation is only ever one layer deep.
	 */
	private Application _application;
	private FacesController _controller;
    /**
     * Maps a URL protocol to its handler; the "" entry is the fallback getHandler uses for
     * protocols with no handler of their own.
     */
    private Map<String, UrlHandler> _handlerMap;
    private FactoryLookup _factoryLookup;
    private FacesBeanManagement _beanManagement;
    private DefaultDataModelFactory _dataModelFactory;
    private PersistenceService _persistenceService;
    /**
     * Resolved themes keyed by the requested name, including any fallback chosen for that name;
     * cleared by refresh.
     */
    private Map<String, StyleKitImpl> _styleKits;
    /**
     * Themes that storeTheme recorded from level 2; cleared by refresh.
     */
    private Map<String, StyleKitImpl> _appStyleKits;
    /**
     * Static, so level 0 themes stored here are shared by every instance in the class loader and
     * survive refresh.
     */
    private static Map<String, StyleKitImpl> _globalStyleKits;
    /**
     * Soft references let the garbage collector drop bundles under memory pressure;
     * getResourceBundle then reloads them.
     */
    private HashMap<String, SoftReference<ResourceBundle>> _resourceBundles;
    /**
     * Filters already resolved by name; created on the first getHtmlFilter call with a non-empty
     * name.
     */
    private Map<String, HtmlFiltering> htmlFilters;
    /**
     * Created lazily by getRegistry; while non-null it holds one reference taken on
     * XspRegistryManager, which removeRegistry gives back.
     */
    private ConfigFileMaintainer _configMaintainer;

	private static final String DEFAULT_PROPERTIES_LOCATION = "com/ibm/xsp/application/xsp-config.properties";
	/**
	 * Static and loaded by the first constructor call, so all instances share the same defaults.
	 */
	private static Properties s_defaultProperties;

	protected ApplicationExImpl(Application app) {
		// Double-checked so only one thread loads the defaults; later constructions skip the lock
		// entirely.
		if(s_defaultProperties == null) {
			synchronized (ApplicationExImpl.class) {
				if(s_defaultProperties == null) {
					s_defaultProperties = loadStaticProperties();
				}
			}
		}

		// Stacking would make each call pass through two extended layers, so it is rejected
		// outright.
		if(app instanceof ApplicationEx) {
			throw new FacesExceptionEx("Internal error: ApplicationEx cannot be stacked");
		}
		_application = app;
		// init runs after _application is set because addConverter, called inside init, delegates
		// to it.
		init();
	}
	
	/**
	 * Builds the defaults from a bundled properties file, then lets each discovered provider add
	 * to them. A missing file is not an error and yields an empty base; a read failure is fatal.
	 */
	private Properties loadStaticProperties() {
		Properties p = new Properties();
		
		// Load the base properties
		InputStream is = FacesUtil.getResourceAsStream(ApplicationExImpl.class, DEFAULT_PROPERTIES_LOCATION);
		if(is!=null) {
			try {
				p.load(is);
			} catch(IOException ex) {
				throw new FacesExceptionEx(ex);
			} finally {
				StreamUtil.close(is);		
			}
		}
		
		// Also load the extension properties
        List list = ExtensionManager.findServices(null, ApplicationExImpl.class.getClassLoader(), "com.ibm.xsp.DefaultPropertyProvider", IDefaultPropertyProvider.class);
        if(list!=null && !list.isEmpty()) {
        	for(Iterator it = list.iterator(); it.hasNext();) {
        		IDefaultPropertyProvider provider = (IDefaultPropertyProvider)it.next();
        		provider.fillProperties(p);
        	}
        }
    	
		return p;
	}
	
    /**
     * Clearing the caches makes the next theme and bundle lookups reload from source; the handler
     * map, factories and static global themes are kept. Only listeners that implement
     * ApplicationListener2 are told.
     */
    @Override
	public void refresh() {
        // Reset the local cache if necessary
    	_styleKits = null;
    	_appStyleKits = null;
		_resourceBundles = null;
		// Notify all the application listeners
		List listeners = getApplicationListeners();
		if(listeners!=null && !listeners.isEmpty()) {
		    Iterator iter = listeners.iterator();
		    while(iter.hasNext()) {
			    ApplicationListener listener = (ApplicationListener)iter.next();
			    if(listener instanceof ApplicationListener2){
			    	((ApplicationListener2)listener).applicationRefreshed(this);
			    }
		    }
		}
	}

    /**
     * Sets up the extended services in order; listeners are notified only at the end, when every
     * field they might query is already set.
     */
    protected void init() {
    	_beanManagement = new FacesBeanManagement();
    	_handlerMap = new HashMap<String, UrlHandler>();
    	HttpUrlHandler httpUrlHandler = new HttpUrlHandler();
    	FileUrlHandler fileUrlHandler = new FileUrlHandler();
    	// The same HTTP handler serves "" and "http", so a URL with a protocol that has no entry,
    	// such as https, still gets it through the fallback.
    	_handlerMap.put("", httpUrlHandler);
    	_handlerMap.put("http", httpUrlHandler);
    	_handlerMap.put("file", fileUrlHandler);
    	// Converters for these target types are registered on the wrapped application, where
    	// createConverter(Class) finds them.
    	addConverter(XResult.class, XResultConverter.class.getName());
        addConverter(Locale.class, LocaleConverter.class.getName());
        addConverter(TimeZone.class, TimeZoneConverter.class.getName());
    	_factoryLookup = new FactoryLookup();
    	// the runtime's own script bindings and functions; an application's factories file may override them
    	_factoryLookup.setFactory(JavaScriptBindingFactoryImpl.JAVASCRIPT, new JavaScriptBindingFactoryImpl());
    	_factoryLookup.setFactory(ClientIdBindingFactory.ID, new ClientIdBindingFactory());
    	_factoryLookup.setFactory(JavaScriptFactory.JAVASCRIPT_FACTORY, new JavaScriptFactoryImpl());
    	_factoryLookup.setFactory(DocumentAdapterFactory.class.getName(), new DominoDocumentAdapterFactory());
    	_factoryLookup.setFactory(ImplicitObjectFactory.class.getName(), new NotesImplicitObjectFactory());
    	_factoryLookup.setFactory(ViewScopeImplicitObjectFactory.class.getName(), new ViewScopeImplicitObjectFactory());
    	// Fallback used by createDataModel when no registered DataModelFactory produces a model.
    	_dataModelFactory = new DefaultDataModelFactory();
    	// Load the persistence service
    	_persistenceService = createPersistenceService();
    	
		// Notify all the application listeners
		List listeners = getApplicationListeners();
		if(listeners!=null && !listeners.isEmpty()) {
		    Iterator iter = listeners.iterator();
		    while(iter.hasNext()) {
			    ApplicationListener listener = (ApplicationListener)iter.next();
			    listener.applicationCreated(this);
		    }
		}
	}
	
	/**
	 * Static cache shared by all instances, created on first use and handed to ExtensionManager on
	 * every lookup.
	 */
	private static HashMap<String, List<Object>> services;
	
	/**
	 * Looks up services for the id through ExtensionManager, using the class loader of
	 * ApplicationEx and the shared cache.
	 */
	public List findServices(String id) {
        if(services==null) {
            services = new HashMap<String, List<Object>>();
        }
        return ExtensionManager.findApplicationServices(services,ApplicationEx.class.getClassLoader(), id);
	}

    /**
     * Inside a request whose context is a FacesContextEx, that context alone decides: its value or
     * the given default, with no fallback to getApplicationProperty. With no such context, for
     * example outside a request, the platform and the static defaults are consulted.
     */
    public String getProperty(String name, String defaultValue) {
		FacesContext context = FacesContext.getCurrentInstance();
    	if(context instanceof FacesContextEx) {
    		String s = ((FacesContextEx)context).getProperty(name);
    		if(s!=null) {
    			return s;
    		}
    		return defaultValue;
    	}
    	return getApplicationProperty(name, defaultValue);
    }

    /**
     * Order is platform setting, then static default, then the caller's default; a name set both
     * in the platform and in the defaults returns the platform value.
     */
    public String getApplicationProperty(String name, String defaultValue) {
    	// First the admin settings
    	String s = Platform.getInstance().getProperty(name);
    	if(s!=null) {
    		return s;
    	}
    	// Then the default properties
    	s = s_defaultProperties.getProperty(name);
    	if(s!=null) {
    		return s;
    	}
		return defaultValue;
	}
    
    public String getApplicationOnlyProperty(String name, String defaultValue) {
    	// By default, no properties at the application level
    	return defaultValue;
    }
    

	/**
	 * Returns only the static default, ignoring platform settings; null when the name has no
	 * default.
	 */
	protected String getPropertyDefault(String name) {
		return s_defaultProperties.getProperty(name);
    }
    
    public Object getObject(String name) {
    	// Ignore by default!
    	return null;
    }
    
    public void putObject(String name,Object value) {
    	// Ignore by default!
    }
    
    public void setController(FacesController controller) {
    	_controller = controller;
    }

    public FacesController getController() {
    	return _controller;
    }

    /**
     * Teardown order: the state manager first, then all persisted sessions, then listeners, and
     * the registry reference is released last, after listeners have run.
     */
    public void destroy() {
        // Destroy the state manager
        StateManager sm = getStateManager();
        if(sm instanceof StateManagerEx) {
            StateManagerEx smex = (StateManagerEx)sm;
            smex.destroy(this);
        }
		// Kill all the session in the persistence service
		if(_persistenceService!=null) {
			try{
				_persistenceService.deleteAllSessions();
			}catch(IOException ex){
				// Failures while deleting the sessions are ignored
			}
		}
		
		// Notify all the application listeners
		List listeners = getApplicationListeners();
		if(listeners!=null && !listeners.isEmpty()) {
		    Iterator iter = listeners.iterator();
		    while(iter.hasNext()) {
			    ApplicationListener listener = (ApplicationListener)iter.next();
			    listener.applicationDestroyed(this);
		    }
		}

        removeRegistry();
    }
    

	public Map getHandlerMap() {
		return _handlerMap;
	}


	public UrlHandler getHandler(URL url) {
    	// Look first for the specific protocol
    	UrlHandler handler = _handlerMap.get(url.getProtocol());
    	if(handler!=null) {
    		return handler;
    	}
    	// Then try to use the default one that is registered as ""
    	return _handlerMap.get("");
	}

	public FactoryLookup getFactoryLookup() {
		return _factoryLookup;
	}

	/** JSF's select and conversion helpers coerce values by the EL rules (those of the JSF 1.1 implementation). */
	@Override
	public ExpressionFactory getExpressionFactory() {
		return COERCION;
	}

	/**
	 * Only coerceToType is implemented, via the JSF 1.1 EL coercion rules; every create method
	 * throws UnsupportedOperationException, so this factory cannot build expressions.
	 */
	private static final ExpressionFactory COERCION = new ExpressionFactory() {
		public Object coerceToType(Object value, Class<?> type) {
			try {
				return Coercions.coerce(value, type);
			} catch (ElException e) {
				// The EL implementation's exception is rewrapped as the javax.el type callers
				// expect, keeping the original as cause.
				throw new ELException(e.getMessage(), e);
			}
		}

		public ValueExpression createValueExpression(ELContext context, String expression, Class<?> type) {
			throw new UnsupportedOperationException();
		}

		public ValueExpression createValueExpression(Object instance, Class<?> type) {
			throw new UnsupportedOperationException();
		}

		public MethodExpression createMethodExpression(ELContext context, String expression, Class<?> type, Class<?>[] params) {
			throw new UnsupportedOperationException();
		}
	};
	
    /**
     * Linear search over the registered binding factories; the first whose prefix equals the given
     * one wins, and an empty or null prefix never matches.
     */
    private BindingFactory getBindingFactory(String prefix) {
    	if(StringUtil.isEmpty(prefix)) {
    		return null;
    	}
    	for(Iterator it=_factoryLookup.getFactories(BindingFactory.class); it.hasNext(); ) {
    		BindingFactory factory = (BindingFactory)it.next();
    		if(prefix.equals(factory.getPrefix())) {
    			return factory;
    		}
    	}
    	return null;
    }
    
    /**
     * Registered factories are tried in lookup order and the first non-null model wins; a null
     * value skips them and goes straight to the default factory.
     */
    public DataModel createDataModel(Object value) {
    	if(value!=null) {
	    	for(Iterator it=_factoryLookup.getFactories(DataModelFactory.class); it.hasNext(); ) {
	    		DataModelFactory factory = (DataModelFactory)it.next();
	    		DataModel model = factory.createDataModel(value);
	    		if(model!=null) {
	    			return model;
	    		}
	    	}
    	}
    	return _dataModelFactory.createDataModel(value);
    }
    
    /**
     * Example: name "messages.properties" with locale fr_FR becomes base "messages" and key
     * "messages_fr_FR". Only bundles that were found are cached, so a missing bundle is searched
     * again on each call; a null locale or name fails with NullPointerException.
     */
    public ResourceBundle getResourceBundle(String name,Locale locale) throws IOException {

    	// Compute the key
    	if(name.endsWith(".properties")) {
    		name = name.substring(0,name.indexOf(".properties"));
    	}
    	String key = new StringBuilder(128).append(name).append('_').append(locale.toString()).toString();

    	// Try to look in the cache
    	if(_resourceBundles!=null) {
    		SoftReference sref = _resourceBundles.get(key);
    		if(sref!=null) {
    			ResourceBundle rb = (ResourceBundle)sref.get();
    			if(rb!=null) {
    				return rb;
    			}
    		}
    	}
    	
    	// Load the resource bundle from the application
    	ResourceBundle rb = loadResourceBundle(name, locale);
		
    	// Cache the value when something found
    	if(rb!=null) {
	    	if(_resourceBundles==null){
	    		_resourceBundles = new HashMap<String, SoftReference<ResourceBundle>>();
	    	}
	    	_resourceBundles.put(key,new SoftReference<ResourceBundle>(rb));
    	}
    	
    	return rb;
    }


    /**
     * Candidate names come from FacesUtil.calculateBundleNames in its order; the first candidate
     * whose .properties file opens is parsed and returned alone, and null means none exists.
     */
    protected ResourceBundle loadResourceBundle(String baseName,Locale locale) throws IOException {
    	FacesContext context = FacesContext.getCurrentInstance();
    	
    	// Iterate over all the candidates
		List<String> bundles = com.ibm.xsp.util.FacesUtil.calculateBundleNames(baseName, locale);
		for(Iterator<String> it=bundles.iterator(); it.hasNext(); ) {
			String path = it.next();
			
			InputStream is = com.ibm.xsp.util.StreamUtil.getInputStream(context, path+".properties");
			if(is!=null) {
				try {
					return new PropertyResourceBundle(is);
				}finally{
					// The stream is closed whether parsing succeeds or throws.
					StreamUtil.close(is);
				}
			}
		}
		
		return null;
    }
    
    public FacesBeanManager getBeanManager(String managedName) {
    	return _beanManagement.getBeanManager(managedName);
    }
    
    public int getUserRights(FacesContext context,ACL acl) {
    	return 2;
    }
    
    public TimeZone getUserTimeZone(FacesContext context) {
    	// No time zone is provided by default
    	return null;
    }    

	/**
	 * Called from init; the application's persistence is initialized before the service is fetched
	 * by id, and an IOException aborts construction.
	 */
	@Override
	protected PersistenceService createPersistenceService() {
		try {
			String appId = getApplicationId();
			PersistenceServiceFactory.initApplicationPersistence(this);
			return PersistenceServiceFactory.get(appId);
		} catch(IOException ex) {
			// It is fatal if we cannot create this service
			throw new FacesExceptionEx(ex);
		}
	}
	
	@Override
	public PersistenceService getPersistenceService() {
		return _persistenceService; 
	}
	
	/**
	 * Resolves a theme by name, with a trailing ".theme" stripped, and caches the outcome under
	 * that name. _loadTheme returns the empty theme rather than null when no file exists, so the
	 * fallback chain below runs only when loading threw: first the xsp.theme property, then the
	 * platform default, then the empty theme. The name must be non-null.
	 */
	public StyleKit getStyleKit(String styleKitName) {
		if(styleKitName.endsWith(".theme")) {
			styleKitName = styleKitName.replace(".theme", "");
		}
		
		StyleKitImpl styleKit = _styleKits !=null ? _styleKits.get(styleKitName) : null;
		if(styleKit==null) {
			
			// The lock is the runtime class, so loads are serialized across all instances of it;
			// the second cache check skips a load another thread has just finished.
			synchronized(getClass()) {
				styleKit = _styleKits !=null ? _styleKits.get(styleKitName) : null;
				if(styleKit==null) {

					// "<empty>" is a reserved name that maps straight to the empty theme without
					// any lookup.
					if(!StringUtil.equals(styleKitName, "<empty>")) {
						try {
							styleKit = _loadTheme(styleKitName, 2, MAX_THEME_DEPTH);
						} catch(Exception e){
							if(CoreLogger.THEME.isErrorEnabled()) {
								String message = ResourceHandler.getLoggingString("err.ApplicationExImpl.Errorwhileloadingtheme0");
								CoreLogger.THEME.error(e, message, (Object) styleKitName);
							}
						}
					} else {
						styleKit = StyleKitImpl.emptyTheme;
					}

					if(_styleKits ==null) {
						_styleKits = new HashMap<String, StyleKitImpl>();
					}

					if(styleKit==null) {
						// check if xsp.theme is set
						String defaultThemeName = getProperty("xsp.theme", null);

						// check the theme property extension
						if(StringUtil.isNotEmpty(defaultThemeName) && defaultThemeName.endsWith(".theme")) {
							// this is a .theme property
							styleKit = _loadTheme(defaultThemeName.replace(".theme", ""), 2, MAX_THEME_DEPTH);
						}

						// if still null, load the default theme
						if(styleKit==null) {
							// The default theme depends on the platform: "webstandard" normally,
							// "notes" when isNotes is true; a default cached under its own name is
							// reused.
							if(!isNotes()) {
								styleKit = _styleKits.get("webstandard");
								if(styleKit==null){
									styleKit = _loadTheme("webstandard", 2, MAX_THEME_DEPTH);
								}
							}else {
								styleKit = _styleKits.get("notes");
								if(styleKit==null){
									styleKit = _loadTheme("notes", 2, MAX_THEME_DEPTH);
								}
							}
							if(styleKit==null) {
								styleKit = StyleKitImpl.emptyTheme;
							}
						}
					}

					// The fallback is stored under the requested name, so later calls for that
					// name get it without retrying until refresh.
					_styleKits.put(styleKitName, styleKit);
				}
			}
		}
		return styleKit;
	}




	/**
	 * _loadTheme is first called with this depth and throws when called with depth 0.
	 */
	private static final int MAX_THEME_DEPTH = 5;

	/**
	 * Searches from the given level down to 0; at each level factories are asked first and the
	 * default location second, the first stream found is parsed and fragments from every factory
	 * at that level are merged in. Example: for level 2 and "foo", factories then
	 * /WEB-INF/themes/foo.theme, then level 1 factories only, then level 0 factories and
	 * /stylekits/foo.theme. Never returns null.
	 */
	public StyleKitImpl _loadTheme(final String styleKitName, int level, int depth) {
		if (depth==0) {
			String message = StringUtil.format(ResourceHandler.getString("ApplicationExImpl.Morethan0extendslevelsdetectedwhi"), MAX_THEME_DEPTH, styleKitName);
			throw new FacesExceptionEx(message);
		}
		
		// Look for subfactories
		List<StyleKitFactory> subFactories = AccessController.doPrivileged(new PrivilegedAction<List<StyleKitFactory>>(){
			public List<StyleKitFactory> run() {
				return (List<StyleKitFactory>) findServices(StyleKitFactory.class.getName());
			}
		});
		
		while(level>=0){
			InputStream is = null;
			//first search if any factory has a theme matching the name
			if(subFactories!=null && !subFactories.isEmpty()) {
				// Factories are asked in list order and the first non-null stream ends the search
				// at this level.
				for(Iterator it=subFactories.iterator(); it.hasNext(); ) {
					is = ((StyleKitFactory)it.next()).getThemeAsStream(styleKitName, level);
					if(is!=null){
						break;
					}
				}
			}

			//theme not found in factories, search the default place;
			if(is==null) {
				is = getDefaultThemeAsStream(styleKitName, level);
			}

			if(is!=null) {

				StyleKitImpl styleKit = null;
				try {
					styleKit = StyleKitImpl._parseTheme(this, styleKitName, level, depth, is);

					//now look in factories for theme with fragments to merge
					if(styleKit!=null && subFactories != null && !subFactories.isEmpty()){
						for (StyleKitFactory factory : subFactories){
							is = factory.getThemeFragmentAsStream(styleKitName, level);
							if(is!=null) {
								StyleKitImpl._parseThemeFragment(this, styleKit, styleKitName, level, depth, is);
							}
						}
					}
				} finally {
					StreamUtil.close(is);
				}

				// A null parse result is replaced by the empty theme, so callers always get a
				// usable object.
				if(styleKit==null) {
					styleKit = StyleKitImpl.emptyTheme;
				}
				storeTheme(styleKitName, styleKit, level);
				return styleKit;
			}

			level--;
		}

		// No level had a stream: the empty theme is recorded globally under this name.
		StyleKitImpl styleKit = StyleKitImpl.emptyTheme;
		storeTheme(styleKitName, styleKit, 0);
		return styleKit;
	}

	/**
	 * Level 2 goes to this instance's map and level 0 to the static map shared by all instances;
	 * any other level is not stored.
	 */
	private void storeTheme(String styleKitName, StyleKitImpl styleKit,int level) {
		switch (level) {
		case 2:
			if(_appStyleKits==null)
				_appStyleKits = new HashMap<String, StyleKitImpl>();
			_appStyleKits.put(styleKitName, styleKit);
			break;
		case 0:
			if(_globalStyleKits==null)
				_globalStyleKits = new HashMap<String, StyleKitImpl>();
			_globalStyleKits.put(styleKitName, styleKit);
			break;

		}
	}

	/**
	 * Level 0 reads /stylekits/<name>.theme from the platform's global resources, level 2 reads
	 * /WEB-INF/themes/<name>.theme from the web application, and levels 1 or others return null.
	 */
	public InputStream getDefaultThemeAsStream(final String styleKitName, int level) {
		switch(level){
		case 0:
			final String resourceName = new StringBuilder("/stylekits/").append(styleKitName).append(".theme").toString();
			return (InputStream) AccessController.doPrivileged(new PrivilegedAction(){
				public Object run() {
					return Platform.getInstance().getGlobalResource(resourceName);
				}
			});

		case 2:
			final String s = new StringBuilder("/WEB-INF/themes/").append(styleKitName).append(".theme").toString();
			// The context is captured first because FacesContext.getCurrentInstance is
			// thread-bound and is read in the calling code.
			final FacesContext ctx = FacesContext.getCurrentInstance();
			return (InputStream) AccessController.doPrivileged(new PrivilegedAction(){
				public Object run() {
					return ctx.getExternalContext().getResourceAsStream(s);
				}
			});

		case 1:
			break;
		}
		//nothing for others levels
		return null;
	}


	/**
	 * Empty names return null; otherwise a cached filter is returned, or each HtmlFilteringFactory
	 * is asked in order and the first non-null processor is cached. Names no factory knows throw
	 * FacesExceptionEx on every call, since failures are not cached.
	 */
	public HtmlFiltering getHtmlFilter(String name) {
		if(StringUtil.isEmpty(name)) {
			return null;
		}

		if(htmlFilters!=null){
			HtmlFiltering processor = htmlFilters.get(name);
			if(processor!=null){
				return processor;
			}
		}else{
			htmlFilters = new HashMap<String, HtmlFiltering>();
		}

		List factories = AccessController.doPrivileged(new PrivilegedAction<List<?>>(){
			public List<?> run() {
				return (List<?>) findServices(HtmlFilteringFactory.class.getName());
			}
		});
		Iterator factoriesIterator = factories.iterator();
		while(factoriesIterator.hasNext()){
			HtmlFilteringFactory factory = (HtmlFilteringFactory) factoriesIterator.next();
			HtmlFiltering processor = factory.getProcessor(name);
			if(processor!=null){
				htmlFilters.put(name,processor);
				return processor;
			}
		}
		throw new FacesExceptionEx(StringUtil.format(ResourceHandler.getString("ApplicationExImpl.Cannotfindactivecontentfiltername"), name));
	}
	
	
    // ===================================================================================
	// Standard JSF functions
    // ===================================================================================

    public ActionListener getActionListener() {
        // The methods below forward to the wrapped application; the wrapper keeps no state of its
        // own for them.
        return _application.getActionListener();
    }
    public void setActionListener(ActionListener listener) {
        _application.setActionListener(listener);
    }
    
    public Locale getDefaultLocale() {
        return _application.getDefaultLocale();
    }
    public void setDefaultLocale(Locale locale) {
        _application.setDefaultLocale(locale);
    }
    
    public String getDefaultRenderKitId() {
        return _application.getDefaultRenderKitId();
    }
    public void setDefaultRenderKitId(String renderKitId) {
        _application.setDefaultRenderKitId(renderKitId);
    }
    
    public String getMessageBundle() {
        return _application.getMessageBundle();
    }
    public void setMessageBundle(String bundle) {
        _application.setMessageBundle(bundle);
    }
    
    public NavigationHandler getNavigationHandler() {
        return _application.getNavigationHandler();
    }
    public void setNavigationHandler(NavigationHandler handler) {
        _application.setNavigationHandler(handler);
    }
    
    public PropertyResolver getPropertyResolver() {
        return _application.getPropertyResolver();
    }
    public void setPropertyResolver(PropertyResolver resolver) {
        _application.setPropertyResolver(resolver);
    }
    
    public VariableResolver getVariableResolver() {
        return _application.getVariableResolver();
    }
    public void setVariableResolver(VariableResolver resolver) {
        _application.setVariableResolver(resolver);
    }
    
    public ViewHandler getViewHandler() {
        return _application.getViewHandler();
    }
    public void setViewHandler(ViewHandler handler) {
        _application.setViewHandler(handler);
    }
    
    public StateManager getStateManager() {
        return _application.getStateManager();
    }
    /**
     * A StateManagerEx is then initialized with this wrapper, matching destroy, which hands the
     * same wrapper back to it.
     */
    public void setStateManager(StateManager manager) {
        _application.setStateManager(manager);
        if(manager instanceof StateManagerEx) {
            StateManagerEx smex = (StateManagerEx)manager;
            smex.initStateManager(this);
        }        
    }
    
    public void addComponent(String componentType, String componentClass) {
        _application.addComponent(componentType, componentClass);
    }
    
    public UIComponent createComponent(String componentType) throws FacesException {
		return _application.createComponent(componentType);
    }

    public UIComponent createComponent(ValueBinding componentBinding, FacesContext context, String componentType) throws FacesException {
    	return _application.createComponent(componentBinding,context,componentType);
    }
    
    public Iterator getComponentTypes() {
        return _application.getComponentTypes();
    }
    
    public void addConverter(String converterId, String converterClass) {
        _application.addConverter(converterId, converterClass);
    }
    
    public void addConverter(Class targetClass, String converterClass) {
    	_application.addConverter(targetClass, converterClass);
    }
    
    public Converter createConverter(String converterId) {
        return _application.createConverter(converterId);
    }
    
    public Converter createConverter(Class targetClass) {
        return _application.createConverter(targetClass);
    }
    
    public Iterator getConverterIds() {
        return _application.getConverterIds();
    }
    
    public Iterator getConverterTypes() {
        return _application.getConverterTypes();
    }

    /**
     * Resolution order: multi-part expressions, then a factory matching the expression's prefix,
     * then, if none produced a binding, a constant binding for text isRuntimeExpression rejects;
     * only runtime expressions reach the wrapped application. A null reference throws
     * IllegalArgumentException.
     */
    public MethodBinding createMethodBinding(String valueRef, Class params[]) throws ReferenceSyntaxException {
    	if(valueRef==null) {
    		throw new IllegalArgumentException(ResourceHandler.getString("ApplicationExImpl.Invalidmethodbindingexpressioncan")); 
    	}
    	
    	MethodBinding b = null;
    	
        // First check if this is a multi part value binding 
        String[] parts = ValueBindingUtil.getMultiPartExpressionParts(valueRef);
        if(parts!=null) {
        	b = new MultiPartMethodBinding(this,parts,params);
        } else {
	    	// Look for a binding factory able to handle this expression
	    	String prefix = ValueBindingUtil.getPrefix(valueRef);
	    	BindingFactory factory = getBindingFactory(prefix);
	    	if(factory!=null) {
		        prefix = factory.getPrefix();
		        b = factory.createMethodBinding(this,valueRef, params); 
	    	}
	    	if(b==null) {
		    	// Does it actually look like an expression?
		    	if(!ValueBindingUtil.isRuntimeExpression(valueRef)) {
		    		return new ConstantMethodBinding(valueRef);
		    	}
		        b = _application.createMethodBinding(valueRef, params);
	    	}
        }
        
        return b;
    }

    public Iterator getSupportedLocales() {
        return _application.getSupportedLocales();
    }
    public void setSupportedLocales(Collection locales) {
        _application.setSupportedLocales(locales);
    }
    
    public void addValidator(String validatorId, String validatorClass) {
        _application.addValidator(validatorId, validatorClass);
    }

    public Validator createValidator(String validatorId) throws FacesException {
        return _application.createValidator(validatorId);
    }
    
    public Iterator getValidatorIds() {
        return _application.getValidatorIds();
    }
    
    /**
     * Same order as createMethodBinding but with no constant fallback: anything a factory does not
     * handle goes to the wrapped application.
     */
    public ValueBinding createValueBinding(String valueRef) throws ReferenceSyntaxException {
    	if(valueRef==null) {
    		throw new IllegalArgumentException(ResourceHandler.getString("ApplicationExImpl.Invalidvaluebindingexpressioncann")); 
    	}
    	ValueBinding b = null;
    	
        // First check if this is a multi part value binding 
        String[] parts = ValueBindingUtil.getMultiPartExpressionParts(valueRef);
        if(parts!=null) {
        	b = new MultiPartValueBinding(this,parts);
        } else {
	    	// Look for a binding factory able to handle this expression
	    	String prefix = ValueBindingUtil.getPrefix(valueRef);
	    	BindingFactory factory = getBindingFactory(prefix);
	    	if(factory!=null) {
		        b = factory.createValueBinding(this,valueRef);
	    	}
	    	if(b==null) {
		        b = _application.createValueBinding(valueRef);
	    	}
        }
        
        return b;
    }

	/**
	 * getStyleKit uses this to pick "notes" instead of "webstandard" as the default theme.
	 */
	public boolean isNotes() {
		return Platform.getInstance().isPlatform("Notes");
	}

	/**
	 * Double-checked lazy creation under this instance's lock; the manager reference is added
	 * before the maintainer is built, and the build runs privileged.
	 */
	public FacesSharableRegistry getRegistry() {
		if(_configMaintainer==null) {
			synchronized(this) {
				if(_configMaintainer==null) {
					// Add a reference to the XspRegistryManager
					XspRegistryManager.addManagerReference();
					
					_configMaintainer = (ConfigFileMaintainer)AccessController.doPrivileged(new PrivilegedAction(){
						public Object run() {
							return createConfigMaintainer();
						}
					});
				}
			}
		}
		return _configMaintainer.getRegistry();
	}
	
	/**
	 * The reference is returned only when one was taken, so repeated calls never release twice; a
	 * later getRegistry builds a new maintainer.
	 */
	public void removeRegistry() {
        synchronized(this) {
            if(_configMaintainer!=null) {
            	_configMaintainer = null;
                XspRegistryManager.removeManagerReference();
            }
        }
    }
    
    /**
     * Builds a maintainer over this class's Faces class loader, the application's page file system
     * and no config bundle source, then initializes it.
     */
    private ConfigFileMaintainer createConfigMaintainer()
    {
        final FacesClassLoader facesLoader = FacesClassLoaderFactory.createContext(getClass());
        final String appId = getApplicationId();
        final RuntimePageFileSystem fileSystem = new RuntimePageFileSystem(appId);
        ConfigFileMaintainer maintainer = ConfigFileMaintainer.create(new AbstractPageLoadingConfiguration() {

    	    public ResourceBundleSource getConfigBundleSource() {
    	        return null;
    	    }

    		public FacesClassLoader getFacesClassLoader() {
    			return facesLoader;
    		}

    		public PageFileSystem getPageFileSystem() {
    			return fileSystem;
    		}    	
        });
        maintainer.init();
          
        
        // Force the creation of the registry to check for errors
        maintainer.getRegistry();
        
        return maintainer;
    }

    // The runtime is built on the JSF 1.1 life cycle, which has no system events: none is published
    @Override
    public void publishEvent(FacesContext context, Class<? extends javax.faces.event.SystemEvent> eventClass, Object source) {
    }

    /**
     * Same as the three-argument form: the source base type is ignored and nothing is dispatched.
     */
    @Override
    public void publishEvent(FacesContext context, Class<? extends javax.faces.event.SystemEvent> eventClass, Class<?> sourceBaseType, Object source) {
    }
}
