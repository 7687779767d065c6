/*
 * Wraps a JSF FacesContext for one request. The standard JSF calls go to the delegate, while
 * XPages request state (partial refresh and execution ids, session data, conversation, view id,
 * theme, listeners, bot flag) lives in an ExMembers object. The constructor reads request
 * parameters, session attributes and the client time-zone cookie, builds RequestParameters, then
 * registers this wrapper as the thread's current FacesContext. Any failure during construction
 * clears that registration and is rethrown as FacesExceptionEx. Several getters compute a value on
 * first call and cache it in ExMembers, so every wrapper sharing that object sees the cached
 * value. The JSF 2 EL context, partial view context and validation flag are kept per wrapper
 * instead.
 */
package com.ibm.xsp.context;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.acl.ResponseCompleteSignal;
import com.ibm.xsp.ajax.NullResponseWriter;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.application.ApplicationExImpl;
import com.ibm.xsp.application.ComponentData;
import com.ibm.xsp.application.SessionData;
import com.ibm.xsp.component.FacesAjaxComponent;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.el.ImplicitObjectFactory;
import com.ibm.xsp.event.FacesContextListener;
import com.ibm.xsp.stylekit.StyleKit;
import com.ibm.xsp.stylekit.StyleKitImpl;
import com.ibm.xsp.util.DataPublisher;
import com.ibm.xsp.util.HtmlUtil;
import com.ibm.xsp.util.TypedUtil;
import com.ibm.xsp.webapp.XspHttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.faces.FactoryFinder;
import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.faces.render.RenderKitFactory;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * JSF Implementation wrapper.
 * The standard JSF operations are forwarded to a delegate FacesContext,
 * while the extended FacesContextEx state is kept in a helper member
 * object. When the delegate is itself a FacesContextExImpl, that helper
 * object is shared instead of being created again.
 */
public class FacesContextExImpl extends FacesContextEx {

    /**
     * Session attribute holding the SessionData built on the first request of a session, found
     * again by later requests.
     */
    private static final String SESSIONDATA_KEY = "xsp.sessionData";
    /**
     * Session attribute holding a map from conversation id to Conversation, created the first time
     * a request carries a conversation id.
     */
    private static final String CONVERSATION_KEY = "com.ibm.xsp.conversation.id";
    /**
     * Read as a request attribute, not a request parameter, in the constructor; a non-empty value
     * selects or creates a conversation.
     */
    private static final String CONVERSATION_PARAM = "__xspconvid";

    /**
     * Session attribute caching the Boolean bot verdict, so the User-Agent is scanned once per
     * session.
     */
    private static final String XSP_IS_BOT_PARAM = "xspIsBot";
    /**
     * Used when xsp.search.bot.id.list is unset, and spliced in where the configured list holds
     * the auto marker; entries are matched as lowercase substrings of the User-Agent.
     */
    private static final String DEFAULT_BOT_KEYWORD_LIST = "googlebot,yahoo!,bingbot";
    /**
     * A configured list equal to this, ignoring case, turns detection off, so getUserAgentABot
     * returns false.
     */
    private static final String DEFAULT_SEO_DISABLED = "<empty>";
    /**
     * The first occurrence of this marker in the configured list is replaced by the default
     * keywords, e.g. "<auto>,mycrawler" becomes "googlebot,yahoo!,bingbot,mycrawler".
     */
    private static final String DEFAULT_SEO_AUTO = "<auto>";

    /**
     * Per-request extended state; a wrapper built over another FacesContextExImpl reuses the same
     * instance, so a flag or cache set through one wrapper is visible through the other.
     */
    private static class ExMembers {
       
        private boolean restoringState;
        private ClassLoader contextClassLoader;
        
        private boolean released;        // Is the context was released
        private ApplicationEx _applicationEx; // ApplicationEx as returned by the JSF implementation
        private ArrayList<FacesContextListener> _listeners;
        private ExternalContext _wrappedExternalContext;
        /**
         * Set after the RequestCustomizerFactory customizers have run against _requestParameter,
         * so getRequestParameters applies them once per shared state.
         */
        private boolean _requestCustomizerSet;
        
        private RequestParameters _requestParameter; // Request related information
        private SessionData _sessionData;
        
        private XspHttpServletResponse xspResponse;
        
        // A map of all current attributes
        private Map<Object, Object> _attributes; 
        private String _requestViewId;  // This uniqueId uniquely identifies a page in the current session
        private String _requestUrl; // null by default
        
        /**
         * Set once the ImplicitObjectFactory instances have populated the context, so
         * createImplicitObjects does the work once per shared state.
         */
        private boolean _implicitObjects;    
        private RenderKitFactory renderKitFactory; // current render factory;
        private RenderKit renderKit;              // Lazily computed, denotes the current render kit associated with this parameter instance
        private String renderKitId;               // Lazily computed, denotes the current render kit id associated with this parameter instance
        
        private int dataSourceMode;
        
        // Styles
        private String styleKitId;
        private StyleKit styleKit;                // Lazily computed, denotes the current theme associated with this parameter instance
        
        private int closeMode;                // Close mode as specified by the request processing
        private Object closeValue;            // Close value as specified by the request processing
        
