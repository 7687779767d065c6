package com.ibm.xsp.webapp;

import com.ibm.commons.Platform;
import com.ibm.commons.util.AbstractException;
import com.ibm.commons.util.IExceptionEx;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.acl.NoAccessSignal;
import com.ibm.xsp.acl.RedirectSignal;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.application.UniqueViewIdManager;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.controller.FacesController;
import com.ibm.xsp.controller.FacesControllerFactory;
import com.ibm.xsp.controller.FacesControllerFactoryImpl;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.exception.XSPExceptionInfo;
import com.ibm.xsp.factory.FactoryUtil;
import com.ibm.xsp.page.PageNotFoundException;
import com.ibm.xsp.util.DirLangUtil;
import com.ibm.xsp.util.HtmlUtil;
import com.ibm.xsp.util.SessionUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.faces.FactoryFinder;
import javax.faces.application.ApplicationFactory;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FacesServlet manages the lifecycle of a JSF application request.
 * 
 * <P>
 * It handles incoming requests (as a ServletHandler).
 * <p>
 * The error page can be configured through the "xsp.error.page" servlet
 * init parameter.
 * </P>
 */
public class FacesServlet implements Servlet {
	
	private ServletConfig                _config;
	private FacesController              _controller;
	private FacesControllerFactory       _factory;
	
	public static final String XSP_SESSION_SYNC = "__xsp.session.sync";
	
	/**
	 * Initialize the servlet.
	 * 
	 * <P>
	 * This method is responsible for creating a FacesController object for the
	 * servlet, which creates objects for managing the life cycle of every
	 * resource accessed via the servlet.
	 * </P>
	 * <P>
	 * This method is called only once by the web application container when the
	 * servlet is loaded into service.
	 * </P>
	 * 
	 * @exception ServletException
	 *                Thrown when the servlet fails to initialize.
	 */
	public void init(ServletConfig config) throws ServletException {
		try {
			_config = config;
			// It must be created after the _config/ServletContext are properly setup.
			_controller = getFacesController();
		} catch (Exception e) {
			if(CoreLogger.CORE.isTraceDebugEnabled()) {
				CoreLogger.CORE.traceDebugp(this,"init",e,"Problem initializing FacesServlet: {0}",new Object[]{e.toString()});	
			}	
			throw new ServletException(e);
		}
	}
	
	/**
	 * Retrieve the servlet configuration.
	 * 
	 * <P>
	 * This method returns the servlet configuration.
	 * </P>
	 * 
	 * @return ServletConfig object.
	 */
	public ServletConfig getServletConfig() {
		return _config;
	}
	
	/**
	 * Handle an incoming request.
	 * 
	 * This method handles all requests for files referenced in the URL of the
	 * incoming request.
	 * <P>
	 * It obtains a FacesContext for the request, and then performs all the
	 * lifecycle phases: Restore Component Tree, Apply Request Values, Process
	 * Validations, Update Model Values, Invoke Application and Render Response.
	 * </P>
	 * <P>
	 * If the resources requested by the URL is found, one of two responses is
	 * generated: if no errors were generated in processing the URL, it returns
	 * the requested resource. If an error was encountered, it returns an
	 * appropriate HTML error page describing the problem.
	 * </P>
	 * 
	 * @param request
	 *            ServletRequest object.
	 * @param response
	 *            ServletResponse object.
	 * @exception ServletException
	 *                Thrown from exception encountered during processing.
	 * @exception IOException
	 *                Thrown from I/O errors.
	 */
	public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		if(!(request instanceof HttpServletRequest)) {
			throw new ServletException(ResourceHandler.getString("FacesServlet.FacesservletonlyhandlesHttpreques")); // $NLS-FacesServlet.FacesservletonlyhandlesHttpreques-1$
		}
		HttpServletRequest httpReq = (HttpServletRequest) request;
		HttpServletResponse httpResp = (HttpServletResponse) response;
		
		// Intercept /.ibmxspres/ to serve the xsp designer resources
		if(handleFileDownload(httpReq,httpResp)) {
			return;
		}
		
