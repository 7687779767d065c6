/*
 * Repeats its child components once per row of a data model, showing the rows from first to
 * first+rows. The model is built lazily from a request-scoped data source or from the value, and
 * is dropped again by a request listener. When nested inside another iterator, a separate model is
 * cached for each path of enclosing row indexes. Every lifecycle phase publishes the var and
 * indexVar names, walks the visible rows by setting the row index, and revokes those names
 * afterwards. setRowIndex saves editable child values under per-row client ids before moving and
 * restores them after, so inputs keep their own state in each row. Ajax getrows requests render
 * more rows through an IteratorAjaxRenderer.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.ajax.RenderCallback;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.component.xp.XspDataIterator;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.event.FacesContextListener;
import com.ibm.xsp.event.IndexedFacesEvent;
import com.ibm.xsp.model.DataSource;
import com.ibm.xsp.model.ModelDataSource;
import com.ibm.xsp.model.TabularDataModel;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;
import com.ibm.xsp.page.parse.types.PersistenceTreeContent;
import com.ibm.xsp.registry.FacesDefinitionClass;
import com.ibm.xsp.renderkit.html_extended.IteratorAjaxRenderer;
import com.ibm.xsp.util.DataPublisher;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.RepeatingUtil;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.TypedUtil;
import com.ibm.xsp.util.ValueBindingUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.FacesWrapper;
import javax.faces.component.ContextCallback;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.NamingContainer;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.component.visit.VisitCallback;
import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitResult;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.faces.model.DataModel;
import javax.faces.render.Renderer;

/**
 * Data control for repeating through a list of data.
 */
