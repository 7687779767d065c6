/*
 * Collects the string names the XPages editor shares: namespace URIs, element tags, attribute
 * names, data source, converter and validator names, and navigation outcome values. Each field of
 * an interface is implicitly public, static and final, so every value is a compile-time constant
 * that is inlined wherever it is read. Several constants hold the same string, so a comparison
 * against one also matches the other.
 */
package com.ibm.designer.domino.xsp.editor;

public interface XFacesDefinitions {
	
	/**
	 * Two distinct namespace URI strings, one for the core controls and one for the JSF core tags;
	 * the tag names below carry no prefix of their own.
	 */
	public static final String XFACES_SCHEMA_URI = "http://www.ibm.com/xsp/core";
	public static final String JSF_SCHEMA_URI = "http://www.ibm.com/xsp/jsf/core";
	/**
	 * Matches the standard JSF UIOutput component type string.
	 */
	public static final String JSF_OUTPUT_ID = "javax.faces.Output";
	/**
	 * Held without a leading dot.
	 */
	public static final String CONFIG_FILE_EXTENSION = "xsp-config";
	
	/**
	 * Several tag values are plain HTML element names (div, span, br, table, tr, td) rather than
	 * control names.
	 */
	public final static String XFACES_PARAGRAPH_TAG = "div";
	public final static String XFACES_OUTPUT_TEXT_TAG = "text";
	/**
	 * Equal to XFACES_SPAN_TAG, so both constants name the same span element.
	 */
	public final static String XFACES_STYLED_TEXT_TAG = "span";
	public final static String XFACES_SPAN_TAG = "span";
	public final static String XFACES_LINE_BREAK_TAG = "br";
	public static final String XFACES_CALLBACK_TAG = "callback";
	public static final String XFACES_RADIO_TAG = "radio";
	/**
	 * Values are case-sensitive XML names, so checkBox matches only with its capital B.
	 */
	public static final String XFACES_CHECKBOX_TAG = "checkBox";
	public static final String XFACES_PERSON_TAG = "person";
	public static final String XFACES_BUTTON_TAG = "button";
	public static final String XFACES_MESSAGE_TAG = "message";
	public static final String XFACES_MESSAGES_TAG = "messages";
	public static final String XFACES_IMAGE_TAG = "image";
	/**
	 * VIEW_CONTROL_TAG and XFACES_VIEW_CONTROL_TAG hold the same viewPanel string.
	 */
	public static final String VIEW_CONTROL_TAG = "viewPanel"; //$NON-NLS-1$
	public static final String XFACES_VIEW_CONTROL_TAG = "viewPanel"; //$NON-NLS-1$
	public final static String XFACE_TYPE_AHEAD_TAG = "typeAhead";
	/**
	 * Equals THIS_PREFIX followed by NAVIGATION_RULES_ATTR. The same this. pattern gives
	 * this.facets, XSP_DATA_NODE (THIS_PREFIX plus XSP_DATA_DATACOMPLEX) and RESOURCES_THIS_TAG
	 * (THIS_PREFIX plus RESOURCES_TAG).
	 */
	public static final String NAVIGATION_RULES_TAG = "this.navigationRules";
	public final static String NAVIGATION_RULES_ATTR = "navigationRules";
	public static final String NAVIGATION_RULE_TAG = "navigationRule";
	public static final String XFACES_THIS_FACETS_TAG = "this.facets";
	public static final String XFACES_FACET_HEADER_TAG = "header";
	public static final String XFACES_FACET_FOOTER_TAG = "footer";
	public static final String XFACES_DATE_TIME_PICKER_TAG = "dateTimePicker";
	public static final String XFACES_INPUT_RICH_TEXT_TAG = "inputRichText";
	public static final String XFACES_ATTACHMENT_DOWNLOAD_TAG = "fileDownload";
	public static final String XFACES_PANEL_TAG = "panel";
	public static final String XFACES_TABLE_TAG ="table";
	public static final String XFACES_VIEW_COLUMN_TAG = "viewColumn";
	public static final String XFACES_VIEW_COLUMN_HEADER_TAG = "viewColumnHeader";
	public static final String XFACES_TABLE_ROW_TAG = "tr";
	public static final String XFACES_TABLE_CELL_TAG = "td";
	public static final String XFACES_DATA_TABLE_TAG = "dataTable";
	public static final String XFACES_DATA_TABLE_COLUMN_TAG = "column";
	public static final String XFACES_VIEW_TAG = "view";
	/**
	 * colspan and rowspan are the HTML table cell span attributes.
	 */
	public static final String XFACES_TABLE_COLSPAN_ATTR = "colspan";
	public static final String XFACES_TABLE_ROWSPAN_ATTR = "rowspan";
	