        // Flags
        private boolean disableValidators;
        // Partial Execution
        private String partialExecId;         // Client id of the only component which needs to be executed
        private boolean iframeEnvelope;       // Whether the current Ajax request was using an iframe envelope
        private String partialRefreshId;      // Client id of the only component which needs to be rendered
        private boolean forcedPartialRefreshId;   // Whether the refresh id header must be added to the response
        private boolean ajaxRendering;        // Ajax Rendering in progress
        private Boolean ajaxRenderWholeTree;  // Set to true by default, set to false only if the property xsp.ajax.renderwholetree is specified and false
        /**
         * Cached NullResponseWriter handed out by getResponseWriter while a partial refresh is in
         * progress but the Ajax target is not being rendered.
         */
        private ResponseWriter _nullResponseWriter;
        private FacesAjaxComponent ajaxComponent;
        private UIComponent subTree;
        private Conversation conversation;
        private UIViewRootEx.StateMapImpl stateMap;
        private boolean errorDisplayed;
        private DataPublisher dataPublisher;
        /**
         * Copied from the session attribute, or computed from the User-Agent and stored there when
         * the session has none yet.
         */
        private Boolean isABot;
    }   
    /**
     * Shared empty result for getRequestListeners when no listener list exists.
     */
    private static final FacesContextListener[] NO_LISTENERS = new FacesContextListener[0];

    // The delegate FacesContext, which is used for most of the routine work done by this class.
    private FacesContext _delegate;
    // Holder of the extended context state
    private ExMembers ex;

