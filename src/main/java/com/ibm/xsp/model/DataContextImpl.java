/*
 * Holds one named data context on a component: a value, set directly or through a "value" binding,
 * which can be exposed one row at a time through a row index. pushData publishes the index
 * variable and the value variable through the context's DataPublisher, and popData removes the
 * index variable and any XPath context afterward. When no var is given and the value binding is an
 * XPath binding, the binding becomes the XPath context for nested expressions instead. The
 * row-based data model is built lazily from the value and is held in a transient field.
 */
package com.ibm.xsp.model;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.xpath.XPathException;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.binding.xpath.XPathValueBinding;
import com.ibm.xsp.complex.ValueBindingObjectImpl;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.util.DataPublisher;
import com.ibm.xsp.util.FacesUtil;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.model.DataModel;

public class DataContextImpl extends ValueBindingObjectImpl implements DataContext {
    
    private String _var;
    private Object _value;
    private int _rowIndex;
    private boolean _rowIndex_set;
    private String _indexVar;
    private String _scope = "view"; //$NON-NLS-1$
    
    private transient DataModel _dataModel;

    /**
     * Returns var before indexVar when both are set, and an empty array when neither is; a null or
     * empty name is left out.
     */
    public String[] getVars() {
        String var = getVar();
        String indexVar = getIndexVar();
        if(!StringUtil.isEmpty(var) && !StringUtil.isEmpty(indexVar)) {
            return new String[]{var,indexVar};
        }
        if (!StringUtil.isEmpty(var)){
            return new String[] { var };
        }
        if (!StringUtil.isEmpty(indexVar)) {
            return new String[] { indexVar };
        }
        return new String[] {};
    }
    
    public boolean isReadOnly() {
        ValueBinding vb = getValueBinding("value"); //$NON-NLS-1$
        // With no value binding, the context counts as read-only even when a value was set
        // directly.
        return vb==null ? true : vb.isReadOnly(getFacesContext());
    }

    public String getVar() {
        return _var;
    }

    public void setVar(String var) {
        // Names are trimmed, so surrounding whitespace does not become part of the published
        // variable name.
        _var = (var == null) ? (null) : (var.trim());
    }

    public String getScope() {
        return _scope;
    }

    public void setScope(String scope) {
        _scope = scope;
    }

    public Object getValue() {
        // A directly set value wins over the value binding; the binding is evaluated again on each
        // call when no value is set.
        if(_value != null)
            return _value;

        ValueBinding vb = getValueBinding("value"); //$NON-NLS-1$
        if (vb != null)
            return vb.getValue(getFacesContext());
        else
            return null;
    }

    public void setValue(Object value) {
        _value = value;
    }

    public String getIndexVar() {
        return _indexVar;
    }

    public void setIndexVar(String indexVar){
        _indexVar = (indexVar == null) ? (null) : (indexVar.trim());
    }

    public int getRowCount() {
        return getDataModel().getRowCount();
    }

    public Object getRowData() {
        int index = getRowIndex();

        if(index < 0)
            return null;
        
        DataModel dm = getDataModel();
        // A JSF DataModel returns -1 from getRowCount when the count is unknown, so in that case
        // this check fails and null is returned even for index 0.
        if(index < dm.getRowCount()) {
            // Moves the cursor of the cached data model, so other users of getDataModel see this
            // row index afterward.
            dm.setRowIndex(index);
            return dm.getRowData();
        } 
        return null; 
    } 

    public int getRowIndex() {
        if(_rowIndex_set)
            return _rowIndex;

        ValueBinding vb = getValueBinding("rowIndex"); //$NON-NLS-1$
        if(vb != null){
            Object obj = vb.getValue(getFacesContext());
            // The binding must yield an Integer; a null result falls through to -1.
            if(obj != null)
                return ((Integer)obj).intValue();
        } 
        // return -1 if not bound
        return -1;
    }

    public void setRowIndex(int rowIndex){
        _rowIndex = rowIndex;
        _rowIndex_set = true;
    }
    
