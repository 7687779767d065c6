package com.ibm.xsp.model;

import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.util.DataPublisher;
import java.util.List;
import java.util.Map;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * A data source of a page (document, view, XML ...): its variable and the data it holds.
 */
public interface DataSource {

    String getBeanId();
    String getUniqueId();
    DataContainer getDataContainer();
    String getVar();
    String[] getVars();
    void setVar(String var);
    String getScope();
    void setScope(String scope);
    boolean isIgnoreRequestParams();
    void setIgnoreRequestParams(boolean ignoreRequestParams);
    String getRequestParamPrefix();
    void setRequestParamPrefix(String requestParamPrefix);
    boolean isReadonly();
    void refresh();
    void popData(FacesContext context, UIComponent parent, Map<String,Object> saved) throws com.ibm.xsp.FacesExceptionEx;
    /**
     * pushData and popData take the same context, parent and saved map of the caller.
     */
    void pushData(FacesContext context, UIComponent parent, Map<String,Object> saved, List<DataPublisher.ShadowedObject> requestScopeVariables) throws com.ibm.xsp.FacesExceptionEx;
    boolean save(FacesContext context, boolean remove) throws FacesExceptionEx;
}
