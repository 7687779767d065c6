package com.ibm.xsp.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.binding.PropertyMap;
import com.ibm.xsp.component.FacesDataIterator;
import com.ibm.xsp.component.FacesDataProvider;
import com.ibm.xsp.component.FacesPropertyProvider;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.model.DataContext;
import com.ibm.xsp.model.DataPublishingObject;
import com.ibm.xsp.model.DataSource;
import com.ibm.xsp.resource.Resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Utility for dealing with control data.
 * <p>
 * This class provides utilities for dealing with data publishing 
 * in controls.
 * </p>
 */
public class DataPublisher {

	/**
	 * Filled from the current FacesContext on first use and then kept, so an instance stays bound
	 * to the request that first used it.
	 */
	private FacesContext _context;
	private Map<String, Object> _requestMap;
	public static final String DATASOURCE = ".DATASOURCE",
							   READONLY = ".READONLY"; 
	
	protected FacesContext getFacesContext() {
		if (this._context == null) {
			this._context = FacesContext.getCurrentInstance();
		}
		return this._context;
	}
	
	protected Map<String, Object> getRequestMap() {
		if (this._requestMap == null) {
			this._requestMap = TypedUtil.getRequestMap(getFacesContext().getExternalContext());
		}
		return this._requestMap;
	}
	
	/**
	 * Gets a value indicating if the provided component can be published at the view level.
	 * @param component the {@link UIComponent} for which to query
	 * @return <code>true</code> if the component can be published to the view, <code>false</code> otherwise
	 */
	public boolean isAllowCreateViewPublish(UIComponent component) {
		// A data iterator itself never publishes at view level.
		if (component instanceof FacesDataIterator) {
			return false;
		}
		
		boolean found = false;
		
		// Any FacesDataIterator ancestor up to the root also forbids view-level publishing.
		UIComponent parent = component.getParent();
		while (parent != null) {
			if (parent instanceof FacesDataIterator) {
				found = true;
				break;
			}
			parent = parent.getParent();
		}
		return found ? false : true;
	}
	
