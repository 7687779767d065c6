/*
 * Implements a method binding that, when invoked, asks the nearest enclosing data table's tabular
 * model to re-sort by a named column in a given direction. The column and direction come from
 * fields set directly or, when those are null, from value bindings named "column" and "type". Both
 * fields travel through saveState and restoreState. invoke walks up from the bound component to
 * the first UIData ancestor, stopping at the view root, then checks the model, the column and the
 * direction before calling setResortOrder.
 */
package com.ibm.xsp.actions;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.component.UIDataEx;
import com.ibm.xsp.exception.EvaluationExceptionEx;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.model.TabularDataModel;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;
import javax.faces.el.ValueBinding;

/**
 * This class implements a dataTable binding so that a dataTable column can
 * be made sortable.
 */
public class SortColumnAction extends MethodBindingEx {
	
	private String _type;
	private String _column;
	
	public SortColumnAction() {
	}

	public String getType() {
		// A set field wins over the binding; the binding is evaluated on each call rather than
		// cached, so a dynamic expression can give a different direction each time.
		if(_type==null) {
			ValueBinding vb = getValueBinding("type");
			if(vb!=null) {
				return (String)vb.getValue(FacesContext.getCurrentInstance());
			}
		}
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getColumn() {
		if(_column==null) {
			ValueBinding vb = getValueBinding("column");
			if(vb!=null) {
				return (String)vb.getValue(FacesContext.getCurrentInstance());
			}
		}
		return _column;
	}

	public void setColumn(String column) {
		_column = column;
	}


	/**
	 * State array layout is fixed: slot 0 holds the superclass state, then type, then column.
	 * restoreState reads the same slots, so both methods must change together.
	 */
	public Object saveState(FacesContext context) {
		Object[] values = new Object[3];
		values[0] = super.saveState(context);
		values[1] = _type;
		values[2] = _column;
		return (Object) values;
	}

	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		_type = (String)values[1];
		_column = (String)values[2];
	}

	// =======================================================================
	// Main implementation
	// =======================================================================

    public Object invoke(FacesContext context, Object[] params)
            throws EvaluationException, MethodNotFoundException {

        // Check the model for the data table - this is the only model we can 
        // sort
        TabularDataModel model = getSortableDataModel();
        // Null when no UIData ancestor is found below the view root, or when that table's model is
        // null.
        if (model == null) {
	        String err = ResourceHandler.getString("SortColumn.Unabletoexecutesetvaluesimpleacti"); //$NON-NLS-1$
	        throw new EvaluationExceptionEx(err, this);
        }
        // Check the column for the data table
        String column = getColumn();
        // Both a null and an empty column name are rejected before the direction is looked at.
        if(StringUtil.isEmpty(column)) {
	        String err = ResourceHandler.getString("SortColumn.Unabletoexecutesetvaluesimpleacti.1"); //$NON-NLS-1$
	        throw new EvaluationExceptionEx(err, this);
        }

        // Check the order type
        String type = getType();
        // A null direction also fails here, and it is formatted into the message as given.
        if (!isValidType(type)) {
	        String err = StringUtil.format(ResourceHandler.getString("SortColumn.Invalidsorttype0"), type); //$NON-NLS-1$
	        throw new EvaluationExceptionEx(err, this);
        }
        
        // Check if the data model has a category filter
        boolean rc = model.hasCategoryFilter();
        
        // Check if we have a categorized column that we are trying to sort
        boolean colcat = model.isColumnCategorized(column);
        // The condition reduces to: sort unless a category filter is active and the column is not
        // categorized. Example: with a filter on and column "name" uncategorized, rc is true and
        // colcat is false, so nothing is re-sorted and null is still returned without error.
        if(rc==false || (rc==true && colcat==true)) {
        	model.setResortOrder(column, type);
        }
                
        // Done
        return null;
    }

    /**
     * Reports Void because invoke either throws or returns null.
     */
    public Class getType(FacesContext context) throws MethodNotFoundException {
        return Void.class;
    }

	// =======================================================================
	// Internal function
	// =======================================================================

    private boolean isValidType(String type) {
        // Matching is case-sensitive, and null matches none of the three values, so "Ascending" or
        // a missing type is invalid.
        if("ascending".equals(type)) { //$NON-NLS-1$
        	return true;
        }
        if("descending".equals(type)) { //$NON-NLS-1$
        	return true;
        }
        if("toggle".equals(type)) { //$NON-NLS-1$
        	return true;
        }
        return false;
    }
    
    private TabularDataModel getSortableDataModel() {
    	// Find the closest DataTable of this component
    	UIDataEx datatable = (UIDataEx)findDataTable(getComponent());
    	return datatable==null? null: (TabularDataModel)datatable.getDataModel();
    }

	/**
	 * Recursive walk from the given component up its parents. The UIData test comes before the
	 * view-root test, and reaching the root or a null parent yields null.
	 */
	private UIData findDataTable(UIComponent parent) {
		if(parent==null) {
			return null;
		}
		if(parent instanceof UIData) {
			return (UIData)parent;
		}
		if(parent instanceof UIViewRoot) {
			return null;
		}
		
		return findDataTable(parent.getParent());
	}
}
