package com.ibm.xsp.model;

import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.util.DataPublisher;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.model.DataModel;

/**
 * DataContext for making the row index of a Collection and the row data of a Collection available
 * to bindings defined in the scope of an iterating UIXControl.
 * <p>
 * The DataContext also sets the current row index on the provided DataModel while the data is pushed.
 */
public class IndexedDataContext implements DataContext {
	
    private String dataVar;
    private Object rowData;
    private String indexVar;
    private Integer rowIndex;
    private DataModel dataModel;

    public IndexedDataContext(String indexVar, Integer rowIndex, String dataVar, Object rowData, DataModel dataModel) {
        this.dataVar = dataVar;
        this.rowData = rowData;
        this.indexVar = indexVar;
        this.rowIndex = rowIndex;
        this.dataModel = dataModel;
    }
    
	/**
	 * Publishes dataVar alone, or dataVar then indexVar; indexVar is never listed when dataVar is
	 * null, even though pushData still pushes it.
	 */
	public String[] getVars() {
		if(dataVar == null) {
			return new String[]{} ;
		} else {
			if(indexVar == null) {
				return new String[]{dataVar} ;
			} else {
				return new String[]{dataVar,indexVar} ;
			}
		}
	}
	public boolean isReadOnly() {
		return false;
	}

	/**
	 * The context must be a FacesContextEx, otherwise the cast throws ClassCastException. The
	 * index is pushed before the row data, and the model row is moved only after both are
	 * published.
	 */
	public void pushData(FacesContext context, UIComponent component,Map<String,Object> componentState, List<DataPublisher.ShadowedObject> scope)throws FacesExceptionEx {
		DataPublisher dataPublisher = ((FacesContextEx) context).getDataPublisher();
        if( indexVar != null ) {
            dataPublisher.pushObject(scope, indexVar, rowIndex);
        }
        if( dataVar != null ) {
            dataPublisher.pushObject(scope, dataVar, rowData);
        }
		// Auto-unboxing: a null rowIndex throws NullPointerException here, after the variables
		// have already been pushed.
		dataModel.setRowIndex(rowIndex);
	}
	/**
	 * Only resets the model row to -1; the pushed variables are not removed here.
	 */
	public void popData(FacesContext context, UIComponent component,Map<String,Object> componentState)throws FacesExceptionEx {
		dataModel.setRowIndex(-1);
	}
}