    /**
     * A null delegate raises NullPointerException, which the catch below wraps in FacesExceptionEx
     * like any other failure during construction.
     */
    public FacesContextExImpl(FacesContext context) {
        try {
            
            if (context==null) {
                throw new NullPointerException(ResourceHandler.getString("FacesContextEx.InvaliddelgateFacesContext"));
            }
            _delegate = context;
            
            // Stacking on another wrapper shares its ExMembers and skips all the request parsing
            // below, since that state already exists for the request.
            if(_delegate instanceof FacesContextExImpl) {
                // In these cases, we reuse the helper class
                FacesContextExImpl other = (FacesContextExImpl)_delegate;
                this.ex = other.ex;
            } else {
                // A fresh ExMembers means every request-derived field is read from the delegate's
                // raw external context below.
                this.ex = new ExMembers();
            
                ExternalContext externalContext = context.getExternalContext();
                
                // --------------------------------------------------------------------
                // Initialize the partial refresh information
                // --------------------------------------------------------------------
                
                Map requestParameterMap = TypedUtil.getRequestParameterMap(externalContext);
                // $$ajaxid names the component to re-render and $$xspexecid the one to execute;
                // each stays null when its parameter is absent.
                ex.partialRefreshId = (String)requestParameterMap.get("$$ajaxid");
                ex.partialExecId = (String)requestParameterMap.get("$$xspexecid");
                String iframeEnvelope = (String)requestParameterMap.get("$$ajax-iframe-envelope");
                // The iframe flag needs the value "1" together with a $$ajaxid; e.g.
                // $$ajax-iframe-envelope=1 without $$ajaxid leaves iframeEnvelope false.
                if(StringUtil.isNotEmpty(iframeEnvelope) && iframeEnvelope.equals("1")) {
                    // This is a ajax-iframe envelope request
                    if(this.ex.partialRefreshId!=null) {
                        this.ex.iframeEnvelope = true;
                    }
                }
                
                // Get the implementation object
                ex.renderKitFactory = (RenderKitFactory)FactoryFinder.getFactory(
                    FactoryFinder.RENDER_KIT_FACTORY);

                // Get the application implementation object
                ex._applicationEx = (ApplicationEx)_delegate.getApplication();
                
                // --------------------------------------------------------------------
                // Initialize the context class loader.
                // --------------------------------------------------------------------
                ex.contextClassLoader = Thread.currentThread().getContextClassLoader();
    
                // --------------------------------------------------------------------
                // Initialize the session data.
                // --------------------------------------------------------------------
                HttpServletRequest request = (HttpServletRequest)externalContext.getRequest();
                // getSession() creates a session when none exists, so the session data,
                // conversation map and bot flag below have somewhere to be stored.
                HttpSession session = request.getSession();
                SessionData sessionData = (SessionData)session.getAttribute(SESSIONDATA_KEY);
                // Only a session without SessionData builds it; createSessionData receives this
                // context before _sessionData, the view id or the request parameters have been set
                // on it.
                if (sessionData==null) {
                    sessionData = ex._applicationEx.createSessionData(this);
                    session.setAttribute(SESSIONDATA_KEY, sessionData);
                    // Some data needs to init on loading time
                    boolean isAjaxLibraryIncluded = StringUtil.isNotEmpty(request.getParameter("xspComponentId"));
                    // Component data is initialised only when the request has a non-empty
                    // xspComponentId parameter, reusing any ComponentData the new SessionData
                    // already holds.
                    if (isAjaxLibraryIncluded){
                        ComponentData componentData = sessionData.getComponentData();
                        if (componentData==null) {
                            componentData = new ComponentData();
                            sessionData.setComponentData(componentData);
                        }
                        componentData.init(sessionData, request);
                    }
                    // Record the running context
                    String runningContext = request.getParameter("xspRunningContext");
                    if (StringUtil.isNotEmpty(runningContext)) {
                        // The comma-separated xspRunningContext parameter becomes the session's
                        // running-context list, later matched ignoring case by isRunningContext;
                        // e.g. "Notes,Mobile" gives two entries.
                        sessionData.setRunningContext(StringUtil.splitString(runningContext, ','));
                    }
                    // Set the default time zone of the client
                    String timeZone = request.getParameter("xspTimeZone");
                    // Called whether or not xspTimeZone is present, passing null when the
                    // parameter is absent.
                    sessionData.setClientTimeZone(HtmlUtil.computeClientTimeZone(timeZone));
                }
                // Must be assigned before the time-zone block and isRunningContext below, which
                // both read ex._sessionData.
                this.ex._sessionData = sessionData;    
                
                // --------------------------------------------------------------------
                // Initialize the conversation from the request attribute
                // --------------------------------------------------------------------
                String conversationId = (String)request.getAttribute(CONVERSATION_PARAM); 
                // Each conversation id maps to one Conversation kept in the session map, so
                // requests carrying the same id share state across the session.
                if(StringUtil.isNotEmpty(conversationId)) {
                    Map conversations = (Map)session.getAttribute(CONVERSATION_KEY);
                    if(conversations==null) {
                        conversations = new HashMap();
                        session.setAttribute(CONVERSATION_KEY, conversations);
                    }
                    Conversation conversation = (Conversation)conversations.get(conversationId);
                    // An unknown id creates a Conversation and registers it under that id, so the
                    // next request with the id finds the same object.
                    if(conversation==null) {
                        conversation = new Conversation(conversationId);
                        conversations.put(conversationId, conversation);
                    }
                    this.ex.conversation = conversation;
                }
    
                // --------------------------------------------------------------------
                // Initialize the Request Unique View Id.
                // --------------------------------------------------------------------
                ex._requestViewId = sessionData.popTemporaryViewId();
                // A temporary view id popped from the session takes precedence; the $$viewid
                // parameter is used only when none was pending.
                if (ex._requestViewId==null) {
                    ex._requestViewId = (String)externalContext.getRequestParameterMap().get("$$viewid");
                }
                
                // --------------------------------------------------------------------
                // Initialize the client time zone of the context.
                // This is not done in Eclipse based environments.
                // --------------------------------------------------------------------
                if(!Platform.getInstance().isEclipseBased()) {
                    // Only states 1 and 2 enter this block; the state is moved to 3 before the
                    // xspTimeZone cookie is read, so a later request finding state 3 skips it even
                    // when no cookie was present.
                    int timeZoneState = ex._sessionData.getClientTimeZoneState();
                    if(timeZoneState==1 || timeZoneState==2) {
                        ex._sessionData.setClientTimeZoneState(3);
                        TimeZone timeZone =getClientTimeZone();
                        // Without the cookie, the zone already stored in the session data is kept.
                        if(timeZone!=null) {
                            ex._sessionData.setClientTimeZone(timeZone);
                        }
                    }
                }
                
                // --------------------------------------------------------------------
                // Parse the running context.
                // --------------------------------------------------------------------
                ex._requestParameter = new RequestParameters(this);
                // isRunningContext calls getRequestParameters, so the RequestCustomizerFactory
                // customizers run here against the new RequestParameters before the Notes redirect
                // flag is set; _requestParameter therefore has to be assigned first.
                if(isRunningContext("Notes")) {
                    ex._requestParameter.setRedirect(true);
                }
                
                // Check is the user use a Search bot
                //Use the session here to still have some history on the user. 
                ex.isABot = (Boolean)session.getAttribute(XSP_IS_BOT_PARAM);
                // A Boolean already in the session is reused; only a session without it pays for
                // the User-Agent scan.
                if(ex.isABot == null){
                    //Flag the user Agent once at the launch of the session. 
                    ex.isABot = getUserAgentABot();
                    session.setAttribute(XSP_IS_BOT_PARAM, ex.isABot);
                }
            }
            
            // --------------------------------------------------------------------
            // Register the faces context in the thread.
            // --------------------------------------------------------------------
            FacesContext.setCurrentInstance(this);
            
        } catch(Throwable t) {
            // On any failure, including a bad cast of the application or request, the thread is
            // left with no current FacesContext rather than an earlier or partly built one, then
            // the cause is wrapped in FacesExceptionEx.
            FacesContext.setCurrentInstance(null);
            throw new FacesExceptionEx(t);
        }
        
    }

    public boolean isIFrameEnvelope() {
        return ex.iframeEnvelope;
    }

    /**
     * Normally captured in the constructor; when nothing was stored, the current thread's loader
     * is read and cached.
     */
    public ClassLoader getContextClassLoader() {
        if(ex.contextClassLoader==null) {
            ex.contextClassLoader = Thread.currentThread().getContextClassLoader();
        }
        return ex.contextClassLoader;
    }

    public XspHttpServletResponse getXspResponse() {
        return ex.xspResponse;
    }
    
