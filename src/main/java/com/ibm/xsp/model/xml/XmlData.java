/*
 * Provides a JSF data source holding an XML DOM document. The document is built from a value (a
 * Document, an InputStream or an XML string) or loaded from a source location through a pluggable
 * DocumentLoader, and its rows are offered as an XPathDataModel. load builds the document, applies
 * the configured namespaces and optional XPath context, and wraps it in an XmlDataContainer; save
 * writes the container's document back through the loader. Optional method bindings run before and
 * after opening and saving, with the document published under each variable name meanwhile. A
 * query binding returning a cancel result stops the operation. Most properties fall back to value
 * bindings, and the configuration survives requests through saveState and restoreState.
 */
package com.ibm.xsp.model.xml;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.profiler.Profiler;
import com.ibm.commons.util.profiler.ProfilerAggregator;
import com.ibm.commons.util.profiler.ProfilerType;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.NamespaceContext;
import com.ibm.commons.xml.XMLException;
import com.ibm.commons.xml.xpath.XPathException;
import com.ibm.commons.xml.xpath.XPathExpression;
import com.ibm.commons.xml.xpath.xml.XmlXPathExpressionFactory;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.model.AbstractDataSource;
import com.ibm.xsp.model.DataContainer;
import com.ibm.xsp.model.ModelDataSource;
import com.ibm.xsp.util.DataPublisher;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;
import javax.faces.model.DataModel;

import org.w3c.dom.Document;

public class XmlData extends AbstractDataSource implements ModelDataSource {
    
    private static final ProfilerType profilerXmlLoad = new ProfilerType("XML Data: Loading document");
    private static final ProfilerType profilerXmlSave = new ProfilerType("XML Data: Saving document");
    
    /**
     * Literal values held in these fields win over the matching value bindings read by the
     * getters.
     */
    private String _src;
    private String _schema;
    private Object _value;
    /**
     * Prefix-to-URI mappings applied to every loaded document as selection namespaces and kept in
     * saved state.
     */
    private XmlNamespaceUriList _xmlnsList = new XmlNamespaceUriList();
    /**
     * Row XPath strings in nesting order; null until the first addRowExpression.
     */
    private List<String> _rowExpressions;
    private List<String> _rowNodeNames;
    /**
     * XPath pushed as the document's context when not empty.
     */
    private String _context;

    private DocumentLoader _documentLoader;

    private MethodBinding _queryOpenDocument;
    private MethodBinding _querySaveDocument;
    private MethodBinding _postOpenDocument;
    private MethodBinding _postSaveDocument;

    /**
     * Property names for value binding lookup; SRC also names the request parameter read in
     * readRequestParams.
     */
    static final String SRC = "src";
    static final String VALUE = "value";
    
    public static final String XML_VERSION = "1.0";
    public static final String XML_ENCODING = "UTF-8";
    public static final int XML_INDENT = 4;

    /**
     * Prefers the loader's own id; when that is null or empty, e.g. src "data/a.xml" and var "doc"
     * give "data/a.xml:doc", while no src and no var give an empty string.
     */
    protected String composeUniqueId() {
        String uid = null;
        // Get the uid from the loader     
        DocumentLoader loader = getDocumentLoader();
        if(loader!=null) {
            uid = loader.getUniqueId();
        }
        if( StringUtil.isEmpty(uid) ) {
            // Compute a uid from the source and var name
            String src = getSrc();
            uid = (src!=null) ? src : "";
            String var = getVar();
            if( StringUtil.isNotEmpty(var) ) {
                uid = uid+":"+var;
            }
        }
        return uid;
    }

    /**
     * An empty or missing parameter keeps the current source, so a request can replace src but
     * never clear it.
     */
    public void readRequestParams(FacesContext context, Map<String,Object> params) {
        String src = (String) params.get(prefixRequestParam(SRC));
        if (StringUtil.isNotEmpty(src)) {
            this._src = src;
        }
    }

    /**
     * A literal source wins; otherwise the src binding is evaluated on every call, and with
     * neither the result is null.
     */
    public String getSrc() {
        if (this._src != null) {
            return this._src;
        }

        ValueBinding vb = getValueBinding(SRC);
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }

