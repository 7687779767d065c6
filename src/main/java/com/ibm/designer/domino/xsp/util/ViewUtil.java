package com.ibm.designer.domino.xsp.util;

import com.ibm.commons.util.StringUtil;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * This class will do simple view generation without views.
 * 
 * It should handle most cases.
 * 
 */
public class ViewUtil {
	
	/**
	 * View Control to work
	 */
	private Element _viewControl = null;
	
	/**
	 * Column names list
	 */
	private String[] _columnNames = null;
	
	/**
	 * View name or JSDB metadata name
	 */
	private String _viewName = null;
	
	private String _dbName = null;
	
	private String _connName = null;
	
	public static final int VT_NEW = 0;
	public static final int VT_OLDVQ = 1;
	public static final int VT_RDBQ = 2;
	public static final int VT_DOMV = 3;
	public static final int VT_PAGE = 4;
	
	//Type is the classification id of the view upon return.
	private int _type = 0;

	//Types is the column type revisions that match to each column positionally.
	private Integer[] _types = null;
	
	//Attribute map that is just passed through to the client
	private Map _attrNameValuePairs = null;
	
	public static final String COLUMN_HEADER_PREFIX = "columnHeader_"; //$NON-NLS-1$
	public static final String COLUMN_PREFIX = "column_"; //$NON-NLS-1$

	private static final String URI = "http://www.ibm.com/xsp/core"; //$NON-NLS-1$
	
	public static final String VIEW_QUERY_FILE_EXTENSION = "xmlview"; //$NON-NLS-1$
	public static final String VIEW_QUERY_FILE_EXTENSION_INC_DOT = "."+VIEW_QUERY_FILE_EXTENSION; //$NON-NLS-1$
	
	//Contribute the label prefix for all columns
	public static final String COLUMN_PRETTY_PREFIX = "Column"; //$NON-NLS-1$
	
	public static final int INTEGER_TYPE = 0;
	public static final int LONG_TYPE = 1;
	public static final int DOUBLE_TYPE = 2;
	public static final int BIG_DECIMAL_TYPE = 3;
	public static final int STRING_TYPE = 4;
	public static final int BOOLEAN_TYPE = 5;
	public static final int DATE_TYPE = 6;
	public static final int TIME_TYPE = 7;
	public static final int TIMESTAMP_TYPE = 8;
	
	public ViewUtil(Element node, String[] cols, String metaDataName, int type) {
		_type = type;
		_viewControl = node;
		_columnNames = cols;
		_viewName = metaDataName;
		
		// Rebuilding happens in the constructor, so the passed element is emptied of all its
		// children and refilled before the constructor returns.
		generateElement();
	}
	
	public ViewUtil(Element node, String[] cols, String metaDataName, Map attrsToAppend) {
		_viewControl = node;
		_columnNames = cols;
		_viewName = metaDataName;
		_attrNameValuePairs = attrsToAppend;
		
		generateElement();
	}

	public ViewUtil(Element node, String[] cols, String metaDataName,
			String connectionName, String databaseName, int type) {
		_type = type;
		_viewControl = node;
		_columnNames = cols;
		_viewName = metaDataName;
		_connName = connectionName;
		_dbName = databaseName;
		
		generateElement();
	}

	/**
	 * Generate the DOM nodes in the viewControl
	 */
	private void generateElement() {
        // A null view control makes generation a no-op, and getViewElement then returns null.
        if (_viewControl != null) {
			/*
			 * remove the old child elements
			 */
			NodeList nodeList = _viewControl.getChildNodes();
			if (	nodeList != null
					&& nodeList.getLength() > 0) {
				int len=nodeList.getLength();
				// walk backwards, the node list is live and shrinks on removal
				for (int i=len-1; i>=0; i--) {					
					Node elem = nodeList.item(i);
					_viewControl.removeChild(elem);
				}
			}
				// The data binding comes first, then the pager facet, then one column per name;
				// the columns are built in the order of the names array.
				Document doc = _viewControl.getOwnerDocument();
				// A null view name yields no data binding, but the pager and columns are still
				// added.
				Element viewDataBindingNode = createViewDataBinding(doc, _viewName, null);
				if (viewDataBindingNode != null)
					_viewControl.appendChild(viewDataBindingNode);
			_viewControl.appendChild(createTopPager(doc));

	        // An empty or null column array leaves only the binding and the pager.
	        if (	_columnNames != null &&	_columnNames.length > 0) {
	        	Element colNode = null;
	    		/*
	    		 * create the new column elements with headers
	    		 */

		        for (int i = 0; i < _columnNames.length; i++) {
		        	// Each column is looked up again by name inside createColumn, so duplicate
		        	// names both receive the type of the first matching position.
		        	colNode = createColumn(doc, _columnNames[i]);
		        	Element headerNode = createColHeader(doc, _columnNames[i]);
		        	colNode.appendChild(headerNode);
		        	_viewControl.appendChild(colNode);
		        }
	        }
        }
	}
	
