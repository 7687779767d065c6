/*
 * Loads a JSF configuration parser class and a factory helper by reflection, through the class
 * loader that loaded the JSF Application class. It then rebuilds a parser instance by
 * deserializing the resource whose name is read from a static constant field. getUtils caches one
 * instance per class loader, so repeat callers share the same reflected methods and deserialized
 * parser. The other methods take the parser as an argument, so callers can work on a copy from
 * cloneParser rather than the shared one. Each reflective failure is traced at debug level and
 * rethrown wrapped in FacesExceptionEx.
 */
package com.ibm.xsp.config;

import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.core.CoreLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.faces.application.Application;
import javax.servlet.ServletContext;

/*
 * Accesses the WebSphere JSF configuration parser using reflection.
 */
class WSUtils {    
    /**
     * Keyed by class loader, with weak keys so an entry can disappear once its loader is
     * collected; all access goes through a block synchronized on this map.
     */
    private static Map FACES_CONFIG_PARSERS = new WeakHashMap();
    
    private Method cloneMethod;
    private Method parseMethod; 
    private Method initializeConfigurationMethod;
    private Method createDefaultJSFFactoriesMethod;
    /**
     * Deserialized once per instance and handed out as is by getParser, so every caller for the
     * same class loader gets the same object.
     */
    private Object parser;
    
    /**
     * Every class, method and field lookup happens here, so a missing one surfaces as a checked
     * exception from getUtils instead of at first use.
     */
    private WSUtils() throws ClassNotFoundException, NoSuchMethodException, NoSuchFieldException, IllegalAccessException {
        ClassLoader classLoader = getConfigClassLoader();
        Class parserClass = classLoader.loadClass("com.ibm.ws.jsf.configuration.FacesConfigParser");
        this.cloneMethod = parserClass.getMethod("clone");
        this.parseMethod = parserClass.getMethod("parse",new Class[]{URL.class});
        this.initializeConfigurationMethod = parserClass.getMethod("initializeConfiguration",new Class[]{ServletContext.class});
        this.createDefaultJSFFactoriesMethod = classLoader.loadClass("com.ibm.ws.jsf.util.FacesConfigUtil").getMethod("createDefaultJSFFactories");
        // Load the serialized parser instance
        String strSerializedInstance = classLoader.loadClass("com.ibm.ws.jsf.JSFConstants").getField("SERIALIZED_CONFIG").get(null).toString();
        // Uses the parser class's own loader so that classes named in the serialized stream
        // resolve against it first.
        this.parser = load(parserClass.getClassLoader(), strSerializedInstance);
    }
    
    /**
     * Returns the cached instance for the current config class loader, building and storing one on
     * a miss; the lock keeps two threads from building two for the same loader.
     */
    public static WSUtils getUtils() throws ClassNotFoundException, NoSuchMethodException, NoSuchFieldException, IllegalAccessException {
        synchronized(FACES_CONFIG_PARSERS) {
            ClassLoader classLoader = getConfigClassLoader();
            Object value = FACES_CONFIG_PARSERS.get(classLoader);
            if(value==null) {
                value = new WSUtils();
                FACES_CONFIG_PARSERS.put(classLoader,value);
                // Flush the cache is needed
                if(FACES_CONFIG_PARSERS.size()>5) {
                    // Example: adding a sixth loader makes the size 6, which is greater than 5, so
                    // every entry is dropped, including the one just added; it is still returned,
                    // and the next call for that loader builds a new one.
                    FACES_CONFIG_PARSERS.clear();
                }
            }
            return (WSUtils)value;
        }
    }
    
    private static ClassLoader getConfigClassLoader() throws ClassNotFoundException {
        return Application.class.getClassLoader();
    }
	/**
	 * Opens the named resource from the given loader and reads a single object from it;
	 * ClassNotFoundException and IOException are wrapped in FacesExceptionEx, and both streams are
	 * closed in the finally block, with close errors ignored.
	 */
	private Object load(final ClassLoader loader, String name) {
		URL url = loader.getResource(name);
		InputStream is = null;
		ObjectInputStream in = null;
		try {
			is = url.openStream();

			// Resolve the classes with the given classloader first
			in = new ObjectInputStream(is) {
				// Tries the given loader first and falls back to the default resolution only when
				// that loader cannot find the class.
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String className = desc.getName();

					// try to find the class in the Faces (ws.jar) classloader
					try {
						return loader.loadClass(className);
					} catch (ClassNotFoundException ignore) {
					}

					// default to the super class implementation
					return super.resolveClass(desc);
				}
			};
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new FacesExceptionEx(e);
		} catch (IOException e) {
			throw new FacesExceptionEx(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
		}
	}
    
    public Object getParser() {
        return this.parser;
    }
    
    /**
     * Invokes parse once per URL, in list order, on the given parser; the first failure stops the
     * loop, so URLs already processed stay parsed into that parser.
     */
    public void parse(Object parser, List urls) {
        // One argument array is reused for every call; only its single slot changes per URL.
        Object[] args = new Object[1];
        for(int i=0; i<urls.size(); i++) {
            args[0] = (URL)urls.get(i);
            try {
                parseMethod.invoke(parser, args);
            } catch(Exception ex) {
                if(CoreLogger.CONFIG.isTraceDebugEnabled()) {
                    CoreLogger.CONFIG.traceDebugp(this, "parse", ex, "");
                }
                throw new FacesExceptionEx(ex);
            }
        }
    }
    
    public Object cloneParser(Object parser) {
        try {
            return cloneMethod.invoke(parser);
        } catch(Exception ex) {
            if(CoreLogger.CONFIG.isTraceDebugEnabled()) {
                CoreLogger.CONFIG.traceDebugp(this, "cloneParser", ex, "");
            }
            throw new FacesExceptionEx(ex);
        }
    }
    
    public void initializeConfiguration(Object parser, ServletContext ec) {
        try {
            initializeConfigurationMethod.invoke(parser, ec);
        } catch(Exception ex) {
            if(CoreLogger.CONFIG.isTraceDebugEnabled()) {
                CoreLogger.CONFIG.traceDebugp(this, "initializeConfiguration", ex, "");
            }
            throw new FacesExceptionEx(ex);
        }
    }
    
    /**
     * The helper method is static, so it is invoked with a null target.
     */
    protected void createDefaultJSFFactories() {
        try {
            createDefaultJSFFactoriesMethod.invoke(null);
        } catch(Exception ex) {
            if(CoreLogger.CONFIG.isTraceDebugEnabled()) {
                CoreLogger.CONFIG.traceDebugp(this, "createDefaultJSFFactories", ex, "");
            }
            throw new FacesExceptionEx(ex);
        }
    }

  
}
