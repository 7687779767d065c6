/*
 * Base class for page data sources that keep a loaded data container in view scope or in another
 * bean-manager scope, stored under a bean id that is recomputed each rendering pass.
 * beginRuntimeProperties picks or creates a RuntimeProperties record, refreshes its unique and
 * bean ids, and sets it as current until endRuntimeProperties clears it. A component with no
 * FacesRowIndex ancestor gets one record; a nested one gets a record per row-index path. pushData
 * and popData bracket that span around publishing the data variables. getDataContainer calls the
 * subclass load when no container is stored or its id differs from the unique id, and save runs
 * the subclass save against each recorded row's container. saveState and restoreState carry the
 * settings, runtime records and view-scoped containers between requests.
 */
package com.ibm.xsp.model;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.beanmanagement.FacesBeanManager;
import com.ibm.xsp.complex.ValueBindingObjectImpl;
import com.ibm.xsp.component.FacesRowIndex;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.util.DataPublisher;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public abstract class AbstractDataSource extends ValueBindingObjectImpl implements DataSource {

	private String _var;

	private String _scope;

	private boolean _ignoreRequestParams;

	private boolean _ignoreRequestParams_set;

	private String _requestParamPrefix;

	/**
	 * Rendering sequence last seen by beginRuntimeProperties; when the context reports a different
	 * one, the per-row records are discarded.
	 */
	private int _renderingSequenceId;

	/**
	 * Prefix built once by computeUniqueBeanId; row indexes are appended to it on each call rather
	 * than stored.
	 */
	private String _uniqueBeanId;

	/**
	 * View-scoped containers keyed by bean id, held on the data source itself so saveState can
	 * persist them.
	 */
	private HashMap<String, DataContainer> _viewDataContainer;

	private RuntimeProperties _singleRuntimeProperties;

	private Map<String, RuntimeProperties> _repeatRuntimeProperties;

	/**
	 * Per-instance ids for one rendering context; serializable because the records are part of the
	 * saved state, and _renderingSequenceId marks the pass the ids were computed for.
	 */
	protected static class RuntimeProperties implements Serializable {
		private static final long serialVersionUID = 1L;
		public String _beanId;
		public String _uniqueId;
		public int _renderingSequenceId;
	}

	public AbstractDataSource() {
	}

	/**
	 * When no record is current, opens one only for this read and clears it in finally, so a call
	 * outside pushData/popData leaves no current record behind.
	 */
	@Override
	public final String getBeanId() {
		if(hasRuntimeProperties()) {
			return getRuntimeProperties()._beanId;
		}
		beginRuntimeProperties();
		try {
			return getRuntimeProperties()._beanId;
		} finally {
			endRuntimeProperties();
		}
	}

	@Override
	public final String getUniqueId() {
		if(hasRuntimeProperties()) {
			return getRuntimeProperties()._uniqueId;
		}
		beginRuntimeProperties();
		try {
			return getRuntimeProperties()._uniqueId;
		} finally {
			endRuntimeProperties();
		}
	}

	/**
	 * Only application and session scope count as shared; then the bean id equals the unique id,
	 * so instances producing the same unique id share one container, while a null scope means view
	 * and is not shared.
	 */
	protected boolean isDataShared() {
		String effectiveScope = getEffectiveScope();
		if(StringUtil.equals(effectiveScope, "application")
				|| StringUtil.equals(effectiveScope, "session")) {
			return true;
		}
		return false;
	}

	/**
	 * Example: client id "f:ds", id "ds" and var "doc" give "__f:dsds|doc"; inside a repeat at row
	 * 3 nested in an outer row 0 the result is "__f:dsds|doc|3|0", nearest row first.
	 */
	protected String computeUniqueBeanId() {
		if(_uniqueBeanId == null) {
			StringBuilder b = new StringBuilder();
			b.append("__");
			UIComponent ds = getComponent();
			b.append(ds.getClientId(FacesContext.getCurrentInstance()));
			b.append(ds.getId());
			b.append('|');
			b.append(_var);
			_uniqueBeanId = b.substring(0);
		}
		if(isNestedInUIIterator()) {
			StringBuilder b = new StringBuilder();
			b.append(_uniqueBeanId);
			UIComponent parent = getComponent().getParent();
			while(parent!=null) {
				if(parent instanceof FacesRowIndex) {
					b.append('|');
					b.append(((FacesRowIndex)parent).getRowIndex());
				}
				parent = parent.getParent();
			}
			return b.toString();
		} else {
			return _uniqueBeanId;
		}
	}

	/**
	 * Cached result of the parent walk; transient, so it is recomputed after state is restored.
	 */
	private transient Boolean _nestedIterator;
	protected boolean isNestedInUIIterator() {
		UIComponent component = getComponent();
		// With no component the answer is false and is not cached, so a later call with a
		// component still walks the tree.
		if(component==null) {
			return false;
		}
		if(_nestedIterator!=null) {
			return _nestedIterator;
		}
		component = component.getParent();
		while(component!=null) {
			if(component instanceof FacesRowIndex) {
				_nestedIterator = Boolean.TRUE;
				return _nestedIterator;
			}
			component = component.getParent();
		}
		_nestedIterator = Boolean.FALSE;
		return _nestedIterator;
	}

	/**
	 * Its result becomes the record's unique id, which getDataContainer compares with the stored
	 * container's id to decide whether to reload.
	 */
	protected abstract String composeUniqueId();

	private transient RuntimeProperties _currentRuntimeProperties;
	protected boolean hasRuntimeProperties() {
		if(_currentRuntimeProperties!=null) {
			return true;
		}
		return false;
	}
	protected RuntimeProperties getRuntimeProperties() {
		return _currentRuntimeProperties;
	}
	protected RuntimeProperties createRuntimeProperties() {
		return new RuntimeProperties();
	}
	protected void initializeRuntimeProperties(RuntimeProperties props) {
	}
	/**
	 * Selects the record for the current row path, creates it on first use, recomputes its ids at
	 * most once per record per rendering pass, and leaves it current until endRuntimeProperties.
	 */
	protected void beginRuntimeProperties() {
		FacesContext context = getFacesContext();
		int currentId = ((FacesContextEx)context).getRenderingSequence();
		// A new pass drops only the per-row map; the single record is kept and just has its ids
		// refreshed below.
		if(currentId!=_renderingSequenceId) {
			_renderingSequenceId = currentId;
			// Reset the repeat properties
			_repeatRuntimeProperties = null;
		}
		RuntimeProperties props;
		if(_singleRuntimeProperties!=null) {
			props = _singleRuntimeProperties;
		} else if(_repeatRuntimeProperties!=null) {
			String key = computeRuntimeKey();
			props = _repeatRuntimeProperties.get(key);
			if(props==null) {
				props = createRuntimeProperties();
				_repeatRuntimeProperties.put(key, props);
			}
		} else {
			// First use decides the mode; request parameters are read only in this branch, so once
			// while the single record exists, or each time the per-row map is rebuilt after a new
			// pass.
			if(isNestedInUIIterator()) {
				_repeatRuntimeProperties = new HashMap<String, RuntimeProperties>();
				String key = computeRuntimeKey();
				props = createRuntimeProperties();
				_repeatRuntimeProperties.put(key, props);
			} else {
				_singleRuntimeProperties = createRuntimeProperties();
				props = _singleRuntimeProperties;
			}
			if(!isIgnoreRequestParams()) {
				RequestMap rm = new RequestMap(context);
				readRequestParams(context, rm);
			}
		}
		if(currentId!=props._renderingSequenceId) {
			props._renderingSequenceId = currentId;
			initializeRuntimeProperties(props);
			// Computed after initializeRuntimeProperties, so composeUniqueId sees whatever the
			// subclass stored on the record.
			props._uniqueId = composeUniqueId();
			if(isDataShared()) {
				props._beanId = props._uniqueId;
			} else {
				props._beanId = computeUniqueBeanId();
			}
		}
		_currentRuntimeProperties = props;
	}
	protected void endRuntimeProperties() {
		_currentRuntimeProperties = null;
	}
	/**
	 * Joins row indexes from the innermost iterator outward: row 2 inside outer row 5 gives "2:5";
	 * with no FacesRowIndex ancestor the key is empty.
	 */
	private String computeRuntimeKey() {
		StringBuilder b = new StringBuilder();
		UIComponent c = getComponent();
		while(c!=null) {
			if(c instanceof FacesRowIndex) {
				int rowIndex = ((FacesRowIndex)c).getRowIndex();
				if(b.length()>0) {
					b.append(':');
				}
				b.append(rowIndex);
			}
			c = c.getParent();
		}
		return b.toString();
	}

	//
	// Accessors for the properties
	//
	public static final String[] NO_VARS = new String[0];
	@Override
	public String[] getVars() {
		String varName = getVar();
		// A null or empty var yields no names, so pushData publishes nothing.
		return StringUtil.isEmpty(varName) ? NO_VARS : new String[] { varName };
	}

	@Override
    public String getVar() {
	    return _var;
    }

	@Override
    public void setVar(String var) {
	    this._var = var == null ? null : var.trim();
    }

	@Override
    public String getScope() {
		// A set value wins; otherwise the "scope" binding is evaluated on every call and not
		// cached.
		if(_scope==null) {
			ValueBinding vb = getValueBinding("scope");
			if(vb!=null) {
				return (String)vb.getValue(getFacesContext());
			}
		}
	    return _scope;
    }

	public String getEffectiveScope() {
		String s = getScope();
		return s == null ? "view" : s;
	}

	@Override
    public void setScope(String scope) {
	    this._scope = scope;
    }

	@Override
	public boolean isIgnoreRequestParams() {
		// The _set flag tells an explicit false apart from unset; an unset property with no
		// binding, or a binding that yields null, means false.
		if(_ignoreRequestParams_set) {
			return _ignoreRequestParams;
		}
		ValueBinding vb = getValueBinding("ignoreRequestParams");
		if(vb!=null) {
			Object o = vb.getValue(getFacesContext());
			if(o!=null) {
				return (Boolean)o;
			}
		}
		return false;
	}

	@Override
	public void setIgnoreRequestParams(boolean ignoreRequestParams) {
	    this._ignoreRequestParams = ignoreRequestParams;
	    _ignoreRequestParams_set=true;
    }

	@Override
	public String getRequestParamPrefix() {
		// Same lookup order as getScope: a set value, then the "requestParamPrefix" binding
		// evaluated per call.
		if(_requestParamPrefix==null) {
			ValueBinding vb = getValueBinding("requestParamPrefix");
			if(vb!=null) {
				return (String)vb.getValue(getFacesContext());
			}
		}
	    return _requestParamPrefix;
    }

	@Override
    public void setRequestParamPrefix(String requestParamPrefix) {
	    this._requestParamPrefix = requestParamPrefix;
    }


	//
	// DataSource implementation. This only takes care of returning the current data container
	// and refreshing it if necessary
	//

	@Override
    public DataContainer getDataContainer() {
		// Get the current data container
		FacesContext context = getFacesContext();
		if(context==null) {
			return null;
		}
		DataContainer dc = getDataContainer(context);
		// Reloads when nothing is stored or the stored container's id no longer matches: a
		// container with id "A" while the unique id is now "B" is replaced by a fresh load stored
		// under the same bean id.
		if(dc==null || !StringUtil.equals(dc.getId(),getUniqueId())) {
			// Load the data
			FacesContextEx contextEx = (FacesContextEx)context;
			int prevDataSourceMode = contextEx.getDataSourceMode();
			try {
				// Mode 1 is active only during load; finally restores the previous mode even when
				// load throws, and an IOException is rethrown wrapped in FacesExceptionEx.
				contextEx.setDataSourceMode(1);
				dc = load(context);
			} catch(IOException ex) {
				throw new FacesExceptionEx(ex);
			} finally {
				contextEx.setDataSourceMode(prevDataSourceMode);
			}
			// A null load result is not stored, so the next call tries to load again.
			if(dc!=null) {
				putDataContainer(context, dc);
			}
		}
		return dc;
	}

	@Override
    public void refresh() {
		// Simply get the current data container after flushing the previous one
		FacesContext context = getFacesContext();
		if(context==null) {
			return;
		}
		// Storing null under the bean id makes the following getDataContainer call load again.
		putDataContainer(context, null);
		getDataContainer();
	}

	/**
	 * Outside a pushData/popData span, saves the container of each recorded row; every row is
	 * attempted and the result is false if any save returned false.
	 */
	@Override
	public boolean save(FacesContext context, boolean remove) throws FacesExceptionEx {
		boolean res = true;
		if(_currentRuntimeProperties==null) {
			if(_singleRuntimeProperties!=null) {
				_currentRuntimeProperties = _singleRuntimeProperties;
				try {
					res = _saveData(context, remove);
				} finally {
					_currentRuntimeProperties = null;
				}
			} else if(_repeatRuntimeProperties!=null) {
				Iterator<RuntimeProperties> it = _repeatRuntimeProperties.values().iterator();
				while(it.hasNext()) {
					_currentRuntimeProperties = it.next();
					try {
						boolean done = _saveData(context, remove);
						if(!done) {
							// Remember that at least one save failed
							res = false;
						}
					} finally {
						_currentRuntimeProperties = null;
					}
				}
			}
		} else {
			res = _saveData(context, remove);
		}
		return res;
	}
	private boolean _saveData(FacesContext context, boolean remove) throws FacesExceptionEx {
		// A read-only source, or one with no stored container, reports success without saving.
		if(isReadonly()) {
			return true;
		}
		DataContainer dc = getDataContainer(context);
		if(null!=dc) {
			FacesContextEx contextEx = (FacesContextEx)context;
			int prevDataSourceMode = contextEx.getDataSourceMode();
			try {
				// Mode 2 marks the save call and is restored in finally; the bean is removed only
				// after save returns true.
				contextEx.setDataSourceMode(2);
				if(!save(context, dc)){
					return false;
				}
			} finally {
				contextEx.setDataSourceMode(prevDataSourceMode);
			}
			if (remove) {
				removeBean(context);
			}
		}
		return true;
	}

	/**
	 * Begins the record here and leaves it current for the nested components until popData ends
	 * it; each var publishes the data object plus var.READONLY and var.DATASOURCE.
	 */
	@Override
    public void pushData(FacesContext context, UIComponent parent,
                         Map<String,Object> saved, List<DataPublisher.ShadowedObject> requestScopeVariables) throws com.ibm.xsp.FacesExceptionEx {
		beginRuntimeProperties();
		String[] vars = getVars();
		Object dataObject = getDataObject();
		boolean readonly = isReadonly();
		DataPublisher dataPublisher = ((FacesContextEx)context).getDataPublisher();
		for(int i=0; i<vars.length; i++) {
			dataPublisher.pushObject(requestScopeVariables, vars[i], dataObject);
			dataPublisher.pushObject(requestScopeVariables, vars[i]+".READONLY", readonly);
			dataPublisher.pushObject(requestScopeVariables, vars[i]+".DATASOURCE", this);
		}
    }

	@Override
    public void popData(FacesContext context, UIComponent parent, Map<String,Object> saved) throws com.ibm.xsp.FacesExceptionEx {
		endRuntimeProperties();
	}

    public boolean removeBean(FacesContext facesContext, String scopeName) {
	    String s = getEffectiveScope();
    	// A null scopeName matches any scope; otherwise the bean is removed only when the name
    	// equals the effective scope.
    	if (scopeName == null || StringUtil.equals(scopeName, s)) {
    		removeBean(facesContext);
    		return true;
    	}
    	return false;
    }

	//
	// Methods that have to be overriden
	//

	/**
	 * Returns the data represented by this data source.
	 * <p>
	 * The returned objectis opaque to this data source.
	 * The actual type of the data depends of what is loaded/saved by this data source.
	 * </p>
	 * <p>The returned object should never be modified, it should always reflects the value returned by the data source.</p>
	 * @return the data object
	 */
	public abstract Object getDataObject();

	/**
	 * Check whether the underlying data source is readonly.
	 * <p>A read-only data source cannot be edited by the user.</p>
	 * @return true if the underlying data is readonly
	 */
	@Override
	public abstract boolean isReadonly();

	/**
	 * Save the current data container
	 * @param context the current faces context
	 */
	public abstract boolean save(FacesContext context, DataContainer dc) throws com.ibm.xsp.FacesExceptionEx;

	/**
	 * Load the data represented by this data source
	 * This method should create a brand new data container each time it is called
	 * @throws IOException in case of any error loading the data
	 */
	public abstract DataContainer load(FacesContext context) throws java.io.IOException;

	/**
	 * Read the request parameters, if any
	 * <p>
	 * This method is called unless the request parameters are ignored by this data source.
	 * </p>
	 */
	public abstract void readRequestParams(FacesContext context, Map<String, Object> params);

	@Override
	public Object saveState(FacesContext context) {
		if(isTransient()) {
	        return null;
        }
		Object[] state = new Object[11];
		state[0] = super.saveState(context);
		state[1] = _var;
		state[2] = _scope;
		state[3] = _ignoreRequestParams ? Boolean.TRUE : Boolean.FALSE;
		state[4] = _ignoreRequestParams_set ? Boolean.TRUE : Boolean.FALSE;
		state[5] = _requestParamPrefix;
		// Runtime records and view containers are persisted, so ids and loaded data survive into
		// the next request.
		state[6] = _singleRuntimeProperties;
		state[7] = _repeatRuntimeProperties;
		state[8] = _renderingSequenceId;
		state[9] = _uniqueBeanId;
		state[10] = _viewDataContainer;
		return state;
	}

	@Override
	public void restoreState(FacesContext context, Object value) {
		if(isTransient()) {
	        return;
        }
		Object[] state = (Object[])value;
		super.restoreState(context, state[0]);
		_var = (String)state[1];
		_scope = (String)state[2];
		_ignoreRequestParams = (Boolean)state[3];
		_ignoreRequestParams_set = (Boolean)state[4];
		_requestParamPrefix = (String)state[5];
		_singleRuntimeProperties = (RuntimeProperties)state[6];
		_repeatRuntimeProperties = TypedUtil.toAnyMap((Map)state[7]);
		_renderingSequenceId = (Integer)state[8];
		_uniqueBeanId = (String)state[9];
		_viewDataContainer = (HashMap)state[10];
	}

	//
	// The following methods manage the data containers in their scope
	//
 	protected UIViewRootEx getViewRoot(FacesContext context) {
 		// Falls back to the component's own root when the context has no view root yet.
 		UIViewRoot root = context.getViewRoot();
 		if(root==null) {
 			root = FacesUtil.getViewRoot(getComponent());
 		}
 		return (UIViewRootEx)root;
 	}

	/**
	 * Stores under the current bean id, opening a temporary record if none is current; view scope
	 * keeps the container in _viewDataContainer, and any other scope needs a bean manager or a
	 * FacesExceptionEx is thrown.
	 */
	public void putDataContainer(FacesContext context, DataContainer dc) {
		if(StringUtil.equals(getEffectiveScope(), "view")) {
			if(_viewDataContainer==null) {
				_viewDataContainer = new HashMap<String, DataContainer>();
			}
			String beanId = getBeanId();
			_viewDataContainer.put(beanId,dc);
		} else {
			ApplicationEx application = (ApplicationEx)context.getApplication();
			String eScope = getEffectiveScope();
			FacesBeanManager fbm = application.getBeanManager(eScope);
			if(fbm==null) {
				// No bean manager exists for this scope
				String message = StringUtil.format(ResourceHandler.getString("AbstractDataSource.Unsupportedscope0"), eScope);
				throw new FacesExceptionEx(message);
			}
			fbm.putBean(context, getBeanId(), dc);
		}
	}
	/**
	 * Unlike putDataContainer, a scope with no bean manager yields null instead of an exception.
	 */
	protected DataContainer getDataContainer(FacesContext context) {
		// First get the data container if scope/view
		String eScope = getEffectiveScope();
		if(StringUtil.equals(eScope, "view")) {
			if(_viewDataContainer!=null) {
				String beanId = getBeanId();
				return _viewDataContainer.get(beanId);
			}
			return null;
		}
		// Else, get it from the bean manager
		ApplicationEx application = (ApplicationEx)context.getApplication();
		FacesBeanManager fbm = application.getBeanManager(eScope);
		if(fbm==null){
			return null;
		}
		return fbm.getBean(context, getBeanId());
	}
	protected void removeBean(FacesContext context) {
		// First get the data container if scope/view
		String eScope = getEffectiveScope();
		if(StringUtil.equals(eScope, "view")) {
			if(_viewDataContainer!=null) {
				String beanId = getBeanId();
				_viewDataContainer.remove(beanId);
				// The empty map is dropped so saveState writes null instead of an empty map.
				if(_viewDataContainer.isEmpty()) {
					_viewDataContainer = null;
				}
			}
			return;
		}
		// Else, get it from the bean manager
		ApplicationEx application = (ApplicationEx)context.getApplication();
		FacesBeanManager fbm = application.getBeanManager(eScope);
		if(fbm==null){
			return;
		}
		fbm.removeBean(context, getBeanId());
	}

	//
	// Prefix utils
	//
	protected String prefixRequestParam(String p) {
		// Prefix "doc_" turns "id" into "doc_id"; a null or empty prefix leaves the name
		// unchanged.
		String prefix = getRequestParamPrefix();
		return StringUtil.isNotEmpty(prefix) ? prefix+p : p;
	}

    //
    // Read-only view of the request attributes, falling back to the
    // request parameters.
    private static class RequestMap implements Map<String, Object> {
	    private Map _requestMap;
	    private Map _requestParameterMap;

        /**
         * Request attributes take precedence over request parameters; only lookups are supported,
         * so readRequestParams implementations can use get, containsKey, isEmpty and size but not
         * iteration or changes.
         */
        RequestMap(FacesContext context) {
            ExternalContext exc = context.getExternalContext();
            _requestMap = exc.getRequestMap();
            _requestParameterMap = exc.getRequestParameterMap();
        }

        @Override
        public void clear() {
        }

        @Override
        public boolean containsKey(Object key) {
            if (!_requestMap.containsKey(key)) {
                if (!_requestParameterMap.containsKey(key)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean containsValue(Object value) {
            if (!_requestMap.containsValue(value)) {
                if (!_requestParameterMap.containsValue(value)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public Set entrySet() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object get(Object key) {
            Object retVal = _requestMap.get(key);
            // A null attribute value falls through to the parameter of the same name.
            if (retVal == null) {
                retVal = _requestParameterMap.get(key);
            }
            return retVal;
        }

        @Override
        public boolean isEmpty() {
            if (!_requestMap.isEmpty()) {
                return false;
            }
            if (!_requestParameterMap.isEmpty()) {
                return false;
            }
            return true;
        }

        @Override
        public Set keySet() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object put(String key, Object value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void putAll(Map t) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object remove(Object key) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int size() {
            // Keys present in both maps are counted twice.
            return _requestMap.size() + _requestParameterMap.size();
        }

        @Override
        public Collection values() {
            throw new UnsupportedOperationException();
        }
    }
}
