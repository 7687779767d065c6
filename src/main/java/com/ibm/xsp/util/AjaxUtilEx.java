package com.ibm.xsp.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.FacesAjaxComponent;
import com.ibm.xsp.component.FacesNestedDataTable;
import com.ibm.xsp.component.FacesRefreshableComponent;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.context.FacesContextExImpl;
import com.ibm.xsp.extsn.ResourceHandler;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.component.ContextCallback;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * This is a class additional methods about ajax.
 */
public class AjaxUtilEx {

    /**
    * Return whether Ajax mode is on or off.
    * <p>We distinguish two distinct mode:</p>
    * <ol>
    * 	<li>Full Ajax mode: the current request is an Ajax request, and 
    * 	  	all the components can uses Ajax version of rendering.</li>
    * 	<li>Partial Ajax mode: only a particular component has to process
    * 		the current request in Ajax mode. </li>
    * </ol>
    * <p>This method returns true for both modes.</p>
    */
   public static boolean isAjaxPartialMode(FacesContext context) {
	   final ExternalContext exContext = context.getExternalContext();
	   // Any non-empty path info counts as Ajax, even without the $$axtarget parameter.
	   if(StringUtil.isNotEmpty(exContext.getRequestPathInfo())) {
		   return true;
	   }
	   Map<String,String> params = TypedUtil.getRequestParameterMap(exContext);
	   // The parameter name must match the one read in renderAjaxPartialLifecycle.
	   String refreshId = params.get("$$axtarget"); //$NON-NLS-1$
	   return StringUtil.isNotEmpty(refreshId);
   }
   
   
   /**
    * Given a component, look for the component with the given id among
    * the children of this component and of its ancestors, and return
    * the VALID output id of the found component which 
    * can be use as PPR/AJAX refresh id.
    * <p>
    * Return the client id of the parent component if no such component
    * is found.
    * </p>
    */
   public static String getRefreshId(UIComponent component, FacesContext context, String refresh) {
		UIComponent dataComponent = findUIDataComponent(component, refresh);
		if ( dataComponent == null ) {
			// This retry repeats the same call with the same arguments, so it finds nothing the
			// first call missed.
			dataComponent = findUIDataComponent(component, refresh);
		}
		String clientId;
		if(dataComponent!=null){
			if(dataComponent instanceof FacesNestedDataTable){
				// Nested tables refresh through the outer table, and refreshable components
				// through their non-child id, so the whole rendered markup is replaced rather than
				// one row.
				clientId = ((FacesNestedDataTable)dataComponent).getOuterTableClientId(context);
			}else if(dataComponent instanceof FacesRefreshableComponent){
				FacesRefreshableComponent c = (FacesRefreshableComponent)dataComponent;
				clientId = c.getNonChildClientId(context);
			}else{
				clientId = dataComponent.getClientId(context);
			}
		}else{
			// On a miss this assumes the component has a parent; a parentless component causes a
			// NullPointerException here.
			clientId = component.getParent().getClientId(context);
		}
		return clientId;
	}
   
   /**
    * Return the VALID output id of the given component which 
    * can be use as PPR/AJAX refresh id.
    * <p>
    * Return null if no component is passed.
    * </p>
    */
   public static String getRefreshId(FacesContext context, UIComponent dataComponent) {
	   String clientId=null;
		if(dataComponent!=null){
			if(dataComponent instanceof FacesNestedDataTable){
				clientId = ((FacesNestedDataTable)dataComponent).getOuterTableClientId(context);
			}else if(dataComponent instanceof FacesRefreshableComponent){
				FacesRefreshableComponent c = (FacesRefreshableComponent)dataComponent;
				clientId = c.getNonChildClientId(context);
			}else{
				clientId = dataComponent.getClientId(context);
			}
		}
		return clientId;
	}

	/**
	 * The search checks children first, then climbs one ancestor at a time, so the nearest match
	 * wins, and null is returned only after the root is checked.
	 */
	public static UIComponent findUIDataComponent(UIComponent component, String id) {
		// Look for the id among the children, then walk up the ancestors
		final UIComponent resolved = FacesUtil.findChildComponent(component, id);
		if(resolved!=null) {
			return resolved;
		}
		if(component.getParent()!=null) {
			return AjaxUtilEx.findUIDataComponent(component.getParent(), id);
		}
		return null;
	}

