/*
 * Implements the JSF request controller on top of the standard JSF factories. init looks up the
 * context factory, application and default lifecycle, binds the application to this controller,
 * installs the page driver and a phase listener, and only then marks the controller ready; most
 * public methods check that flag and throw IllegalStateException before init or after destroy. Per
 * request, callers obtain a FacesContext, restore or create the view, execute, render and release.
 * Meanwhile the phase listener profiles each phase and forwards phase events to the view root's
 * method bindings, and controller listeners hear of init and destroy.
 */
package com.ibm.xsp.controller;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.profiler.Profiler;
import com.ibm.commons.util.profiler.ProfilerAggregator;
import com.ibm.commons.util.profiler.ProfilerType;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.acl.ResponseCompleteSignal;
import com.ibm.xsp.application.ActionListenerImpl;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.application.ViewHandlerEx;
import com.ibm.xsp.application.ViewHandlerExImpl;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.el.ImplicitObjectFactory;
import com.ibm.xsp.library.FacesClassLoader;
import com.ibm.xsp.page.FacesPageDriver;
import com.ibm.xsp.page.compiled.CompiledPageDriver;
import com.ibm.xsp.registry.config.FacesClassLoaderFactory;
import com.ibm.xsp.servlet.local.LocalHttpServletRequest;
import com.ibm.xsp.servlet.local.LocalHttpServletResponse;
import com.ibm.xsp.servlet.local.LocalServletContext;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.SessionUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.faces.FactoryFinder;
import javax.faces.application.ApplicationFactory;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.http.HttpServletRequest;

// =============================================================================
//
// public class FacesControllerImpl
// 
// =============================================================================

public class FacesControllerImpl implements FacesController {

    // Constructor
    protected FacesControllerImpl() {
    }

    // Initialization
    public void init(Object config) throws FacesExceptionEx {
        // Repeated calls are ignored while the controller is initialized, so factories and
        // listeners are set up once per init/destroy cycle.
        if( _isInited )
            return;
        
        // Get the faces context factory and the application factory
        _contextFactory = (FacesContextFactory)FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
        // Without a context factory no request could get a FacesContext, so initialization fails
        // early.
        if( _contextFactory==null )
            throw new FacesExceptionEx(ResourceHandler.getString("FacesControllerImpl.Invalidcontextfactory")); //$NON-NLS-1$

        
        // Get the application
        ApplicationFactory af = (ApplicationFactory)FactoryFinder.getFactory(FactoryFinder.APPLICATION_FACTORY);
        // The cast requires the configured application to be an ApplicationEx; it then points back
        // at this controller and gets a fresh ActionListenerImpl.
        _application = (ApplicationEx)af.getApplication(); 
        _application.setController(this);
        _application.setActionListener(new ActionListenerImpl());
        
        // The view handler must be an extended one
        if( !(_application.getViewHandler() instanceof ViewHandlerEx )) {
            // Checked before the page driver is set, because getViewHandler and restoreView cast
            // the handler to ViewHandlerEx.
            throw new FacesExceptionEx(ResourceHandler.getString("FacesControllerImpl.Invalidviewhandler")); //$NON-NLS-1$
        }
        // Set the page driver for the view handler
        ViewHandlerEx viewHandler = (ViewHandlerEx)_application.getViewHandler();
        // The page driver must be in place before any view is created or restored through this
        // handler.
        viewHandler.setPageDriver(createPageDriver());
        
        // Get the lifecycle and register the phase listener
        LifecycleFactory lf = (LifecycleFactory)FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
        _lifecycle = lf.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
        
        // THe lifecycle is configured through the faces-config
        // If not, add the phase listener for this ViewRoot
        boolean hasViewRootEvtListener = false;
        // The lifecycle may already carry a ViewPhaseListener, for example from faces-config;
        // scanning for one keeps profiling and phase bindings from firing twice per phase.
        PhaseListener[] listeners = _lifecycle.getPhaseListeners();
        for( int i=0; i<listeners.length; i++ ) {
            if( listeners[i] instanceof ViewPhaseListener ) {
                hasViewRootEvtListener = true;
            }
        }
        if( !hasViewRootEvtListener ) {
            _lifecycle.addPhaseListener(new ViewPhaseListener());
        }
        
        // The flag is set before INIT is dispatched so listeners can already call the getters
        // without tripping initCheck.
        _isInited = true;
        dispatchEvent(FacesControllerEvent.INIT);
    }
    