        return null;
    }

    public void setSrc(String src) {
        this._src = src;
    }

    public String getSchema() {
        if (this._schema != null) {
            return this._schema;
        }

        ValueBinding vb = getValueBinding("schema");
        if (vb != null) {
            return (String) vb.getValue(FacesContext.getCurrentInstance());
        }

        return null;
    }

    public void setSchema(String schema) {
        this._schema = schema;
    }

    /**
     * A literal loader wins, then the documentLoader binding; when neither exists null is returned
     * and findDocumentLoader supplies the default.
     */
    public DocumentLoader getDocumentLoader() {
        if (_documentLoader != null) {
            return _documentLoader;
        }

        ValueBinding vb = getValueBinding("documentLoader");
        if (vb != null) {
            return (DocumentLoader) vb.getValue(getFacesContext());
        }

        return _documentLoader;
    }

    public void setDocumentLoader(DocumentLoader documentLoader) {
        this._documentLoader = documentLoader;
    }

    /**
     * getDocument tries this before any loader, so a value that converts to a Document means src
     * is never read.
     */
    public Object getValue() {
        if (this._value != null) {
            return this._value;
        }

        ValueBinding vb = getValueBinding(VALUE);
        if (vb != null) {
            return vb.getValue(FacesContext.getCurrentInstance());
        }

        return null;
    }

    public void setValue(Object value) {
        this._value = value;
    }

    public void addNamespaceUri(XmlNamespaceUri nsUri) {
        this._xmlnsList.addNamespaceUri(nsUri);
    }

    /**
     * Expressions accumulate in call order, which becomes their nesting order in the data model;
     * duplicates are kept.
     */
    public void addRowExpression(String rowExpression) {
        if (this._rowExpressions == null) {
            this._rowExpressions = new ArrayList();
        }

        this._rowExpressions.add(rowExpression);
    }
    
    public void addRowNodeName(String name) {
        if (this._rowNodeNames == null) {
            this._rowNodeNames = new ArrayList();
        }

        this._rowNodeNames.add(name);
    }

    public String getContext() {
        if (this._context != null) {
            return this._context;
        }

        ValueBinding vb = getValueBinding("context");
        if (vb != null) {
            return (String) vb.getValue(FacesContext.getCurrentInstance());
        }

        return null;
    }

    public void setContext(String context) {
        this._context = context;
    }
    
    public void setQueryOpenDocument(MethodBinding queryOpenDocument) {
        this._queryOpenDocument = queryOpenDocument;
    }

    public void setQuerySaveDocument(MethodBinding querySaveDocument) {
        this._querySaveDocument = querySaveDocument;
    }

    public void setPostOpenDocument(MethodBinding postOpenDocument) {
        this._postOpenDocument = postOpenDocument;
    }

    public void setPostSaveDocument(MethodBinding postSaveDocument) {
        this._postSaveDocument = postSaveDocument;
    }

    public MethodBinding getQueryOpenDocument() {
        return _queryOpenDocument;
    }

    public MethodBinding getQuerySaveDocument() {
        return _querySaveDocument;
    }

    public MethodBinding getPostOpenDocument() {
        return _postOpenDocument;
    }

    public MethodBinding getPostSaveDocument() {
        return _postSaveDocument;
    }

    /**
     * Returns null when no data container exists yet.
     */
    public Object getDataObject() {
        XmlDataContainer xmldc = (XmlDataContainer)getDataContainer();
        return (xmldc==null) ? null : xmldc.getDocument();
    }
    
    /**
     * Asks the loader about the current src; the default loader reports read-only when StreamUtil
     * supports no output for that location.
     */
    public boolean isReadonly() {
        String src = getSrc();
        return findDocumentLoader().isReadonly(FacesContext.getCurrentInstance(), src);
    }
    
    /**
     * A query-save binding returning a cancel result makes this return false before the loader is
     * touched. Otherwise the document is written to the current src, the post-save binding runs
     * with the document published, and true is returned. The container passed in must be an
     * XmlDataContainer.
     */
    public boolean save(FacesContext context, DataContainer dataContainer) throws FacesExceptionEx {
        // Query the save
        if( getQuerySaveDocument()!=null ) {
            Object res = invoke(context, getQuerySaveDocument(), null, null );
            if(FacesUtil.isCancelled(res)) {
                return false;
            }
        }

        // And do the save
        DocumentLoader loader = findDocumentLoader();
        if( loader!=null ) {
            Document doc = ((XmlDataContainer)dataContainer).getXmlDocument();
            String src = getSrc();
            // When profiling is on, the save is timed under the loader's class name, and the
            // finally block ends the profile block even if save throws.
            if(Profiler.isEnabled()) {
                ProfilerAggregator p1 = Profiler.startProfileBlock(profilerXmlSave, loader.getClass().getName());
                long startTs = Profiler.getCurrentTime();
                try {
                    loader.save( context, src, doc );
                } finally {
                    Profiler.endProfileBlock(p1, startTs);
                }
            } else {
                loader.save( context, src, doc );
            }

            // Post save
            if( getPostSaveDocument()!=null ) {
                invoke(context, getPostSaveDocument(), null, doc);
            }
            
            return true;
        }
        
        return false;
    }

    /**
     * A new container is built on each call, so every load re-runs getDocument with its query and
     * post-open bindings.
     */
    public DataContainer load(FacesContext context) throws FacesExceptionEx {
        return new XmlDataContainer(getBeanId(), getUniqueId(), getDocument(context), _xmlnsList, _context);
    }
    
    /**
     * The row expressions and name filter are rebuilt from the configured lists on every call. Any
     * failure, including a missing container, is reported with a message naming the variables.
     */
    @Override
    public DataModel getDataModel() {
        try {
            Document doc = ((XmlDataContainer) getDataContainer()).getXmlDocument();
            XPathDataModel model = new XPathDataModel(doc);
            model.setRowDataExpressions(getRowDataExpressions());
            model.setValidNodeNames(getValidNodeNames());
            return model;
        } catch (Exception ex) {
            String msg = StringUtil.format(ResourceHandler.getString("XmlData.Unabletocreatexmldocumentdatamode"),getVars());
            throw new FacesExceptionEx(msg, ex);
        }
    }
    
    protected NamespaceContext getNamespaceContext() {
        return _xmlnsList.getNamespaceContext();
    }

    /**
     * The value is tried first; only when it gives no document are src, the loader and the open
     * bindings used. A cancelled query-open returns null from here, while a loader that yields no
     * document ends in the cannot-load exception.
     */
    protected Document getDocument(FacesContext context) throws FacesExceptionEx {
        Document doc = null;

        Object rawValue = getValue();
        if (rawValue != null) {
            doc = createDocument(context, rawValue);
        }

        // After getting a document from object value, if there is none, try to get document from file
        if (doc == null) {
            String src = getSrc();
            DocumentLoader loader = findDocumentLoader();

            // Call the query bindings
            if( getQueryOpenDocument()!=null ) {
                Object res = invoke(context, getQueryOpenDocument(), null, null );
                if(FacesUtil.isCancelled(res)) {
                    return null;
                }
            }

            // And do the load
            if(Profiler.isEnabled()) {
                ProfilerAggregator p1 = Profiler.startProfileBlock(profilerXmlLoad, loader.getClass().getName());
                long startTs = Profiler.getCurrentTime();
                try {
                    doc = loader.load( context, src );
                } finally {
                    Profiler.endProfileBlock(p1, startTs);
                }
            } else {
                doc = loader.load( context, src );
            }
            
            // Post open
            if( getPostOpenDocument()!=null ) {
                // The post-open binding sees the loaded document, which may be null when the
                // loader found nothing; the exception below comes only afterwards.
                invoke(context, getPostOpenDocument(), null, doc);
            }
            
        }
        
        // Namespaces and context are applied to every document, whether it came from the value or
        // the loader; a bad context expression becomes a FacesExceptionEx.
        if (doc != null) {
            NamespaceContext nsContext = getNamespaceContext();
            DOMUtil.setSelectionNamespaces(doc, nsContext);
            String c = getContext();
            if (StringUtil.isNotEmpty(c)) {
                try {
                    DOMUtil.pushXPathContext(doc, c);
                } catch (XMLException ex) {
                    throw new FacesExceptionEx(ResourceHandler.getString("XmlData.ErrorwhysettingXPathcontext"), ex);
                }
            }
            return doc;
        }
        
        throw new FacesExceptionEx(ResourceHandler.getString("XmlData.CannotloadXMLdocument"));
    }

    /**
     * Other value types give null and fall through to the loader. A parse error does not throw: a
     * message is queued for the component and null is returned, so getDocument then tries src.
     */
    protected Document createDocument(FacesContext context, Object rawValue) {
        Document doc = null;

        try {
            if (rawValue instanceof Document) {
                doc = (Document) rawValue;
            } else if (rawValue instanceof InputStream) {
                doc = DOMUtil.createDocument((InputStream) rawValue);
            } else if (rawValue instanceof String) {
                doc = DOMUtil.createDocument((String) rawValue);
            }
        } catch (XMLException ex) {
            FacesUtil.addMessage(context, getComponent(), StringUtil.format(ResourceHandler.getString("XmlData.UnabletocreateXMLdocumentfrom0"),new Object[]{rawValue}), ex);
        }

        return doc;
    }
    
    /**
     * Without a configured loader, a new stateless loader is created on each call that reads and
     * writes the src location through StreamUtil.
     */
    protected DocumentLoader findDocumentLoader() {
        DocumentLoader loader = getDocumentLoader();
        if( loader!=null ) {
            return loader;
        }
        return new DocumentLoader() {
            public Document load(FacesContext context, String src) throws FacesExceptionEx {
                InputStream is = null;
                try {
                    // An empty src gives a new empty document instead of an error; a location with
                    // no stream gives null, which getDocument turns into the cannot-load
                    // exception.
                    if (StringUtil.isEmpty(src)) {
                        Document doc = DOMUtil.createDocument();
                        return doc;
                    }
                    is = StreamUtil.getInputStream(context, src);
                    if(is==null) {
                        return null;
                    }
                    return DOMUtil.createDocument(is);
                } catch( MalformedURLException ex ) {
                    throw new FacesExceptionEx( ex );
                } catch (XMLException jsfEx) {
                    throw new FacesExceptionEx( jsfEx );
                } catch(IOException ex) {
                    throw new FacesExceptionEx( ex );
                } finally {
                    // Closes the stream on every path, including the early returns.
                    com.ibm.commons.util.io.StreamUtil.close(is);
                }
            }
            
            public void save(FacesContext context, String src, Document document) throws FacesExceptionEx {
                OutputStream os = null;
                try {
                    os = StreamUtil.getOutputStream(context, src);
                    // A location with no output stream is skipped without error, and the caller's
                    // save still returns true.
                    if(os==null) {
                        return;
                    }
                    // The serialized document is encoded with XML_ENCODING.
                    OutputStreamWriter writer = new OutputStreamWriter(os, XML_ENCODING);
                    writer.write(DOMUtil.getXMLString(document,false));
                    writer.close();
                } catch( MalformedURLException ex ) {
                    throw new FacesExceptionEx(ex);
                } catch (IOException ex) {
                    throw new FacesExceptionEx(ex);
                } catch (XMLException jsfEx) {
                    throw new FacesExceptionEx(jsfEx);
                } finally {
                    com.ibm.commons.util.io.StreamUtil.close(os);
                }
            }                

            public boolean isReadonly(FacesContext context, String src) {
                return !StreamUtil.isOutputSupported(context,src);
            }            

            // Returning null makes composeUniqueId derive the id from src and var.
            public String getUniqueId() {
                return null;
            }            
        };
    }

    private String[] getValidNodeNames() {
        if (_rowNodeNames == null) {
            return null;
        }
        return StringUtil.toStringArray(_rowNodeNames);
    }

    /**
     * Compiles the row strings for DOM documents; the document handed to the factory comes from
     * getDocument, so the value or loader lookup, with its open bindings, runs again here.
     */
    private XPathExpression[] getRowDataExpressions() throws XPathException {
        if (_rowExpressions == null) {
            return null;
        }
        String[] rowExpressions = StringUtil.toStringArray(_rowExpressions);
        XmlXPathExpressionFactory xPathExpressionFactory = new XmlXPathExpressionFactory();
        return XPathDataModel.createRowDataExpressions(getDocument(FacesContext.getCurrentInstance()), xPathExpressionFactory, rowExpressions);
    }
    
    /**
     * Transient sources save nothing. The 13 slots are positional, and restoreState reads them in
     * the same order, so a new field means growing the array and changing both methods together.
     */
    @Override
    public Object saveState(FacesContext context) {
        if(isTransient()) {
            return null;
        }
        Object[] state = new Object[13];
        state[0] = super.saveState(context);
        state[1] = this._src;
        state[2] = _xmlnsList.saveState(context);
        state[3] = _rowExpressions;
        state[4] = _rowNodeNames;
        state[5] = _context;
        state[6] = this._schema;
        state[7] = StateHolderUtil.saveObjectState(context, _documentLoader);
        state[8] = StateHolderUtil.saveMethodBinding(context,_queryOpenDocument);
        state[9] = StateHolderUtil.saveMethodBinding(context,_querySaveDocument);
        state[10] = StateHolderUtil.saveMethodBinding(context,_postOpenDocument);
        state[11] = StateHolderUtil.saveMethodBinding(context,_postSaveDocument);
        state[12] = StateHolderUtil.saveObjectState(context,_value);
        return state;
    }

    @Override
    public void restoreState(FacesContext context, Object savedState) {
        // Expects the array written by saveState; the loader, method bindings and value are
        // restored against the owning component.
        Object[] state = (Object[])savedState;
        super.restoreState(context,state[0]);
        this._src = (String) state[1];
        _xmlnsList.restoreState(context, state[2]);
        _rowExpressions = toStringList(state[3]);
        _rowNodeNames = toStringList(state[4]);
        _context = (String) state[5];
        this._schema = (String) state[6];
        UIComponent comp = getComponent();
        _documentLoader = (DocumentLoader)StateHolderUtil.restoreObjectState(context,comp,state[7]);
        _queryOpenDocument = StateHolderUtil.restoreMethodBinding(context,comp,state[8]);
        _querySaveDocument = StateHolderUtil.restoreMethodBinding(context,comp,state[9]);
        _postOpenDocument = StateHolderUtil.restoreMethodBinding(context,comp,state[10]);
        _postSaveDocument = StateHolderUtil.restoreMethodBinding(context,comp,state[11]);
        _value = StateHolderUtil.restoreObjectState(context,comp,state[12]);
    }
    
    /**
     * Unchecked cast of the saved list, which holds strings since addRowExpression and
     * addRowNodeName accept nothing else.
     */
    private List<String> toStringList(Object value) {
        return (List)value;
    }
    
    /**
     * Published entries are removed in finally, so an exception from the binding still restores
     * the earlier variables.
     */
    protected Object invoke(FacesContext context, MethodBinding mb, Object[] args, Object document ) {
        List<DataPublisher.ShadowedObject> objs = pushData(context,document);
        try {
            return mb.invoke(context, args);
        } finally {
            ((FacesContextEx)context).getDataPublisher().popObjects(objs);
        }
    }

    /**
     * For a var "doc" two entries are pushed: "doc" with the document and "doc.READONLY" with
     * isReadonly for the current src. The returned list is what invoke later hands to popObjects.
     */
    protected List<DataPublisher.ShadowedObject> pushData(FacesContext context, Object document) {
        // We push both the data object AND a readonly property
        DataPublisher p = ((FacesContextEx)context).getDataPublisher();
        List list = p.createShadowedList();
        String[] vars = getVars();
        Boolean b = isReadonly();
        for(int i=0; i<vars.length; i++) {
            p.pushObject( list, vars[i], document );            
            p.pushObject( list, vars[i]+".READONLY", b );            
        }
        return list;
    }

}
