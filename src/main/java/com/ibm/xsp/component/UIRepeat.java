/*
 * Builds a repeat control that unfolds its data rows into the component tree at page-build time. A
 * cached DataModel, taken from a model data source published in the request or else from the
 * value, drives buildContents. buildContents adds one UIRepeatContainer per row, adds the header
 * and footer facets to the child list, and can splice the rows straight into the parent when
 * removeRepeat applies. Property getters prefer an explicitly set value over a value binding.
 * setValue, setValueBinding("value"), processDecodes and _xspCleanTransientData drop the cached
 * model so the next getDataModel call rebuilds it, while every paging method throws.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.model.DataSource;
import com.ibm.xsp.model.ModelDataSource;
import com.ibm.xsp.model.TabularDataModel;
import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.util.RepeatingUtil;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.TypedUtil;
import com.ibm.xsp.util.ValueBindingUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.component.NamingContainer;
import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.faces.model.DataModel;

/**
 * XFace <code>&lt;xe:repeat&gt;</code> component.
 */
public class UIRepeat extends UIComponentBase implements FacesComponent, FacesDataIterator,FacesAttrsObject{
    private Object      _value;
    private String      _var;
    private String      _indexVar;        // Name of the variable to be exposed as the row index
    /**
     * _first, _rows and their set flags are transient and left out of saveState, so after a state
     * restore they come only from a value binding or a new setter call.
     */
    private transient int    _first=0;
    private transient boolean _first_set;
    private transient int    _rows=0;
    private transient boolean _rows_set;
    /**
     * Model shared with the row containers, which read their rows by moving its row index;
     * getDataModel rebuilds it lazily whenever it is null.
     */
    private transient DataModel _dataModel;
    private boolean  _removeRepeat;          // To eliminate result display markup
    private boolean  _removeRepeat_set;            
    private String _dir;
    private Boolean _disableOutputTag; // disables the output of the tag
    private List<Attr> _attrs;   // pass through attributes

    public static final  String COMPONENT_TYPE = "com.ibm.xsp.Repeat";
    public static final  String COMPONENT_FAMILY = "com.ibm.xsp.Repeat";
    public static final String RENDERER_TYPE = "javax.faces.Panel";
    
    // The variable name to use for the index
    public static final String INDEX = "Index";

    
    public UIRepeat() {
        setRendererType(RENDERER_TYPE);
    }
    
	public int getFirst() {
		// An explicit setFirst wins over the "first" binding, and a binding yielding null falls
		// back to the field, 0 by default; a bound value must be a Number.
		if(_first_set) {
			return _first;
		}
        ValueBinding vb = getValueBinding("first");
        if (vb != null) {
            Object value = vb.getValue(getFacesContext());
            if( value!=null ) {
            	return ((Number) value).intValue();
            }
        }
        return _first;
	}

	public void setFirst(int first) {
		_first = first;
		_first_set = true;
	}

	public int getRows() {
		// Same precedence as getFirst: the setter value, then a non-null Number from the "rows"
		// binding, then the field.
		if(_rows_set) {
			return _rows;
		}
        ValueBinding vb = getValueBinding("rows");
        if (vb != null) {
            Object value = vb.getValue(getFacesContext());
            if( value!=null ) {
            	return ((Number) value).intValue();
            }
        }
        return _rows;
	}

	public void setRows(int rows) {
		_rows = rows;
		_rows_set = true;
	}
	
    public boolean isRemoveRepeat() {
    	// With nothing set and no binding, or a binding yielding null, the answer is false.
    	if(_removeRepeat_set) {
    		return _removeRepeat;
    	}
        ValueBinding vb = getValueBinding("removeRepeat");
        if (vb != null) {
            Object value = vb.getValue(getFacesContext());
            return value == null ? false : (Boolean)value;
        }
        return false;
    }
    public void setRemoveRepeat(boolean removeRepeat) {
    	_removeRepeat = removeRepeat;
    	_removeRepeat_set = true;
    }

