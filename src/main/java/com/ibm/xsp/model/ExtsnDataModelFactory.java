/*
 * Wraps XML results in row-based data models: a DOM Document gets a document model and a NodeList
 * gets a node-list model, with the original object as the wrapped data.
 */
package com.ibm.xsp.model;

import com.ibm.commons.xml.XResult;
import com.ibm.xsp.model.xml.XmlDocumentDataModel;
import com.ibm.xsp.model.xml.XmlNodeListDataModel;

import javax.faces.model.DataModel;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ExtsnDataModelFactory implements DataModelFactory {

    public static final String FACTORY_NAME = "com.ibm.xsp.EXTSN_DATAMODEL_FACTORY"; //$NON-NLS-1$

    public DataModel createDataModel(Object object) {
        DataModel dataModel = null;
        if (object instanceof Document){
            dataModel = new XmlDocumentDataModel();
        }else if (object instanceof NodeList){
            dataModel = new XmlNodeListDataModel();
        }else if(object instanceof XResult){
            XResult xResult = (XResult)object;
            // An XResult becomes a document model only when it is single and its one node is a
            // Document; every other XResult falls back to a node-list model.
            if (!xResult.isMultiple()) {
                Object[] nodes = xResult.getNodes();
                if (nodes != null && nodes.length == 1
                 && nodes[0] instanceof Document)
                    dataModel = new XmlDocumentDataModel();
            }
            if (dataModel == null){
                dataModel = new XmlNodeListDataModel();
            }
        }
        if (dataModel != null){
            dataModel.setWrappedData(object);
        }
        // Any other type, including null, yields null.
        return dataModel;
    }
}
