/*
 * Extends XPages view handling around a delegate ViewHandler, which answers whatever this class
 * does not resolve itself. Views are built by loading a page through the FacesPageDriver, after
 * virtual page names are mapped through registered transformers; the driver must be set before any
 * view is created. Rendering first swaps to the view's "xsp-failure" navigation target when error
 * messages exist. It then sets up the response writer, charset and cache headers, renders the
 * tree, and saves its serialized state into the request map, where writeState picks it up. Create,
 * restore, render and save steps are each timed when both the Profiler and PROFILE_JSFLIFECYCLE
 * are on.
 */
package com.ibm.xsp.application;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.profiler.Profiler;
import com.ibm.commons.util.profiler.ProfilerAggregator;
import com.ibm.commons.util.profiler.ProfilerType;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.context.FacesContextExImpl;
import com.ibm.xsp.context.RequestParameters;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.FacesPage;
import com.ibm.xsp.page.FacesPageDriver;
import com.ibm.xsp.page.PageExtensionUtil;
import com.ibm.xsp.page.VirtualPageTransformer;
import com.ibm.xsp.page.compiled.PageMatcher;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.faces.application.FacesMessage;
import javax.faces.application.StateManager;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.faces.render.RenderKitFactory;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewHandlerExImpl extends ViewHandlerEx {
	
	/**
	 * Global switch, checked at each lifecycle call, that lets profiler blocks be skipped even
	 * while the Profiler itself is enabled.
	 */
	public static boolean PROFILE_JSFLIFECYCLE = true;

	private static final String EXPIRES = "Expires";
	
	/**
	 * Fallback header value used by doInitResponseCacheHeader when no request-specific cache
	 * policy handles the response.
	 */
	private static final String DEFAULT_EXPIRES = "-1";
	
	/**
	 * Profiler block types, one per timed lifecycle step; each block is tagged with the view id
	 * being processed.
	 */
	private static final ProfilerType profilerCreateView = new ProfilerType("XSP: Create view root");
	private static final ProfilerType profilerRenderView = new ProfilerType("XSP: Render view");
	private static final ProfilerType profilerRestoreView = new ProfilerType("XSP: Restore view");
	private static final ProfilerType profilerSaveState = new ProfilerType("XSP: Save view state");
	private static final ProfilerType profilerRestoreState = new ProfilerType("XSP: Restore view state");
	
	/**
	 * Chosen only when the view root prefers XHTML and the client's Accept header lists this type;
	 * otherwise the content type is left to the render kit.
	 */
	private static String XHTML_CONTENT_TYPE = "application/xhtml+xml";

	/**
	 * Delegate used for locale, render kit, action URL and resource URL decisions that this class
	 * passes on.
	 */
	private ViewHandler _handler;
	/**
	 * Loads compiled pages; _createViewRoot throws IllegalStateException while this is still null.
	 */
	private FacesPageDriver _driver;

	/**
	 * Page names starting with this prefix are offered to the VirtualPageTransformer factories for
	 * renaming.
	 */
	public static final String VIRTUAL_PAGE_START = "/$$"; // Natural virtual pages.

	/**
	 * Request-map key under which _saveViewState stores the serialized view that writeState later
	 * writes out.
	 */
	private static final String STATE_VAR = "com.ibm.xsp.ViewState";
	/**
	 * Renderer type assigned to a newly created root that has none of its own.
	 */
	public static final String RENDERER_TYPE = "javax.faces.ViewRoot";

    private static final String ACCEPT = "Accept";
    private static final String UTF8 = "UTF-8";
	private static final String DEFAULT_CHARSET = UTF8;
	
	public ViewHandlerExImpl(ViewHandler handler) {
		this._handler = handler;
	}
	
	@Override
    public void setPageDriver(FacesPageDriver driver) {
		this._driver = driver;
	}
	@Override
    public FacesPageDriver getPageDriver() {
		return this._driver;
	}
	
	@Override
	protected UIViewRoot doCreateView(FacesContext context, String viewId, Locale locale, String renderKitId) {
		// The id is normalized before the page lookup; a null root from createViewRoot is returned
		// as is, without a locale or render kit being set.
		viewId = FacesUtil.getRealViewId(viewId);
		UIViewRoot viewRoot = createViewRoot(context, viewId, locale, renderKitId);
		if(viewRoot==null) {
			return null;
		}
		
		viewRoot.setLocale(locale);
		viewRoot.setRenderKitId(renderKitId);
		
		return viewRoot;
	}
	
	/**
	 * Picks the locale in this order: one stored in the session data; the first request locale,
	 * but only when the application declares no default locale; for a request language of nb or
	 * nn, the closest supported locale found by PageMatcher; otherwise the delegate's answer.
	 */
	@Override
	public Locale calculateLocale(FacesContext facesContext) {
		// Check the session to see if one is explicitly set
		Locale locale = ((FacesContextEx) facesContext).getSessionData().getLocale();
		if (locale != null) {
			return locale;
		}
		
		if (facesContext.getApplication().getDefaultLocale() == null){
			
			// Use the first accepted client locale
			Iterator<Locale> iter = facesContext.getExternalContext().getRequestLocales();
			if (iter.hasNext()){
				Locale clientLocale = iter.next();
				if (clientLocale != null){
					return clientLocale;
				}
			}
		}
		
		// For the Norwegian "nb" and "nn" languages, look for the best
		// matching locale supported by the application
		java.util.Locale orgLocale = facesContext.getExternalContext().getRequestLocale();
		// The first-letter test is a quick filter before the exact nb/nn comparison below.
		if (orgLocale != null && orgLocale.getLanguage().charAt(0) == 'n') {
			
			String orgISO = orgLocale.getLanguage();
			if (orgISO.equals("nb") || orgISO.equals("nn")) {
				
				// Supported locales are reduced to their string forms, such as "nb_NO", so
				// PageMatcher can compare them with the request locale's string.
				ArrayList locales = new ArrayList();
				for (Iterator it = facesContext.getApplication().getSupportedLocales(); it.hasNext(); ) {
					Object s = it.next();
					locales.add(s.toString());
				}
				String orgStr = orgLocale.toString();
				String[] locStr = new String[locales.size()];
				locales.toArray(locStr);
				
				// A negative index means no supported locale matched, so control falls through to
				// the delegate.
				int newLoc = PageMatcher.getBestLocaleMatchIndex(orgStr, locStr, 0);
				if (newLoc >= 0) {
					String match = locStr[newLoc];
					// The index refers to the string array, so a second pass over the same
					// supported list maps the matched string back to its Locale object.
					for (Iterator it = facesContext.getApplication().getSupportedLocales(); it.hasNext();) {
						Locale supported = (Locale) it.next();
						if (supported.toString().equals(match)) {
							return supported;
						}
					}
				}
			}
		}

		// If a valid locale hasn't been selected yet, pass it up to the default
		// implementation to check the request headers.
		return _handler.calculateLocale(facesContext);
	}

	/**
	 * Calculates the desired RenderKit to be used for rendering the specified
	 * view, which is identified by a viewId that will be created when calling
	 * createView.
	 */
	@Override
	public String calculateRenderKitId(FacesContext context) {
		// Check if a specific rendered id is requested
		String id = getRequestedRenderKitId(context);
		// A requested id is used only if the render kit factory knows it; an empty or unknown id
		// falls back to the delegate.
		if (StringUtil.isNotEmpty(id)) {
			RenderKitFactory factory = (RenderKitFactory) FactoryFinder.getFactory(FactoryFinder.RENDER_KIT_FACTORY);
			if (factory.getRenderKit(context, id) != null) {
				return id;
			}
		}
				
		// Fallback to the default implementation
		return _handler.calculateRenderKitId(context);
	}

	/**
	 * The suffix is added only when ".xsp" appears nowhere in the delegate's URL: "/app/page"
	 * becomes "/app/page.xsp", while "/app/page.xsp?x=1" is returned unchanged.
	 */
	@Override
    public String getActionURL(FacesContext context, String viewId) {
		String url = _handler.getActionURL(context,viewId);
		if(url.indexOf(".xsp")==-1) {
			StringBuilder b = new StringBuilder();
			b.append(url);
			b.append(".xsp");
			return b.toString();
		}
		return url;
	}

	/**
	 * Paths under /.ibmxspres/ are returned untouched; every other path is resolved against the
	 * current page and handed to the delegate.
	 */
	@Override
    public String getResourceURL(FacesContext context, String aPath) {
		if(isGlobalResource(context,aPath)) {
			return _getGlobalURL(context, aPath);
		}
		
		return _getResourceURL(context, aPath);
	}

	private String _getResourceURL(FacesContext context, String aPath) {
		// Relative paths are prefixed with the folder of the request servlet path so they resolve
		// beside the current page; absolute paths go to the delegate as given.
		if (!aPath.startsWith("/")) {
            String rsp = context.getExternalContext().getRequestServletPath();
			// The last slash of the servlet path marks the page's folder;
			// for "/app/x.xsp" sep is 4 and the prefix is "/app/".
			int sep = rsp.lastIndexOf('/');
            aPath = rsp.substring(0, sep + 1) + aPath;
		}
        return _handler.getResourceURL(context, aPath);
	}
	
	/**
	 * Global resource paths are returned exactly as given, with no context path or folder added.
	 */
	private String _getGlobalURL(FacesContext context, String aPath) {
		return aPath;
	}

	@Override
    public boolean isGlobalResource(FacesContext context, String aPath) {
		if(aPath!=null && aPath.startsWith("/.ibmxspres/")) {
			return true;
		}
		return false;
	}
	
	@Override
    public boolean isModuleResource(FacesContext context, String aPath) {
		if(aPath!=null && aPath.startsWith("/.ibmmodres/")) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns at once if an earlier phase already completed the response. The failure-view swap
	 * must happen before doInitRender, because the writer is built from the context's current view
	 * root and its render kit; state is saved only after rendering so it reflects the rendered
	 * tree.
	 */
	private void _renderView(FacesContext context, UIViewRoot root) throws IOException, FacesException {
        if(context.getResponseComplete()) {
            return;
        }

		// If the application has any messages of severity error or higher
		// then the view root is changed to xsp-failure
		if(hasErrorMessage(context)) {
			// The swap happens only if the root declares an xsp-failure navigation rule and that
			// view can be created; otherwise the original root renders along with its messages.
			NavigationRule ruleRedirect = getFailureNavigationRule(root);
			if(ruleRedirect!=null) {
				UIViewRoot r = createView(context, ruleRedirect.getViewId());
				if(r!=null) {
					context.setViewRoot(r);
					root = r;
				}
			}
		}
		
		// Render
		doInitRender(context);		
			doRender(context,root);
		
		// Save the state
		saveViewState(context,root);
	}

	@Override
    public void renderView(FacesContext context, UIViewRoot root) throws IOException, FacesException {
		// The profiler block is closed in finally, so the timing is recorded even when rendering
		// throws.
		if(Profiler.isEnabled() && PROFILE_JSFLIFECYCLE) { // disabled if you don't care about the lifecycle
			ProfilerAggregator p = Profiler.startProfileBlock(profilerRenderView, root.getViewId());
			long t = Profiler.getCurrentTime();
			try {
				_renderView(context,root);
			} finally {
				Profiler.endProfileBlock(p,t);
			}
		} else {
			_renderView(context,root);
		}
	}

	/**
	 * The restoring flag is raised on the extended context for the whole restore, on both the
	 * profiled and plain paths, and cleared in finally so a failure cannot leave it set.
	 */
	@Override
    public UIViewRoot restoreView(FacesContext context, String viewId) {
		FacesContextExImpl fc = (context instanceof FacesContextExImpl)
				? (FacesContextExImpl)context : null;
		
		if(fc!=null) {
			fc.setRestoringState(true);
		}
		
		try {
			if(Profiler.isEnabled() && PROFILE_JSFLIFECYCLE) { // disabled if you don't care about the lifecycle
				ProfilerAggregator p = Profiler.startProfileBlock(profilerRestoreView, viewId);
				long t = Profiler.getCurrentTime();
				try {
					return _restoreView(context, viewId);
				} finally {
					Profiler.endProfileBlock(p,t);
				}
			} else {
				return _restoreView(context, viewId);
			}

		} finally {
			if(fc!=null) {
				fc.setRestoringState(false);
			}
		}
	}

	/**
	 * Asks the state manager for the saved tree and builds a fresh view when there is none. A
	 * fresh view normally forces renderResponse, so the later phases of the postback are skipped,
	 * and it also logs a warning; both are skipped when the new root's view state is "nostate".
	 */
	private UIViewRoot _restoreView(FacesContext context, String viewId) {
		UIViewRoot result = null;
		viewId = FacesUtil.getRealViewId(viewId);
        // See what content type and render is to be used
        String renderKitId = calculateRenderKitId(context);
		Object state = null;
		if(Profiler.isEnabled() && PROFILE_JSFLIFECYCLE) { // disabled if you don't care about the lifecycle
			ProfilerAggregator p = Profiler.startProfileBlock(profilerRestoreState, viewId);
			long t = Profiler.getCurrentTime();
			try {
				result = context.getApplication().getStateManager().restoreView(context, viewId, renderKitId);
			} finally {
				Profiler.endProfileBlock(p,t);
			}
		} else {
			result = context.getApplication().getStateManager().restoreView(context, viewId, renderKitId);
		}
        if(result==null) {
        	boolean nostate = false;
        	try {
                // If createView throws, nostate is still false, so the finally block logs the
                // warning before the exception propagates.
                result = createView(context, viewId);
                
        		if(result!=null) {
        			if(result instanceof UIViewRootEx && StringUtil.equals(((UIViewRootEx)result).getViewState(), "nostate")) {
        				nostate = true;
        			}
        			
        			if(!nostate) {
        				context.renderResponse();
        			}
        		}
        	} finally {
            	// No cached control tree was found: log a warning unless the page keeps no state
            	if(!nostate) {
                    CoreLogger.CORE.warnp(this, "_restoreView", ResourceHandler.getLoggingString("warn.ViewHandlerExImpl.NoCachedControlTreeFound"), new Object[]{viewId});
            	}
        	}
        }
        return result;
	}
	
	/**
	 * Writes only what _saveViewState stored in the request map for this request; if saving was
	 * skipped or has not run, nothing is written.
	 */
	public void writeState(FacesContext context) throws IOException {
		StateManager.SerializedView state = (StateManager.SerializedView)context.getExternalContext().getRequestMap().get(STATE_VAR);
		if(state!=null) {
            context.getApplication().getStateManager().writeState(context, state);
		}
	}
	
	/**
	 * State is saved only for extended roots that agree through shouldSaveState; this handler
	 * never saves a plain UIViewRoot.
	 */
	@Override
	public void saveViewState(FacesContext context, UIViewRoot viewRoot) {
		boolean ok = false;
		if(viewRoot instanceof UIViewRootEx) {
			UIViewRootEx r = (UIViewRootEx)viewRoot;
			ok = r.shouldSaveState(context);
		}
		if(ok) {
			if(Profiler.isEnabled() && PROFILE_JSFLIFECYCLE) {
				ProfilerAggregator p = Profiler.startProfileBlock(profilerSaveState, viewRoot.getViewId());
				long t = Profiler.getCurrentTime();
				try {
					_saveViewState(context, viewRoot);
				} finally {
					Profiler.endProfileBlock(p,t);
				}
			} else {	
				_saveViewState(context, viewRoot);
			}
		}
	}
	/**
	 * The serialized view is kept in the request map instead of being written here, leaving the
	 * output to writeState.
	 */
	protected void _saveViewState(FacesContext context, UIViewRoot viewRoot) {
		StateManager.SerializedView state = context.getApplication().getStateManager().saveSerializedView(context);
		
		TypedUtil.getRequestMap(context.getExternalContext()).put(STATE_VAR, state);
		
	}
	

	/**
	 * Prepares the response before rendering. It sets the charset from xsp.html.page.encoding,
	 * with UTF-8 as the default, and selects XHTML only when both the root and the Accept header
	 * allow it. It then creates the render kit's writer for the current view root.
	 */
	@Override
    public void doInitRender(FacesContext context) throws IOException {
	    HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
	    
	    // Specify the UTF-8 charset, or any charset set in property, to the view
	    String defaultCharset = ApplicationEx.getInstance(context).getProperty("xsp.html.page.encoding", DEFAULT_CHARSET);
	    response.setCharacterEncoding(defaultCharset);
	    
	    //...and inform JSF using the ViewHandler / ResponseWriter
		PrintWriter writer = response.getWriter();
	    Map headers = TypedUtil.getRequestHeaderMap(context.getExternalContext());
	    
	    // A null content type lets createResponseWriter choose its own default.
	    String contentType = null;
	    if (context.getViewRoot() instanceof UIViewRootEx){
	        if (((UIViewRootEx)context.getViewRoot()).isPreferredContentTypeXhtml()){
    	        String acceptType = (String)headers.get(ACCEPT);
    	        if (StringUtil.isNotEmpty(acceptType)){
        	        // This is a substring match, so an Accept header such as
        	        // "text/html,application/xhtml+xml" selects XHTML.
        	        if (acceptType.indexOf(XHTML_CONTENT_TYPE) >= 0){
        	            contentType = XHTML_CONTENT_TYPE;
        	        }
    	        }

	        }
	    }
		RenderKitFactory rf = (RenderKitFactory)FactoryFinder.getFactory(FactoryFinder.RENDER_KIT_FACTORY);
		RenderKit rk = rf.getRenderKit(context,context.getViewRoot().getRenderKitId());
		ResponseWriter responseWriter = rk.createResponseWriter(writer,contentType,defaultCharset);
		context.setResponseWriter(responseWriter);

		// Schedule this to be written last, so it automatically overrides what the writer set
		response.setContentType(responseWriter.getContentType());
		
		// Because inits the header.. this must always be done at the end.
		doInitResponseCacheHeader(context,response);
	}

	/**
	 * A request-specific cache policy wins only when initResponseCacheHeader returns true; a false
	 * return, no policy, or a plain FacesContext falls back to the Expires header.
	 */
	protected void doInitResponseCacheHeader(FacesContext context, HttpServletResponse response) {
		if(context instanceof FacesContextEx) {
			FacesContextEx fc = (FacesContextEx)context;
			RequestParameters req = fc.getRequestParameters();
			RequestParameters.ResponseCacheHeader cache = req.getResponseCacheHeader();
			if(cache!=null) {
				if(cache.initResponseCacheHeader(response)) {
					return;
				}
			}
		}
		// Default: mark the response as already expired
		response.setHeader(EXPIRES, DEFAULT_EXPIRES);
	}

	/**
	 * Brackets rendering with the extended context's before and after callbacks; endDocument is
	 * skipped when something during rendering marked the response complete.
	 */
	protected void doRender(FacesContext context, UIViewRoot viewRoot) throws IOException {
		
		if (context instanceof FacesContextExImpl) {
			// Notifies the call-back that the rendering phase is starting
			((FacesContextExImpl)context).beforeRenderingPhase();
		}
		
		ResponseWriter w = context.getResponseWriter();
		w.startDocument();

		// Extended roots render themselves; any other root goes through the generic component
		// rendering helper.
		if(viewRoot instanceof UIViewRootEx) {
			((UIViewRootEx)viewRoot).renderView(context);
		} else {
			FacesUtil.renderComponent(context, viewRoot);
		}
		
		if (context instanceof FacesContextExImpl) {
			// Notifies the call-back that the rendering phase is over
			((FacesContextExImpl)context).afterRenderingPhase();
		}
		
		if (!context.getResponseComplete()) {
			w.endDocument();
		}
	}
	
	/**
	 * Read from the extended request parameters, so the context must be a FacesContextEx here.
	 */
	protected String getRequestedRenderKitId(FacesContext context) {
		return ((FacesContextEx)context).getRequestParameters().getRenderKitId();
	}

	//
	// For natural pages.
	//
	private String convertVirtualPage(FacesContext context, ApplicationEx application, String pageName) {
		// Only names with the virtual prefix are considered; the first transformer that claims the
		// name renames it, and when none does, the name comes back unchanged.
		String convertedPageName = pageName;
		if (pageName.startsWith(VIRTUAL_PAGE_START)) {
			VirtualPageTransformer vpg = null;
			for(Iterator it = application.getFactoryLookup().getFactories(VirtualPageTransformer.class); it.hasNext();) {
				VirtualPageTransformer next = (VirtualPageTransformer)it.next();
				if(next.isVirtualPage(context, pageName)) {
					vpg = next;
					break;
				}
			}
			if (vpg != null) {
				convertedPageName = vpg.transformPageName(context, pageName);
			}
		}
		return convertedPageName;
	}
	
	//
	// Create View
	//
	private UIViewRoot _createViewRoot(FacesContext context, String viewId, Locale locale, String renderKitId) {
		// A page driver must have been set through setPageDriver before any view is created.
		if(_driver == null) {
			throw new IllegalStateException();
		}
		ApplicationEx application = (ApplicationEx)context.getApplication();

		// Compile
		String pageName = PageExtensionUtil.appendTo(viewId);
		String convertedName = convertVirtualPage(context, application, pageName); 
		
		final String convertedPageName = PageExtensionUtil.endWithExtension(convertedName);
		
		// When a virtual name maps to another page, the view id is rebuilt from the converted
		// name, so the root and the request URL both use the real page.
		if(!convertedPageName.equals(pageName)) {
			viewId = PageExtensionUtil.removeFrom(convertedPageName);
		}
		// The driver resolves the page by its name, then the page is loaded for the given render
		// kit and locale.
		FacesPage page = _driver.loadPage(context, convertedPageName).loadPage(context,renderKitId,locale);

		// Compute the initial URL
		if(context instanceof FacesContextEx) {
			FacesContextEx fc = (FacesContextEx)context;
			// The temporary request URL is set only if none exists yet; for view id "/home" and
			// query "a=1" it becomes "/home.xsp?a=1".
			if(StringUtil.isEmpty(fc.getTempRequestUrl())) {
				StringBuilder b = new StringBuilder();
				b.append(viewId);
				b.append(".xsp");
				
				String queryString = ((HttpServletRequest)context.getExternalContext().getRequest()).getQueryString();
				if(StringUtil.isNotEmpty(queryString)) {
					b.append('?');
					b.append(queryString);
				}
				
				fc.setTempRequestUrl(b.toString());
			}
		}
		
		UIViewRoot root = page.createViewRoot(context);
		// Make sure this path is correct as it will be used during restoreView
		root.setViewId(viewId);
		
		// Make sure the renderer type is the view root one
    	if(StringUtil.isEmpty(root.getRendererType())) {
    		root.setRendererType(RENDERER_TYPE);
    	}
		return root;
	}

	protected UIViewRoot createViewRoot(FacesContext context, String viewId, Locale locale, String renderKitId) {
		if(Profiler.isEnabled() && PROFILE_JSFLIFECYCLE) { // disabled if you don't care about the lifecycle
			ProfilerAggregator p = Profiler.startProfileBlock(profilerCreateView, viewId);
			long t = Profiler.getCurrentTime();
			try {
				return _createViewRoot(context, viewId, locale, renderKitId);
			} finally {
				Profiler.endProfileBlock(p,t);
			}
		} else {
			return _createViewRoot(context, viewId, locale, renderKitId);
		}
	}

	//
	// Determine if there are errors.
	//
	private boolean hasErrorMessage(FacesContext context) {
		// Scans all queued messages, including those not bound to a component; warnings and info
		// messages do not count.
		for(Iterator i = context.getMessages(); i.hasNext();) {
			FacesMessage m = (FacesMessage) i.next();
			FacesMessage.Severity s = m.getSeverity();
			if (s == FacesMessage.SEVERITY_ERROR || s == FacesMessage.SEVERITY_FATAL) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the root's navigationRules attribute and returns the first entry whose outcome is
	 * xsp-failure; it returns null if the attribute is absent or not a List.
	 */
	private NavigationRule getFailureNavigationRule(UIViewRoot root) {
		Object o = root.getAttributes().get("navigationRules");
        if(o!=null && o instanceof List) {
        	for(Iterator i = ((List)o).iterator(); i.hasNext();) {
        		NavigationRule next = (NavigationRule)i.next();
        		if("xsp-failure".equals(next.getOutcome())) {
        			return next;
        		}
        	}
        }
        return null;
	}
}