    public void setXspResponse(XspHttpServletResponse response) {
        ex.xspResponse = response;
    }
    
    /**
     * Reads the xspTimeZone cookie through the wrapped external context; returns null when the
     * cookie is absent so the caller keeps the current zone.
     */
    private TimeZone getClientTimeZone() {
        Map cookies = getExternalContext().getRequestCookieMap();
        if(cookies.containsKey("xspTimeZone")) {
            Cookie cookie = (Cookie)cookies.get("xspTimeZone");
            String tz = cookie.getValue();
            return HtmlUtil.computeClientTimeZone(tz);
        }
        return null;
    }

    public String getRequestUniqueViewId() {
        return ex._requestViewId;
    }
    
    public void setRequestUniqueViewId(String id) {
        ex._requestViewId = id;
    }
    
    /**
     * Runs every ImplicitObjectFactory from the application's factory lookup; the done flag lives
     * in shared state, so a stacked wrapper does not repeat the work.
     */
    public void createImplicitObjects() {
        if(!ex._implicitObjects) {
            Iterator<ImplicitObjectFactory> it = ((ApplicationEx)getApplication()).getFactoryLookup().getFactories(ImplicitObjectFactory.class);
            while(it.hasNext()) {
                ImplicitObjectFactory factory = it.next();
                factory.createImplicitObjects(this);
            }
            ex._implicitObjects = true;
        }
    }
    /**
     * Asks the same factories in lookup order and returns the first non-null object for the name,
     * or null when none supplies it; unlike createImplicitObjects nothing is cached.
     */
    public Object getDynamicImplicitObject(String name) {
        Iterator<ImplicitObjectFactory> it = ((ApplicationEx)getApplication()).getFactoryLookup().getFactories(ImplicitObjectFactory.class);
        while(it.hasNext()) {
            ImplicitObjectFactory factory = it.next();
            Object o = factory.getDynamicImplicitObject(this,name);
            if(o!=null) {
                return o;
            }
        }
        return null;
    }
    
    /**
     * Resolves a key by first non-null hit: request parameters, UIViewRootEx view properties,
     * session data, the current theme, then the application property. E.g. a key set both on the
     * view and in the application returns the view value.
     */
    public String getProperty(String key) {
        // getRequestParameters also runs the request customizers the first time it is called.
        RequestParameters requestParam = getRequestParameters();
        if (requestParam!=null) {
            String s = requestParam.getProperty(key);
            if (s!=null) {
                return s;
            }
        }
        UIViewRoot viewRoot = getViewRoot();
        if (viewRoot instanceof UIViewRootEx ) {
            String s = ((UIViewRootEx)viewRoot).getViewProperty(key);
            if (s!=null) {
                return s;
            }
        }
        String s = getSessionProperty(key);
        if (s!=null) {
            return s;
        }
        // getStyleKit selects and caches the theme on first use, so a property lookup can trigger
        // theme selection.
        StyleKit styleKit = getStyleKit();
        if(styleKit!=null) {
            s = styleKit.getProperty(key);
            if (s!=null) {
                return s;
            }
        }
        // Get the application property if it exists
        ApplicationEx application = getApplicationEx();
        // Last step, with null as the default passed to the application lookup.
        return application.getApplicationProperty(key, null);
    }
    
    /**
     * Go directly in the sessionData since it is the only one used here
     */
    public String getSessionProperty(String key) {
        return getSessionData().getProperty(key);
    }
    
    public void setSessionProperty(String key, String value) {
        getSessionData().setProperty(key, value);
    }
    public SessionData getSessionData() {
        return ex._sessionData;
    }
    public ComponentData getComponentData() {
        return getSessionData().getComponentData();
    }
    
    public int getDataSourceMode() {
        return ex.dataSourceMode;
    }
    
    public void setDataSourceMode(int mode) {
        ex.dataSourceMode = mode;
    }
           
    /**
     * Applies each RequestCustomizerFactory returned for this context to the RequestParameters
     * built in the constructor. The constructor's isRunningContext("Notes") call reaches this
     * method, so on an unshared wrapper the customizers run during construction.
     */
    public RequestParameters getRequestParameters() {
        if(!ex._requestCustomizerSet) {
            // Initialize the customizers set for the request
            List<RequestCustomizerFactory> list = RequestCustomizerFactory.getRequestCustomizers(this);
            RequestParameters reqBean = ex._requestParameter;
            Iterator<RequestCustomizerFactory> it = list.iterator();
            while(it.hasNext()) {
                RequestCustomizerFactory c = it.next();
                c.initializeParameters(this, reqBean);
            }
            ex._requestCustomizerSet = true;
        }
        return ex._requestParameter;
    }

    
    /**
     * Checks the running-context providers of the request parameters first, then the session's
     * list ignoring case; e.g. a session created with xspRunningContext=Notes,Mobile makes
     * isRunningContext("mobile") true.
     */
    public boolean isRunningContext(String contextName) {
        RequestParameters reqParams = getRequestParameters();
        List providers = reqParams.getRunningContextProviders();
        if(providers!=null) {
            int cnt = providers.size();
            for(int i=0; i<cnt; i++) {
                RequestParameters.RunningContextProvider p = (RequestParameters.RunningContextProvider)providers.get(i);
                if(p.isRunningContext(contextName)) {
                    return true;
                }
            }
        }
        // Check in the session
        String[] contexts = ex._sessionData.getRunningContext();
        for(int i=0; i<contexts.length; i++) {
            String context = contexts[i];
            if(StringUtil.equalsIgnoreCase(context, contextName)) {
                return true;
            }
        }
        return false;
    }

    
    //=========================================================================
    // Event support
    //=========================================================================
  
