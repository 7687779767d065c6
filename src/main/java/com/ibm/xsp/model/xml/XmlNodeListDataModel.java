/*
 * Presents either an XResult's node array or a DOM NodeList as rows, where the row data is the
 * node at the current index. setRowIndex also keeps an XPath context pushed on the owning document
 * and filtered to the current node, popping it when the index is reset to -1. The duplicate,
 * insert, remove and set operations edit the DOM in place around a row's node.
 */
package com.ibm.xsp.model.xml;

import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.commons.xml.XPathContext;
import com.ibm.commons.xml.XResult;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.model.AbstractDataModel;

import javax.faces.FacesException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * NodeList data model.
 * <p>
 * The data model can be broken if you manipulate the content of the DOM.
 * </p>
 */
public class XmlNodeListDataModel extends AbstractDataModel {

    /**
     * Context pushed on the current row's document; it is compared with DOMUtil's current context
     * to detect a row in another document or a replaced context.
     */
    private XPathContext _pathContext;
    
    public int getRowCount() {
        // Any other wrapped type, including null, counts as zero rows, as does an XResult whose
        // node array is null.
        int c = 0;
        Object data = getWrappedData();
        if(data instanceof XResult) {
            XResult xresult =  (XResult)data;
            Object[] r = xresult.getNodes();
            if(r!=null) {
                c = r.length;
            }
        }else if(data instanceof NodeList) {
            NodeList nl = (NodeList)data;
            c = nl.getLength();
        }
        return c;
    }

    public Object getRowData() {
        Object data = null;
        if (!isRowAvailable()) {
            return data;
        }
        Object wrapped = getWrappedData();
        int index = getRowIndex();
        if(wrapped instanceof XResult) {
            XResult xresult =  (XResult)wrapped;
            Object[] r = xresult.getNodes();
            if(r!=null) {
                data = r[index];
            }
        }else if(wrapped instanceof NodeList) {
            NodeList nl = (NodeList)wrapped;
            data = nl.item(index);
        }
        return (data);
    }

    public void setRowIndex(int rowIndex) {
        super.setRowIndex(rowIndex);
        try{
            Node data = (Node)getRowData();
            if(data==null) {
                // Only an explicit reset to -1 pops the context; an index past the end leaves a
                // pushed context in place.
                if(rowIndex==-1) {
                    if(_pathContext!=null) {
                        DOMUtil.popXPathContext(_pathContext.getDocument());
                        _pathContext = null;
                    }
                }
            }else {
                Document document = data.getOwnerDocument();
                // A new context is pushed when none is held or the document's current context is
                // no longer this one, for example after moving to a row owned by a different
                // document.
                if(_pathContext==null||_pathContext!=DOMUtil.getXPathContext(document)) {
                    DOMUtil.pushXPathContext(document,".");
                    _pathContext = DOMUtil.getXPathContext(document);
                }
                if(_pathContext!=null) {
                    // Filters by the row's node itself rather than by a numeric index, as
                    // XmlDocumentDataModel does.
                    _pathContext.setFilterNode(data);
                }
            }
        }catch(XMLException e){
            throw new FacesExceptionEx(e);    
        }
    }

    public void duplicateRowData(int rowIndex) throws FacesException {
        if (!isRowAvailable()) {
            return;
        }
        // Both the current row and rowIndex must be valid. The clone is made from the current
        // row's node but inserted before the node at rowIndex, so with current row 2 and rowIndex
        // 0 a copy of row 2 lands ahead of row 0.
        if (rowIndex < 0 || rowIndex >= this.getRowCount()) {
            return;
        }
        Node data = (Node) this.getRowData();
        // A deep clone copies the node's whole subtree, and insertBefore places it as the target's
        // immediately preceding sibling.
        Node copy = data.cloneNode(true);
        Node targetNode = null;
        Object wrapped = this.getWrappedData();
        if (wrapped instanceof XResult) {
            XResult result = (XResult) wrapped;
            Object[] r = result.getNodes();
            if (r != null) {
                targetNode = (Node) r[rowIndex];
            }
        } else if (wrapped instanceof NodeList) {
            NodeList nl = (NodeList) wrapped;
            targetNode = nl.item(rowIndex);
        }
        Node parentNode = targetNode.getParentNode();
        parentNode.insertBefore(copy, targetNode);
     }
     
     public void insertRowData(Object value) {
         if (!isRowAvailable()) {
             return;
         }
         // Values that are not Nodes are ignored; the new node becomes the previous sibling of the
         // current row's node.
         if(value == null || !(value instanceof Node)) {
             return;
         }
         Node data = (Node) this.getRowData();
         Node newNode = (Node)value;
         Node parentNode = data.getParentNode();
         parentNode.insertBefore(newNode, data);
      }

    public void removeRowData() throws FacesException {
        if (!isRowAvailable()) {
            return;
        }
        Node data = (Node) this.getRowData();
        Node parentNode = data.getParentNode();
        // The node is detached from its parent in the DOM; the wrapped data object itself is not
        // edited here.
        parentNode.removeChild(data);
    }
    
    public void setRowData(Object node) {
        if(node == null || !(node instanceof Node)) {
            return;
        }
        Node newNode = (Node)node;
        Node oldNode = (Node)this.getRowData();
        if(oldNode == null) {
            return;    // nothing to replace
        }
        Node parentNode = oldNode.getParentNode();
        // replaceChild puts the new node in the old node's position among its siblings.
        parentNode.replaceChild(newNode, oldNode);
        
    }
    
}
