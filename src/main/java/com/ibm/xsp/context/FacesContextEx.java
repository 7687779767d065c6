package com.ibm.xsp.context;

import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.application.ComponentData;
import com.ibm.xsp.application.SessionData;
import com.ibm.xsp.component.FacesAjaxComponent;
import com.ibm.xsp.event.FacesContextListener;
import com.ibm.xsp.stylekit.StyleKit;
import com.ibm.xsp.util.DataPublisher;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;

/**
 * XPages extension of FacesContext that adds request state for AJAX partial refresh and execution,
 * data source load/save mode, custom rendering and dialog closing. Call getCurrentInstance only
 * when the active context is one of these.
 */
public abstract class FacesContextEx extends FacesContext {

    /**
     * Values for the mode argument of closeProcess, read back through getCloseMode.
     */
    public static final int CLOSE_COMPONENTMODE_OK = 1;
    public static final int CLOSE_COMPONENTMODE_CANCEL = 2;
    public static final int CLOSE_VALIDATION_RESULT = 3;
    
    /**
     * Values for getDataSourceMode and setDataSourceMode.
     */
    public static final int DATASOURCE_NORMAL = 0;
    public static final int DATASOURCE_BEINGLOADED = 1;
    public static final int DATASOURCE_BEINGSAVED = 2;

    /**
     * Throws ClassCastException if the current FacesContext is not a FacesContextEx.
     */
    public static FacesContextEx getCurrentInstance() {
        return (FacesContextEx) FacesContext.getCurrentInstance();
    }

    // ----------
    
    public abstract ClassLoader getContextClassLoader();
    
    // ----------
    
    public abstract String getProperty(String key) ;
    public abstract String getSessionProperty(String key);
    public abstract void setSessionProperty(String key,String value); 
    
    // ----------
    
    public abstract SessionData getSessionData();
    public abstract ComponentData getComponentData();
	
    /**
     * Retrieve the datasources mode (i.e. whether we are being currently loaded or saved).
     */
    public abstract int getDataSourceMode() ;

    /**
     * Set the data source mode.
     * 
     * @param dataSourceMode
     */
    public abstract void setDataSourceMode(int dataSourceMode);
    
	/**
	 * Returns the request parsed parameters.
	 */
	public abstract RequestParameters getRequestParameters();
	
	/**
	 * Returns true if the specified script is currently running.
	 */
    public abstract boolean isRunningContext(String scriptName);
    
	/**
	 * Return the node being the source of a script insertion.
	 * <p>This component is one of the context component is script block is explictly
	 * inserted, like for partial refresh, example.</p>
	 */
	public abstract UIComponent getSubTreeComponent();
	public abstract void setSubTreeComponent(UIComponent cc);

	/**
	 * Returns if we are handling an error. If this is true, then the code should limit the 
	 * execution as much as possible to avoid raising a more generic exception. If 
	 * an exception is escaping from an initializers for instance, any JSF action will
	 * throw new exceptions, preventing any error handling.
	 */
	public abstract boolean isErrorDisplayed();
	public abstract void setErrorDisplayed(boolean flag);
	
	/**
	 * Add a Request listener.
	 * The request listener is used to execute some code at various steps of the request
	 * lifecycle and insert some custom code (like custom page building, despatching etc).
	 * @param listener a listener
	 */
	public abstract void addRequestListener(FacesContextListener listener);
	
	/**
	 * Remove a Request listener.
	 * @param listener a listener
	 */
	public abstract void removeRequestListener(FacesContextListener listener);

	/**
	 * Return if we are rendering the faces page.
	 * <p>This flag is set to true before the initial setViewRoot and its rendering.</p>
	 */
	public abstract boolean isRenderingPhase();
	
	/**
	 * Return the number of renders from the initial setViewRoot.
	 * <p>This value is set to 0 before the initial setViewRoot and increment by one before
	 * each renderResponse. This is an indication of the number of save before the render response tree.</p>
	 */
	public abstract int getRenderingSequence();
	
	/**
	 * Retrieve the request attributes.<br>
	 * This is a standard way to let components exchange data within a request.
	 */
	public abstract Map<Object,Object> getAttributes();
	
	// ---------
	// Custom rendering
	// ---------

	/**
	 * Custom rendering are limited to components and not recursive
	 * @throws IOException
	 */
    public abstract void startCustomRendering() throws IOException;
	/**
	 * Custom rendering are limited to components and not recursive
	 * @throws IOException
	 */
    public abstract void endCustomRendering() throws IOException;
    