    private void beforeContextReleased() {
        // Notify the listeners for a context release, only once
        if(!ex.released) {
            // The released flag is in shared state, so across all wrappers over one ExMembers the
            // listeners and the controller are notified at most once.
            ex.released = true;
            // Listeners are called in registration order, then the application's controller.
            int count = ex._listeners!=null ? ex._listeners.size() : 0; 
            for(int i=0; i<count; i++) {
                FacesContextListener listener = ex._listeners.get(i);
                listener.beforeContextReleased(this);
            }
            // Notify the controller
            ((ApplicationEx)getApplication()).getController().beforeContextReleased(this);
            
        }
    }
    
    /**
     * Iterates a snapshot array, so a listener that adds or removes listeners during its callback
     * does not disturb the loop; the callbacks run while holding this wrapper's monitor.
     */
    public void beforeRenderingPhase() {
        FacesContextListener[] listeners = getRequestListeners();
        if (listeners==null || listeners.length==0) return;
        synchronized (FacesContextExImpl.this) {
            for(int i=0; i<listeners.length; i++) {
                FacesContextListener listener = listeners[i];
                listener.beforeRenderingPhase(this);
            }
        }
        // Must be reset afer evey rendering...
        ex.errorDisplayed = false;
    }
    
    /**
     * The X-XspRefreshId header is added only when setPartialRefreshId forced a non-empty id and
     * the response is not complete; an id that only came from the $$ajaxid parameter adds no
     * header.
     */
    public void afterRenderingPhase() {
        // Check if the partial refresh id was forced, in which case, one has to
        // add a header in the result
        if(!getResponseComplete() && ex.forcedPartialRefreshId) {
            HttpServletResponse response = (HttpServletResponse)(getExternalContext().getResponse());
            response.setHeader("X-XspRefreshId", ex.partialRefreshId);
        }
    }
    
    public UIComponent getSubTreeComponent() {
        return ex.subTree;
    }
    public void setSubTreeComponent(UIComponent c) {
        ex.subTree = c;
    }
    
    public boolean isErrorDisplayed() {
        return ex.errorDisplayed;
    }

    public void setErrorDisplayed(boolean display) {
        ex.errorDisplayed = display;
    }
    
    /**
     * The list is created on first add and duplicates are skipped by equals, so a listener added
     * twice is notified once.
     */
    public void addRequestListener(FacesContextListener listener) {
        if(ex._listeners==null) {
            ex._listeners = new ArrayList<FacesContextListener>();
        }
        if(!ex._listeners.contains(listener)) {
            ex._listeners.add(listener);
        }
    }
    public void removeRequestListener(FacesContextListener listener) {
        if(ex._listeners==null) return;
        ex._listeners.remove(listener);
    }

    /**
     * Returns a copy, so callers can iterate while the underlying list changes.
     */
    private FacesContextListener[] getRequestListeners() {
        return ex._listeners==null 
            ? NO_LISTENERS 
            : ex._listeners.toArray(new FacesContextListener[ex._listeners.size()]);
    }
    
    /**
     * Rendering state comes from the view root, which has to be a UIViewRootEx.
     */
    public boolean isRenderingPhase() {
        UIViewRootEx viewRoot = (UIViewRootEx)this.getViewRoot();
        return viewRoot.isRenderingPhase();
    }

    public int getRenderingSequence() {
        UIViewRootEx viewRoot = (UIViewRootEx)this.getViewRoot();
        return viewRoot.getRenderingSequence();
    }
    
    /**
     * Created on first use and held in shared state, so stacked wrappers see the same entries.
     */
    public Map<Object, Object> getAttributes(){
    	if (ex._attributes==null){
			 ex._attributes = new HashMap<Object, Object>();
		}
		return ex._attributes;
    }
    /**
     * Pair with endCustomRendering. Requires an XspHttpServletResponse, raising FacesExceptionEx
     * for any other type before anything changes; the response is then switched to header mode
     * with the current writer and reset.
     */
    public void startCustomRendering() throws IOException {
        // Currently only supported for the XspHttpServletResponse
        HttpServletResponse response = (HttpServletResponse)(getExternalContext().getResponse());
        if(!(response instanceof XspHttpServletResponse)) {
            throw new FacesExceptionEx(StringUtil.format("Internal error: reset response cannot apply to the class {0}",response.getClass()));
        }
        XspHttpServletResponse xspResponse = (XspHttpServletResponse)response;
        
        // Switch to a header mode
        xspResponse.switchToHeader(getResponseWriter());
        
        // reset to ensure that this header is empty and ready for use
        xspResponse.reset();
    }