	public void _xspCleanTransientData() {
		// Dropping the cached model makes the next getDataModel call build a fresh one.
		_dataModel = null;
	}

    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    public int getRowCount() {
        DataModel dataModel = getDataModel();
        // -1 signals that no data model could be built.
        return dataModel==null ? -1 : dataModel.getRowCount();
    }

    public int getRowIndex() {
        DataModel dataModel = getDataModel();
        return dataModel==null ? -1 : dataModel.getRowCount();
    }

    public String getVar() {
        return _var;
    }

    //No pagination when using a repeat - this throws an exception to the developer if it is called
    public boolean gotoFirstPage() {
        throw createNonRepeatControlsMethodEx("gotoFirstPage");
    }
    
    //No pagination when using a repeat - this throws an exception to the developer if it is called
    public boolean gotoPreviousPage() {
        throw createNonRepeatControlsMethodEx("gotoPreviousPage");
    }

    //No pagination when using a repeat - this throws an exception to the developer if it is called
    public boolean gotoNextPage() {
        throw createNonRepeatControlsMethodEx("gotoNextPage");
    }
    
    private FacesExceptionEx createNonRepeatControlsMethodEx(final String methodName) {
    	// The message receives the called method's name and the "repeatControls" property name as
    	// its two arguments.
    	String msg = StringUtil.format(
    			ResourceHandler.getString("UIRepeat.Themethod0isnotsupported"), 
    			new Object[] {methodName, "repeatControls"});
    	return new FacesExceptionEx(msg);
    }
    
    //No pagination when using a repeat - this throws an exception to the developer if it is called
    public boolean gotoLastPage() {
        throw createNonRepeatControlsMethodEx("gotoLastPage");
    }
    
    //No pagination when using a repeat - this throws an exception to the developer if it is called
    public boolean gotoRow(int rowIdx) {
        throw createNonRepeatControlsMethodEx("gotoRow");
    }

    public void setIndexVar(String indexVar) {
        // Trimmed so surrounding spaces do not end up in the variable name; null stays null.
        _indexVar = indexVar==null ? null : indexVar.trim() ;
    }
    