public class UIDataIterator extends UIComponentBase implements NamingContainer, FacesDataIterator, FacesDefinitionClass,
		FacesRefreshableComponent,FacesAjaxComponent,FacesAttrsObject {

	public static final String		COMPONENT_TYPE		= "com.ibm.xsp.UIDataIterator";
	public static final String		COMPONENT_FAMILY	= "com.ibm.xsp.DataIterator";

	/**
	 * Used by getRows whenever the resolved row count is below 1, except for an allowed explicit
	 * zero.
	 */
	public static final int			DEFAULT_ROWS_PER_PAGE = 30;

	// State variables
	private Object value;
	private String var;
	/**
	 * A value of -1 means there is no current row: getClientId then adds no row suffix, and
	 * pushVars removes the row variables.
	 */
	private int index = -1;
	/**
	 * Keyed by a child's full client id, which includes the row index, so each row keeps its own
	 * entry; each Object[5] fills only slots 0 to 3.
	 */
	private Map<String, Object[]> savedValues;
	
	private int first = 0;
	/**
	 * Once setFirst has run, getFirst ignores any "first" binding.
	 */
	private boolean first_set;
	private int rows = 0;
	private boolean rows_set;
	
	private String _dir;
	private String _indexVar;
	private boolean _removeRepeat;
	private boolean _removeRepeat_set;
	private List<Attr> _attrs;

	// Implementation
	private transient Boolean _nestedIterator;
	/**
	 * Model used when this component is not nested in another FacesDataIterator.
	 */
	private transient DataModel _dataModel;
	/**
	 * Models for the nested case, keyed by computeDataModelKey so each enclosing row gets its own
	 * model.
	 */
	private transient Map<String,DataModel> _dataModels;
	/**
	 * Transient and not written by saveState, so it reads false after a state restore.
	 */
	private transient boolean _repeatControls;
	/**
	 * Registered at most once; the listener clears this field when the context is released, so the
	 * next request registers again.
	 */
	private transient FacesContextListener		_contextListener;
	/**
	 * Holds the shadowed request values between publishControlData and revokeControlData.
	 */
	private transient List<DataPublisher.ShadowedObject> _shadowedObjects;

	public UIDataIterator() {
	}

	/**
	 * Drops only the transient caches; the next getDataModel call rebuilds from the current value.
	 */
	public void _xspCleanTransientData() {
		// Clean up the data model
		this._dataModel = null;
		this._dataModels = null;
		this._shadowedObjects = null;
	}

	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	/**
	 * Picks the concrete class at page parse time: a repeatControls literal that Boolean.valueOf
	 * reads as true gives UIRepeat. Anything else, or no such attribute, gives XspDataIterator.
	 */
	public Class<? extends UIComponent> getJavaClass(FacesInstance instance) {
		PersistenceTreeContent c = instance.getValue("repeatControls");
		if(c!=null) {
			boolean t = Boolean.valueOf( ((FacesPrimitiveInstance)c).getValue() );
			if(t) {
				return UIRepeat.class;
			}
			return XspDataIterator.class;
		}
		return XspDataIterator.class;
	}
	

	/**
	 * When nested, a model is cached per key. For example, the copy inside outer row 2 uses key
	 * "2", and a later visit to outer row 3 creates and stores a separate model.
	 */
	public DataModel getDataModel() {
		if(isNestedInUIIterator()) {
			if(_dataModels==null) {
				_dataModels = new HashMap<String, DataModel>();
			}
			String key = computeDataModelKey();
			DataModel model = _dataModels.get(key);
			if(model==null) {
				model = createDataModel();
				_dataModels.put(key,model);
			}
			return model;
		}
		// Standard processing
		if(_dataModel==null) {
			_dataModel = createDataModel();
		}
		return _dataModel;
	}
	/**
	 * Only resolves when the value binding reduces to a simple expression. It then looks up the
	 * request attribute named by that expression plus ".DATASOURCE". It returns null if there is
	 * no binding, the expression is not simple, or the attribute is not a ModelDataSource.
	 */
	protected DataSource getDataSource() {
		ModelDataSource dataSource = null;
		FacesContext facesContext = getFacesContext();
		
		ValueBinding b = this.getValueBinding("value");
		if (b != null) {
			String expr = ValueBindingUtil.parseSimpleExpression(b.getExpressionString());
			if (StringUtil.isNotEmpty(expr)) {
				String attr = expr+".DATASOURCE";
				Object o = facesContext.getExternalContext().getRequestMap().get(attr);
				if (o instanceof ModelDataSource) {
					dataSource = (ModelDataSource)o;
				}
			}
		}			
		return dataSource;
	}
	/**
	 * Order of preference: the data source's own model first, then a model the application builds.
	 * If neither gives a model, it falls back to wrapping getValue().
	 */
	protected DataModel createDataModel() {
		DataModel model = null;
		FacesContext facesContext = getFacesContext();
		ApplicationEx app = (ApplicationEx) getFacesContext().getApplication();
		DataSource dataSource = getDataSource();
		if(dataSource!=null) {
			if(dataSource instanceof ModelDataSource) {
				model = ((ModelDataSource)dataSource).getDataModel();
			} else {
				model = app.createDataModel(dataSource);
			}
		}
		if(model==null) {
			model = app.createDataModel(getValue());
		}

		// Let a tabular model know which control it belongs to
		if(model!=null) {
			// Lets a tabular model find the control it belongs to.
			if(model instanceof TabularDataModel) {
				((TabularDataModel)model).setDataControl(this);
			}
		}

		// Need to register a context listener in order to clear up the data
		// model at the end of the request
		installFacesListener(facesContext);

		return model;
	}			
	/**
	 * Clears the cached models when the context is released, and again before rendering. This
	 * makes the render phase rebuild its model after any updates made in earlier phases.
	 */
	private void installFacesListener(FacesContext context) {
		if (_contextListener == null) {
			FacesContextEx xContext = (FacesContextEx) context;
			_contextListener = new FacesContextListener() {
				public void beforeContextReleased(FacesContext context) {
					_contextListener = null; // gc
					// Clean up the data model
					_dataModel = null;
					_dataModels = null;
				}
				public void beforeRenderingPhase(FacesContext context) {
					resetDataModel();
				}
			};
			xContext.addRequestListener(_contextListener);
		}
	}
	/**
	 * Walks the ancestors from the innermost outward and joins the row index of each
	 * FacesDataIterator with ':'. For example, a parent at row 3 inside a grandparent at row 1
	 * gives "3:1". With no iterator ancestors the key is "".
	 */
	protected String computeDataModelKey() {
		StringBuilder b = new StringBuilder();
		UIComponent c = getParent();
		while(c!=null) {
			if(c instanceof FacesDataIterator) {
				int index = ((FacesDataIterator)c).getRowIndex();
				if(b.length()>0) {
					b.append(':');
				}
				b.append(index);
			}
			c = c.getParent();
		}
		return b.toString();
	}
	protected void resetDataModel() {
		_dataModel = null;
		_dataModels = null;
	}
	public boolean gotoFirstPage() {
		return gotoRow(0);
	}

	/**
	 * The result can be negative. For example, first 10 with rows 30 gives -20; gotoRow then
	 * computes (-20/30)*30 = 0 with integer division, and setFirst keeps anything below 0 at 0.
	 */
	public boolean gotoPreviousPage() {
		int first = getFirst()-getRows();
		return gotoRow(first);
	}

	public boolean gotoNextPage() {
		int first = getFirst()+getRows();
		return gotoRow(first);
	}
	
	/**
	 * Passes Integer.MAX_VALUE so a tabular model that can grow is asked to count every row.
	 */
	public boolean gotoLastPage() {
		int rows = getRowCount(Integer.MAX_VALUE);
		return gotoRow(rows-1);
	}

	/**
	 * Aligns first to the start of the page that holds the row, capped at the last row. For
	 * example, with rows 30 and 100 rows, row 75 gives first 60; with only 50 rows, row 75 becomes
	 * 49 and first becomes 30. Always returns true.
	 */
	public boolean gotoRow(int row) {
		int rows = getRows();
		int actualRows = getRowCount();
		int actual = Math.min(row,actualRows-1);
		setFirst( (actual/rows)*rows );
		return true;
	}

	public boolean gotoPage(int newRows) {
		int rows = getRows();
		// With rows 30 and newRows 10, page is 3 and the target row is 90.
		int page = rows/newRows;
		return gotoRow(page*rows);
	}

	
	// ========================================================================
	// Property setters/getters
	// ========================================================================
	
	public String getDir() {
		// A local value wins, then the "dir" binding; with neither, the result is null.
		if(_dir!=null) {
			return _dir; 
		}
		ValueBinding b = getValueBinding("dir");
		if(b!=null) {
			return (String)b.getValue(getFacesContext());
		}
		return _dir; 
	}
	public void setDir(String dir) {
		this._dir = dir; 
	}

	/**
	 * An explicit setFirst wins, then a non-null "first" binding, then the field's default of 0.
	 */
	public int getFirst() {
		if (first_set) {
			return this.first;
		}
		ValueBinding b = this.getValueBinding("first");
		if (b != null) {
			Integer theFirst = (Integer) b.getValue(getFacesContext());
			if (theFirst != null) {
				return theFirst;
			}
		}
		return this.first;
	}

	public void setFirst(int first) {
		// Keeps first non-negative, which the paging methods rely on when they step back before
		// row 0.
		if (first < 0) {
			first = 0;
		}
		this.first = first;
		this.first_set = true;
	}

	public int getRows() {
		// Get the raw number of rows
		int r = _getRows();
		
		// Zero rows are allowed if the user really wants them
		if( r<1 && !(r==0 && RepeatingUtil.isAllowZeroRowsPerPage(getFacesContext()) && (rows_set || getValueBinding("rows")!=null))) {
			r = DEFAULT_ROWS_PER_PAGE; 
		}
		return r;
	}
	/**
	 * Returns the raw value without the default: set value first, then a non-null binding, then
	 * the field.
	 */
	private int _getRows() {
		if (rows_set) {
			return this.rows;
		}
		ValueBinding b = this.getValueBinding("rows");
		if (b != null) {
			Integer theRows = (Integer) b.getValue(getFacesContext());
			if (theRows != null) {
				return theRows;
			}
		}
		return this.rows;
	}

	/**
	 * Stored as given; getRows applies the defaults and limits when the value is read.
	 */
	public void setRows(int rows) {
		this.rows = rows;
		this.rows_set = true;
	}

	/**
	 * A local value takes precedence over the "value" binding.
	 */
	public Object getValue() {
		if (this.value != null) {
			return this.value;
		}
		ValueBinding b = this.getValueBinding("value");
		if (b != null) {
			return b.getValue(getFacesContext());
		}
		return null;
	}

	public void setValue(Object value) {
		// Reset the data model
		resetDataModel();
		this.value = value;
	}

	// Overridden from FacesDataIterator
	public int getIndex() {
		// Returns the stored index, not the model's own row index.
		return this.index;
	}
	public int getRowIndex() {
		return this.index;
	}
	public void setIndex(int index) {
		setRowIndex(index);
	}

	/**
	 * Order matters. Child states are first saved under their client ids for the old row. Then the
	 * index and the model move, and the row variables are republished. Finally each child's id is
	 * reset so its client id picks up the new row before its state is restored.
	 */
	public void setRowIndex(int index) {
		DataModel dm = getDataModel();
		FacesContext fc = getFacesContext();

		//Store UIInput values to variables  cuz data model is going to change
		for (UIComponent kid : TypedUtil.getChildren(this)) {
			// The save recurses into every descendant and facet, so inputs of nested iterators are
			// saved too.
			saveValueHolderState(fc, kid);
		}

		this.index = index;
		// The model is obtained before the save, so a nested model is the one keyed for the
		// enclosing rows as they stand now.
		dm.setRowIndex(index);

		pushVars(fc, dm);

		// Restore values to data model again (so we don't lose UIInput values)
		for (UIComponent kid : TypedUtil.getChildren(this)) {
			restoreValueHolderState(fc, kid);
		}
	}
	
	protected List<DataPublisher.ShadowedObject> publishControlData(FacesContext context) {
		String indexVar = this.getIndexVar();
		String var = this.getVar();
		// Shadows any existing request values under the indexVar and var names; revokeControlData
		// puts them back.
		return ((FacesContextEx)context).getDataPublisher().pushShadowObjects(null, new String[]{indexVar,var});
	}
	protected void revokeControlData(List<DataPublisher.ShadowedObject> saved, FacesContext context) {
		if(saved!=null) {
			((FacesContextEx)context).getDataPublisher().popObjects(saved);
		}
	}
	/**
	 * Publishes the current row's data under var and its index under indexVar in the request map.
	 */
	protected void pushVars(FacesContext context, DataModel model) {
		String var = getVar();
		String indexVar = getIndexVar();
		if (var != null || indexVar != null) {
			Map<String, Object> requestMap = TypedUtil.getRequestMap(context.getExternalContext());
			// this might be called when the datamodel might not return a valid
			// row data
			// at which point, dont store it in the requestMap
			if (-1 != this.index && isRowAvailable()) {
				if (var != null) {
					requestMap.put(var, model.getRowData());
				}
				if (indexVar != null) {
					requestMap.put(indexVar, getRowIndex());
				}
			} else {
				if (var != null) {
					requestMap.remove(var);
				}
				if (indexVar != null) {
					requestMap.remove(indexVar);
				}
			}
		}
	}

	public boolean isRowAvailable() {
		// Builds the model if it is not cached yet.
		return getDataModel().isRowAvailable();
	}

	public String getIndexVar() {
		return this._indexVar;
	}
	public boolean isRepeatControls() {
		return _repeatControls;
	}

	public void setIndexVar(String indexVar) {
		// The name is trimmed, so stray spaces do not change the request key.
		this._indexVar = (indexVar == null) ? null : indexVar.trim();
	}
	public void setRepeatControls(boolean repeatControls) {
		this._repeatControls = repeatControls;
	}

	public boolean isRemoveRepeat() {
		// An explicit value wins. A bound null, or no binding at all, gives false.
		if (_removeRepeat_set) {
			return _removeRepeat;
		}
		ValueBinding b = this.getValueBinding("removeRepeat");
		if (b != null) {
			Object value = b.getValue(getFacesContext());
			if (value == null) {
				return false;
			}
			return ((Boolean) value).booleanValue();
		}
		return false;
	}

	public void setRemoveRepeat(boolean removeRepeat) {
		this._removeRepeat = removeRepeat;
		this._removeRepeat_set = true;
	}


	public List<Attr> getAttrs() {
		return this._attrs;
	}
	public void addAttr(Attr attr) {
		// The list is created on the first add.
		if(_attrs==null) {
			_attrs = new ArrayList<Attr>();
		}
		_attrs.add(attr);
	}
	public void setAttrs(List<Attr> attrs) {
		this._attrs = attrs;
	}

	@Override
	public void setValueBinding(String name, ValueBinding binding) {
		// Reset the data model
		if("value".equals(name)) {
			resetDataModel();
		}
		// Do the normal processing
		super.setValueBinding(name, binding);
	}
	
	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	// ========================================================================
	// Event handling
	// ========================================================================

	@Override
	public boolean getRendersChildren() {
		// Row output is produced by this component and its renderer rather than by the default
		// child loop.
		return true;
	}

	@Override
	public void queueEvent(FacesEvent event) {
		// Wrap the event with the current row index
		super.queueEvent(new IndexedFacesEvent(this,event,getRowIndex()));
	}
	@Override
	public void broadcast(FacesEvent event) throws AbortProcessingException {
		// The names are published first, then the queued row is set, so the source component sees
		// that row's data and client ids. The previous row is set back afterwards.
		if(event instanceof IndexedFacesEvent) {
			IndexedFacesEvent wrapper = (IndexedFacesEvent)event;
			
			int oldIndex = getRowIndex();
			FacesContext facesContext = getFacesContext();
			try {
				_shadowedObjects = publishControlData(facesContext);
				// Set the new row index after the control has been installed
				setRowIndex(wrapper.getIndex());
				// Broadcast the event from the new index
				FacesEvent e = wrapper.getEvent();
				// Broadcasts on the wrapped event's own source component, not on this iterator.
				e.getComponent().broadcast(e);
				// Reset the row index
				setRowIndex(oldIndex);
			} finally {
				revokeControlData(_shadowedObjects, facesContext);
				_shadowedObjects = null;
			}
		} else {
			// Run the default processing
			super.broadcast(event);
		}
	}

	// ========================================================================
	// Rendering
	// ========================================================================

	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		// Opened here and revoked in encodeEnd, so the names stay published while the children are
		// encoded.
		_shadowedObjects = publishControlData(context);
		super.encodeBegin(context);
	}
	
	@Override
	public void encodeChildren(FacesContext context) throws IOException {
		// Nothing is encoded for a component that is not rendered.
		if (!isRendered()) {
			return;
		}
		super.encodeChildren(context);
	}

	@Override
	public void encodeEnd(FacesContext context) throws IOException {
		super.encodeEnd(context);
		revokeControlData(_shadowedObjects, context);
		_shadowedObjects = null;
	}

	// ========================================================================
	// Life cycle methods
	// ========================================================================

	@Override
	public void processDecodes(FacesContext context) {
		// Unrendered iterators skip decoding of all their rows.
		if (!isRendered()) {
			return;
		}
		try {
			// Reset the data model in case it can change during the request
			resetDataModel();
			_shadowedObjects = publishControlData(context);
	
			// process all facets and controls
			if (getFacetCount() > 0) {
				Map<String, UIComponent> facets = TypedUtil.getFacets(this);
				for (UIComponent facet : facets.values()) {
					if (facet == null) {
						continue;
					}
					facet.processDecodes(context);
				}
			}
	
			// Perform the standard processing
			DataModel dm = getDataModel();
			int first = getFirst();
			int rows = getRows();
			// Stops at the first missing row. For example, first 20 and rows 30 over 25 rows
			// decodes rows 20 to 24, then breaks at 25.
			for (int i = 0; i < rows; i++) {
				setRowIndex(first + i);
				if (!dm.isRowAvailable()) {
					break;
				}
				for (UIComponent kid : TypedUtil.getChildren(this)) {
					if (!kid.isRendered()) {
						continue;
					}
					kid.processDecodes(context);
				}
			}
			// clean up row index
			setRowIndex(-1);
	
			// Fire the decode event
			decode(context);
		} finally {
			revokeControlData(_shadowedObjects, context);
			_shadowedObjects = null;
		}
	}

	@Override
	public void processUpdates(FacesContext context) {
		if (!isRendered()) {
			return;
		}
		// The names are published before the facets are processed; only the row loop sits inside
		// the try.
		_shadowedObjects = publishControlData(context);
		
		// process all facets and controls
		if (getFacetCount() > 0) {
			Map<String, UIComponent> facets = TypedUtil.getFacets(this);
			for (UIComponent facet : facets.values()) {
				if (facet == null) {
					continue;
				}
				facet.processUpdates(context);
			}
		}
		
		try {
			// Perform the standard processing
			DataModel dm = getDataModel();
			int first = getFirst();
			int rows = getRows();
			// Same row walk as in decoding: it covers at most rows entries from first and stops at
			// the first row that is missing.
			for (int i = 0; i < rows; i++) {
				setRowIndex(first + i);
				if (!dm.isRowAvailable()) {
					break;
				}
				for (UIComponent kid : TypedUtil.getChildren(this)) {
					if (!kid.isRendered()) {
						continue;
					}
					kid.processUpdates(context);
				}
			}
			// clean up row index
			setRowIndex(-1);
		} finally {
			revokeControlData(_shadowedObjects, context);
			_shadowedObjects = null;
		}
	}

	@Override
	public void processValidators(FacesContext context) {
		if (!isRendered()) {
			return;
		}
		// Facets are validated once, then each available row's rendered children are validated.
		_shadowedObjects = publishControlData(context);

		// process all facets and controls
		if (getFacetCount() > 0) {
			Map<String, UIComponent> facets = TypedUtil.getFacets(this);
			for (UIComponent facet : facets.values()) {
				if (facet == null) {
					continue;
				}
				facet.processValidators(context);
			}
		}
		
		try {
			// Perform the standard processing
			DataModel dm = getDataModel();
			int first = getFirst();
			int rows = getRows();
			for (int i = 0; i < rows; i++) {
				setRowIndex(first + i);
				if (!dm.isRowAvailable()) {
					break;
				}
				for (UIComponent kid : TypedUtil.getChildren(this)) {
					if (!kid.isRendered()) {
						continue;
					}
					kid.processValidators(context);
				}
			}
			// clean up row index
			setRowIndex(-1);
		} finally {
			revokeControlData(_shadowedObjects, context);
			_shadowedObjects = null;
		}
	}

	/**
	 * When there is no parent yet, it answers false without caching, so a component that is not
	 * attached yet can be checked again later. Once there is a parent, the first answer is cached
	 * in a transient field.
	 */
	protected boolean isNestedInUIIterator() {
		UIComponent c = getParent();
		if(c==null) {
			return false;
		}
		if(_nestedIterator!=null) {
			return _nestedIterator;
		}
		while(c!=null) {
			if(c instanceof FacesDataIterator) {
				_nestedIterator = true;
				return _nestedIterator;
			}
			c = c.getParent();
		}
		_nestedIterator = false;
		return _nestedIterator;
	}
	/**
	 * Returns -1 when there is no model. For a tabular model that can grow, it asks hasMoreRows
	 * for one row beyond the known count and returns that answer, so callers can tell that more
	 * rows exist.
	 */
	public int getRowCount() {
		DataModel model = getDataModel();
		if(model!=null) {
			int rc = model.getRowCount();
			if(model instanceof TabularDataModel) {
				TabularDataModel tabularModel = (TabularDataModel)model;
				if(tabularModel.canHaveMoreRows()) {
					return tabularModel.hasMoreRows( rc+1 );
				}
			}
			return rc;
		}
		return -1;
	}
	/**
	 * Like getRowCount, but lets a growing tabular model load up to maxCount rows. gotoLastPage
	 * uses this to reach the real end.
	 */
	public int getRowCount(int maxCount) {
		DataModel model = getDataModel();
		if(model!=null) {
			if(model instanceof TabularDataModel) {
				TabularDataModel tabularModel = (TabularDataModel)model;
				if(tabularModel.canHaveMoreRows()) {
					return tabularModel.hasMoreRows( maxCount );
				}
			}
			return model.getRowCount();
		}
		return -1;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		// The slot order here must match saveState exactly. Models, the nesting flag and
		// repeatControls are not saved, so they start fresh.
		Object values[] = (Object[]) state;
		super.restoreState(context, values[0]);
		index = (Integer)values[1];
		savedValues = TypedUtil.toAnyMap((Map)values[2]);
		value = values[3];
		var = (String)values[4];
		first = (Integer)values[5];
		first_set = (Boolean)values[6];
		rows = (Integer)values[7];
		rows_set = (Boolean)values[8];
		
		_dir = (String)values[9];
		_indexVar = (String)values[10];
		_removeRepeat = (Boolean)values[11];
		_removeRepeat_set = (Boolean)values[12];
		_attrs = StateHolderUtil.restoreList(context,this,values[13]);
	}

	@Override
	public Object saveState(FacesContext context) {
		// Fourteen slots. savedValues is kept, so per-row input values survive into the next
		// request.
		Object[] values = new Object[14];
		values[0] = super.saveState(context);
		values[1] = index;
		values[2] = savedValues;
		values[3] = value;
		values[4] = var;
		values[5] = first;
		values[6] = first_set;
		values[7] = rows;
		values[8] = rows_set;
		
		values[9] = _dir;
		values[10] = _indexVar;
		values[11] = _removeRepeat;
		values[12] = _removeRepeat_set;
		values[13] = StateHolderUtil.saveList(context,_attrs);
		return values;
	}

	// =====================================================================
	// Editable value holder attribute management
	// =====================================================================

	/**
	 * Iterate over all editable value holders children, and record Editable
	 * Values such that they can be restored on further lifecycle processing
	 * 
	 * @param context
	 *            FacesContext
	 */
	@SuppressWarnings("unchecked")
	protected void saveValueHolderState(FacesContext context, UIComponent input) {
		// The id includes the current row index, so each row's input state is kept separately. An
		// existing array is reused, and slot 4 stays unused.
		if (input instanceof EditableValueHolder) {
			EditableValueHolder evh = (EditableValueHolder) input;
			String id = input.getClientId(context);

			Object[] state = null;
			if (savedValues != null) {
				state = savedValues.get(id);
			}
			if (state == null) {
				state = new Object[5];
				if (savedValues == null) {
					savedValues = new HashMap<String, Object[]>();
				}
				savedValues.put(id, state);
			}

			state[0] = evh.getLocalValue();
			state[1] = evh.getSubmittedValue();
			// Stored as Boolean objects because restore casts these slots back to Boolean.
			state[2] = evh.isValid() ? Boolean.TRUE : Boolean.FALSE;
			state[3] = evh.isLocalValueSet() ? Boolean.TRUE : Boolean.FALSE;
		}

		// Recurse children
		int childCount = input.getChildCount();
		// Recurses into all children, not only editable ones, so deeper inputs are reached.
		if (childCount > 0) {
			List<UIComponent> children = TypedUtil.getChildren(input);
			for (int index = 0; index < childCount; ++index) {
				UIComponent child = children.get(index);
				saveValueHolderState(context, child);
			}
		}

		// Recurse facets
		if (input.getFacetCount() > 0) {
			Map<String, UIComponent> facets = TypedUtil.getFacets(input);
			for (UIComponent facet : facets.values()) {
				if (facet == null) {
					continue;
				}
				saveValueHolderState(context, facet);
			}
		}
	}

	/**
	 * Iterate over all editable value holders children, and restore their
	 * values.
	 * 
	 * @param context
	 *            FacesContext
	 */
	@SuppressWarnings("unchecked")
	protected void restoreValueHolderState(FacesContext context, UIComponent kid) {
		// Resetting the id clears the cached client id
		kid.setId(kid.getId());

		// Calling setId with the same id just before this check clears the cached client id, so
		// the lookup below uses the new row's id.
		if (kid instanceof EditableValueHolder) {
			EditableValueHolder input = (EditableValueHolder) kid;
			String id = kid.getClientId(context);

			Object[] state = null;
			if (savedValues != null) {
				state = savedValues.get(id);
			}
			// A row with no saved entry gets an empty, valid input, so values from another row do
			// not carry over.
			if (state != null) {
				input.setValue(state[0]);
				input.setSubmittedValue(state[1]);
				input.setValid((Boolean) state[2]);
				input.setLocalValueSet((Boolean) state[3]);
			} else {
				input.setValue(null);
				input.setSubmittedValue(null);
				input.setValid(true);
				input.setLocalValueSet(false);
			}
		}

		// Recurse children
		int childCount = kid.getChildCount();
		if (childCount > 0) {
			List<UIComponent> children = TypedUtil.getChildren(kid);
			for (int index = 0; index < childCount; ++index) {
				UIComponent child = children.get(index);
				restoreValueHolderState(context, child);
			}
		}

		// Recurse facets
		if (kid.getFacetCount() > 0) {
			Map<String, UIComponent> facets = TypedUtil.getFacets(kid);
			for (UIComponent facet : facets.values()) {
				if (facet == null) {
					continue;
				}
				restoreValueHolderState(context, facet);
			}
		}
	}

	
	// ========================================================================
	// Lookup of child components
	// ========================================================================

    @Override
    public boolean invokeOnComponent(FacesContext context, String clientId, ContextCallback callback) throws FacesException {
        // Names are published for the whole lookup and revoked in the outer finally, whichever way
        // the method returns.
        _shadowedObjects = publishControlData(context);
        try {
	        // Top component is matching the required id?
	    	String refId = getNonChildClientId(context);
	        if (clientId.equals(refId)) {
	            try {
	                callback.invokeContextCallback(context, this);
	                return true;
	            } catch (Exception ex) {
	                throw new FacesException(ex);
	            }
	        }
	        
	        // Hierarchy lookup matching
	        if (!clientId.startsWith(refId)) {
	        	return false;
	        }
	        // The target must continue with ':' right after this component's id; an id that only
	        // shares the prefix is rejected.
	        if (clientId.charAt(refId.length())!=':') {
	        	return false;
	        }
	        
	        // Lookup facets
	        if (getFacetCount() > 0) {
	            Map<String, UIComponent> facets = TypedUtil.getFacets(this);
	            for (UIComponent facet : facets.values()) {
	                // Facets are searched before any row is selected.
	                if (facet.invokeOnComponent(context, clientId, callback)) {
	                    return true;
	                }
	            }
	        }
	        
	        // Lookup children
	        if (getChildCount() > 0) {
	    		// Child ids have the form refId:<digits>:rest. For example, "f:rep:3:name" with
	    		// refId "f:rep" gives sIndex "3", and row 3 is selected so the children produce
	    		// matching client ids.
	    		String refIdChildPrefix = refId+":[0-9]+:";
	            if (clientId.matches(refIdChildPrefix+".*")) {
	                String subpathAndIndex = clientId.substring(refId.length()+1);
	                String sIndex = subpathAndIndex.substring(0,subpathAndIndex.indexOf(':'));
	                
	                // We compute the row index from the client id
	                int savedIndex = getRowIndex();
	                try {
	                	int index = Integer.parseInt(sIndex);
	            		setRowIndex(index);
	            		
	                    for (UIComponent kids : TypedUtil.getChildren(this)) {
	                        if (kids.invokeOnComponent(context, clientId, callback)) {
	                            return true;
	                        }
	                    }
	                    return false;
	                } finally {
	                	// Whether the search matched or threw, the row that was current before is
	                	// selected again.
	                	setRowIndex(savedIndex);
	                }
	            }
	        }
	        return false;
        } finally {
            revokeControlData(_shadowedObjects, context);
            _shadowedObjects = null;
        }
    }
    
    @Override
    public boolean visitTree(VisitContext context, VisitCallback callback) {
        _shadowedObjects = publishControlData(context.getFacesContext());
        try {
            // check if we are visitable first
            if (!isVisitable(context)) {
                return false;
            }

            int savedIndex = getRowIndex();
            // With the row index at -1, this component is visited under its plain id before any
            // row is selected.
            setRowIndex(-1);
            try {
                
                VisitResult result = context.invokeVisitCallback(this, callback);
                if (result == VisitResult.COMPLETE) {
                    return true;
                }
    
                // visit the facets of the component
                if (result == VisitResult.ACCEPT && !context.getSubtreeIdsToVisit(this).isEmpty()) {
    
                    // visit the facets and children of this component
                    if (getFacetCount() > 0) {
                        for (UIComponent facet : TypedUtil.getFacets(this).values()) {
                            if (facet.visitTree(context, callback)) {
                                return true;
                            }
                        }
                    }
    
                    if (getChildCount() > 0) {
                        // visit our kids!
                        int first = getFirst();
                        int rows = getRows();
                        // Visits at most rows rows starting at first, running every child once per
                        // row.
                        for (int i = first, end = first+rows; i < end; ++i) {
                            setRowIndex(i); // expose the current row
                            if (!isRowAvailable()) {
                                // Running past the last row ends the visit without reporting
                                // completion.
                                return false; // scrolled past the last row
                            }
    
                            for (UIComponent child : TypedUtil.getChildren(this)) {
                                if (child.visitTree(context, callback)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            } finally {
                // Restores the caller's row even after an early return.
                setRowIndex(savedIndex);
            }
        } finally {
            revokeControlData(_shadowedObjects, context.getFacesContext());
            _shadowedObjects = null;
        }
    }

	// ========================================================================
	// Client ids for components
	// ========================================================================

	/*
	 * Appends the row index so that the components of each row are given unique ids.
	 * @see javax.faces.component.UIComponent#getClientId(javax.faces.context.FacesContext)
	 */
	@Override
	public String getClientId(FacesContext context) {
		String id = super.getClientId(context);
		// A non-negative index is appended as ":index". Indexes of 10000 or more use
		// Integer.toString; smaller ones are written digit by digit. For example, 407 gives '4',
		// then '0' since v is 7, then '7', producing ":407".
		if (this.index > -1) {
			if(this.index>=10000) {
				return id+':'+Integer.toString(this.index);
			}
			int v = this.index;
			// The extra capacity of 6 covers ':' plus up to five digits.
			StringBuilder b = new StringBuilder(id.length()+6);
			b.append(id);
			b.append(':');
			if(this.index>=10000) {
				b.append((char)('0'+(v/10000)));
				v = v%10000;
			}
			if(this.index>=1000) {
				b.append((char)('0'+(v/1000)));
				v = v%1000;
			}
			if(this.index>=100) {
				b.append((char)('0'+(v/100)));
				v = v%100;
			}
			if(this.index>=10) {
				b.append((char)('0'+(v/10)));
				v = v%10;
			}
			b.append((char)('0'+v));
			return b.toString();
		}
		return id;
	}

	@Override
	public String getNonChildClientId(FacesContext context) {
		// The id without a row suffix; invokeOnComponent matches against it.
		return super.getClientId(context);
	}

	// ========================================================================
	// Ajax support
	// ========================================================================
	
	public static final String AJAX_GETROWS = "/getrows";
	
	public String getAjaxUrl(String paramName) {
		FacesContext context = FacesContext.getCurrentInstance();
		// Uses the current thread's FacesContext instead of one passed in.
		return AjaxUtil.getAjaxUrl(context, this, paramName, getClientId(context));
	}
	public String getAjaxUrl(FacesContext context, String paramName) {
		return AjaxUtil.getAjaxUrl(context, this, paramName, getClientId(context));
	}
	public boolean handles(FacesContext context) {
		// Always false.
		return false;
	}
	public void processAjaxRequest(FacesContext context) throws IOException {
		// Only request paths starting with /getrows are handled; any other path produces nothing.
		if(context.getExternalContext().getRequestPathInfo().startsWith(AJAX_GETROWS)) {
			processAjaxGetRows(context);
		}
	}
	protected void processAjaxGetRows(FacesContext context) throws IOException {
		IteratorAjaxRenderer irenderer = null;
		// Walks the FacesWrapper chain to the innermost renderer. When several renderers in the
		// chain are IteratorAjaxRenderers, the innermost one found is used. If there is none,
		// nothing is rendered.
		Renderer r = getRenderer(context);
		while(r!=null) {
			if(r instanceof IteratorAjaxRenderer) {
				irenderer = (IteratorAjaxRenderer)r;
			}
			if(r instanceof FacesWrapper) {
				r = (Renderer)((FacesWrapper)r).getWrapped();
			} else {
				r = null;
			}
		}
		if(irenderer!=null) {
			final IteratorAjaxRenderer renderer = irenderer;
			final Map<String,String> requestMap = TypedUtil.getRequestParameterMap(context.getExternalContext());
			AjaxUtil.renderMarkup(context, new RenderCallback() {
				public void render(FacesContext context) throws IOException {
					String first = requestMap.get("first");
					// A missing or empty parameter falls back to the component's own value. A
					// non-numeric one makes Integer.parseInt throw.
					int iFirst = StringUtil.isNotEmpty(first)?Integer.parseInt(first):getFirst();
					String rows = requestMap.get("rows");
					int iRows = StringUtil.isNotEmpty(rows)?Integer.parseInt(rows):getRows();

					// Make sure the requested rows have been loaded.
					DataModel model = getDataModel();
					// Asks a growing tabular model to load enough rows for the requested range
					// before encoding.
					if(model.getRowCount() < iFirst+iRows) {
						if(model instanceof TabularDataModel) {
							TabularDataModel tabularModel = (TabularDataModel)model;
							if(tabularModel.canHaveMoreRows()) {
								tabularModel.hasMoreRows( iFirst+iRows );							
							}
						}						
					}

					// Render all the rows
					renderer.encodeRows(context, UIDataIterator.this, iFirst, iRows);
					
					// Any "state" parameter other than "false" counts as true.
					boolean state = !StringUtil.equals(requestMap.get("state"), "false");
					if(state) {
						// update the first value if necessary
						int curFirst = getFirst();
						// Widens rows so that first to first+rows covers everything shown so far.
						// For example, curFirst 0 with iFirst 30 and iRows 30 gives rows 60, so
						// later postbacks process all 60 rows.
						setRows(iFirst+iRows-curFirst);
						// Save the state so that the client state will be correct
						FacesUtil.saveViewState(context);
					}
				}
				public boolean isRenderScript(FacesContext context) {
					// Scripts are rendered unless the request passes script=false.
					boolean scripts = !StringUtil.equals(requestMap.get("script"), "false");
					return scripts;
				}
			},true);
		}
	}
}