    /**
     * Flushes and ends the current writer, commits the response, then throws
     * ResponseCompleteSignal on every call that gets that far, so the caller's processing stops
     * there.
     */
    public void endCustomRendering() throws IOException {
        // Currently only supported for the XspHttpServletResponse
        HttpServletResponse response = (HttpServletResponse)(getExternalContext().getResponse());
        if(!(response instanceof XspHttpServletResponse)) {
            throw new FacesExceptionEx(StringUtil.format("Internal error: reset response cannot apply to the class {0}",response.getClass()));
        }
        // Finish the rendering
        ResponseWriter writer = getResponseWriter();
        writer.flush();
        writer.endDocument();
        
        // Commit the response to the servlet
        XspHttpServletResponse xspResponse = (XspHttpServletResponse)response;
        xspResponse.commitResponse();

        // Immediately throw an exception to abort the processing
        throw new ResponseCompleteSignal();
    }

    /**
     * Stores how and with what value request processing should close, read back through
     * getCloseMode and getCloseValue.
     */
    public void closeProcess(int closeMode, Object closeValue) {
        ex.closeMode = closeMode;
        ex.closeValue = closeValue;
    }

    public int getCloseMode() {
        return ex.closeMode;
    }
    public Object getCloseValue() {
        return ex.closeValue;
    }

    //=========================================================================
    // Straight JSF Implementations
    //=========================================================================

    public void addMessage(String clientId, FacesMessage message) {
        _delegate.addMessage(clientId, message);
    }

    public ApplicationEx getApplicationEx() {
        return ex._applicationEx;
    }

    /**
     * Returns the ApplicationEx captured in the constructor instead of asking the delegate again.
     */
    public Application getApplication() {
        return ex._applicationEx;
    }

    public Iterator<String> getClientIdsWithMessages() {
        return _delegate.getClientIdsWithMessages();
    }

    /**
     * Created once and cached in shared state, so every wrapper over the request returns the same
     * external context wrapper.
     */
    public ExternalContext getExternalContext() {
		// Return the wrapped external context so that the XPages infra can do some more processing
		// on the JSF implementation
        if (this.ex._wrappedExternalContext == null) {
            ExternalContext delegate = _delegate.getExternalContext();
            this.ex._wrappedExternalContext = createExternalContext(delegate);
        }
        return this.ex._wrappedExternalContext;
	}

	/**
	 * Subclasses override this to supply another wrapper; it is called once per shared state.
	 */
	protected ExternalContext createExternalContext(ExternalContext delegate) {
    	return new ExternalContextEx(delegate);
	}
	
    public FacesMessage.Severity getMaximumSeverity() {
        return _delegate.getMaximumSeverity();
    }

    public Iterator<FacesMessage> getMessages() {
        return _delegate.getMessages();
    }

    public Iterator<FacesMessage> getMessages(String clientId) {
        return _delegate.getMessages(clientId);
    }

    /**
     * Looked up from the render-kit factory with the view root's render-kit id on first call and
     * cached; with no view root it returns null and tries again on the next call.
     */
    public RenderKit getRenderKit() {
        if(ex.renderKit==null) {
            UIViewRoot viewRoot = getViewRoot();
            if(viewRoot!=null) {
                ex.renderKitId = viewRoot.getRenderKitId();
                ex.renderKit = ex.renderKitFactory.getRenderKit(this, ex.renderKitId);
            }
        }
        return ex.renderKit;
    }


    //=========================================================================
    // Theme / Properties implementation
    //=========================================================================
 
    // Theme
    public String getStyleKitId() {
        // styleKitId is filled as a side effect of getStyleKit.
        if(ex.styleKitId==null) {
            getStyleKit();
        }
        return ex.styleKitId;
    }
    
    // Is it running in a Notes Platform - started in a Notes runtime mode
    public boolean isNotes() {
        return Platform.getInstance().isPlatform("Notes");
    }
       
    /**
     * Theme name order: xsp.theme.web or xsp.theme.notes depending on the platform, then
     * xsp.theme, then webstandard or notes. E.g. on the web with only xsp.theme=mytheme set,
     * styleKitId becomes mytheme.
     */
    public StyleKit getStyleKit() {
        if(ex.styleKit==null) {
            // Set before resolution, so a call made while the theme is being resolved returns the
            // empty theme instead of starting the lookup again.
            ex.styleKit = StyleKitImpl.emptyTheme;

            // Retrieve the properties defined for controller
            String themeName = null;
            
            boolean isNotes = isNotes();
            
            // Post type dependent properties
            if (!isNotes){
                themeName = ((ApplicationEx)getApplication()).getProperty("xsp.theme.web", null);
            }else{
                themeName = ((ApplicationEx)getApplication()).getProperty("xsp.theme.notes", null);
            }
            //common properties
            if (StringUtil.isEmpty(themeName)){
                themeName = ((ApplicationEx)getApplication()).getProperty("xsp.theme", null);
            }
            if (StringUtil.isEmpty(themeName)){
                if (!isNotes) {
                    themeName = "webstandard";
                } else {
                    themeName = "notes";
                }
            }
            ex.styleKitId = themeName;
            // The application has to be an ApplicationExImpl here; the resolved kit replaces the
            // empty theme.
            ex.styleKit = ((ApplicationExImpl)getApplication()).getStyleKit(themeName);
        }
    
        return ex.styleKit;
    }
       