	/**
	 * Three entries built from XFACES_VIEW_TAG, XFACES_TABLE_CELL_TAG and XFACES_PANEL_TAG, in the
	 * order view, td, panel.
	 */
	public static final String[] XFACES_PARAGRAPH_CONTAINER_TAGS = {
		XFACES_VIEW_TAG,
		XFACES_TABLE_CELL_TAG,
		XFACES_PANEL_TAG    //for panels with div element
	};

	
	// NodeDatacomplex tags
	public static final String XSP_DATA_NODE = "this.data";
	/**
	 * Same string as XSP_DATASOURCE_DOCUMENTDATA.
	 */
	public static final String XSP_DATA_DOC = "documentData";
	/**
	 * XSP_DATA_ACTION and XSP_DOMINO_DATA_ACTION both hold action.
	 */
	public static final String XSP_DATA_ACTION = "action";
	public static final String XSP_DATA_ACTION_NEWDOC = "newDocument";
	public static final String XSP_DATA_DOC_PREFIX = "document";
	public static final String XSP_DATA_SCHEMA = "schema";
	public static final String XSP_DATA_VAR = "var";
	public static final String XSP_DATA_DATACOMPLEX = "data";
	public static final String XSP_DATA_DATACONTEXTCOMPLEX = "dataContexts";
	public static final String XSP_DATA_CONNECTION = "connection";
	
	/**
	 * documentId and parentId repeat XSP_DATASOURCE_DOCUMENTDATA_DOCUMENTID and
	 * XSP_DATASOURCE_DOCUMENTDATA_PARENTID.
	 */
	public static final String XSP_DOMINO_DATA_DOCUMENT_ID = "documentId";
	public static final String XSP_DOMINO_DATA_PARENT_ID = "parentId";
	public static final String XSP_DOMINO_DATA_ACTION = "action";
	public static final String XSP_DOMINO_DATA_DATABASE_NAME = "databaseName";
	public static final String XSP_DOMINO_DATA_FORM_NAME = "formName";
	
	/**
	 * Same viewName string as XSP_DATASOURCE_VIEWDATA_VIEWNAME.
	 */
	public static final String XSP_DOMINO_VIEW_VIEW_NAME = "viewName";
	public static final String XSP_DOMINO_VIEW_ROW_COUNT = "rowCount";
	/**
	 * The attribute string is maxPagesCount, with plural Pages, so it has to be written that way
	 * and not as maxPageCount.
	 */
	public static final String XSP_DOMINO_VIEW_MAX_PAGE_COUNT = "maxPagesCount";
	public static final String XSP_DOMINO_VIEW_RESPONSE_LEVEL = "responseLevel";
	public static final String XSP_DOMINO_VIEW_HIERARCHICAL_RESPONES = "hierarchicalResponses";
	              
	//Data sources
	public static final String XSP_DATASOURCE_VIEWDATA = "viewData";
	public static final String XSP_DATASOURCE_VIEWDATA_VIEWNAME = "viewName";
	               
	public static final String XSP_DATASOURCE_DOCUMENTDATA = "documentData";                                      
	public static final String XSP_DATASOURCE_DOCUMENTDATA_PARENTID = "parentId";                                      
	public static final String XSP_DATASOURCE_DOCUMENTDATA_DOCUMENTID = "documentId";                              
	/**
	 * context is also the value of CONTEXT_ATTR_NAME.
	 */
	public static final String XSP_DATASOURCE_DOCUMENTDATA_CONTEXT = "context";
	              