    // Create the default page driver
    protected FacesPageDriver createPageDriver() {
        // getClass() yields the runtime class, so a subclass of this controller gets a loader
        // context built from its own class.
        FacesClassLoader cs = FacesClassLoaderFactory.createContext(getClass());

        // We can return here to different page drivers, depending on the application
        return new CompiledPageDriver(cs);
    }
    
    // Get a FacesContext for a request
    public FacesContext getFacesContext(Object context,Object request,Object response) {
        initCheck();
        
        // If there is a faces context on this thread, then ...
        FacesContext fc = FacesContext.getCurrentInstance();
        // A context already bound to the current thread is reused as is, and the arguments are
        // ignored in that case.
        if(fc!=null){
            return fc;
        }
        
        // Return a new context, or create one...
        // If the request and response are local objects, we wraps them
        boolean localContext = false;
        // For a LocalServletContext the request must be a FacesRequest; both request and response
        // are wrapped in local servlet objects before the factory sees them.
        if( context instanceof LocalServletContext ) {
            request     = new LocalHttpServletRequest( (LocalServletContext)context,(FacesRequest)request);
            response    = new LocalHttpServletResponse((LocalServletContext) context,response);
            localContext = true;
        }
        fc = _contextFactory.getFacesContext(context,request,response,_lifecycle);
        
        // Do we create a session?
        if( localContext ) {
            // Local requests get their session id copied onto the new FacesContext from the
            // wrapped request's session.
            SessionUtil.setSessionId(fc, ((LocalHttpServletRequest)request).getSession().getId());
        }
        
        return fc;
    }
    
    // Get the viewId selected for this request
    public String getViewId(Object req,Object res) throws FacesExceptionEx {
        initCheck();
        // Only servlet requests are understood; the view id is derived from the servlet path, and
        // any other request type raises FacesExceptionEx.
        if( req instanceof HttpServletRequest ) {
            return FacesUtil.getRealViewId(((HttpServletRequest)req).getServletPath());
        }
        // Ignore the response
        throw new FacesExceptionEx(ResourceHandler.getString("FacesControllerImpl.Unabletogetviewidunrecognizedrequ")); //$NON-NLS-1$
    }
    
    // Restore the view
    // Return ture if the viewid is valid and restored, false otherwise
    public boolean restoreView( FacesContext context, String viewId ) throws FacesExceptionEx {
        
        // Restoring happens outside lifecycle.execute, so RESTORE_VIEW listeners are fired here by
        // hand; the finally block makes the after notification run even when restoring or creating
        // throws.
        invokeRestoreViewListeners(context,true);
        try {
            // Create or restore the view
            ViewHandler vh = getViewHandler();
            // Both this result and the one from createView must be UIViewRootEx, otherwise the
            // casts throw ClassCastException.
            UIViewRootEx viewRoot = (UIViewRootEx)vh.restoreView( context, viewId );
            boolean validView = viewRoot!=null;
            // When the handler finds no saved view, a new one is created for the same id; the
            // context still gets a view root, but false is returned so the caller can tell a fresh
            // page from a restored one.
            if(viewRoot==null) {
                // The page could not be restored.
                if( CoreLogger.CORE.isTraceDebugEnabled() ) {
                    CoreLogger.CORE.traceDebugp(this,"restoreView",
                            StringUtil.format("The view (page instance) with $$viewid {0} could not be restored. Creating a new instance.",new Object[]{viewId}),
                            new Object[0]);
                }
                viewRoot = (UIViewRootEx)vh.createView(context, viewId);
                validView = false;
            }
            context.setViewRoot(viewRoot);
            return validView;
        } finally {
            invokeRestoreViewListeners(context,false);
        }
    }
    
    // Make the JSF processing of the request
    public void execute( FacesContext context ) throws FacesExceptionEx {
        initCheck();

        // Call the lifecycle execute
        Lifecycle l = getLifecycle();
        l.execute(context);
    }