    /**
     * Passes the markup through the application's HTML filter for the given type.
     */
    public String filterHtml(String type, String html) {
        ApplicationExImpl app = (ApplicationExImpl)getApplication();
        return app.getHtmlFilter(type).processMarkup(html);
    }

    //=========================================================================
    // PartialRefreshId implementation
    //=========================================================================

    public boolean isDisableValidators() {
        return ex.disableValidators;
    }
    
    public void setDisableValidators(boolean disabled) {
        ex.disableValidators = disabled;
    }
    
    /**
     * Unlike isAjaxPartialRefresh, an empty exec id counts as no partial execution.
     */
    public boolean isPartialExec() {
        return StringUtil.isNotEmpty(ex.partialExecId);
    }

    public String getPartialExecId() {
        return ex.partialExecId;
    }
    public void setPartialExecId(String partialExecId) {
        ex.partialExecId = partialExecId;
    }
    
    /**
     * Any non-null id, even an empty $$ajaxid value, marks the request as a partial refresh.
     */
    public boolean isAjaxPartialRefresh() {
        return ex.partialRefreshId!=null;
    }

    public String getPartialRefreshId() {
        return this.ex.partialRefreshId;
    }
    /**
     * Only a non-empty id forces the X-XspRefreshId header in afterRenderingPhase; null or empty
     * stores the value and clears the force.
     */
    public void setPartialRefreshId(String clientId) {
        this.ex.partialRefreshId = clientId;
        // Mark the header to be fixed for this refresh id
        if(StringUtil.isNotEmpty(clientId)) {
            ex.forcedPartialRefreshId = true;
        } else {
            ex.forcedPartialRefreshId = false;
        }
    }
    
    /**
     * Reads xsp.ajax.renderwholetree through getProperty on first call and caches it; only the
     * string false turns it off, and any other value or none gives true.
     */
    public boolean isAjaxWholeTreeRendered() {
        if(ex.ajaxRenderWholeTree==null) {
            String s = getProperty("xsp.ajax.renderwholetree");
            if(StringUtil.equals(s, "false")) {
                ex.ajaxRenderWholeTree = Boolean.FALSE;
            } else {
                ex.ajaxRenderWholeTree = Boolean.TRUE;
            }
        }
        return ex.ajaxRenderWholeTree;
    }
    
    /**
     * A component without an id is not the refresh target; otherwise its client id is compared
     * with the partial refresh id, e.g. refresh id view:_id1:panel1 matches only the component
     * whose client id is exactly that.
     */
    public boolean isAjaxRendered(UIComponent component) {
        if((component.getId()!=null)) {
            String refreshId = getPartialRefreshId();
            return (refreshId!=null && refreshId.equals(component.getClientId(this)));
        }
        return false;
    }

    public boolean isAjaxRendering() {
        return ex.ajaxRendering;
    }
    
    public void setAjaxRendering(boolean b) {
        this.ex.ajaxRendering = b;
    }
    
    public FacesAjaxComponent getAjaxComponent() {
        return this.ex.ajaxComponent;
    }

    public void setAjaxComponent(FacesAjaxComponent c) {
        this.ex.ajaxComponent = c;
    }

    public String getTempRequestUrl() {
        return ex._requestUrl;
    }
    public void setTempRequestUrl(String reqUrl) {
        this.ex._requestUrl = reqUrl;
    }

    public UIViewRootEx.StateMapImpl getRestoringStateMap() {
        return this.ex.stateMap;
    }
    public void setRestoringStateMap(UIViewRootEx.StateMapImpl map) {
        this.ex.stateMap = map;
    }
    
    /**
     * Created on first call and kept in shared state.
     */
    public DataPublisher getDataPublisher() {
        if (this.ex.dataPublisher==null) {
            this.ex.dataPublisher = new DataPublisher();
        }
        return this.ex.dataPublisher;
    }
    
    /**
     * If this object is currently restoring the component tree state
     */
    public boolean isRestoringState() {
        return this.ex.restoringState;
    }
    
    public void setRestoringState(boolean b) {
        this.ex.restoringState = b;
    }
    
    /**
     * Return the current conversation, if any.
     */
    public Conversation getConversation() {
        return this.ex.conversation;
    }
    
    
    //=========================================================================
    // Delegate methods
    //=========================================================================
    
    public boolean getRenderResponse() {
        return _delegate.getRenderResponse();
    }

    public boolean getResponseComplete() {
        return _delegate.getResponseComplete();
    }

    public ResponseStream getResponseStream() {
        return _delegate.getResponseStream();
    }

    /**
     * During a partial refresh, output outside the Ajax-rendered component is routed to a
     * NullResponseWriter wrapping the delegate's writer; after setAjaxRendering(true) the real
     * writer is returned. With no delegate writer the result is null.
     */
    public ResponseWriter getResponseWriter() {
        ResponseWriter w = _delegate.getResponseWriter();
        if(w==null) {
            return null;
        }
        // Check if we are currently page refreshing
        if(isAjaxPartialRefresh() && !isAjaxRendering()) {
            // Built from the first writer seen and reused on later calls.
            if(ex._nullResponseWriter==null) {
                ex._nullResponseWriter = new NullResponseWriter(w);
            }
            return ex._nullResponseWriter;
        }
        return w;
    }
    