	/**
	 * Data source element names; viewData and its viewName attribute are declared just above.
	 */
	public static final String XSP_DATASOURCE_JDBCDATA = "jdbcData";
	public static final String XSP_DATASOURCE_JDBCDATA_METADATA = "metadata";
	public static final String XSP_DATASOURCE_DOMINODOCUMENT = "dominoDocument";
	public static final String XSP_DATASOURCE_DOMINOVIEW = "dominoView";
	public static final String XSP_DATASOURCE_XMLDATA = "xmlData";
	public static final String XSP_DATASOURCE_WEBSERVICEDATA = "webServiceData";
	
	public static final String XSP_DATASOURCE_WEBSERVICEDATA_REQUESTVAR = "requestVar";
	public static final String XSP_DATASOURCE_WEBSERVICEDATA_RESPONSEVAR = "responseVar";
	public static final String XSP_DATASOURCE_WEBSERVICEDATA_FAULTVAR = "faultVar";
	
	/**
	 * webService differs from webServiceData only by the Data suffix.
	 */
	public static final String XSP_DATASOURCE_WEBSERVICE = "webService";
	              
	                                              
	/**
	 * dataContext and rowContext are singular names; the plural dataContexts is
	 * XSP_DATA_DATACONTEXTCOMPLEX.
	 */
	public static final String XSP_DATASOURCE_DATACONTEXT = "dataContext";                                                              
	public static final String XSP_DATASOURCE_ROWCONTEXT = "rowContext";                                      
	                
	public static final String XSP_DATASOURCE_XML_NS_URI = "xmlNsUri";
	public static final String XSP_DATASOURCE_XML_NAMESPACE_URIS = "namespaceUris";

	// converter tags
	public static final String XSP_CONVERTER_CONVERTERCOMPLEX = "converter";
	public static final String XSP_CONVERTER_CONVERTMASK = "convertMask";
	public static final String XSP_CONVERTER_CONVERTMASK_MASK = "mask";
	public static final String XSP_CONVERTER_CONVERTNUMBER = "convertNumber";	
	/**
	 * type is shared by XSP_CONVERTER_CONVERTNUMBER_TYPE and XSP_CONVERTER_CONVERTDATETIME_TYPE,
	 * so the string alone does not tell the two converters apart.
	 */
	public static final String XSP_CONVERTER_CONVERTNUMBER_TYPE = "type";
	public static final String XSP_CONVERTER_CONVERTNUMBER_CURRENCYSYMBOL = "currencySymbol";
	public static final String XSP_CONVERTER_CONVERTNUMBER_INTEGER_ONLY = "integerOnly";												
   	public static final String XSP_CONVERTER_PATTERN = "pattern";
	public static final String XSP_CONVERTER_CONVERTDATETIME = "convertDateTime";
	public static final String XSP_CONVERTER_CONVERTDATETIME_TYPE = "type";
	public static final String XSP_CONVERTER_CONVERTDATETIME_DATESTYLE = "dateStyle";
	public static final String XSP_CONVERTER_CONVERTDATETIME_TIMESTYLE = "timeStyle";

	/**
	 * Four values grouped under convertDateTime; the combined date-and-time choice is the string
	 * both.
	 */
	public static final String XSP_CONVERTER_CONVERTDATETIME_DATE_VAL = "date";
	public static final String XSP_CONVERTER_CONVERTDATETIME_TIME_VAL = "time";
	public static final String XSP_CONVERTER_CONVERTDATETIME_DATE_TIME_VAL = "both";
	public static final String XSP_CONVERTER_CONVERTDATETIME_CUSTOM_VAL = "custom";

	// Validator
	public static final String XSP_VALIDATOR_VALIDATORCOMPLEX = "validators";
	public static final String XSP_VALIDATOR_VALIDATEREQUIRED = "validateRequired";
	/**
	 * message is also the value of XFACES_MESSAGE_TAG.
	 */
	public static final String XSP_VALIDATOR_MESSAGE = "message";	

	/**
	 * Matches the standard JSF HTML basic render kit identifier.
	 */
	public final static String HTML_BASIC_ID = "HTML_BASIC";
	
	/**
	 * attribute of xsp namespace control where the
	 * value for text control is recorded
	 */
	public static final String XFACES_VALUE_ATTR = "value";
	/**
	 * attribute name for an id
	 */
	public static final String ID_ATTR = "id";
	
