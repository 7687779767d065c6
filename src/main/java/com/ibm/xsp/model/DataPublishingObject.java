package com.ibm.xsp.model;

import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.util.DataPublisher;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 *
 * implemented by objects that published data to the 
 * FacesContext. 
 * 
 */
public interface DataPublishingObject {
    /**
     * Push the data into the current FacesContext scope so that it can be referenced when the
     * component that iterates over the data plays.
     * @param context the current FacesContext
     * @param inRepeatControl the component the data is pushed for
     * @param dataMap the map receiving the data
     * @param shadowed the list of shadowed objects
     */
    public void pushData(FacesContext context, UIComponent inRepeatControl, Map<String,Object> dataMap, List<DataPublisher.ShadowedObject> shadowed)  throws FacesExceptionEx;
    
    /**
     * Pop the pushed data out of the current FacesContext scope.
     * @param context the current FacesContext
     * @param inRepeatControl the component the data was pushed for
     * @param dataMap the map holding the data
     */
    public void popData(FacesContext context, UIComponent inRepeatControl, Map<String,Object> dataMap)  throws FacesExceptionEx;
}