    public void pushData(FacesContext context, UIComponent component, Map<String,Object> requestMap, List<DataPublisher.ShadowedObject> shadows) throws FacesExceptionEx{
        String indexVar = getIndexVar();
        String var = getVar();
        
        DataPublisher publisher = ((FacesContextEx)context).getDataPublisher();
        if (indexVar != null) {
            // The index variable receives the row index, which is -1 when the index is neither set
            // nor bound.
            publisher.pushObject(shadows,indexVar, getRowIndex());
        } 
        if(var != null) {
            // When a row index is set or bound, var holds one row; for example, rowIndex 2 over a
            // three-item list publishes the third item. Otherwise var holds the whole value.
            if (isRowIndexSet()){
                publisher.pushObject(shadows,var, getRowData());
            }else{
                publisher.pushObject(shadows,var, getValue());
            }
        } else{
            ValueBinding vb = getValueBinding("value"); //$NON-NLS-1$
    
            // Without var, an XPath value binding that supports it becomes the XPath context; any
            // other binding type publishes nothing.
            if (vb instanceof XPathValueBinding){
                try{
                    XPathValueBinding vBind = (XPathValueBinding)vb;
                    if (vBind.supportsXPathContext(context))
                        vBind.pushXPathContext(context);
                }catch(XPathException e){
                    String msg = ResourceHandler.getString("DataContextImpl.UnabletopushXPathcontext"); //$NON-NLS-1$
                    throw new FacesExceptionEx(msg, e);
                }
            }
        }
    }
    
    public void popData(FacesContext context, UIComponent component, Map<String,Object> requestMap) throws FacesExceptionEx{
        String indexVar = getIndexVar();
        if(indexVar != null) {
            requestMap.remove(indexVar); 
        } 

        if(getVar() == null) {
            ValueBinding vb = getValueBinding("value"); //$NON-NLS-1$

            if(vb instanceof XPathValueBinding){
                try{
                    XPathValueBinding vBind = (XPathValueBinding)vb;
                    if (vBind.supportsXPathContext(context))
                        vBind.popXPathContext(context);
                }catch(XPathException e){
                    // A failure to pop the XPath context is reported as a component message
                    // instead of being thrown, unlike the push side.
                    FacesUtil.addMessage(context,component,ResourceHandler.getString("DataContextImpl.UnabletopopXPathcontext"), e); //$NON-NLS-1$
                }
            }
        }
    }
        
    public Object saveState(FacesContext context) {
        if(isTransient())
            return null;

        // The slot order here must match the indexes read in restoreState; the superclass state
        // goes in the last slot.
        Object state[] = new Object[6];
        state[0] = _var;
        state[1] = _value;
        state[2] = Integer.valueOf(_rowIndex);
        state[3] = Boolean.valueOf(_rowIndex_set);
        state[4] = _indexVar;
        state[5] = super.saveState(context);
        return ((Object) (state));
    }
    
    public void restoreState(FacesContext context, Object state) {
        if(isTransient())
            return;

        Object fields[] = (Object[]) state;
        _var = (String) fields[0];
        _value = fields[1];
        _rowIndex = ((Integer)fields[2]).intValue();
        _rowIndex_set = ((Boolean)fields[3]).booleanValue();
        _indexVar = (String)fields[4];
        super.restoreState(context, fields[5]);
    }

    ///////////////////////////////////////////////////////////////////////

    protected DataModel getDataModel() {
        // Built once from the first getValue result and then reused, so a later setValue does not
        // rebuild it; the field is transient, so it is not part of serialized state.
        if(_dataModel == null) {
            Object value = getValue();
            // ApplicationEx chooses the DataModel implementation for the type of the value.
            _dataModel = ((ApplicationEx)getFacesContext().getApplication()).createDataModel(value);
        } 
        return _dataModel; 
    } 
    
    protected boolean isRowIndexSet() {
        if(_rowIndex_set)
            return true;

        ValueBinding vb = getValueBinding("rowIndex"); //$NON-NLS-1$
        // A rowIndex binding counts as set even if it evaluates to null; in that case getRowIndex
        // gives -1 and getRowData gives null.
        if(vb != null)
            return true;
        else
            return false;
    }
    
}
