/*
 * Holds a DOM document, an optional namespace list and an optional XPath context string under a
 * bean id and reference, and writes and restores them through an object stream. serialize writes
 * the document, then a presence flag and value for the namespace list, then the same for the XPath
 * context. deserialize must read them in that exact order. On restore, the namespace context and
 * the XPath context are applied to the rebuilt document again.
 */
package com.ibm.xsp.model.xml;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.commons.xml.io.XmlSerializer;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.model.AbstractDataContainer;
import com.ibm.xsp.model.DocumentDataContainer;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;

public class XmlDataContainer extends AbstractDataContainer implements DocumentDataContainer {

    private Document _document;
    private XmlNamespaceUriList _xmlnsList;
    private String _xpathContext;

    private static final long serialVersionUID = 1L;

    /**
     * A null document is rejected with a NullPointerException, but the namespace list and XPath
     * context may be null.
     */
    public XmlDataContainer(String beanId, String reference, Document document, XmlNamespaceUriList xmlnsList, String xpathContext) {
        super(beanId, reference);

        if (document == null) {
            throw new NullPointerException(ResourceHandler.getString("XmlDataContainer.XMLfileisnull"));
        }

        this._document = document;
        this._xmlnsList = xmlnsList;
        this._xpathContext = xpathContext;
    }

    /**
     * Leaves every field null, so the container stays empty until deserialize fills it.
     */
    public XmlDataContainer() {

    }

    public Document getXmlDocument() {
        return this._document;
    }

    @Override
    public Object getDocument() {
        return _document;
    }

    public void serialize(ObjectOutput output) throws IOException {
        try {
            XmlSerializer.writeDOMObject(output, this._document);
        } catch (XMLException ex) {
            IOException ex2 = new IOException(ResourceHandler.getString("XmlDataContainer.Errorwhileserializingxmldocument"));
            ex2.initCause(ex);
            throw ex2;
        }
        
        // The flag lets deserialize tell an absent list from a present one; a null list writes
        // only false.
        output.writeBoolean(_xmlnsList!=null);
        if(_xmlnsList!=null) {
            _xmlnsList.serialize(output);
        }
        
        output.writeBoolean(_xpathContext!=null);
        if(_xpathContext!=null) {
            output.writeUTF(_xpathContext);
        }
    }

    public void deserialize(ObjectInput input) throws IOException {
        // A stream reporting no available bytes is treated as empty, and the fields are left
        // unchanged.
        if (input.available() == 0) {
            return;
        }
        
        try {
            this._document = XmlSerializer.readDOMObject(input);
        } catch (XMLException ex) {
            IOException ex2 = new IOException(ResourceHandler.getString("XmlDataContainer.Errorwhiledeserializingxmldocumen"));
            ex2.initCause(ex);
            throw ex2;
        }

        if (input.readBoolean()) {
            this._xmlnsList = new XmlNamespaceUriList();
            this._xmlnsList.deserialize(input);
 
            if(this._document!=null) {
                // Attaches the restored namespace context to the document for its XPath
                // selections.
                DOMUtil.setSelectionNamespaces(this._document, this._xmlnsList.getNamespaceContext());
            }
        }
        
        if (input.readBoolean()) {
            this._xpathContext = input.readUTF();
            // An empty context string is stored but not pushed onto the document.
            if(this._document!=null && StringUtil.isNotEmpty(_xpathContext)) {
                try {
                    DOMUtil.pushXPathContext(_document, _xpathContext);
                } catch (XMLException ex1) {
                    // Unlike the read error above, this failure is not wrapped in an IOException;
                    // it surfaces as a FacesExceptionEx.
                    throw new FacesExceptionEx(ResourceHandler.getString("DocumentData.ErrorsettingXPathcontext"), ex1);
                }
            }
        }
    }
}