	public void setDBName(String dbName) {
		_dbName = dbName;
	}
	
	public void setConnectionName(String connName) {
		_connName = connName;
	}
	
	protected Element createViewDataBinding(Document doc, String metaDataName, String varValue) {
		Element rval = null;
		if (	doc != null
				&& metaDataName != null) {
			rval = doc.createElementNS(URI, getPrefix(doc)+"this.data"); //$NON-NLS-1$
			Element dataTypeNode = null;
			// Every type other than VT_DOMV, including the default 0 from the Map constructor,
			// produces a jdbcSdoData binding.
			switch(_type) {
			case VT_DOMV:
				dataTypeNode = doc.createElementNS(URI, getPrefix(doc)+"dominoView"); //$NON-NLS-1$
				dataTypeNode.setAttribute("viewName", new String(metaDataName)); //$NON-NLS-1$
				dataTypeNode.setAttribute("var", new String(metaDataName)); //$NON-NLS-1$
				if (_connName != null)
					dataTypeNode.setAttribute("connection", _connName); //$NON-NLS-1$
				if (_dbName != null)
					dataTypeNode.setAttribute("databaseName", _dbName); //$NON-NLS-1$
				break;
			default:
				dataTypeNode = doc.createElementNS(URI, getPrefix(doc)+"jdbcSdoData"); //$NON-NLS-1$
				// The var attribute here comes from the field rather than the parameter; the two
				// only agree because generateElement passes the field.
				dataTypeNode.setAttribute("var", _viewName); //$NON-NLS-1$
				dataTypeNode.setAttribute("metadata", new String(metaDataName)); //$NON-NLS-1$
				break;
			}
			rval.appendChild(dataTypeNode);			
		}
		return rval;
	}
	
	protected Element createTopPager(Document doc) {
		Element rval = null;
		if (doc != null) {
			rval = doc.createElementNS(URI, getPrefix(doc)+"this.facets"); //$NON-NLS-1$
			Element pagerNode = doc.createElementNS(URI, getPrefix(doc)+"viewPager"); //$NON-NLS-1$
			// This is written with a plain setAttribute using a literal prefix, so it stays
			// "xp:key" even when the document binds the core namespace under another prefix.
			pagerNode.setAttribute("panelPosition", new String("right")); // Default for new Views therefore no need to localize. //$NON-NLS-1$ //$NON-NLS-2$
			pagerNode.setAttribute("xp:key", new String("headerPager")); //$NON-NLS-1$ //$NON-NLS-2$
			rval.appendChild(pagerNode);			
		}
		return rval;
	}
	
	public Element getViewElement() {
		return getViewElement(false);
	}
	
	public Element getViewElement(boolean regenerate) {
		if (regenerate) {
			generateElement();
		}
		return _viewControl;
	}
	
    /**
     * Creates a viewColumn, with a converter when a column type is known.
     * 
     * @param doc
     * @param colName
     * @return viewColumn
     */
    protected Element createColumn(Document doc, String colName) {
        Element viewColumn = doc.createElementNS(URI, getPrefix(doc)+"viewColumn"); //$NON-NLS-1$
        if (null != colName)
        	viewColumn.setAttribute("columnName", colName); //$NON-NLS-1$
        
        // The types array is matched to the column names by position, so a types array shorter
        // than the names simply leaves the trailing columns without a converter.
        if (	_types != null
        		&& _types.length > 0
        		&& _columnNames != null
        		&& _columnNames.length > 0) {
        	for (int i=0; i<_columnNames.length; i++) {
        		String colO = _columnNames[i];
        		if (	StringUtil.equals(colName, colO)
        				&& _types.length > i) {
        			// A null entry in the types array throws a NullPointerException here.
        			Element converterBasedOnViewColumn = getConverterBasedOnViewColumn(Integer.parseInt(_types[i].toString()), doc);
        			if (converterBasedOnViewColumn != null) {
        				viewColumn.appendChild(converterBasedOnViewColumn);
        				// The loop stops only once a converter is added; BOOLEAN and unknown types
        				// return null, so a later duplicate name is tried.
        				break;
        			}
        		}
        	}
        }
        return viewColumn;
    }

    /**
     * @param doc
     * @return the facet element
     */
    protected Element createFacet(Document doc) {
        // This uses createElement without a namespace, unlike the other builders.
        Element node = doc.createElement(getPrefix(doc)+"this.facets"); //$NON-NLS-1$
        return node;
    }

    /**
     * @param doc
     * @param colName
     * @return colHeader
     */
    protected Element createColHeader(Document doc, String colName) {
        Element colHeader = doc.createElementNS(URI, getPrefix(doc)+"viewColumnHeader"); //$NON-NLS-1$
        if (null != colName)
        	colHeader.setAttribute("value", StringUtil.getProperCaseString(colName)); //$NON-NLS-1$
        
        return colHeader;
    }