    public void setResponseWriter(ResponseWriter writer) {
        _delegate.setResponseWriter(writer);
    }

    public UIViewRoot getViewRoot() {
        return _delegate.getViewRoot();
    }
    
    /**
     * Listeners and the controller are notified before the delegate releases its state.
     */
    public void release() {
        beforeContextReleased();
        _delegate.release();
    }
    
	public void renderResponse() {
        _delegate.renderResponse();
    }

    public void responseComplete() {
        _delegate.responseComplete();
    }

    public void setResponseStream(ResponseStream stream) {
        _delegate.setResponseStream(stream);
    }

    /**
     * A null root is ignored, keeping the current view root.
     */
    public void setViewRoot(UIViewRoot root) {
        if(root!=null) {
            _delegate.setViewRoot(root);
        }
    }
    
    /**
     * Lowercases the User-Agent header and reports a bot when it contains any comma-separated
     * keyword, also lowercased; e.g. with the default list, a User-Agent containing Googlebot
     * matches googlebot. A missing header or the disabled marker gives false.
     */
    private Boolean getUserAgentABot(){
        //the list of Strings that will be used to discover bot on user agent string.. 
        String keywords = ApplicationEx.getInstance(this).getApplicationProperty("xsp.search.bot.id.list", DEFAULT_BOT_KEYWORD_LIST);
        
        if (! keywords.equalsIgnoreCase(DEFAULT_SEO_DISABLED)){
            if ( keywords.contains(DEFAULT_SEO_AUTO)){
                //Default behavior. Add the default keywordlist to this string 
                keywords = keywords.replaceFirst(DEFAULT_SEO_AUTO, DEFAULT_BOT_KEYWORD_LIST);    
            }
            
            //the user Agent of the request used to match the substrings corresponding to the one found by the bots
            String botName = (String)this.getExternalContext().getRequestHeaderMap().get("User-Agent");
            
            if (botName!=null){
                botName = botName.toLowerCase();    
            
                for (String word : keywords.split(",")) {
                    //If at least one of the substrings matches than it is a bot. 
                    if (botName.contains(word.toLowerCase())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Returns the Boolean cached in the constructor, unboxed.
     */
    public boolean isUserAgentABot(){
        return ex.isABot;
    }

    // The JSF 1.1 context it wraps has no EL context, which JSF 2 components ask for
    private javax.el.ELContext _elContext;

    /**
     * Built once per wrapper rather than in shared state: an empty CompositeELResolver, no
     * function or variable mapper, and this context registered under FacesContext.class so
     * resolvers can reach it.
     */
    @Override
    public javax.el.ELContext getELContext() {
        if (_elContext == null) {
            final javax.el.ELResolver resolver = new javax.el.CompositeELResolver();
            _elContext = new javax.el.ELContext() {
                public javax.el.ELResolver getELResolver() {
                    return resolver;
                }
                public javax.el.FunctionMapper getFunctionMapper() {
                    return null;
                }
                public javax.el.VariableMapper getVariableMapper() {
                    return null;
                }
            };
            _elContext.putContext(FacesContext.class, this);
        }
        return _elContext;
    }

    // The runtime does its partial refresh itself: JSF 2 components see no partial request
    private javax.faces.context.PartialViewContext _partialViewContext;

    /**
     * Reports each request as non-Ajax and non-partial, with execute-all and render-all true and
     * empty id lists; the setters, release and processPartial do nothing, so partial refresh stays
     * with this class's $$ajaxid handling.
     */
    @Override
    public javax.faces.context.PartialViewContext getPartialViewContext() {
        if (_partialViewContext == null) {
            _partialViewContext = new javax.faces.context.PartialViewContext() {
                public java.util.Collection<String> getExecuteIds() {
                    return java.util.Collections.emptyList();
                }
                public java.util.Collection<String> getRenderIds() {
                    return java.util.Collections.emptyList();
                }
                public javax.faces.context.PartialResponseWriter getPartialResponseWriter() {
                    return null;
                }
                public boolean isAjaxRequest() {
                    return false;
                }
                public boolean isPartialRequest() {
                    return false;
                }
                public boolean isExecuteAll() {
                    return true;
                }
                public boolean isRenderAll() {
                    return true;
                }
                public void setRenderAll(boolean renderAll) {
                }
                public void setPartialRequest(boolean isPartialRequest) {
                }
                public void release() {
                }
                public void processPartial(javax.faces.event.PhaseId phaseId) {
                }
            };
        }
        return _partialViewContext;
    }

    // JSF 2 inputs record a failed validation on the context
    private boolean _validationFailed;

    /**
     * Held per wrapper, outside the shared state; nothing in this class clears it once set.
     */
    @Override
    public void validationFailed() {
        _validationFailed = true;
    }

    @Override
    public boolean isValidationFailed() {
        return _validationFailed;
    }
}