		// Wrapping the response lets the error path reset output already written and lets the
		// final commit be skipped when a redirect or forward already committed it.
		XspHttpServletResponse facesResponse = new XspHttpServletResponse(httpResp);
		FacesController controller = null;
		FacesContextEx context = null;
		try {
			// Create Faces Context
			controller = getFacesController();
			// The cast assumes the controller's context factory produces FacesContextEx instances;
			// any other context type fails here with ClassCastException before the lifecycle
			// starts.
			context = (FacesContextEx) getFacesContext(request, facesResponse);
			// Parses the URL query string explicitly now. The locking logic will use it later.
			context.getRequestParameters();
			// Initialize the response
			facesResponse.initialize(httpReq, context);
			try {
				// Then serve the JSF tree
				serviceView(context,controller);
			} catch (RedirectSignal r) {
				// Temporary redirect
				String url = r.getUrl();
				// An empty or null redirect URL means the view root already on the context must be
				// rendered in place instead of sending a 302.
				if(!StringUtil.isNotEmpty(url)) {
					// Special case where the url is empty.
					// This is an internal redirect. We have to render the view root
					for(;;) {
						try {
							controller.render(context,context.getViewRoot());
							context.responseComplete();
							break;
						} catch(RedirectSignal r1) {
							// Loop until no more redirect request
						}
					}
				} else {
					// Send a redirect.
					facesResponse.reset();
					facesResponse.sendRedirect(url);
				}
			}
		} catch(Throwable e) {
			// Problems the container must see (no access, page not found, wrapped security errors,
			// or any error with no context) are thrown from here; control returns only when an
			// error page can be rendered.
			rethrowEncounteredProblem(context,e);
			facesResponse.reset();
			renderErrorPage(context,e,true);
		} finally {
			// Release is skipped when context creation failed, because there is then nothing per
			// request to free.
			if(controller!=null && context!=null) {
				controller.release(context);
			}
		}
		// Commit the http response
		if(!facesResponse.isCommitted()) {
			facesResponse.commitResponse();
		}
	}
	
	/**
	 * View Rendering.
	 * 
	 * The method performs the lifecycle phases: 1. Restore Component Tree (only for GET requests), 2. Apply Request Values, 
	 * 3. Process Validations, 4. Update Model Values, 5. Invoke Application and 6. Render Response.
	 *
	 * Lifecycle phases are called in a defined order by the FacesController object.
	 * 
	 * A GET request will only call the following renderers: restoreView() (1), and render(). 
	 * A POST request will call all of the lifecycle phases plus a render phase.
	 * 
	 * @param context Instance of FacesContext for the request
	 * @param controller Instance of FacesController
	 */
	protected void serviceView(FacesContext context, FacesController controller) {
		HttpServletRequest httpReq = (HttpServletRequest)context.getExternalContext().getRequest();
		// The method check ignores case, so only GET restores the view directly; every other
		// method, HEAD included, runs the full execute lifecycle.
		boolean isGet = "GET".equalsIgnoreCase(httpReq.getMethod());

		String uniqueViewId = UniqueViewIdManager.getRequestUniqueViewId(context);
		// A non-empty unique view id means an existing view is being accessed, so concurrent
		// requests for that same view must be serialized.
		if(StringUtil.isNotEmpty(uniqueViewId)) {
			// The token is acquired before the try, so it is released only once it has actually
			// been obtained.
			SyncToken st = acquireSyncToken(context, uniqueViewId);
			try {
				// Serialize the access to the view
				synchronized (st) {
					if (isGet) {
						// Render a "GET" operation
						controller.restoreView(context,controller.getViewId(context.getExternalContext().getRequest(),context.getExternalContext().getResponse()));
						controller.render(context,context.getViewRoot());
						context.responseComplete();
					} else {
						// Render a "POST" operation
						controller.execute(context);
						if (!context.getResponseComplete()) {
							controller.render(context,context.getViewRoot());
							context.responseComplete();
						}
					}
				}
			} finally {
				// Release runs in finally so a failing lifecycle phase cannot leave the token's
				// count raised for this view.
				releaseSyncToken(context, uniqueViewId, st);
			}
		} else {
			// Create an new view
			String viewId = controller.getViewId(httpReq, context.getExternalContext().getResponse());
			UIViewRootEx view = (UIViewRootEx)controller.getViewHandler().createView(context, viewId);
			context.setViewRoot(view);
		}

		// This covers the new-view branch and any path above that left the response incomplete.
		if (!context.getResponseComplete()) {
			controller.render(context,context.getViewRoot());
			context.responseComplete();
		}
	}
	
	// Sync Token - used to serialize the access to a view
	public static class SyncToken implements Serializable {
		private static final long serialVersionUID = 1L;
		public SyncToken next;
		public String viewId;
		public int count;
		public SyncToken(SyncToken next,String viewId) {
			this.next = next;
			this.viewId = viewId;
			this.count = 1;
		}
	}
	
	protected SyncToken acquireSyncToken(FacesContext context, String uniqueViewId) {
		return SyncTokenUtil.acquireSyncToken(context, uniqueViewId);
 	}
	
	protected void releaseSyncToken(FacesContext context, String uniqueViewId, SyncToken st) {
		SyncTokenUtil.releaseSyncToken(context, uniqueViewId, st);
	}
	
	/**
	 * Retrieve information about this servlet.
	 * 
	 * <P>
	 * This method returns information about this servlet.
	 * </P>
	 * 
	 * @return String containing servlet information.
	 */
	public String getServletInfo() {
		return null;
	}
	
	/**
	 * Destroy the servlet.
	 * 
	 * <P>
	 * This method is called by the web application container to destroy the
	 * servlet. It destroys the FacesController of the servlet.
	 * </P>
	 */
	public void destroy() {
		destroyFacesController();
	}
	
	/**
	 * Retrieve a FacesContext object for the incoming request.
	 * 
	 * <P>
	 * This method returns instances of the FacesContext object for the
	 * incoming request.
	 * </P>
	 * 
	 * @exception FacesException
	 *                Thrown from exceptions encountered from creating the
	 *                FacesContext.
	 */
	protected FacesContext getFacesContext(ServletRequest request, ServletResponse response) {
		// getSession() with no argument creates an HTTP session if the request has none, so every
		// Faces request ends up with a session id.
		FacesContext context = getFacesController().getFacesContext(getServletConfig().getServletContext(), request, response);
		SessionUtil.setSessionId(
				context, ((HttpServletRequest) request).getSession().getId());
		return context;
	}
	
	private static final String MODE_ERROR = "xsp.error.page";
	
	protected void rethrowEncounteredProblem(FacesContext context, Throwable t) throws ServletException {
		// Outside the Notes platform a NoAccessSignal goes to the container, presumably to trigger
		// its authentication handling; on Notes it falls through to error-page handling.
		if(!Platform.getInstance().isPlatform("Notes") && t instanceof NoAccessSignal) {
			throw(NoAccessSignal)t;
		}
		if(t instanceof PageNotFoundException) {
			throw(PageNotFoundException)t;
		}
		
		// A SecurityException wrapped in a FacesExceptionEx is rethrown directly
		if(t instanceof FacesExceptionEx) {
			Throwable cause = t.getCause();
			if(cause instanceof SecurityException) {
				throw(SecurityException)cause;
			}
		}
		
		// Without a context, no error page can be rendered
		if(context==null) {
			if(t instanceof Error) {
				throw(Error)t;
			} else if(t instanceof RuntimeException) {
				throw(RuntimeException)t;
			} else if(t instanceof ServletException) {
				throw(ServletException)t;
			} else {
				throw new FacesExceptionEx(t);
			}
		}
	}
	
	/**
	 * allowFacesPage is false when this method is re-entered after the configured Faces error page
	 * itself failed, so that second pass never tries the Faces page again.
	 */
	protected void renderErrorPage(FacesContext context, Throwable t, boolean allowFacesPage) throws ServletException, IOException {
		// Print the error pages
		boolean facesErrorPageDefined = false; // Can we use a Faces page for the error page
		boolean simpleErrorPage = false;
		
		// Check if it is the default error page (i.e. with a stack)
		try {
			String defaultPage = ((ApplicationEx)context.getApplication()).getProperty("xsp.error.page.default", null);
			// facesErrorPageDefined is always false at this point, so only the
			// "xsp.error.page.default" property decides the simple page.
			if(!facesErrorPageDefined && StringUtil.equals(defaultPage, "true")) {
				simpleErrorPage = true;
			}
		} catch(Throwable tt) {
			// ignored on purpose
			// (otherwise causes handleError() to be called)
			try {
				CoreLogger.CORE.warnp(this, "renderErrorPage", tt, ResourceHandler.getLoggingString("warn.FacesServlet.Problemcheckingdefaulterrorpageen"), new Object[0]); // $NON-NLS-FacesServlet.Problemcheckingdefaulterrorpageen-1$
			} catch(Throwable ttt) {}
		}
		
		// Check to see if we should use a Faces error page
		String errViewId = null;
		// See if a custom error page is configured
		try {
			// Once the simple error page is selected, any configured error view is never looked
			// up.
			if(allowFacesPage && !simpleErrorPage) { // a configured error page does not override the simple error page
				errViewId = getErrorViewId();
				if (StringUtil.isNotEmpty(errViewId)) {
					facesErrorPageDefined = true;
				}
			}
		} catch(Throwable tt) {
			try {
				// ignored on purpose
				// (otherwise causes handleError() to be called)
				CoreLogger.CORE.warnp(this, "renderErrorPage", tt, ResourceHandler.getLoggingString("warn.FacesServlet.Problemcheckingforconfigurederror"), new Object[0]); // $NON-NLS-FacesServlet.Problemcheckingforconfigurederror-1$
			} catch(Throwable ttt) {}
		}
		
		// Only the simple page path writes HTML directly; an Error is logged and rethrown as a
		// ServletException instead.
		if(simpleErrorPage) {
			// Just log and display directly
			if (t instanceof Exception) {
				Throwable t1 = new ExtendedServletException(context, t);
				Platform.getInstance().log(t1);
				handleException(context, (Exception)t);
			} else {
				handleError(context, (Error)t);
			}
			
			// We can exit the renderErrorPage method here
			return;
			
		} else if(facesErrorPageDefined) {
			// Exception during request processing
			try {
				// Make sure the exception is logged before forwarding
				Platform.getInstance().log(new ExtendedServletException(context,t));
				
				// Forward to specified error page
				((ServletRequest) context.getExternalContext().getRequest()).setAttribute("error", t); // $NON-NLS-1$
				// Clearing the partial refresh id makes the error view render as a full page
				// rather than as a fragment of the failed partial update.
				if(context instanceof FacesContextEx) {
					((FacesContextEx)context).setPartialRefreshId(null);
				}
				Object resp = context.getExternalContext().getResponse();
				if(resp instanceof HttpServletResponse) {
					HttpServletResponse httpResp = (HttpServletResponse)resp;
					httpResp.setContentType("text/html"); // $NON-NLS-1$
					httpResp.setCharacterEncoding("UTF-8"); // $NON-NLS-1
				}
				renderFacesPage(context, errViewId);
				
				// Make sure that we set the response status code to 500
				if(resp instanceof XspHttpServletResponse) {
					XspHttpServletResponse responseEx = (XspHttpServletResponse)resp;
					if(!responseEx.isStatusSet()) {
						responseEx.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); // $NON-NLS-1
					}
				}
			} catch (Throwable t2) {
				Platform.getInstance().log(t2);
				if(CoreLogger.CORE.isWarnEnabled()) {
					CoreLogger.CORE.warnp(this, "renderErrorPage", t, ResourceHandler.getLoggingString("warn.FacesServlet.Ignoringoriginalerrortoreportprob"), new Object[]{t}); // $NON-NLS-1
				}
				
				// We have two situation here
				// The exception could be when we have a failed login
				rethrowEncounteredProblem(context, t2);
				// If it is not, we can try to use the default error page
				// The new try/catch will prevent infinite recursion
				renderErrorPage(context,t2,false);
			}
		} else {
			// With no error page configured and the simple page off, the problem goes to the
			// container's own error handling.
			if(t instanceof Error) {
				throw (Error)t;
			} else {
				throw new ExtendedServletException(context, t);
			}
		}
	}
	
	public static class ExtendedServletException extends ServletException implements IExceptionEx {
		private static final long serialVersionUID = 1L;
		private String contextPath;
		private String pageName;
		public ExtendedServletException(FacesContext context, Throwable cause) {
			super(cause);
			// The cause is set a second time only if the super constructor did not record it.
			if(getCause()==null) {
				initCause(cause);
			}
			if(context!=null) {
				try {
					UIViewRoot view = context.getViewRoot();
					if(view instanceof UIViewRootEx) {
						this.pageName = ((UIViewRootEx)view).getPageName();
					}
					this.contextPath = context.getExternalContext().getRequestContextPath();
				} catch(Throwable e){
				}
			}
		}
		
		@Override
		public void printStackTrace(PrintWriter out) {
			AbstractException.printExtraInformation(out, this);
			// The cause is printed in place of this wrapper's own trace, after the context path
			// and page name lines.
			getCause().printStackTrace(out);
		}
		
		public void printExtraInformation(PrintWriter out) {
			if(contextPath!=null) {
				out.println(StringUtil.format("Context Path: {0}",contextPath));
			}
			if(StringUtil.isNotEmpty(pageName)) {
				out.println(StringUtil.format("Page Name: {0}",pageName));
			}
		}
		
	}
	
	protected void renderFacesPage(FacesContext context, String pageViewId) throws IOException {
		javax.faces.application.ViewHandler viewHandler =  (context.getApplication()).getViewHandler();
		UIViewRoot view = viewHandler.createView(context, pageViewId);
		context.setViewRoot(view);
		FacesController controller = getFacesController();
		controller.render(context, view);
	}
	
	/**
	 * Get the configured error page.
	 *
	 * Read from the FacesServlet configuration parameters (valid with or without the active FacesContext).
	 * This may return null.
	 * If no error page is configured the standard error page is to be used.
	 */
	protected String getErrorViewId() throws IOException {
		// A servlet init parameter takes precedence over the application property of the same
		// name.
		if(_config != null) {
			String error = _config.getInitParameter(MODE_ERROR);
			if (StringUtil.isNotEmpty(error)) {
				return error;
			}
		}
		
		ApplicationEx application = null;
		// Without a current FacesContext, the application comes from the JSF factory, so this also
		// works outside a request.
		FacesContext context = FacesContext.getCurrentInstance();
		if (context != null) {
			application = (ApplicationEx)context.getApplication();
		} else {
			ApplicationFactory f = (ApplicationFactory)FactoryFinder.getFactory(FactoryFinder.APPLICATION_FACTORY);
			if (f != null) {
				application = (ApplicationEx)f.getApplication();
			}
		}
		if (null != application) {
			return application.getProperty(MODE_ERROR, null);
		}
		
		return null;
	}
	
	/**
	 * Handles errors if they occur.
	 * 
	 * Logs the error and rethrows it wrapped in a ServletException.
	 * 
	 * @param context
	 *            Instance of FacesContext object.
	 * @param error
	 *            Errors that were encountered.
	 * @exception ServletException
	 *                Thrown when an exception is encountered processing the
	 *                request.
	 * @exception IOException
	 *                Thrown from I/O errors.
	 */
	protected void handleError(FacesContext context, Error error) throws IOException, ServletException {
		String message = ResourceHandler.getLoggingString("err.FacesServlet.Errorprocessingrequest"); // $NLS-FacesServlet.Errorprocessingrequest-1$
		CoreLogger.get().error(error, message);
		
		ServletException ex = new ServletException(error);
		if(ex.getCause()==null) {
			ex.initCause(error);
		}
		throw ex;
	}
	
	/**
	 * Handles exceptions if they occur.
	 * 
	 * Writes an appropriate HTTP response when exceptions are encountered.
	 * 
	 * @param context
	 *            Instance of FacesContext object.
	 * @param exception
	 *            Exception that was encountered.
	 * @exception ServletException
	 *                Thrown when an exception is encountered processing the
	 *                request.
	 * @exception IOException
	 *                Thrown from I/O errors.
	 */
	protected void handleException(FacesContext context, Exception exception) throws IOException, ServletException {
		String message = ResourceHandler.getLoggingString("err.FacesServlet.Exceptionprocessingrequest"); //$NON-NLS-FacesServlet.Exceptionprocessingrequest-1$
		CoreLogger.get().error(exception, message);
		writeError(context, exception);
	}
	
	/**
	 * Creates a factory for controller instances.
	 * 
	 * <P>
	 * This method creates a factory object used to create concrete controller
	 * instances. No controller instances are *actually* created through setting
	 * up the factory object.
	 * </P>
	 * 
	 * @return FacesControllerFactory object.
	 */
	protected FacesControllerFactory getFacesControllerFactory() {
		// Created lazily without synchronization; concurrent first calls can each build a factory,
		// and the last one assigned is kept.
		if (_factory == null) {
			_factory = new FacesControllerFactoryImpl();
		}
		return _factory;
	}
	
	protected String getFacesControllerFactoryClass() {
		return null;
	}
	
	/**
	 * Creates a FacesController instance.
	 * 
	 * <P>
	 * This functions returns a FacesController instance if one exists for the
	 * servlet. If one does not exist, it creates one, stores it and then
	 * returns it.
	 * </P>
	 * 
	 * @return FacesController object.
	 */
	protected FacesController getFacesController() {
		// Also lazy and unsynchronized; init() normally fills it before any request arrives.
		if (_controller == null) {
			_controller = getContextFacesController();
		}
		return _controller;
	}
	
	/**
	 * Destroy the FacesController object.
	 * 
	 * <P>
	 * This method is called by the web application container to destroy the
	 * FacesController object for the servlet.
	 * </P>
	 */
	protected void destroyFacesController() {
		if (_controller != null) {
			_controller.destroy();
			_controller = null;
		}
	}
	
	/**
	 * Retrieves the controller instance for the context.
	 * Creates a new controller if needed.
	 * 
	 * <P>
	 * This method will retrieve the FacesController instance for a particular
	 * context.
	 * </P>
	 * 
	 * @return FacesController object.
	 */
	protected FacesController getContextFacesController() {
		return createFacesController();
	}
	
	/**
	 * Creates a new controller.
	 * 
	 * <P>
	 * This method is used to create a new controller object.
	 * </P>
	 * 
	 * @return FacesController object.
	 * @exception FacesException
	 *                Thrown upon encountering exceptions in creating a new
	 *                FacesController.
	 */
	public FacesController createFacesController() throws FacesExceptionEx {
		try {
			FacesControllerFactory factory = getFacesControllerFactory();
			FacesController controller = factory.createFacesController(getServletConfig().getServletContext());
			initializeFacesController(controller);
			return controller;
		} catch (Exception e) {
			throw new FacesExceptionEx(e);
		}
	}
	
	/**
	 * Initializes a controller.
	 * 
	 * <P>
	 * This function is responsible for initializing a controller class.
	 * </P>
	 * 
	 * @param controller
	 *            FacesController object.
	 * @exception FacesException
	 *                Thrown upon encountering exceptions in initializing the
	 *                controller.
	 */
	protected void initializeFacesController(FacesController controller)throws FacesExceptionEx {
		controller.init(getServletConfig().getServletContext());
		registerExtensionFactories(controller);
	}
	
	/**
	 * Registers factories object to the controller.
	 * 
	 * <P>
	 * This function is responsible for registering extension factory objects
	 * for the controller.
	 * </P>
	 * 
	 * @param controller
	 *            FacesController object.
	 * @exception FacesException
	 *                Thrown upon encountering exceptions in registering factory
	 *                objects.
	 */
	protected void registerExtensionFactories(FacesController controller) throws FacesExceptionEx {
		try {
			// The factories file is optional; when the resource is absent no extension factories
			// are registered.
			URL url = _config.getServletContext().getResource("/WEB-INF/com.ibm.xsp.factories.properties"); // $NON-NLS-1$
			if (url != null) {
				FactoryUtil.registerExtensionFactories(controller, url);
			}
		} catch (MalformedURLException e) {
			throw new FacesExceptionEx(e);
		}
	}
	
	/**
	 * Writes an error response to an HTTP response.
	 * 
	 * <P>
	 * This function is used to write an error response to an HTTP response. It
	 * writes an HTML message to the requestor describing the error encountered.
	 * </P>
	 * 
	 * @param context
	 *            Instances of a FacesContext object.
	 * @param error
	 *            Exception that was encountered.
	 * @exception ServletException
	 *                Thrown when an exception is encountered writing the
	 *                response.
	 * @exception IOException
	 *                Thrown from I/O errors.
	 */
	protected void writeError(FacesContext context, Throwable error) throws IOException, ServletException {
		HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();
		response.setContentType("text/html"); // $NON-NLS-1$
		response.setCharacterEncoding("UTF-8"); // $NON-NLS-1$
		
		// The status is set only after the body is written, so it applies only if the writer has
		// not committed the response yet.
		PrintWriter writer = XSPErrorPage.getPrintWriterForError(response);
		boolean rtl = false;
		Locale locale = context.getExternalContext().getRequestLocale();
		String lang = null;
		if (null!=locale) {
			lang = locale.getLanguage();
			rtl = DirLangUtil.isLanguageRtl(lang);
		}
		XSPErrorPage.writeErrorPageHeader(writer,ResourceHandler.getString("FacesServlet.RuntimeError"),lang,rtl); //$NLS-FacesServlet.RuntimeError-1$
		
		writer.println("<h1>"+ResourceHandler.getString("FacesServlet.Unexpectedruntimeerror")+"</h1>"); //$NLS-FacesServlet.Unexpectedruntimeerror-1$
		writer.println(ResourceHandler.getString("FacesServlet.Theruntimehasencounteredanunexpec")+"<br/>"); // $NLS-FacesServlet.Theruntimehasencounteredanunexpec-1$
		
		// Find the first throwable with component information
		XSPExceptionInfo error1 = (XSPExceptionInfo) findException(XSPExceptionInfo.class, error);
		writeComponentInformation(context, writer, error1);
		
		XSPErrorPage.writeExceptionMessage(writer, error);
		printThrowableExpressionRecursive(writer, error);
		XSPErrorPage.writeExceptionTrace(writer,error,rtl);
		
		// write the footer
		XSPErrorPage.writeErrorPageFooter(writer);
		// Set the HTTP error code
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}
	
	private boolean printThrowableExpressionRecursive(PrintWriter writer, Throwable t) {
		// Try to print expressions from ((all) inner exceptions) first
		Throwable inner = AbstractException.getCause(t);
		// The innermost cause is tried first, so the deepest exception that has an expression is
		// the one printed.
		if (null!=inner) {
			if (printThrowableExpressionRecursive(writer, inner)) {
				return true;
			}
		}
		// Then try to use this exception
		return printThrowableExpression(writer, t);
	}
	
	// Walks the cause chain and returns the first throwable of the given type
	private Throwable findException(Class<?> test, Throwable root) {
		while (root != null) {
			// The match is on subtypes too, so an exception subclassing the requested type also
			// ends the search.
			if (test.isAssignableFrom(root.getClass())) { // a simple instanceof operation but with a dynamic Class
				break;
			}
			root = AbstractException.getCause(root);
		}
		return root;
	}
	
	private void writeComponentInformation(FacesContext context, PrintWriter writer, XSPExceptionInfo info) {
		String pageName = null;
		String id = null;
		String property = null;
		UIViewRoot viewRoot = context.getViewRoot();
		if (viewRoot instanceof UIViewRootEx) {
			UIViewRootEx viewRootEx = (UIViewRootEx) viewRoot;
			pageName = viewRootEx.getPageName();
		}
		if (null != info) {
			id = info.getErrorComponentId();
			property = info.getErrorPropertyId();
		}
		if (StringUtil.isNotEmpty(pageName) || StringUtil.isNotEmpty(id) || StringUtil.isNotEmpty(property)) {
			writer.println("<h2>"+ResourceHandler.getString("FacesServlet.Errorsource")+"</h2>"); // $NLS-FacesServlet.Errorsource-1$
			if (StringUtil.isNotEmpty(pageName)) {
				writer.print("<span class='row'><b>"+ResourceHandler.getString("FacesServlet.PageName")+"</b>"+pageName+"</span><br/>"); // $NON-NLS-1$ $NLS-FacesServlet.PageName-1$
			}
			if (StringUtil.isNotEmpty(id)) {
				writer.println("<span class='row'><b>"+ResourceHandler.getString("FacesServlet.ControlId")+"</b> "+id+"</span><br/>"); // $NON-NLS-1$ $NLS-FacesServlet.ControlId-1$
			}
			if (StringUtil.isNotEmpty(property)) {
				writer.println("<span class='row'><b>"+ResourceHandler.getString("FacesServlet.Property")+"</b> "+property+"</span><br/>"); // $NON-NLS-1$ $NLS-FacesServlet.Property-1$
			}
		}
	}
	
	// return true if an expression was printed
	protected boolean printThrowableExpression(PrintWriter writer, Throwable t) {
		// Extract the expression from this exception and print it out
		if (t instanceof XSPExceptionInfo) {
			String expr = ((XSPExceptionInfo) t).getErrorText();
			if (null != expr) {
				encodeEvaluationExpression(expr, writer);
			}
			// Returns true even when the expression text is null, so an outer exception's
			// expression is not printed instead.
			return true;
		}
		return false;
	}
	
	private static void encodeEvaluationExpression(final String expression, final PrintWriter writer) {
		String s = expression.trim();
		if (StringUtil.isNotEmpty(s)) {
			int len = s.length();
			writer.println("<p style=\"margin-left : 2em;\"><b>"+ResourceHandler.getString("FacesServlet.Expression")+"</b><br/><pre>"); // $NON-NLS-1$ $NLS-FacesServlet.Expression-1$
			int i = 0;
			int lineNo = 1;
			while (i < len) {
				int lineStart = i;
				// Find next line
				while (i < len) {
					// A line ends at a CR or an LF; the pair is skipped below as one break, in
					// either order.
					if ((s.charAt(i) == '\n') || (s.charAt(i) == '\r')) {
						break;
					}
					i += 1;
				}
				String nlsNo = StringUtil.toString(lineNo);
					// Print line number
				for ( int nb=0 ; nb < ( 4 - nlsNo.length()) ; nb++ ) {
				    writer.print("&#160;"); // $NON-NLS-1$
				}
				writer.print( nlsNo );
				writer.print( ": " ); // $NON-NLS-1$
				// output the expression line
				writer.print(HtmlUtil.toHTMLContentString(s.substring(lineStart, i), true, HtmlUtil.useXHTML));
				// skip CRLF
				if (i < len) {
					if (s.charAt(i) == '\n') {
						i += 1;
						if (i < len && s.charAt(i) == '\r') {
							i += 1;
						}
					} else if (s.charAt(i) == '\r') {
						i += 1;
						if (i < len && s.charAt(i) == '\n') {
							i += 1;
						}
					}
				}
				
				writer.println("");
				// Increment the line number
				lineNo += 1;
			}
			writer.println("</pre></p>");
		}
	}
	
	/**
	 * Handle File Downloading
	 */
	protected boolean handleFileDownload(HttpServletRequest httpRequest,HttpServletResponse httpResponse) throws IOException, ServletException {
		//Check if there is a /.ibmxspres/ in the URI
		String uri = httpRequest.getRequestURI();
		// The check matches the marker anywhere in the URI, not just as a prefix.
		if(uri.indexOf("/.ibmxspres/")<0) {
			return false; 
		}
		
		ServletContext appCtx = getServletConfig().getServletContext();
		RequestDispatcher d = appCtx.getNamedDispatcher("Designer Resource Servlet");
		// This assumes a servlet with this name is deployed; without one the dispatcher is null
		// and the forward throws NullPointerException.
		d.forward(httpRequest, httpResponse);
		return true;
	}
}
