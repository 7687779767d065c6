/*
 * Loads localized messages from resource bundles in the same package as a given class. User text
 * follows the current request's locale, taken from the view root, then the session, then the first
 * request locale, and each bundle lookup per name and locale is cached, misses included. Logging
 * text uses one bundle for the JVM default locale, loaded once. A missing key, or a missing
 * bundle, yields the key wrapped in exclamation marks instead of an error.
 */
package com.ibm.xsp.core;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.context.FacesContextEx;

import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

public class ResourceHandlerImpl {

    private final Class<?> classInPackage;
    protected final String userPropsInPackage;
    protected final String loggingPropsInPackage;
    private ResourceBundle _loggingResourceBundle; 
    /**
     * This separate flag keeps a missing logging bundle, stored as null, from being looked up
     * again.
     */
    private boolean _isComputedLoggingResourceBundle ;
    
    private final Map<String,ResourceBundle> _clientLocaleToLocaleBundle = new HashMap<String,ResourceBundle>();
    
    public ResourceHandlerImpl(Class<?> classInPackage,
                               String userPropsInPackage,
                               String loggingPropsInPackage) {
        this.classInPackage = classInPackage;
        this.userPropsInPackage = userPropsInPackage;        
        this.loggingPropsInPackage = loggingPropsInPackage;        
    }
    
    public String getString(String messageName) {
        return getResourceBundleValue(getClientLocaleResourceBundle(this.userPropsInPackage),
                                      messageName);
    }
    
    public String getLoggingString(String messageName) {
        if(!_isComputedLoggingResourceBundle) {
            _loggingResourceBundle = getResourceBundle(this.loggingPropsInPackage,Locale.getDefault(),false);
            _isComputedLoggingResourceBundle=true;
        }
        return getResourceBundleValue(_loggingResourceBundle,messageName);
    }
    
    private String buildResourcePath(String rbname) {
        String name = this.classInPackage.getName();
        // Keeps the package part of the class name, trailing dot included; for example,
        // com.ibm.xsp.core.ResourceHandler with messages becomes com.ibm.xsp.core.messages.
        name = name.substring(0, name.lastIndexOf('.')+1) + rbname;
        return name;
    }
    protected Locale getClientLocale() {
        Locale locale = null;
        FacesContext context = FacesContext.getCurrentInstance();
        if(context != null) {
            UIViewRoot root = context.getViewRoot();
            if(root!=null) {
                locale = root.getLocale();
            }
            if(locale==null && context instanceof FacesContextEx) {
                locale = ((FacesContextEx)context).getSessionData().getLocale();
            }
            if(locale==null){
                Iterator it = context.getExternalContext().getRequestLocales();
                if(it.hasNext())
                    locale = (Locale)it.next();
            }
        }
        // The result is null when there is no current FacesContext or no source yields a locale,
        // and getClientLocaleResourceBundle then uses the JVM default.
        return locale;
    }

    /**
     * Synchronized because the cache is a plain HashMap shared by all callers.
     */
    protected synchronized ResourceBundle getClientLocaleResourceBundle(String rbname) {
        ResourceBundle rb = null;    
        Locale locale = getClientLocale();
        if(locale==null) {
            locale = Locale.getDefault();
        }
        // The key joins the bundle name and Locale.toString, for example "messages en_US", and
        // uses the client locale before any Norwegian mapping.
        rb = _clientLocaleToLocaleBundle.get(rbname+" "+locale);
        // The containsKey check tells a cached null, meaning the bundle was already found missing,
        // apart from a key never seen, so failed loads are not repeated.
        if(rb==null && !_clientLocaleToLocaleBundle.containsKey(rbname+" "+locale)){
            rb = getResourceBundle(rbname, convertBrowserLocaleToPropertiesLocale(locale),true);
            _clientLocaleToLocaleBundle.put(rbname+" "+locale, rb);
        }
        return rb;
    }
    
    protected Locale convertBrowserLocaleToPropertiesLocale(Locale locale) {
        String lang = locale.getLanguage();
        // Maps Bokmål (nb) and Nynorsk (nn) to no and keeps any country, so nb_NO becomes no_NO;
        // the variant is dropped.
        if( lang.charAt(0)=='n' && (lang.equals("nb")||lang.equals("nn")) ) {
            // Swap from Bokmaal or Nynorsk to the resource bundle language
            if(!StringUtil.isEmpty(locale.getCountry())){
                locale = new Locale("no",locale.getCountry());
            }else{
                locale = new Locale("no");
            }
        }
        return locale;
    }
    
    protected ResourceBundle getResourceBundle(final String rbname, Locale locale, final boolean isEnHandling) {
        final String rbn = buildResourcePath(rbname);
        ClassLoader classLoader = AccessController.doPrivileged(new PrivilegedAction<ClassLoader>(){
            public ClassLoader run() {
                // When the class has no loader, the loader of this anonymous action's class is
                // used instead.
                ClassLoader rv = classInPackage.getClassLoader();
                if (rv == null) {
                	rv = this.getClass().getClassLoader();
                }
                // Only user bundles get the wrapping loader; logging bundles use the plain one.
                if (isEnHandling) {
                    rv = new BundleClassLoader(rv);
                }
                return rv;
            }
        });
        try {
            return ResourceBundle.getBundle(rbn, locale, classLoader);
        } catch (MissingResourceException e) {
            return null;            
        }
    }
    
    // Falls back to the base .properties file when no _en.properties file exists.
    private static class BundleClassLoader extends ClassLoader {
        BundleClassLoader(ClassLoader parent) {
            super(parent);
        }
        @Override
        public URL getResource(String name) {
            return getParent().getResource(getActualResName(name));
        }
        private String getActualResName(String name) {
            // Override to rewrite for getResource lookups
            if (name.endsWith("_en.properties")) {
                // When an _en properties file is absent, the base name is looked up instead, so
                // messages_en.properties becomes messages.properties; any other name passes
                // through unchanged.
                if (getParent().getResource(name) == null) {
                    name = name.substring(0, name.length() - "_en.properties".length())
                        + ".properties";
                }
            }
            return name;
        }
    }
    
    protected String getResourceBundleValue(ResourceBundle rb, String message) {
        String text = null;    
        if(rb!=null) {
            try {
                text = rb.getString(message);                    
            } catch(MissingResourceException e1) {
            }
        }
        if(text==null) {
            // Message that is not present in the bundle is shown with "!" before and after
        	String msg = "!"+message+"!";        	
            return msg;
        } else {
            return text;
        }
    }
}
