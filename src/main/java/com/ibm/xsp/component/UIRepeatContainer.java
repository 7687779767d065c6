/*
 * Holds one row of a repeat: UIRepeat.buildContents creates it with a row index and the row and
 * index variable names, then has the builder fill it. The row value is never stored in a field;
 * getRowData and the lazily added IndexedDataContext read it from the parent's shared model. They
 * move the model to this row and then back. The client id appends the row index to the parent's,
 * and saved state holds only the index and the two variable names.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.model.DataContext;
import com.ibm.xsp.model.IndexedDataContext;
import com.ibm.xsp.page.FacesComponentBuilder;

import java.util.List;

import javax.faces.FacesException;
import javax.faces.component.NamingContainer;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.model.DataModel;

/**
 * XFace <code>&lt;xe:repeat&gt;</code> component.
 */
public class UIRepeatContainer extends UIDataPanelBase implements NamingContainer,FacesRowIndex {
    /**
     * Index into the parent repeat's model, also used as the client id suffix.
     */
    private int             _rowIndex;
    private String          _dataVar;
    private String          _indexVar;
    private transient IndexedDataContext _indexedDataContext;

    public static final  String COMPONENT_TYPE = "com.ibm.xsp.Repeat";
    public static final String RENDERER_TYPE = "javax.faces.Panel";

    public UIRepeatContainer() {
        // An instance made by this constructor fails checkState until restoreState supplies its
        // row; the row constructor keeps the field's initial true.
        _ok = false;
        setRendererType(RENDERER_TYPE);
    }

    protected UIRepeatContainer(String indexVar, int row, String varName) {
        _rowIndex = row;
        _indexVar = indexVar;
        _dataVar = varName;
        setRendererType(RENDERER_TYPE);
    }

    // ========================
    // Public API implementation
    // ========================

    public String getClientId(FacesContext context) {
        // Make sure that multiple rows with the same first id child instances are still unique
        return getParent().getClientId(context)+':'+_rowIndex;
    }

    public List<DataContext> getDataContexts() {
        // The row's data context is attached on first access, once the container has a parent,
        // rather than at construction.
        addIndexedDataContext();
        return super.getDataContexts();
    }

    public String getFamily() {
    	return COMPONENT_TYPE;
    }
 	
 	public int getRowIndex() {
        return _rowIndex;
    }

    /**
     * @return The row data for this instance of the repeat container.
     */
    public Object getRowData() {
    	// Fails for a container created without a row that has not been restored yet.
    	checkState();
		DataModel dataModel = getDataModel();
        // The shared model's current row is restored afterwards, so the parent's iteration is
        // not moved.
        int old = dataModel.getRowIndex();
        dataModel.setRowIndex(_rowIndex);
        Object val = dataModel.getRowData();
        dataModel.setRowIndex(old);
        return val;
    }
 	
 	public Object saveState(FacesContext context) {
 		// The data context is removed before saving and added again by the next getDataContexts
 		// call.
 		removeIndexedDataContext();
    	Object values[] = new Object[4];
    	values[0] = super.saveState(context);
    	values[1] = _rowIndex;
    	values[2] = _indexVar;
    	values[3] = _dataVar;
    	return values;
    }
    public void restoreState(FacesContext context, Object state) {
    	Object values[] = (Object[])state;
    	super.restoreState(context,values[0]);
    	// Reads the same four slots, in the same order, that saveState writes.
    	_rowIndex = (Integer)values[1];
    	_indexVar = (String)values[2];
    	_dataVar = (String)values[3];    
        // A restored container has its row state again
    	_ok = true;
    }
    
    public void setParent(UIComponent parent) {
        // Only a UIRepeat may own a container, since rows are read from its model; null is
        // accepted so the container can be detached.
        if (!(parent instanceof UIRepeat) && (parent != null)) {
            throw new IllegalArgumentException("Parent must be instance of UIRepeat");
        }
        super.setParent(parent);
    }
    
    private DataModel getDataModel() {
        UIRepeat repeat = (UIRepeat)getParent();
        if (repeat == null) {
            return null;
        }
        return repeat.getDataModel();
    }

    private void addIndexedDataContext() {
    	if(_indexedDataContext==null) {
	    	DataModel dataModel = getDataModel();
	        // Without a parent or a model no context is added; the field stays null, so a later
	        // call tries again.
	        if(dataModel==null) {
	        	return;
	        }
	        // As in getRowData, the model is moved only for the read and then set back.
	        int old = dataModel.getRowIndex();
	        dataModel.setRowIndex(_rowIndex);
	        // Cache this data context
	        Object val = dataModel.getRowData();
	        // The context binds the index variable to this container's row index and the data
	        // variable to the row value just read.
	        _indexedDataContext = new IndexedDataContext(_indexVar, _rowIndex, _dataVar, val, dataModel);
	        super.addDataContext(_indexedDataContext);
	        dataModel.setRowIndex(old);
    	}
    }

    private void removeIndexedDataContext() {
    	if(_indexedDataContext!=null) {
            super.getDataContexts().remove(_indexedDataContext);
            _indexedDataContext = null;
    	}
    }

    private transient boolean _ok = true;
    private void checkState() {
    	if(!_ok) {
    		String msg = ResourceHandler.getString("XFRepeatContainer.Controlwasinstantiatedwithoutrest");
    		throw new IllegalStateException(msg);
    	}
    }
    
    @Override
	protected boolean isAllowCreateViewPublish(FacesContext facesContext) {
    	return true;
	}
    
    /**
     * @see com.ibm.xsp.component.UIDataPanelBase#buildContents(FacesContext,FacesComponentBuilder)
     */
	public void buildContents(FacesContext facesContext, FacesComponentBuilder builder)
        throws FacesException {
		// Only children are built here; facets belong to the repeat, which builds them itself.
		builder.buildChildren(facesContext, this);
	}
}
