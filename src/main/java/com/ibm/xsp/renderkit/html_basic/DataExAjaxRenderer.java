/*
 * Declares two hooks that write a range of rows of a UIDataEx, one for a plain DataModel and one
 * for a TabularDataModel, each bounded by a start and an end index.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.xsp.component.UIDataEx;
import com.ibm.xsp.model.TabularDataModel;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.model.DataModel;

/**
 * Ajax helper.
 * <p>
 * </p>
 */
public interface DataExAjaxRenderer {
    public void encodeDataModelRows(FacesContext context, UIDataEx component, DataModel model, int startIndex, int endIndex) throws IOException;
    public void encodeTabularDataModelRows(FacesContext context, UIDataEx component, TabularDataModel model, int startIndex, int endIndex) throws IOException;
}