    // Make the JSF processing of the request
    public void render(FacesContext context,UIViewRoot view) throws FacesExceptionEx 
    {
        initCheck();

        // Call the lifecycle execute
        Lifecycle l = getLifecycle();
        try {
            // A ResponseCompleteSignal thrown while rendering ends the render quietly instead of
            // reaching the caller.
            l.render(context);
        } catch(ResponseCompleteSignal e) {
        }
    }
    
    // Release the FacesContext
    public void release( FacesContext context )  throws FacesExceptionEx {
        initCheck();

        // Call the context release
        context.release();
    }   
    
    /**
     * Unlike the other request methods this does not check initialization; it works from the
     * context's own application.
     */
    public void beforeContextReleased( FacesContext context ) throws FacesExceptionEx{
        //destroy any implicit objects which want to be informed before they are released
        destroyImplicitObjects(context);
    }

    // Destroy the controller
    public void destroy() throws FacesExceptionEx {
        // Does nothing if the controller was never initialized or is already destroyed.
        if(!_isInited)
            return;
        
        // Destroy the application
        _application.destroy();
        
        // Destroy our fields
        _contextFactory = null;
        // Fields are cleared before DESTROY is dispatched while the flag is still true, so
        // listeners calling getApplication or getLifecycle get null rather than an
        // IllegalStateException.
        _application = null;
        _lifecycle = null;
        
        // Dispatch the notification
        dispatchEvent(FacesControllerEvent.DESTROY);
        // Clearing the flag last lets a later init run the full setup again.
        _isInited = false;
    }

    // Get the application
    public ApplicationEx getApplication(){
        initCheck();
        return _application;
    }

    // Get the view
    public ViewHandlerEx getViewHandler() {
        initCheck();
        // The cast relies on init having refused to start unless the handler was a ViewHandlerEx.
        return (ViewHandlerEx)_application.getViewHandler();
    }
    
    // Get the life cycle
    public Lifecycle getLifecycle() {
        initCheck();
        return _lifecycle;
    }

    // Add a listener
    public void addControllerListener( FacesControllerListener listener ) {
        synchronized(this){
            // The list is created lazily under the instance lock; adding the same listener twice
            // makes it notified twice.
            if( _listeners==null ) {
                _listeners = new Vector<FacesControllerListener>();
            }
            _listeners.add(listener);
        }
    }
    
    // Remove a listener
    public void removeControllerListener( FacesControllerListener listener ) {
        synchronized(this){
            // With no list yet there is nothing to remove; Vector.remove drops only the first
            // matching entry.
            if( _listeners==null )
                return;
                _listeners.remove(listener);
        }
    }
    
    protected void destroyImplicitObjects(FacesContext context) {
        ApplicationEx appEx = (ApplicationEx)context.getApplication();
        // Visits every ImplicitObjectFactory registered with the application's factory lookup,
        // taking the application from the context rather than from the controller's field.
        for( Iterator it = appEx.getFactoryLookup().getFactories(ImplicitObjectFactory.class);it.hasNext();){
            ImplicitObjectFactory factory = (ImplicitObjectFactory)it.next();
            factory.destroyImplicitObjects(context);
        }
    }
    
    // Subclass
    class ViewPhaseListener implements PhaseListener {
        private static final long serialVersionUID = 1L;

