/*
 * Wraps whatever value a repeating control is given in a JSF DataModel, choosing the wrapper from
 * the value's runtime type. A data source that supplies its own model wins first. Otherwise the
 * checks run in a fixed order, so a value matching several types gets the first matching wrapper.
 */
package com.ibm.xsp.model;

import com.ibm.xsp.context.FacesContextEx;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.model.ArrayDataModel;
import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;
import javax.faces.model.ResultSetDataModel;
import javax.faces.model.ScalarDataModel;

/**
 * Provides a default data model factory implementation.<br>
 * This method creates datamodel wrappers for each type of data object expected by the repeat controls 
 *
 */
public class DefaultDataModelFactory implements DataModelFactory {

    public DefaultDataModelFactory() {
    }

    /**
     * Create a JSF {@link javax.faces.model.DataModel} for the specified data object. 
     * @param data {@link java.lang.Object} the data object
     * @return {@link javax.faces.model.DataModel}  
     */
    public DataModel createDataModel(Object data) {
        DataModel ret = null;
        // Checked before the null and type tests; if the source returns a null model, the value
        // falls through to the type checks below.
        if(data instanceof ModelDataSource) {
            // Use this custom method of data access from ModelSource
            DataModel dm = ((ModelDataSource)data).getDataModel();
            if(dm!=null) {
                return dm;
            }
        }
        if(data==null) {
            // A null value becomes an empty list model, so this method never returns null.
            ret = new ListDataModel(Collections.EMPTY_LIST);
        }else
        if (data instanceof DataModel) {
            ret = (DataModel) data;
        } else
        if (data instanceof Object[]) {
            ret = new ArrayDataModel((Object[]) data);
        } else
        if (data instanceof List) {
            ret = new ListDataModelEx((List) data);
        } else
        if (data instanceof Map) {
            // A map is repeated over its keys only, in the map's own iteration order.
            ret = new ArrayDataModel(((Map) data).keySet().toArray());
        } else
        if (data instanceof Collection) {
            // Checked after List, so only collections that are not lists are copied to an array
            // here.
            ret = new ArrayDataModel(((Collection) data).toArray());
        } else
        if (data instanceof ResultSet) {
            ret = new ResultSetDataModel((ResultSet) data);
        } else
        if (data instanceof Number) {
            ret = new ConstantDataModel((Number)data);
        } else
        if (data instanceof String) {
            boolean b = false;
            FacesContext context = FacesContext.getCurrentInstance();
            // A single string counts as a row count only when this context property is exactly
            // "true"; then "5" gives five rows and a non-numeric string zero, otherwise it is one
            // row holding the string.
            if(context!=null && context instanceof FacesContextEx) {
                String param = ((FacesContextEx)context).getProperty("xsp.repeat.parseSingleStringAsInt");
                if("true".equals(param)) {
                    b = true;
                }
            }
            if(b) {
                ret = new ConstantDataModel((String)data);
            }else{
                ret = new ArrayDataModel(new String[]{(String)data});
            }
        } else
        {
            // Any other object becomes a single-row scalar model.
            ret = new ScalarDataModel(data);
        }
        
        return ret;
        
    }
}