	/**
	 * attribute name for an context
	 */
	public static final String CONTEXT_ATTR_NAME = "context";
	
	/**
	 * attribute name for an 'for'
	 */
	public static final String FOR_ATTR = "for";
	
	/**
	 * attribute name for an displayName
	 */
	public static final String DISPLAY_NAME_ATTR = "displayName";
	
	/**
	 * attribute name for an facetName
	 */
	public static final String FACET_NAME_ATTR = "facetName";

	/**
	 * attribute name for an facet key
	 */
	public static final String FACET_KEY_ATTR = "xp:key";
	/**
	 * attribute name for an facet key in custom controls
	 */
	public static final String FACET_KEY_PART_ATTR = "key";

	
	/**
	 * constant value for a non-static binding of an attribute value
	 * on a control
	 */
	public static final String XFACES_VALUE_NON_STATIC = "#$%";


	/**
	 * attribute name for an outcome
	 */
	public static final String OUTCOME_ATTR = "outcome";

	/**
	 * attribute name for an viewId
	 */
	public static final String VIEW_ID_ATTR = "viewId";
	
	/**
	 * tag name for stylesheet
	 */
	public static final String STYLE_SHEET_TAG = "styleSheet";
	public static final String STYLE_CLASS_ATTR = "styleClass";
	public static final String PREFIX_ATTR = "prefix";
	public static final String URI_ATTR = "uri"; //$NON-NLS-1$
	public static final String STYLE_ATTR = "style"; //$NON-NLS-1$
	public static final String LAYOUT_ATTR = "layout"; //$NON-NLS-1$
	/**
	 * The stylesheet link uses the HTML href attribute, while scripts use src.
	 */
	public static final String STYLE_SHEET_HREF_ATTR = "href"; //$NON-NLS-1$
	
	public final static String RESOURCES_TAG = "resources"; //$NON-NLS-1$
	public final static String RESOURCES_THIS_TAG = "this.resources"; //$NON-NLS-1$
	public static final String SCRIPT_TAG = "script";
	public static final String SCRIPT_SRC_ATTR = "src";
	public static final String SCRIPT_CLIENT_SIDE_ATTR = "clientSide";
	
	/**
	 * Navigation outcome strings, separate from OUTCOME_ATTR, which is the attribute name outcome
	 * itself.
	 */
	public static final String SUCCESS_PAGE_OUTCOME = "xsp-success";
	public static final String FAILURE_PAGE_OUTCOME = "xsp-failure";
	
	/**
	 * Includes the trailing dot, so the prefix plus facets yields this.facets without adding a
	 * separator.
	 */
	public final static String THIS_PREFIX = "this."; //$NON-NLS-1$
	public final static String INCLUDE_TAG = "include"; //$NON-NLS-1$
	public final static String INCLUDE_PAGE_ATTR = "pageName";
	
	/**
	 * Attribute names sharing the TYPE_AHEAD naming with XFACE_TYPE_AHEAD_TAG, whose name begins
	 * XFACE_ rather than XFACES_.
	 */
	public static final String TYPE_AHEAD_MODE_ATTR = "mode"; //$NON-NLS-1$
	public static final String TYPE_AHEAD_URL_ATTR = "url"; //$NON-NLS-1$
	public static final String TYPE_AHEAD_MINCHARS_ATTR = "minChars"; //$NON-NLS-1$
	public static final String TYPE_AHEAD_VALUE_LIST_ATTR = "valueList"; //$NON-NLS-1$
	public static final String TYPE_AHEAD_VALUE_LIST_SEPARATOR_ATTR = "valueListSeparator"; //$NON-NLS-1$
	public static final String TYPE_AHEAD_IGNORE_CASE_ATTR = "ignoreCase"; //$NON-NLS-1$
	public static final String TYPE_AHEAD_TOKEN_ATTR = "tokens"; //$NON-NLS-1$
	public static final String TYPE_AHEAD_FREQUENCY_ATTR = "frequency"; //$NON-NLS-1$
	/**
	 * Like VIEW_CONTROL_TAG, REPEAT_TAG has no XFACES_ prefix, so the prefix in a constant's name
	 * does not mark a namespace.
	 */
	public static final String REPEAT_TAG = "repeat";
}
