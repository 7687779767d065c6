/*
 * Exposes an XML DOM Document as rows by pushing an XPath context rooted at "." onto the document
 * and letting that context's node count and filter index define the rows. getRowCount and
 * setRowIndex both push the context the first time they need it and cache it in _pathContext.
 * setRowIndex pops it again once the index moves to an unavailable row, so an iteration should end
 * on such an index to balance the push. getRowData returns the context's nodes for the current
 * filter index.
 */
package com.ibm.xsp.model.xml;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.commons.xml.XPathContext;
import com.ibm.commons.xml.XResult;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.model.AbstractDataModel;

import org.w3c.dom.Document;

/**
 * Data model based on a Document XML node.
 * <p>
 * The data model is similar to a node list but is wrapping the context of the content of the document. 
 * </p>
 */
public class XmlDocumentDataModel extends AbstractDataModel{
    
    /**
     * Context this model pushed onto the document, or null when none is pushed; both callers test
     * it to decide whether a push is still needed.
     */
    private XPathContext _pathContext;
    
    public int getRowCount() {
        try{
            if(_pathContext==null) {
                Document document = getDocument();
                DOMUtil.pushXPathContext(document,".");
                _pathContext = DOMUtil.getXPathContext(document);
            }
            // The row count is the number of nodes in the pushed context, not a count taken from
            // the document's children.
            return _pathContext.getContextNodesLength();
        }catch (XMLException e){
            throw new FacesExceptionEx(e);    
        }
    }

    public Object getRowData() {
        if (!isRowAvailable()){
            return null;
        }
        Object data = _pathContext.getContextNodes();
        return (data);
        
    }

    public void setRowIndex(int rowIndex) {
        super.setRowIndex(rowIndex);
        try{
            Document document = getDocument();
            // Leaving the available range releases the pushed context, so the document's context
            // stack returns to its earlier state.
            if(!isRowAvailable()&&_pathContext!=null) {
                DOMUtil.popXPathContext(document);
                _pathContext = null;
            }else {
                if(_pathContext==null) {
                    DOMUtil.pushXPathContext(document,".");
                    _pathContext = DOMUtil.getXPathContext(document);
                }
            }
            if(_pathContext!=null) {
                // The filter index is one-based, so row 0 maps to filter index 1 and row 4 to 5.
                _pathContext.setFilterIndex(rowIndex+1);
            }
        }catch(XMLException e){
            throw new FacesExceptionEx(e);    
        }
    }

    protected Document getDocument() {
        Document result = null;
        Object data = getWrappedData();
        try{
            if(data instanceof Document) {
                result = (Document)data;
            }else if(data instanceof XResult) {
                XResult xresult =  (XResult)data;
                Object[] r = xresult.getNodes();
                // Only the first node of the XPath result is used; any node that is not a Document
                // fails the cast and is rethrown as a FacesExceptionEx below.
                result = (Document)r[0];
            }else {
                throw new IllegalArgumentException(StringUtil.format(ResourceHandler.getString("XmlDocumentDataModel.Invaliddatatype0"),new Object[]{data})); 
            }
        }catch(Exception e){
            throw new FacesExceptionEx(e);
        }
        return result;
    }
}