    /**
     * @param doc
     * @return the footer element
     */
    protected Element createFooter(Document doc){
        Element footer = doc.createElementNS(URI, getPrefix(doc)+"this.footer"); //$NON-NLS-1$
        return footer;
    }
    
    protected static String getPrefix(Document doc) {
        String rval = "xp:"; //$NON-NLS-1$
        String nsPrefix = (null != doc) ? getNamespacePrefix(doc, URI) : null;
        if (null != nsPrefix)
        	rval = nsPrefix.length() > 0 ? nsPrefix + ":" : ""; //$NON-NLS-1$ //$NON-NLS-2$
        
        return rval;
    }    
    
    private static Element findElement(Node parent, String localName){
    	if (parent==null)
    		return null;
    	return findElement(parent.getChildNodes(), localName);
    }

    private static Element findElement(NodeList list, String localName){
    	if (list == null)
    		return null;
    	// The search runs from the last child backwards, so the last matching element wins.
    	for (int i = list.getLength()-1; i>=0; i--){
    		Node n=list.item(i);
    		if(URI.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName()) && n.getNodeType()==Node.ELEMENT_NODE) {
    			return (Element) n;
    		}
    	}
    	return null;
    }
    
    private static String getRootTagName(){
    	return "view"; //$NON-NLS-1$
    }
    
    private static Element getViewNode(Document xspdoc){
    	return findElement(xspdoc, getRootTagName());
    }
    /**
     * An attribute "xmlns:xp" with the core URI gives "xp"; a default "xmlns" declaration gives
     * "", which callers turn into an unprefixed name.
     */
    private static String getNamespacePrefix(Document xspdoc, String namespace){        
        
        String prefix = "";
        NamedNodeMap atts = getViewNode(xspdoc).getAttributes();
        for(int i = 0 ; i < atts.getLength() ; i++){
            Node t = atts.item(i);
            String val = t.getNodeValue();
            if(val!=null && val.equals(namespace)){
                String prefix1 = t.getNodeName();
                String[] parts = prefix1.split(":"); //$NON-NLS-1$
                if(parts.length > 1){
                    prefix = parts[1];
                    return prefix;
                }else if(prefix1.equals("xmlns")) //$NON-NLS-1$
                    return "";
            }
        }
        return null;
    }
    
    public static Element getConverterBasedOnViewColumn(int type, Document doc) {
    	if (doc == null)
    		return null;
    	
    	String prefix = getPrefix(doc);
    	
    	// The cases fall through on purpose: BIG_DECIMAL, LONG and DOUBLE all reach the
    	// convertNumber branch, and only INTEGER sets integerOnly.
    	boolean all = true;
    	Element rval = null;
    	Element cvtrType = null;
		switch(type) {
		case BIG_DECIMAL_TYPE:
			all =  false;
		case LONG_TYPE:
			all =  false;
		case DOUBLE_TYPE:
			all =  false;
		case INTEGER_TYPE:
			all =  false;			
			rval = doc.createElementNS(URI, prefix+"this.converter"); //$NON-NLS-1$ 
			cvtrType = doc.createElementNS(URI, prefix+"convertNumber"); //$NON-NLS-1$
			if (type == INTEGER_TYPE) {
				cvtrType.setAttribute("integerOnly", String.valueOf(true)); //$NON-NLS-1$
			}
			break;
		// Booleans get no converter, so null is returned.
		case BOOLEAN_TYPE:
			all =  false;
			break;
		case DATE_TYPE:
			all =  false;
			rval = doc.createElementNS(URI, prefix+"this.converter"); //$NON-NLS-1$
			cvtrType = doc.createElementNS(URI, prefix+"convertDateTime"); //$NON-NLS-1$
			cvtrType.setAttribute("type", "date"); //$NON-NLS-1$
			break;
		case TIME_TYPE:
			all =  false;
			rval = doc.createElementNS(URI, prefix+"this.converter"); //$NON-NLS-1$
			cvtrType = doc.createElementNS(URI, prefix+"convertDateTime"); //$NON-NLS-1$
			cvtrType.setAttribute("type", "time"); //$NON-NLS-1$
			break;
		case TIMESTAMP_TYPE:
			all =  false;
			rval = doc.createElementNS(URI, prefix+"this.converter"); //$NON-NLS-1$
			cvtrType = doc.createElementNS(URI, prefix+"convertDateTime"); //$NON-NLS-1$
			cvtrType.setAttribute("type", "both"); //$NON-NLS-1$
			break;
		}
		// without a converter type nothing is returned, leaving the default behavior
		if (	all == false
				&& cvtrType != null) {
			rval.appendChild(cvtrType);
		}
		return rval;
    }

	/**
	 * @return the attrNameValuePairs
	 */
	public Map getAttrs() {
		return _attrNameValuePairs;
	}		
 }