    /**
     * Mark the process as terminating (no render), but without marking a responseComplete,
     * so that following custom lifecycle can have a chance to run thru.
     * Typically the dialog mode goes into close, so that the parent page can take back
     * its lifecycle.
     * @param mode
     * @param param
     */
    public abstract void closeProcess(int mode, Object param);
    /**
     * These return what the last closeProcess call recorded.
     */
    public abstract int getCloseMode();
    public abstract Object getCloseValue();
    
    // ---------
    
	@Override
    public abstract void addMessage(String clientId, FacesMessage message);

    public abstract ApplicationEx getApplicationEx();
	@Override
	public abstract Application getApplication();
	@Override
    public abstract Iterator<String> getClientIdsWithMessages();
    public abstract ExternalContext getExternalContext();
    public abstract FacesMessage.Severity getMaximumSeverity();
	@Override
    public abstract Iterator<FacesMessage> getMessages();
	@Override
    public abstract Iterator<FacesMessage> getMessages(String clientId);
	@Override
    public abstract RenderKit getRenderKit();
    
	//
	// CD Stylekit
	//
	public abstract String getStyleKitId();    
	public abstract boolean isNotes();
    public abstract StyleKit getStyleKit();
    public abstract String filterHtml(String value, String property);
	
    /**
     * Disable the JSF validators and converters. This flag is typically used within
     * an AJAX partial refresh, when we just update some components and where we don't 
     * want to perform any validation (since these methods are called directly by the plugin)
     * This is different from the standard JSF validation skip which turns on/off the validations
     */
    public abstract boolean isDisableValidators();
    public abstract void setDisableValidators(boolean disableValidators);
    
	/**
	 * Partial execution in a delta lifecycle.
	 * The partial execution is set to true during the execution lifecycle of a delta, when a new
	 * root is defined.
	 */
	public abstract boolean isPartialExec();
	/**
	 * The id of the component whose subtree runs in a partial execution.
	 */
	public abstract String getPartialExecId();
	public abstract void   setPartialExecId(String execId);

	/**
	 * Partial refresh in the delta render lifecycle.
	 * The flag is set to true during the rendering of a delta, when we are asked to only render
	 * the new root.
	 * This information is also to converters/renderers, to turn off some hidden widgets like
	 * dojo widget.
	 */
	public abstract boolean isAjaxPartialRefresh();
	/**
	 * The id of the component whose subtree is rendered in a partial refresh.
	 */
	public abstract String getPartialRefreshId();
	public abstract void setPartialRefreshId(String refreshId);

    /**
     * Ajax rendered evaluation.
     * The rendered flag is undetermined at the beginning of a delta lifecycle, and 
     * components or renderers that needs to know if the component is actually rendered
     * can call some method/put some value in the cache.
     */
	public abstract boolean isAjaxWholeTreeRendered();
	/**
	 * Only meaningful during a delta lifecycle, when whether a component is rendered is not known
	 * up front.
	 */
	public abstract boolean isAjaxRendered(UIComponent component);
	
    /**
     * Ajax delta rendering.
     * This flag is only true when the tree is rendered for the delta. At other time, we
     * are doing the full render lifecycle with the whole page being rendered for side effect 
     * triggering.
     */
	public abstract boolean isAjaxRendering();
	public abstract void setAjaxRendering(boolean rendering);
	
	public abstract boolean isRestoringState();
	
	/**
	 * Return in the ajax environment, the current component being refreshed.
	 * This only returns a value during a partial ajax refresh, otherwise it returns null.
	 * @return FacesAjaxComponent if running Ajax, <code>null</code> otherwise
	 */
	public abstract FacesAjaxComponent getAjaxComponent();
	
	public abstract String getTempRequestUrl();
	public abstract void setTempRequestUrl(String tempRequestUrl);

	public abstract DataPublisher getDataPublisher();

	//
	// JSF interface
	//
	public abstract boolean getRenderResponse();
	public abstract boolean getResponseComplete();
	public abstract ResponseStream getResponseStream();
	public abstract ResponseWriter getResponseWriter();
	public abstract void setResponseWriter(ResponseWriter responseWriter);
	public abstract UIViewRoot getViewRoot();
	public abstract void release();
	public abstract void renderResponse();
	public abstract void responseComplete();
	public abstract void setResponseStream(ResponseStream responseStream);
	public abstract void setViewRoot(UIViewRoot root);

	public abstract boolean isUserAgentABot();


}