    public String getIndexVar() {
        if(_indexVar!=null) {
            return _indexVar;
        }
        ValueBinding vb = getValueBinding("indexVar");
        if(vb!=null) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
  
    public void setVar(String var) {
        _var = var==null ? null : var.trim() ;
    }

    public Object getValue() {
        // Only a non-null field takes precedence, so setValue(null) lets the "value" binding apply
        // again.
        if(_value!=null) {
            return _value;
        }
        ValueBinding vb = getValueBinding("value");
        if(vb!=null) {
            return vb.getValue(getFacesContext());   
        }
        return null;
    }
    
    public void setValue(Object value) {
        _value = value;
        // The cached model was built from the old value, so it is discarded.
        _dataModel = null;          
    }

    public void setValueBinding(String name, ValueBinding binding) {
        // Rebinding "value" invalidates the cached model; other bindings leave it in place.
        if("value".equals(name)) {
            _dataModel = null;
        }
        super.setValueBinding(name, binding);
    }

    // FacesComponent
    
    /**
     * @see com.ibm.xsp.component.FacesComponent#initBeforeContents(FacesContext)
     */
    public void initBeforeContents(FacesContext context) throws FacesException {
        // Nothing to do
    }

    /**
     * @see com.ibm.xsp.component.FacesComponent#buildContents(FacesContext,FacesComponentBuilder)
     */
    public void buildContents(FacesContext facesContext, FacesComponentBuilder builder) throws FacesException {
        // The rows are iterated directly in the tree builder: every row is
        // unfolded into its own container component.
        
        // Get the contents
        _dataModel = getDataModel();
        // Without a model, no facets, rows, header or footer children are built.
        if( _dataModel==null ) {
            return;
        }
        builder.buildFacets(facesContext, this);
        if( this.getFacetCount() > 0 ) {
            // The Faces component has been built so it already has a faces header
            UIComponent oldHeader = getFacet("header");
            // The header facet goes to index 0 of the children so it is encoded before the row
            // containers.
            if (null != oldHeader) {
            	// Place that in the child members so it will get encoded
        		TypedUtil.getChildren(this).add(0, oldHeader);
            }
        }
        
        int first = getFirst();
        int rows = getRows();
        if( rows<1 ) {
        	// When an invalid number here, assume an infinite number, contrary to the JSF UIData implementation
        	if( rows!=0 || !RepeatingUtil.isAllowZeroRowsPerPage(getFacesContext()) || (!_rows_set && null==getValueBinding("rows")) ) {
	            rows = Integer.MAX_VALUE;
        	}
        }
        String varName = getVar();
        String indexVarName = getIndexVar();
        
        // Positioning at first before the loop lets isRowAvailable stop it at once when first lies
        // past the end.
        _dataModel.setRowIndex(first);
        // row is the model index and i counts rows built; with first=5 and rows=3, containers for
        // rows 5, 6 and 7 are built as long as those rows exist.
        for( int row=first,i=1; _dataModel.isRowAvailable() && i<=rows; row++,i++ ) {
            // The container keeps only its row index and the variable names; it reads the row
            // itself from this component's shared model later.
            UIRepeatContainer child = new UIRepeatContainer(indexVarName, row, varName);
            TypedUtil.getChildren(this).add(child);
            // Adding the child first makes this component its parent, which the container needs to
            // reach the model while it builds.
            child.initBeforeContents(facesContext);
            child.buildContents(facesContext, builder);
            child.initAfterContents(facesContext);
            // Moves the model on so isRowAvailable tests the next row.
            _dataModel.setRowIndex(row+1);
        }
        // Resetting to -1 leaves the model with no current row once building is done.
        _dataModel.setRowIndex(-1);
        
        if( this.getFacetCount() > 0 ) {
            // The Faces component has been built so it already has a faces footer
            UIComponent oldFooter = getFacet("footer");
            // The footer facet is appended after the last row container.
            if (null != oldFooter) {
            	// Place that as a child member so it will get encoded
        		TypedUtil.getChildren(this).add(oldFooter);
            }
        }
        
        // Check the repeat eliminate option
        if( isEliminate() ) {
            // Elimination puts this component's content in its place within the parent: each row
            // container's single child, renamed per row, and any other child as it is, inserted in
            // order at this component's position.
            UIComponent parent = getParent();
            List parentChildren = TypedUtil.getChildren(parent);
            int pos = parentChildren.indexOf(this);
            // pos is -1 when this component is not in its parent's child list, and then nothing is
            // moved.
            if(pos>=0) {
                int count = getChildCount();
                List children = TypedUtil.getChildren(this);
	            for( int i=0; i < count; i++ ) {   
	                UIComponent child = (UIComponent)children.get(i);
	                if( child instanceof UIRepeatContainer ) {
	                	UIRepeatContainer repeatContainer = (UIRepeatContainer)child;
	                	// We know that there is one child for the repeat container 
	                	UIComponent subchild = (UIComponent)repeatContainer.getChildren().get(0);
		                // Change the id of the moved component to avoid collisions between rows
		                String id = computeRowId(subchild,i);
		                // The suffix is the child's position in what remains of this component's
		                // child list, so it starts at 0 even when first is greater; a child with
		                // id "panel" at i=2 becomes "panel_2".
		                subchild.setId(id);
		                // The subchild leaves its container, which stays under this component, so
		                // the list being walked keeps its length and i and count stay as they are.
		                parentChildren.add(pos++,subchild);
	                } else {
	                	// an extension probably
	                    parentChildren.add(pos++,child);
	                    // Adding the child to the parent's list takes it out of this component's
	                    // children, so i and count step back to avoid skipping the next child.
	                    i--;
	                    count--;
	                }
	            }
	            // This repeat is taken out of the parent only after all of its content has been
	            // moved.
	            parentChildren.remove(this);
            }
        }
    }

    /**
     * @see com.ibm.xsp.component.FacesComponent#initAfterContents(FacesContext)
     */
    public void initAfterContents(FacesContext context) throws FacesException {
        // Empty
    }

    public void broadcast(FacesEvent event) throws AbortProcessingException {
        super.broadcast(event);
    }

	public void encodeChildren(FacesContext context) throws IOException {
		// An unrendered repeat skips encoding its children, and likewise updates and validation
		// below; decodes have no such guard.
		if (!isRendered()) {
			return;
		}
		super.encodeChildren(context);
	}

	public void processDecodes(FacesContext context) {
		// Clearing the model makes decoding read rows from a model built anew for this request.
		_dataModel = null;
		super.processDecodes(context);
	}

	public void processUpdates(FacesContext context) {
		if (!isRendered()) {
			return;
		}
		super.processUpdates(context);
	}

	public void processValidators(FacesContext context) {
		if (!isRendered()) {
			return;
		}
		super.processValidators(context);
	}
    
    // ===============================================================================
    // State helpers 
    // ===============================================================================
    
    public Object saveState(FacesContext context) {
        // Ten slots, read back by index in the same order by restoreState.
        Object[] state = new Object[10];
        state[0] = super.saveState(context);
        state[1] = _value;
        state[2] = _var;
        state[3] = _indexVar;
        state[4] = _removeRepeat;
        state[5] = _removeRepeat_set;
        // Only a model that is itself a StateHolder is saved. Otherwise null is stored,
        // restoreDataModelState yields null, and getDataModel rebuilds the model later.
        state[6] = saveDataModelState(context,_dataModel);
        state[7] = _dir;
        state[8] = _disableOutputTag;
        state[9] = StateHolderUtil.saveList(context, _attrs);
        return state;
    }
    
    private Object saveDataModelState( FacesContext context, DataModel dataModel ) {
        if( dataModel instanceof StateHolder ) {
            return StateHolderUtil.saveObjectState(context, (StateHolder)dataModel);
        }
        return null;
    }
    
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[])state;
        super.restoreState(context, values[0]);
        _value = values[1];
        _var = (String)values[2];
        _indexVar = (String)values[3];
        _removeRepeat = (Boolean)values[4];
        _removeRepeat_set = (Boolean)values[5];
        _dataModel = restoreDataModelState(context,values[6]);
        _dir = (String)values[7];
        _disableOutputTag = (Boolean)values[8];
        _attrs = StateHolderUtil.restoreList(context, this, values[9]);
    }

    private DataModel restoreDataModelState( FacesContext context, Object state ) {
        if( state!=null ) {
            return (DataModel)StateHolderUtil.restoreObjectState(context,this,state);
        }
        return null;
    }    
    
    // ===============================================================================
    // Internal implementation
    // ===============================================================================

    public DataModel getDataModel() {
        // The model is created once and reused until something clears _dataModel; a null result is
        // retried on every call.
        if(_dataModel==null) {
            _dataModel = createDataModel();
        }
        return _dataModel;
    }

    private DataModel createDataModel() {
    	FacesContext facesContext = getFacesContext();
        DataModel dataModel = null;
        ApplicationEx applicationEx = (ApplicationEx)facesContext.getApplication();
        
        // Look for a data source first
        DataSource ds = getDataSource();
    	// A data source found in the request map is preferred over the value.
    	if( ds!=null ) {
    		if(ds instanceof ModelDataSource) {
    			dataModel =  ((ModelDataSource)ds).getDataModel();
			} else {
    			dataModel = applicationEx.createDataModel(ds);
    		}
        }
        
        // Fall back to using the value
        if (dataModel == null) {
            // Also reached when the data source gives no model; the application builds the model
            // from whatever value is current, field or binding.
            Object value = getValue();
            dataModel = applicationEx.createDataModel(value);
        }

        // Tabular data Model
    	if( dataModel!=null && dataModel instanceof TabularDataModel ) {
    		((TabularDataModel)dataModel).setDataControl(this);
    	}
    	
        return dataModel;
    }
    
    // Looks up a model data source published in the request under "<expression>.DATASOURCE"
    private DataSource getDataSource() {
    	ModelDataSource ds = null;
    	FacesContext facesContext = getFacesContext();
        ValueBinding vb = getValueBinding("value");
        if(vb != null) {
			// Only a simple binding expression yields a name, and the request-map key is that name
			// plus ".DATASOURCE"; entries that are not a ModelDataSource are ignored, giving null.
			String expression = ValueBindingUtil.parseSimpleExpression(vb.getExpressionString());
			if( StringUtil.isNotEmpty(expression)) {
				Object oo = facesContext.getExternalContext().getRequestMap().get(expression + ".DATASOURCE");
				if( oo instanceof ModelDataSource ) {
					ds = (ModelDataSource)oo;
				}
			}
        }
    	return ds;
    }

    private String computeRowId(UIComponent child,int rowIndex) {
        // Builds "<id>_<rowIndex>": id "panel" with index 123 gives "panel_123", and a null id
        // gives "_123".
        StringBuilder b= new StringBuilder();
        String id = child.getId();
        if(id != null) {
        	b.append(id);
        }
        b.append('_');
        // Append the row index digit by digit
        if( rowIndex>=10000 ) {
            b.append(Integer.toString(rowIndex));
        } else {
            // Below 10000 the index is written one decimal digit at a time. For 123 that is '1',
            // leaving n=23, then '2', leaving n=3, then '3'. A place is written only when rowIndex
            // reaches it, so 7 gives just '7'.
            int n = rowIndex;
        if(rowIndex>=10000) {
                b.append((char)('0'+n/10000));
                n = n % 10000;
            }
            if(rowIndex>=1000) {
                b.append((char)('0'+n/1000));
                n = n % 1000;
            }
            if(rowIndex>=100) {
                b.append((char)('0'+n/100));
                n = n % 100;
            }
            if(rowIndex>=10) {
                b.append((char)('0'+n/10));
                n = n % 10;
            }
            b.append((char)('0'+n));
        }
        
        return b.toString();
    }

    private boolean isEliminate() {
        // Read the eliminate attribute
        if( !isRemoveRepeat() ) {
            return false;
        }
        // Check the contents of the repeat
        int count = getChildCount();
        if(count==0) {
            // Eliminate
            return true;
        }
        // Only the first repeat container is checked
        for( UIComponent c : TypedUtil.getChildren(this) ) {
            // Children that are not row containers, such as a moved header, are passed over to
            // reach the first row container.
            if( !(c instanceof UIRepeatContainer) ) {
                continue;
            }
            UIRepeatContainer rc = (UIRepeatContainer)c;
            // Eliminate when the container has a single child that is a naming container
            if( rc.getChildCount()==1 && (rc.getChildren().get(0) instanceof NamingContainer) ) {
                return true;
            }
            // The loop stops at the first container; later containers are not inspected.
            break;
        }
        return false;
    }
   
	public String getDir() {
		// A set direction wins, then the "dir" binding; with neither, the result is null.
		if( _dir!=null ) {
			return _dir;
		}
        ValueBinding vb = getValueBinding("dir");
        if(vb!=null) {
            return (String)vb.getValue(getFacesContext());
        }
		return _dir;
	}

	public void setDir(String dir) {
		_dir = dir;
	}
    
    public boolean isDisableOutputTag() {
		// An explicit setting, even false, wins; otherwise a non-null bound Boolean, else false.
		if( _disableOutputTag!=null ) {
			return _disableOutputTag;
		}
        ValueBinding vb = getValueBinding("disableOutputTag");
        if(vb!=null) {
            Object b = vb.getValue(getFacesContext());
            if( b!=null ) {
            	return (Boolean)b;
            }
        }
		return false;
	}

	public void setDisableOutputTag(boolean disableOutputTag) {
		_disableOutputTag = disableOutputTag;
	}

	// pass through attributes
    public List<Attr> getAttrs() {
		return _attrs;
	}
    public void addAttr(Attr attr) {
		// The list is created on the first add, so getAttrs returns null until an attribute is
		// added or a list is set.
		if( _attrs==null ) {
			_attrs = new ArrayList<Attr>();
		}
		_attrs.add(attr);
	}
	public void setAttrs(List<Attr> attrList) {
		_attrs = attrList;
	}

}