    /**
     * Used internally by the lifecycle implementation.
     * When an Ajax request comes in, a certain component is responsible
     * to handle the request. <code>UIViewRootEx</code> provides a mechanism
     * to invoke a method on a component matching a simple id. 
     * We add a <code>FacesAjaxComponent</code> that has the ability to handle
     * partial Ajax requests.
     * This method looks for such a component and when it is found, 
     * we process it.
     * <p>This method also checks if the current request is a Ajax request
     * in partial mode. </p>
     * <ul>
     * <li>In case of full Ajax, this method does not have any special 
     * behaviour. </li>
     * <li>In case of a partial Ajax, this method forces the lifecycle
     * to call the render phase on some particular component. </li>
     * </ul>
     */
    public static boolean renderAjaxPartialLifecycle(FacesContext context) {
       final Map<String,String> params = TypedUtil.getRequestParameterMap(context.getExternalContext());
       final String refreshId = params.get("$$axtarget"); //$NON-NLS-1$
       FacesAjaxComponent ajax;
       if( StringUtil.isNotEmpty(refreshId)  ) {
    	   // A client id can name a component inside an iterating container, which only
    	   // invokeOnComponent can position, so the lookup is deferred.
    	   final boolean isClientId = FacesUtil.isClientId(context, refreshId);
    	   if(isClientId) {
        	   // A client id: the component is retrieved later through
    		   // UIViewRootEx.invokeOnComponent()
    		   ajax = null;
    	   } else {
    		   final UIComponent comp = FacesUtil.findComponentWithFullId(context.getViewRoot(), refreshId);
    		   if(comp instanceof FacesAjaxComponent) {
                   // Fast path
                   ajax = (FacesAjaxComponent)comp;
               } else {
            	   // An unknown id and an id naming the wrong component type both fail the
            	   // request, each with its own message.
            	   if(comp==null) {
                       // We never return null in this case : if the refresh id is incorrect, this is a critical error.
                       throw new FacesException( StringUtil.format(ResourceHandler.getString("AjaxUtilEx.Nocomponentwithid0tohandletheAJAX"),refreshId) );  //$NON-NLS-1$
            	   } else {
                       throw new FacesException( StringUtil.format(ResourceHandler.getString("AjaxUtilEx.Thecomponentwithid0couldnothandle"),refreshId,FacesAjaxComponent.class.getName()) ); //$NON-NLS-1$
            	   }
               }
    	   }
       } else {
           final ExternalContext exContext = context.getExternalContext();
           // When there is no target and no path info, the request is treated as a normal request
           // and the lifecycle goes on.
           if( StringUtil.isEmpty(exContext.getRequestPathInfo()) ) {
        	   // This is not an Ajax request anyway
        	   return false;
           }          
           // Look for an Ajax component in the view that handles this request
           ajax = findAjaxComponent(context, context.getViewRoot());
           if(ajax==null) {
        	   // Could not find a component that handles this
        	   return false;
           }
       }
       try {
    	   // ajax is null only on the client-id path, so refreshId is non-empty here.
    	   if(ajax==null) {
               UIViewRootEx vroot = (UIViewRootEx)context.getViewRoot();
               vroot.invokeOnComponent(context,refreshId,new ContextCallback() {
                   public void invokeContextCallback(FacesContext context, UIComponent comp) {
                       // A component found by client id that is not a FacesAjaxComponent is
                       // skipped silently, yet true is still returned.
                       if(comp instanceof FacesAjaxComponent) {
                           try {
                               final FacesAjaxComponent ajaxComp = (FacesAjaxComponent)comp;
        		               ((FacesContextExImpl)context).setAjaxComponent(ajaxComp);
        		               ajaxComp.processAjaxRequest(context);
                           } catch (IOException ex) {
                        	   // The callback cannot throw the checked IOException, so it is
                        	   // wrapped in the same FacesException type.
                        	   throw newAjaxError(ex);
                           }
                       }
                   }
               });
    	   } else {
		       ((FacesContextExImpl)context).setAjaxComponent(ajax);
		       ajax.processAjaxRequest(context);
    	   }
        } catch (IOException e) {
         	throw newAjaxError(e);
        } finally {
	       ((FacesContextExImpl)context).setAjaxComponent(null);
        }
        return true;
    }
    
	private static FacesException newAjaxError(IOException e) {
    	return new FacesException(StringUtil.format(ResourceHandler.getString("AjaxUtilEx.AnerroroccurredinanAJAXrequestDet"),e.getMessage()),e);
	}


	/**
	 * The search is depth-first and checks this node before its children, then its facets; the
	 * first component whose handles() returns true wins.
	 */
	private static FacesAjaxComponent findAjaxComponent(FacesContext context, UIComponent component) {
		if(component instanceof FacesAjaxComponent) {
			FacesAjaxComponent a = (FacesAjaxComponent)component;
			if(a.handles(context)) {
				return a;
			}
		}

		// First the children
		int n = component.getChildCount();
		if(n>0 ) {
			List<UIComponent> children = TypedUtil.getChildren(component);
			for(int i=0; i<n; i++) {
				UIComponent child = children.get(i);
				FacesAjaxComponent a = findAjaxComponent(context, child);
				if(a!=null) {
					return a;
				}
			}
		}

		// Then on the facets
		n = component.getFacetCount();
		if(n>0) {
			Map<String,UIComponent> facets = TypedUtil.getFacets(component);
			Iterator<Map.Entry<String,UIComponent>> it = facets.entrySet().iterator();
			while(it.hasNext()) {
				UIComponent child = it.next().getValue();
				FacesAjaxComponent a = findAjaxComponent(context, child);
				if(a!=null) {
					return a;
				}
			}
		}
		
		return null;
	}
    

}
