/*
 * Turns a faces id into a page dispatcher. It maps the id to a class name and loads that class
 * through the supplied class loader. It checks that the class implements CompiledPageDispatcher,
 * creates it with the no-argument constructor, and initializes it with a DispatcherParameter
 * naming this driver, the id and the shared error handler. A configured list of missing libraries
 * aborts the load before any of this. FacesPageException passes through unchanged; any other
 * Exception is wrapped with the id.
 */
package com.ibm.xsp.page.compiled;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.library.FacesClassLoader;
import com.ibm.xsp.page.FacesPageDispatcher;
import com.ibm.xsp.page.FacesPageDriver;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.page.PageNotFoundException;
import com.ibm.xsp.util.NullArgumentException;

import javax.faces.context.FacesContext;

/**
 * <p>
 * The CompiledPageDriver loads compiled pages,
 * using a class loader to load the corresponding
 * class file.
 * </p>
 */
public class CompiledPageDriver implements FacesPageDriver {
    
    /**
     *  This is the global error handler.
     */
    private static final DefaultPageErrorHandler s_errorHandler = new DefaultPageErrorHandler();

    private final FacesClassLoader _classLoader;

    public CompiledPageDriver(FacesClassLoader classLoader) {
        _classLoader = classLoader;
        // The field is assigned before the check, but a null loader still ends construction with
        // NullArgumentException, so every constructed driver holds a loader.
        if (classLoader == null) {
            throw new NullArgumentException(FacesClassLoader.class);
        }
    }
    
    @Override
    public FacesPageDispatcher loadPage(FacesContext facesContext, String facesId) throws FacesPageException {
        
        verifyLibraryDepends(facesContext);
        
        try {
            final String className = PageToClassNameUtil.getClassNameForPage(facesId);
            final Class<?> pageClazz = getClassForPageName(facesId, className);
            
            // Checked before instantiating, so a wrong class is reported with the expected
            // interface name instead of failing later in the cast.
            if ( !CompiledPageDispatcher.class.isAssignableFrom(pageClazz) ) {
                final String msg = ResourceHandler.getString("CompiledPageDriver.Couldnotloadthepage0becausethecor");
                throw new FacesPageException( StringUtil.format(msg, new Object[]{facesId,className,CompiledPageDispatcher.class.getName()}) );
            }
            
            CompiledPageDispatcher dispatcher = null;
            
           // Instantiation, access and security failures are collected here so they share one
           // message. The initializer error gets its own message, and since it is an Error the
           // outer catch of Exception would not catch it.
           Exception newInstanceException = null;
            try {
               dispatcher = (CompiledPageDispatcher) pageClazz.newInstance();
            } catch (InstantiationException e) {
               newInstanceException = e;
            } catch (IllegalAccessException e) {
               newInstanceException = e;
            } catch (SecurityException e) {
               newInstanceException = e;
            } catch (ExceptionInInitializerError e) {
               String msg = ResourceHandler.getString("CompiledPageDriver.Couldntcreatethepage0becauseanexc");
               msg = StringUtil.format(msg, facesId, className);
               throw new FacesPageException(msg, e);
            }

            if (null != newInstanceException) {
                  final String msg = ResourceHandler
                  .getString("CompiledPageDriver.Couldntcreatethepage0becauseanins");
                  throw new FacesPageException(StringUtil.format(msg,
                  facesId, className), newInstanceException);
            }
            
            // init must run before the dispatcher is handed out; AbstractCompiledPageDispatcher,
            // for one, reads the page name from this parameter when loading a page.
            dispatcher.init( new DispatcherParameter(this, facesId, s_errorHandler) );
            
            return dispatcher;
        } catch( FacesPageException ex ) {
            // keep these reported errors
            throw ex;
        } catch( Exception e ) {
            // Any other Exception is wrapped with the faces id and the cause's localized message,
            // keeping the cause.
            final String msg = ResourceHandler.getString("CompiledPageDriver.Couldntcreatethepage0Details1");
            throw new FacesPageException( StringUtil.format(msg, new Object[]{facesId,e.getLocalizedMessage()}), e );
        }
    }
    
    private void verifyLibraryDepends(FacesContext context) {
        String libs = context.getExternalContext().getInitParameter("xsp.library.missing");
        // Any value of this init parameter, even a single name, stops the page load with a
        // FacesExceptionEx.
        if(libs!=null) {
            String path = context.getExternalContext().getRequestContextPath();
            // With several names, for example "a,b", the full list "a,b" is logged at error level
            // and only "a" goes into the exception message.
            if(libs.indexOf(',')!=-1) {
                if(CoreLogger.get().isErrorEnabled()) {
                    final String msg = ResourceHandler.getLoggingString("warn.ViewHandlerExImpl.CannotFindTheLibraries0");
                    CoreLogger.get().errorp(this, "_createViewRoot", msg, new Object[]{libs,path});
                }
                int pos = libs.indexOf(',');
                libs = libs.substring(0,pos);
            }
            final String msg = ResourceHandler.getString("NSFComponentModule.Cannotfindthelibrary0requiredbyth");
            throw new FacesExceptionEx(StringUtil.format(msg, new Object[]{libs,path}));
        }
    }

    private Class<?> getClassForPageName(String facesId, String className) {
        Class<?> pageClazz;
        try {
            // check to make sure the string has some length to it
            className = (className == null ) ? null : className.trim();
            if(className == null || className.length() == 0) {
                throw new ClassNotFoundException(className);
            }
            pageClazz = _classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            final String msg = ResourceHandler.getString("CompiledPageDriver.Couldntcreatethepage0becausethecl");
            throw new PageNotFoundException(StringUtil.format(msg, new Object[]{facesId, className}),e);
        }
        return pageClazz;
    }

} // CompiledPageDriver
