/*
 * Abstract extension of the JSF Application that callers reach through getInstance(), which asks
 * the current FacesContextEx for its extended application and otherwise falls back to the
 * application registered with the ApplicationFactory. Each instance gets a numeric id string from
 * a static counter at construction. The constructor also registers every ApplicationListener and
 * SessionListener service that ExtensionManager finds through the thread's context class loader.
 * The listener lists are created lazily, so their getters return null until the first listener is
 * added. Subclasses supply the rest: properties, controller, URL handlers, bean managers,
 * persistence and the registry.
 */
package com.ibm.xsp.application;

import com.ibm.commons.extension.ExtensionManager;
import com.ibm.xsp.application.events.ApplicationListener;
import com.ibm.xsp.application.events.SessionListener;
import com.ibm.xsp.beanmanagement.FacesBeanManager;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.controller.FacesController;
import com.ibm.xsp.factory.FactoryLookup;
import com.ibm.xsp.persistence.PersistenceService;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.url.UrlHandler;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.faces.FactoryFinder;
import javax.faces.application.Application;
import javax.faces.application.ApplicationFactory;
import javax.faces.context.FacesContext;
import javax.faces.model.DataModel;

/**
 * Class to provide extra info on top of the ones delivered by
 * <code>Application</code>.
 */
@SuppressWarnings("unchecked") 
public abstract class ApplicationEx extends Application {

	public static final String EXTENSION_PROPERTYPROVIDER = "com.ibm.xsp.DefaultPropertyProvider"; // $NON-NLS-1$

	/**
	 * Reads the FacesContext bound to the current thread; an extended context answers directly,
	 * while any other context, or none, goes to the factory lookup.
	 */
	public static ApplicationEx getInstance() {
		FacesContext context = FacesContext.getCurrentInstance();
		if(context instanceof FacesContextEx) {
			return ((FacesContextEx)context).getApplicationEx();
		}
		return _getInstance();
	}
	/**
	 * Same lookup as getInstance(), but it uses the context the caller passes in; a null context
	 * is not a FacesContextEx, so it also ends at the factory lookup.
	 */
	public static ApplicationEx getInstance(FacesContext context) {
		if(context instanceof FacesContextEx) {
			return ((FacesContextEx)context).getApplicationEx();
		}
		return _getInstance();
	}
	/**
	 * A missing factory gives null; if the factory's application is not an ApplicationEx, the cast
	 * throws ClassCastException.
	 */
	private static ApplicationEx _getInstance() {
		// Retrieve the application from the ApplicationFactory
    	ApplicationFactory factory = (ApplicationFactory)FactoryFinder.getFactory(FactoryFinder.APPLICATION_FACTORY);
    	return factory==null ? null : (ApplicationEx)factory.getApplication();
	}

    public ApplicationEx() {
        // The counter is pre-incremented, so the first instance built gets "1" and the next gets
        // "2".
        synchronized(this.getClass()) {
        	this.applicationId = Integer.toString(++idcpt);
        }
        
        // Load the application listeners
        List listeners = ExtensionManager.findApplicationServices(Thread.currentThread().getContextClassLoader(), "com.ibm.xsp.core.events.ApplicationListener"); // $NON-NLS-1$
		if(listeners!=null && !listeners.isEmpty()) {
    		Iterator it = listeners.iterator();
    		while(it.hasNext()) {
    			ApplicationListener l = (ApplicationListener)it.next();
    			addApplicationListener(l);
    		}
    	}
        // Load the session listeners
        listeners = ExtensionManager.findApplicationServices(Thread.currentThread().getContextClassLoader(), "com.ibm.xsp.core.events.SessionListener"); // $NON-NLS-1$
		if(listeners!=null && !listeners.isEmpty()) {
    		Iterator it = listeners.iterator();
    		while(it.hasNext()) {
    			SessionListener l = (SessionListener)it.next();
    			addSessionListener(l);
    		}
    	}
    }
    
   	/**
   	 * Null until addSessionListener runs; the getter returns this live list itself, which
   	 * ApplicationSessionListener iterates after checking it for null.
   	 */
   	private List<SessionListener> sessionListeners;
    public List<SessionListener> getSessionListeners() {
    	return sessionListeners;
    }
    /**
     * ArrayList.add does not check for duplicates, so a listener added twice is notified twice;
     * remove takes out only its first occurrence.
     */
    public void addSessionListener(SessionListener l) {
    	if(sessionListeners==null) {
    		sessionListeners = new ArrayList<SessionListener>(2);
    	}
    	sessionListeners.add(l);
    }
    public void removeSessionListener(SessionListener l) {
    	if(sessionListeners!=null) {
    		sessionListeners.remove(l);
    	}
    }

   	/**
   	 * Follows the same lazy-creation and duplicate rules as the session listener list.
   	 */
   	private List<ApplicationListener> applicationListeners;
    public List<ApplicationListener> getApplicationListeners() {
    	return applicationListeners;
    }
    public void addApplicationListener(ApplicationListener l) {
    	if(applicationListeners==null) {
    		applicationListeners = new ArrayList<ApplicationListener>(2);
    	}
    	applicationListeners.add(l);
    }
    public void removeApplicationListener(ApplicationListener l) {
    	if(applicationListeners!=null) {
    		applicationListeners.remove(l);
    	}
    }

	/**
	 * Set once in the constructor from the shared counter and never changed afterwards.
	 */
	private String applicationId;
	public String getApplicationId() {
		return applicationId;
	}
    
    public abstract void refresh(); 

    /**
     * By default every render kit id is accepted; subclasses override this to restrict it.
     */
    public boolean isSupportedRenderKit(String renderKitId) {
        return true;            
    }
    public abstract List findServices(String uri);
    
    /**
     * Overridable factory for the per-session data object; by default it wraps the given context
     * in a new SessionData.
     */
    public SessionData createSessionData( FacesContextEx facesContext ) {
        return new SessionData(facesContext);
    }
    public abstract String getProperty(String key, String defaultValue);
    public abstract String getApplicationProperty(String key, String defaultValue);
    public abstract Object getObject(String key);
    public abstract void putObject(String key, Object data);

    // The registered controller
    public abstract void setController(FacesController controller);

    public abstract FacesController getController();
    public abstract void destroy();
    public abstract Map getHandlerMap();
    public abstract UrlHandler getHandler(URL ulrResouce);
    
    public abstract FactoryLookup getFactoryLookup();

    public abstract DataModel createDataModel(Object data);
    public abstract java.util.ResourceBundle getResourceBundle(String baseName, Locale locale) throws IOException;
    
    public abstract FacesBeanManager getBeanManager(String category);

    public abstract TimeZone getUserTimeZone(FacesContext context);

    // Persistence service methods.
    protected abstract PersistenceService createPersistenceService();
    public abstract PersistenceService getPersistenceService();

    public abstract FacesSharableRegistry getRegistry();
    public abstract void removeRegistry();
    
    //--------------------------------------------------------------------------------------
    //
    // Application Id
    //
    //--------------------------------------------------------------------------------------
    private static int idcpt;
}