        /**
         * Closes the profile block that beforePhase opened for this phase, then forwards the
         * after-phase event to the view root.
         */
        public void afterPhase(PhaseEvent event) {
            FacesContext context = event.getFacesContext();
            
            // Profile end
            if( Profiler.isEnabled() && ViewHandlerExImpl.PROFILE_JSFLIFECYCLE ) {
                Map<String,Object> requestMap = context.getExternalContext().getRequestMap();
                // These keys are written by beforePhase, so profiling relies on before and after
                // calls arriving in pairs within one request.
                ProfilerAggregator agg = (ProfilerAggregator)requestMap.get("__phase_profiler_agg");
                long ts = (Long)requestMap.get("__phase_profiler_ts");
                Profiler.endProfileBlock(agg, ts);
            }

            
            UIViewRoot viewRoot = context.getViewRoot();
            // Views that are not UIViewRootEx, including no view at all, have no phase bindings to
            // call.
            if( !(viewRoot instanceof UIViewRootEx) )
                return; 
           UIViewRootEx viewRootEx = (UIViewRootEx)viewRoot;
           invokePhaseMethodBinding(context,viewRootEx,event,true);
                        
        }
        public void beforePhase(PhaseEvent event) {
            FacesContext context = event.getFacesContext();

            // Profile start
            if( Profiler.isEnabled() && ViewHandlerExImpl.PROFILE_JSFLIFECYCLE ) {
                Map<String,Object> requestMap = context.getExternalContext().getRequestMap();
                // The block is named after the phase id, so timings aggregate per phase; the
                // aggregator and start time go into the request map because one listener instance
                // serves every request.
                ProfilerAggregator agg = Profiler.startProfileBlock(profilerJSFPhases, event.getPhaseId().toString() );
                long ts = Profiler.getCurrentTime();
                requestMap.put("__phase_profiler_agg", agg);
                requestMap.put("__phase_profiler_ts", ts);
            }
            
            UIViewRoot viewRoot = context.getViewRoot();
            if( !(viewRoot instanceof UIViewRootEx) )
                return; 
           UIViewRootEx viewRootEx = (UIViewRootEx)viewRoot;
           invokePhaseMethodBinding(context,viewRootEx,event,false);
        }
        public PhaseId getPhaseId() {
            // ANY_PHASE makes this listener run around every JSF phase and also around the restore
            // notifications fired by hand in restoreView.
            return PhaseId.ANY_PHASE;
        }
    }
    
    // Dispatch the event
    private void dispatchEvent( int type ) {
        // No listener was ever added, so there is nothing to notify.
        if( _listeners==null )
            return;
        FacesControllerEvent evt = new FacesControllerEvent(this,type);
        for( FacesControllerListener l : _listeners ) {
            // Any type other than INIT is treated as destruction.
            if( type==FacesControllerEvent.INIT ) {
                l.controllerInitialized(evt);
            } else {
                l.controllerDestroyed(evt);
            }
        }
    }
    
    // Invoke the viewroot.binding
    private void invokePhaseMethodBinding( FacesContext context,UIViewRootEx view,PhaseEvent event, boolean after ){
        // Any Throwable from the view's binding is logged through the platform and swallowed, so a
        // failing binding does not abort the phase.
        try {
            view.invokePhaseMethodBinding(context, event, after);
        } catch(Throwable e) {
            Platform.getInstance().log(e);
        }
    }
    
    // Init Check
    private final void initCheck() {
        // Before init and after destroy the guarded methods throw IllegalStateException with a
        // localized message.
        if( !_isInited ) {
            final String s = ResourceHandler.getString("FacesControllerImpl.Thecontrollerhasnotbeeninitialize"); //$NON-NLS-1$
            throw new IllegalStateException(s);
        }
    }
    
    // Notify the restore view phase listeners before or after the view is restored
    private void invokeRestoreViewListeners(FacesContext context, boolean before) {
        // Goes through getLifecycle, so this also fails with IllegalStateException when the
        // controller is not initialized.
        Lifecycle lifecycle = this.getLifecycle();
        PhaseListener[] phaseListeners = lifecycle.getPhaseListeners();
        // One event is shared by all matching listeners; only those registered for ANY_PHASE or
        // RESTORE_VIEW are called, so a RENDER_RESPONSE listener, for example, is skipped.
        PhaseEvent event = new PhaseEvent(context, PhaseId.RESTORE_VIEW, lifecycle);
        for (int i = 0; i < phaseListeners.length; i++) {
            PhaseId phaseId = phaseListeners[i].getPhaseId();
            if (phaseId == PhaseId.ANY_PHASE || phaseId == PhaseId.RESTORE_VIEW) {
                if (before)
                    phaseListeners[i].beforePhase(event);
                else
                    phaseListeners[i].afterPhase(event);
            }
        }
    }

    // Members
    private Vector<FacesControllerListener> _listeners;              // Listeners
    /**
     * Set by init and cleared by destroy; these hold usable values only while _isInited is true.
     */
    private FacesContextFactory _contextFactory;    
    private ApplicationEx   _application;
    private Lifecycle       _lifecycle;
    private boolean         _isInited;

    /**
     * Static, so phase timings of all controller instances aggregate under one profiler type.
     */
    private static final ProfilerType profilerJSFPhases = new ProfilerType("JSF Phases");

}

// ===================================================================
// End of the File
// ===================================================================