	/**
	 * Pushes the control data (composite data, data sources, data contexts and publishing resources) of a component. 
	 * @param component the {@link UIComponent} for which control data is being pushed 
	 * @return <code>pushList</code> this stores the {@link ShadowedObject} in an {@link ArrayList}
	 */
	public List<ShadowedObject> publishControlData(UIComponent component) throws FacesException {
		FacesContext fc = getFacesContext();
		List<DataSource> lData = getDataList(component);
		List<DataContext> contexts = getDataContextList(fc, component);
		PropertyMap compositeProperty = getPropertyMap(component);
		List<DataPublishingObject> rObjects = getPublishingResources(component);
		
		// With nothing to publish, the shared immutable empty list is returned; it cannot be added
		// to, which pushShadowObjects accounts for.
		if (lData.isEmpty() && contexts.isEmpty() && compositeProperty == null && rObjects.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<ShadowedObject> pushList = new ArrayList<ShadowedObject>();
		Map<String, Object> requestMap = TypedUtil.getRequestMap(fc.getExternalContext());

		try {
			// Publishing order is composite data, data sources, data contexts, then view
			// resources, so later steps can overwrite request variables set by earlier ones. All
			// of them record their shadowed values in the same pushList.
			if (compositeProperty != null) {
				pushCompositeData(fc, component, pushList, requestMap, compositeProperty);
			}
			
			if (!lData.isEmpty()) {
				for (DataSource c : lData) {
					c.pushData(fc, component, requestMap, pushList);
				}
			}
			
			if (!contexts.isEmpty()) {
				for (DataContext dc : contexts) {
					dc.pushData(fc, component, requestMap, pushList);
				}
			}
			
			if (!rObjects.isEmpty()) {
				for (DataPublishingObject dp : rObjects) {
					dp.pushData(fc, component, requestMap, pushList);
				}
			}
		}catch (Exception e) {
			// The list is discarded on failure, and values already written to the request map by
			// earlier steps stay there. A FacesExceptionEx is rethrown as is; anything else is
			// wrapped.
			logUnableToPushData(e);
			pushList.clear();
			if (e instanceof FacesExceptionEx) {
			    throw (FacesExceptionEx)e;
			}
			throw new FacesExceptionEx(e);
		}
		return pushList;
	}
	
	/**
	 * Pushes composite data. 
	 * @param pushList the ShadowedObject list to keep track of pushed data
	 * @param component the {@link UIComponent} for which composite data is being pushed
	 * @param compositeData the {@link PropertyMap} representing the bound data
	 */
	public void pushCompositeData(List<ShadowedObject> pushList, UIComponent component, PropertyMap compositeData) {
		pushCompositeData(getFacesContext(), component, pushList, getRequestMap(), compositeData);
	}
	
	private void pushCompositeData(FacesContext fc, UIComponent component, List<ShadowedObject> pushList, Map<String, Object> requestMap, PropertyMap compositeData) {
		// The previous "compositeData" value is recorded before the new map is put, so a later pop
		// restores whatever was there, e.g. an enclosing component's map.
		addShadowedData(requestMap, pushList, "compositeData"); // $NON-NLS-1$
		compositeData.beginEvaluateRoot(fc, component);
		// Add the property map into the request scope
		requestMap.put("compositeData", compositeData); // $NON-NLS-1$
	}
	
	/**
	 * Pushes a {@link DataPublishingObject}. 
	 * @param pushList the ShadowedObject list to keep track of pushed data
	 * @param component the {@link UIComponent} for which the object is being pushed
	 * @param obj the {@link DataPublishingObject}
	 */
	public void pushPublishingObject(UIComponent component, List<ShadowedObject> pushList, DataPublishingObject obj) throws FacesException {
		// The publishing object records its own shadowed values into pushList.
		obj.pushData(getFacesContext(), component, getRequestMap(), pushList);
	}
	
	/**
	 * Pops a {@link DataPublishingObject}. 
	 * @param pushList the ShadowedObject list that holds data
	 * @param component the {@link UIComponent} for which the object is being popped
	 * @param obj the {@link DataPublishingObject}
	 */
	public void popPublishingObject(List<ShadowedObject> pushList, UIComponent component, DataPublishingObject obj) {
		FacesContext fc = getFacesContext();
		Map<String, Object> requestMap = getRequestMap();
		// The object's own cleanup runs before the shadowed request variables are restored.
		obj.popData(fc, component, requestMap);
		popShadowedData(fc, requestMap, pushList);
	}
	
	/**
	 * Logs an error message when data cannot be pushed. 
	 * @param xt the exception thrown
	 */
	private void logUnableToPushData(Exception xt) {
		// The message is only looked up when error logging is enabled.
		if(CoreLogger.get().isErrorEnabled()) {
			String msg = ResourceHandler.getLoggingString("err.DataUtil.Unabletopushdatabecause0"); // $NON-NLS-1$
			CoreLogger.get().error(xt, msg, new Object[]{xt.getLocalizedMessage()});
		}
	}
	
	/**
	 * Revokes and removes control data. 
	 * @param pushList the ShadowedObject list used for popping data
	 * @param c the {@link UIComponent} for which data is being revoked and/or removed
	 */
	public void revokeControlData(List<ShadowedObject> pushList, UIComponent c) throws FacesException {
		// Pop order: data sources, data contexts, view resources, then the shadowed variables are
		// restored, and composite data is ended last.
		FacesContext fc = getFacesContext();
		Map<String, Object> requestMap = getRequestMap();

		// Pop the data sources
		List<DataSource> lData = getDataList(c);
		if (!lData.isEmpty()) {
			for (DataSource ds : lData) {
				ds.popData(fc, c, requestMap);
			}
		}
		// And context objects
		List<DataContext> contexts = getDataContextList(fc, c);
		if (!contexts.isEmpty()) {
		    for (DataContext dc : contexts) {
		        dc.popData(fc, c, requestMap);
		    }
		}
		// Pop the generic resource objects
		List<DataPublishingObject> recycleObjects = getPublishingResources(c);

		if (!recycleObjects.isEmpty()) {
			for (DataPublishingObject o : recycleObjects) {
				o.popData(fc, c, requestMap);
			}
		}

		// Revert back to the old ones
		popShadowedData(fc, requestMap, pushList);
		
		// Here endEvaluateRoot runs after the shadowed "compositeData" variable has already been
		// restored.
		PropertyMap compositeData = getPropertyMap(c);
		// And also composite data
		if (compositeData != null) {
			popCompositeData(fc, c, compositeData);
		}
	}
	
	/**
	 * Removes composite data. 
	 * @param pushList the ShadowedObject list used for popping data
	 * @param c the {@link UIComponent} for which composite data is being removed
	 * @param compositeData the {@link PropertyMap} representing the bound data for the component
	 */
	public void popCompositeData(List<ShadowedObject> pushList, UIComponent c, PropertyMap compositeData) {
		FacesContext fc = getFacesContext();
		// Here endEvaluateRoot runs before the shadowed variables are restored, the opposite order
		// from revokeControlData.
		popCompositeData(fc, c, compositeData);
		popShadowedData(fc, getRequestMap(), pushList);
	}
	
	private void popCompositeData(FacesContext fc, UIComponent c, PropertyMap compositeData) {
		compositeData.endEvaluateRoot(fc, c);
	}

	/**
	 * Gets the view root resources that are data publishing objects. 
	 * @param component the {@link UIComponent} for which data is contained
	 * @return {@link List} a list of {@link DataPublishingObject}s
	 */
	private List<DataPublishingObject> getPublishingResources(UIComponent component) {
		// Only a UIViewRootEx carries resources. A list is allocated only when at least one
		// resource is a DataPublishingObject, keeping resource order; otherwise the shared empty
		// list is returned.
		if (component instanceof UIViewRootEx) {
			UIViewRootEx viewRoot = (UIViewRootEx)component;
			List<Resource> resources = viewRoot.getResources();
			if (resources != null && !resources.isEmpty()) {
				List<DataPublishingObject> dpObjs = null;
				for (Resource resource : resources) {
					if (resource instanceof DataPublishingObject) {
						DataPublishingObject dp = (DataPublishingObject)resource;
						if (dpObjs == null) {
							dpObjs = new ArrayList<DataPublishingObject>();
						}
						dpObjs.add(dp);
					}
				}
				if (dpObjs != null) {
					return dpObjs;
				}
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Gets the data sources. 
	 * @param component the {@link UIComponent} for which data sources are being retrieved
	 * @return {@link List} a list of {@link DataSource}s
	 */
	private List<DataSource> getDataList(UIComponent component) {
		if (component instanceof FacesDataProvider) {
			return ((FacesDataProvider) component).getData();
		}
		return Collections.emptyList();
	}
	
	/**
	 * Gets the data contexts. 
	 * @param component the {@link UIComponent} for which the data contexts are being retrieved
	 * @return {@link List} a list of {@link DataContext}s
	 */
	private List<DataContext> getDataContextList(FacesContext fctx, UIComponent component) {
	    if (component instanceof FacesDataProvider) {
	        return ((FacesDataProvider)component).getDataContexts();
	    }
	    return Collections.emptyList();
	}

	private PropertyMap getPropertyMap(UIComponent component) {
		if (component instanceof FacesPropertyProvider) {
			return ((FacesPropertyProvider)component).getPropertyMap();
		}
		return null;
	}
	
	private void addShadowedData(Map<String, Object> requestMap, List<ShadowedObject> sList, String var) {
		// Null or empty names are skipped and nothing is recorded.
		if (StringUtil.isEmpty(var)) {
			return;
		}
		// An absent variable is recorded as null, which popShadowedData later turns into a
		// removal.
		Object current = requestMap.get(var);
		sList.add(new ShadowedObject(current, var));
	}
	
	/**
	 * Stores a list of objects in a request scope generic map. 
	 * @param pushList the ShadowedObject list in which the data is stored
	 * @param vars the variable names to store in the map
	 * @return {@link List} a list of {@link ShadowedObject}s
	 */
	public List<ShadowedObject> pushShadowObjects(List<ShadowedObject> pushList, String... vars) {
		// With no names the list comes back unchanged, even if it is null.
		if (vars == null || vars.length <= 0) {
			return pushList;
		}
		Map<String, Object> requestMap = TypedUtil.getRequestMap(getFacesContext().getExternalContext());
		for (String var : vars) {
			if (StringUtil.isEmpty(var)) {
				continue;
			}
			Object current = requestMap.get(var);
			
			// The identity check catches the shared empty list, which cannot be added to. A new
			// list then replaces it, so callers must keep the returned list. Only current values
			// are recorded; nothing is written to the request map.
			if (pushList == null || pushList == Collections.<ShadowedObject>emptyList()) {
				pushList = new ArrayList<ShadowedObject>();
			}
			pushList.add(new ShadowedObject(current, var));
		}
		return pushList;
	}
	
	private void popShadowedData(FacesContext c, Map<String, Object> requestMap, List<ShadowedObject> pushList) {
		if (pushList == null || pushList.isEmpty()) {
			return;
		}
		if (pushList.size() == 1) {
			ShadowedObject obj = pushList.get(0);
			// A null recorded value means the variable was absent or null before the push, so it
			// is removed rather than set to null.
			if (obj.getObject() != null) {
				requestMap.put(obj.getVar(), obj.getObject());
			} else {
				requestMap.remove(obj.getVar());
			}
		} else {
			// Entries are applied first to last. For a variable pushed twice on one list, the
			// second entry's value is what remains.
			for (ShadowedObject so : pushList) {
				if (so.getObject() != null) {
					requestMap.put(so.getVar(), so.getObject());
				} else {
					requestMap.remove(so.getVar());
				}
			}
		}
		// Clearing lets the list be reused for a later push and makes a second pop a no-op.
		pushList.clear();
	}
	
	/**
	 * Pairs a request-scope variable name with the value it had before being overwritten.
	 */
	public static class ShadowedObject {
		private Object _shadowedObject;
		private String _var;
		
		public ShadowedObject(Object obj, String var) {
			this._shadowedObject = obj;
			this._var = var;
		}
		
		public Object getObject() {
			return this._shadowedObject;
		}
		
		public String getVar() {
			return this._var;
		}
	}
	
	/**
	 * Stores an object in a request scope generic map. 
	 * @param pushList the ShadowedObject list in which the data is stored
	 * @param var the variable name to store in the map
	 * @param value the Object to be stored in the map
	 */
	public void pushObject(List<ShadowedObject> pushList, String var, Object value) {
		if (StringUtil.isEmpty(var)) {
			return;
		}
		Map<String, Object> requestMap = getRequestMap();
		// The old value is recorded before the new one is written. pushList must be a mutable
		// list, not the shared empty list.
		addShadowedData(requestMap, pushList, var);
		requestMap.put(var, value);
	}
	
	/**
	 * Creates a new {@link ArrayList} to be used for shadowing data
	 * @return {@link List} a list of {@link ShadowedObject}s
	 */
	public List<ShadowedObject> createShadowedList() {
		return new ArrayList<ShadowedObject>();
	}
	
	/**
	 * Pops the objects out of the request scope generic map. 
	 * @param pushList the ShadowedObject list used for popping data
	 */
	public void popObjects(List<ShadowedObject> pushList) {
		popShadowedData(getFacesContext(), getRequestMap(), pushList);
	}
	
	/**
	 * Pushes the data in a given data source. 
	 * @param component the {@link UIComponent} for which data is being pushed
	 * @param ds the {@link DataSource}
	 */
	public List<ShadowedObject> pushDataSource(UIComponent component, DataSource ds) {
		// Each call gets a fresh list, so each data source's shadowed values are tracked and
		// popped separately.
		ArrayList<ShadowedObject> list = new ArrayList<ShadowedObject>();
		ds.pushData(getFacesContext(), component, getRequestMap(), list);
		return list;
	}
	
	/**
	 * Pops the data in a given data source. 
	 * @param pushList the ShadowedObject list used for popping data
	 * @param component the {@link UIComponent} for which data is being popped
	 * @param ds the {@link DataSource}
	 */
	public void popDataSource(List<ShadowedObject> pushList, UIComponent component, DataSource ds) {
		FacesContext fc = getFacesContext();
		Map<String, Object> requestMap = getRequestMap();
		ds.popData(fc, component, requestMap);
		popShadowedData(fc, requestMap, pushList);
	}
	
	/**
	 * Does nothing by default.
	 *  @param context the {@link FacesContext} to use for rendering
	 *  @param component the {@link UIComponent} for which data is being rendered
	 *  @throws IOException if an io exception occurs while writing markup 
	 */ 
	public void encodeDatasources(FacesContext context, UIComponent component) throws IOException {
	}
	
}
