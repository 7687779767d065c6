/*
 * Exposes a ResourceBundle, resolved by its src name and the view's locale, as a data variable
 * named by var. pushData loads the bundle through getContents, which caches the first result (even
 * a failed one) for the rest of the object's life. It then publishes the bundle through the
 * context's DataPublisher. The loadContents override replaces the URL read from the base class
 * with an application bundle lookup, so getServerResourceContents returns a ResourceBundle. Only
 * src and var are saved with the state.
 */
package com.ibm.xsp.resource;

import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.model.DataPublishingObject;
import com.ibm.xsp.util.DataPublisher;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class BundleResource extends AbstractResource implements DataPublishingObject {
    private String _src;
    private String _var;
	/**
	 * Cached bundle. It is transient and is not written by saveState, so it is recomputed in a
	 * fresh instance.
	 */
	private transient ResourceBundle	_loadedResource;
	/**
	 * Marks that a load was attempted, so the cache is also valid when it holds null.
	 */
	private transient boolean			_loadedResourceSet;

    
    public String getSrc() {
        if(_src==null) {
            ValueBinding vb = getValueBinding("src");
            if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _src;
    }
    public void setSrc(String str) {
        _src = str;
    }

    public String getVar() {
        return _var;
    }
    public void setVar(String v) {
        // Surrounding whitespace is trimmed, so " bundle " publishes the variable as "bundle".
        _var = v==null ? null : v.trim();
    }

    // ==========================================================================================

    public ResourceBundle getContents() throws IOException {
    	if(_loadedResourceSet) {
    		return _loadedResource;
    	}
    	// Clears the cache so that, if the load throws, the cache holds null rather than an
    	// earlier value.
    	_loadedResource = null;
    	try {
        	_loadedResource = (ResourceBundle)super.getServerResourceContents(getSrc(),null,null);
        	return _loadedResource;
        } finally {
        	// The flag is set in finally, so a load that throws is not retried. Later calls return
        	// null without an exception.
        	_loadedResourceSet = true;
        }
    }

    // Load the contents from a resource
    protected Object loadContents(String url, String contentType) throws IOException {
    	// contentType is ignored. The bundle is resolved for the view root's locale, so the view
    	// root must exist when the bundle is first loaded.
    	FacesContext context = getFacesContext();
    	ApplicationEx application = (ApplicationEx)context.getApplication();
    	Locale  locale = context.getViewRoot().getLocale();
		return application.getResourceBundle(url, locale);
    }

    // ==========================================================================================

	/*
     * @see com.ibm.xsp.model.DataPublishingObject#pushData(javax.faces.context.FacesContext, javax.faces.component.UIComponent, java.util.Map, java.util.List)
     */
    public void pushData(FacesContext context, UIComponent component, Map<String,Object> peerMap, List<DataPublisher.ShadowedObject> peerTypes) throws FacesExceptionEx {
    	// A non-rendered resource publishes nothing.
    	if (!isRendered()){
   			return ;
   		}
    	try {
            ResourceBundle rb = getContents();
            FacesContextEx contextEx = (FacesContextEx)context;
            // Publishes the bundle under var, using peerTypes to track the values that the new
            // variable shadows.
            contextEx.getDataPublisher().pushObject(peerTypes, getVar(), rb);
        } catch(Exception e) {
            logUnableToPushData(e);
            // FacesExceptionEx is rethrown as it is, and any other exception is wrapped, so
            // callers only see FacesExceptionEx. The error is logged in both cases.
            if(e instanceof FacesExceptionEx) {
                throw (FacesExceptionEx)e;
            } else {
                throw new FacesExceptionEx(e);
            }
        }
    }
    private void logUnableToPushData(Exception e) {
	    if(CoreLogger.get().isErrorEnabled()) {
	        String msg = ResourceHandler.getLoggingString("err.DataUtil.Unabletopushdatabecause0");
	        CoreLogger.get().error(e,msg,e.getLocalizedMessage());
	    }
    }
    /**
     * This method has an empty body: the object removes nothing itself.
     */
    public void popData(FacesContext context, UIComponent component, Map<String,Object> peerMap) throws FacesExceptionEx {
    }
 	
    /**
     * The base state is in slot 0, followed by src and then var, and restoreState reads them in
     * the same order.
     */
    public Object saveState(FacesContext context) {
        Object[] state = new Object[3];
        state[0] = super.saveState(context);
        state[1] = _src;
        state[2] = _var;
        return state;
    }

    public void restoreState(FacesContext context, Object state) {
        Object _values[] = (Object[])state;
        super.restoreState(context, _values[0]);
        _src = (String)_values[1];
        _var = (String)_values[2];
    }

}
