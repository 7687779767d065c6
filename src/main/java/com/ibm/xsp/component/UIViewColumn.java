/*
 * A column component for a view panel, whose property getters return the locally set field first,
 * then the value of a value binding with the same name, and otherwise null. buildContents lets the
 * builder add the page-declared children, then appends internal children: a checkbox, an icon, and
 * a text or link child chosen by displayAs. The column value, when neither set nor bound, comes
 * from an internal binding that reads and writes the current row of the nearest enclosing
 * UIViewPanel's tabular data model. saveState and restoreState share a 22-slot array whose index
 * order must match exactly.
 */
package com.ibm.xsp.component;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.component.internal.UIViewColumnCheckbox;
import com.ibm.xsp.component.internal.UIViewColumnImage;
import com.ibm.xsp.component.internal.UIViewColumnLink;
import com.ibm.xsp.component.internal.UIViewColumnText;
import com.ibm.xsp.component.xp.XspViewPanel;
import com.ibm.xsp.model.TabularDataModel;
import com.ibm.xsp.model.ViewRowData;
import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.TypedUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.ValueBinding;
import javax.faces.model.DataModel;

/**
 *	This is the user view column component, this extends the UIColumnEx component.
 */
public class UIViewColumn extends UIColumnEx implements FacesComponent, FacesThemeHandler, FacesAttrsObject {

	/*
	 * Component type
	 */
	public static final String COMPONENT_TYPE = "com.ibm.xsp.UIViewColumn";

	/*
	 * Images
	 */
	public static final String DEFAULT_EXPANDED_IMAGE		= "/.ibmxspres/global/theme/common/images/collapse.gif";
	public static final String DEFAULT_COLLAPSED_IMAGE		= "/.ibmxspres/global/theme/common/images/expand.gif";
	public static final String DEFAULT_COLLAPSED_IMAGE_RTL	= "/.ibmxspres/global/theme/common/images/expand_rtl.gif";
	
	/*
	 * Value binding names
	 */
	public static final String VALUEBINDING_COLUMNS = "columns";
	public static final String VALUEBINDING_IS_SELECTED = VALUEBINDING_COLUMNS + ".isSelected";
	
	/**
	 * Ids given to the internal children made in buildContents; the two link ids are also added as
	 * "for" targets on the column's event handlers in link mode.
	 */
	public static final String INTERNAL_CHECKBOX_ID = "_colcbox";
	public static final String INTERNAL_COLUMNTEXT_ID = "_internalViewText";
	public static final String INTERNAL_COLUMNLINK_ID = "_internalColumnLink";
	public static final String INTERNAL_COLUMNICON_ID = "_internalColumnIcon";
	public static final String INTERNAL_COLUMNICONLINK_ID = "_internalColumnIconLink";
	
	
	/*
	 * Theme controlled properties
	 */
	public static final String VIEW_CHECKBOX_STYLE = "viewCheckboxStyle";

	/**
	 * Values of displayAs tested in buildContents and initText: "link" builds link children,
	 * "hidden" builds no text child, and any other value, including empty or "text", builds a text
	 * child.
	 */
	public static final String LINK		= "link";
	public static final String TEXT		= "text";
	public static final String HIDDEN	= "hidden";

	private String onclick;
	private String collapsedImage;             //  String
	private String columnName;                 //  String
	private String contentType;                //  String
	private String htmlFilter;                 //  String
	private Converter converter;               //  Converter
	private String displayAs;                  //  String
	private String expandedImage;              //  String
	private String iconAlt;                    //  String
	private String iconSrc;                    //  String
	private boolean indentResponses;         //  boolean
	private boolean openDocAsReadonly = false; //  boolean
	/**
	 * Records whether setOpenDocAsReadonly was called, so that a locally set false still wins over
	 * a value binding in isOpenDocAsReadonly.
	 */
	private boolean openDocAsReadonly_set = false;
	private boolean showCheckbox = false;      //  boolean
	private boolean showCheckbox_set = false;  //  boolean
	private String style;                      //  String
	private String styleClass;                 //  String
	private Object value;                      //  Object
	private String pageUrl;                    //  String
	private String width;                      //  String
	private List<Attr> _attrs;

	/**
	 *	Get the component style kit family
	 */
	@Override
	public String getStyleKitFamily() {
		// Family name returned to the theme machinery for looking up this column's theme
		// properties.
		return "Column.View";
	}

	public UIViewColumn() {
	}

	/**
	 *	Handles the setting of theme handled properties.
	 *	
	 */
	public boolean setThemeProperty( String propertyName, Object propertyValue ) {
		// The checkbox style is kept in the component's attribute map rather than in a field, and
		// true tells the caller the property was handled.
		if( propertyName.equals( VIEW_CHECKBOX_STYLE )) {
			String style = (String)propertyValue;
			TypedUtil.getAttributes(this).put(VIEW_CHECKBOX_STYLE,style);
			return true;
		}
		// The start, end and middle classes apply only when styleClass is neither set locally nor
		// bound, so a page value always wins; true is still returned when the class is not
		// applied. Example with columns A, B and C: A gets startStyleClass, C gets endStyleClass
		// and B gets middleStyleClass.
		if( propertyName.equals( "startStyleClass" )) {
			if( isStartColumn() ) {
				ValueBinding vb = getValueBinding("styleClass");
				if( vb == null && getStyleClass() == null ) {
					setStyleClass( (String)propertyValue );
				}
			}
			return true;
		}
		if( propertyName.equals( "endStyleClass" )) {
			if( isEndColumn() ) {
				ValueBinding vb = getValueBinding("styleClass");
				if( vb == null && getStyleClass() == null ) {
					setStyleClass( (String)propertyValue );
				}
			}
			return true;
		}
		if( propertyName.equals( "middleStyleClass" )) {
			if( isMiddleColumn() ) {
				ValueBinding vb = getValueBinding("styleClass");
				if( vb == null && getStyleClass() == null ) {
					setStyleClass( (String)propertyValue );
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Scans the parent's children from the front and skips non-column children; true only if this
	 * column comes before every other UIViewColumn. Example: [label, this, colB] gives true,
	 * [colA, this] gives false. Needs a non-null parent.
	 */
	private boolean isStartColumn() {
		List children = getParent().getChildren();
		int sz = children.size();
		for( int i=0; i<sz; i++ ) {
			Object o = children.get(i);
			if( o==this ) {
				return true;
			}
			if( o instanceof UIViewColumn ) {
				return false;
			}
		}						
		return false;
	}
	
	/**
	 * Mirror of isStartColumn: scans from the back, so this column is the end column when no other
	 * UIViewColumn follows it.
	 */
	private boolean isEndColumn() {
		List children = getParent().getChildren();
		int sz = children.size();
		for( int i=sz-1; i>=0; i-- ) {
			Object o = children.get(i);
			if( o==this ) {
				return true;
			}
			if( o instanceof UIViewColumn ) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * True only when another UIViewColumn precedes this one and another follows it; a lone column
	 * is both start and end, so it is not a middle column.
	 */
	private boolean isMiddleColumn() {
		List children = getParent().getChildren();
		int sz = children.size();
					
		// forward
		for( int i=0; i<sz; i++ ) {
			Object o = children.get(i);
			if( o==this ) {
				return false;
			}
			if( o instanceof UIViewColumn ) {
				break;	
			}
		}
		
		// backward
		for( int i=sz-1; i>=0; i-- ) {
			Object o = children.get(i);
			if( o==this ) {
				return false;
			}
			if( o instanceof UIViewColumn ) {
				break;
			}
		}
		return true;
	}
	
	/**
	 *	Determines if the column being renderer contains a response document or not.
	 */
	public boolean isResponseDocument() {
		// A positive indent level on the tabular model's current row marks a response; any other
		// model, or no model, gives false.
		DataModel model = getDataModel();
		if( model==null || !(model instanceof TabularDataModel) ) {
			return false;
		}
		if( ((TabularDataModel)model).getColumnIndentLevel() > 0 ) {
			return true;
		}
		return false;
	}
	
	/**
	 *	Returns the collapse image of this column, if this column can contain responses
	 */
	public String getCollapsedImage() {
		// Same lookup as the other getters: a local value wins, a binding is evaluated on every
		// call with no caching, and null means neither exists.
		if ( this.collapsedImage!=null ) {
			return this.collapsedImage;
		}
		ValueBinding b = getValueBinding("collapsedImage");
		if( b!= null ) {
			return (String)b.getValue(getFacesContext());
		}
		return null;
	}

	/**
	 *	Return the column name represented by this column
	 */
	public String getColumnName() {
		if ( this.columnName!=null ) {
			return this.columnName;
		}
		ValueBinding b = getValueBinding("columnName");
		if( b!= null ) {
			return (String)b.getValue(getFacesContext());
		}
		return null;
	}

	/**
	 *	Get the default mime type of this column
	 */
	public String getContentType() {
		if ( this.contentType!=null ) {
			return this.contentType;
		}
		ValueBinding b = getValueBinding("contentType");
		if( b!= null ) {
			return (String)b.getValue(getFacesContext());
		}
		return null;
	}

	/**
	 * Returns the HTML filter applied to the column value.
	 */
	public String getHtmlFilter() {
		if ( this.htmlFilter!=null ) {
			return this.htmlFilter;
		}
		ValueBinding b = getValueBinding("htmlFilter");
		if( b!= null ) {
			return (String)b.getValue(getFacesContext());
		}
		return null;
	}
	
	/**
	 *	Returns the expanded image to use for the expand/collapse control.
	 */
	public String getExpandedImage() {
		if ( this.expandedImage!=null ) {
			return this.expandedImage;
		}
		ValueBinding b = getValueBinding("expandedImage");
		if( b!= null ) {
			return (String)b.getValue(getFacesContext());
		}
		return null;
	}
	
	public String getIconAlt() {
		if ( this.iconAlt!=null ) {
			return this.iconAlt;
		}
		ValueBinding b = getValueBinding("iconAlt");
		if( b!= null ) {
			return (String)b.getValue(getFacesContext());
		}
		return null;
	}

	public String getIconSrc() {
		if ( this.iconSrc!=null ) {
			return this.iconSrc;
		}
		ValueBinding b = getValueBinding("iconSrc");
		if( b!= null ) {
			return (String)b.getValue(getFacesContext());
		}
		return null;
	}

	public Converter getConverter() {
		if ( this.converter!=null ) {
			return this.converter;
		}
		ValueBinding b = getValueBinding("converter");
		if( b!= null ) {
			// The binding result is cast, so a bound expression must evaluate to a Converter or
			// null.
			return (Converter)b.getValue(getFacesContext());
		}
		return null;
	}

	public String getStyle() {
		if ( this.style!=null ) {
			return this.style;
		}
		ValueBinding b = getValueBinding("style");
		if( b!= null ) {
			return (String)b.getValue(getFacesContext());
		}
		return null;
	}

	public String getStyleClass() {
		if ( this.styleClass!=null ) {
			return this.styleClass;
		}
		ValueBinding b = getValueBinding("styleClass");
		if( b!= null ) {
			return (String)b.getValue(getFacesContext());
		}
		return null;
	}

	/**
	 * Only an XspViewPanel supplies a target; the instanceof test also yields null when there is
	 * no enclosing panel.
	 */
	private String findTarget() {
		UIViewPanel panel = getViewPanel();
		if( panel!=null && panel instanceof XspViewPanel ) {
			return ((XspViewPanel)panel).getTarget();
		}
		return null;
	}

	/**
	 *	The value of this column.
	 */
	public Object getValue() {
		if ( this.value!=null ) {
			return this.value;
		}
		// Unlike the other getters, a missing binding does not end in null: an
		// InternalValueBinding is installed under "value" so that this and later calls read the
		// current row's column.
		ValueBinding b = getValueBinding("value");
		if( b!= null ) {
			return b.getValue(getFacesContext());
		}
		b = new InternalValueBinding();
		setValueBinding("value",b);
		return b.getValue(getFacesContext());
	}
	
	/**
	 * Get the page URL that will be used as the Document link's page.
	 */
	public String getPageUrl() {
		if ( this.pageUrl!=null ) {
			return this.pageUrl;
		}
		ValueBinding b = getValueBinding("pageUrl");
		if( b!= null ) {
			return (String)b.getValue(getFacesContext());
		}
		return null;
	}

	/**
	 *	Get the width of this column.
	 */
	public String getWidth() {
		if ( this.width!=null ) {
			return this.width;
		}
		ValueBinding b = getValueBinding("width");
		if( b!= null ) {
			return (String)b.getValue(getFacesContext());
		}
		return null;
	}

	/**
	 *  	Value binding reading and writing the column value of the current view row.
	 */
	private class InternalValueBinding extends ValueBinding implements StateHolder {

		/**
		 * The only state kept is the transient flag; saveState returns null and restoreState
		 * ignores its input, and the column removes this binding before saving its own state.
		 */
		private boolean _isTransient;

		@Override
		public Class getType(FacesContext context) throws EvaluationException, PropertyNotFoundException {
			return Object.class;
		}

		@Override
		public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException {
			// Evaluated against whichever row the panel's data model is positioned on at call
			// time, keyed by getColumnName; null when there is no view row.
			ViewRowData rowData = getViewRowData();
			if( rowData==null ) {
				return null;
			}
			return rowData.getColumnValue(getColumnName());
		}

		@Override
		public boolean isReadOnly(FacesContext context) throws EvaluationException, PropertyNotFoundException {
			return false;
		}

		@Override
		public void setValue(FacesContext context, Object value) throws EvaluationException, PropertyNotFoundException {
			// Writes are silently dropped when there is no current view row.
			ViewRowData rowData = getViewRowData();
			if( rowData==null ) {
				return;
			}
			rowData.setColumnValue(getColumnName(),value);
		}

		public boolean isTransient() {
		   return this._isTransient;
		}
		public void setTransient(boolean newTransientValue) {
		   this._isTransient = newTransientValue;
		}
		public Object saveState(FacesContext context) {
		   return null;
		}
		public void restoreState(FacesContext context, Object state) {
		}
	}
	
	/**
	 * Delegates to the nearest enclosing view panel; null when the column is not inside one.
	 */
	public DataModel getDataModel() {
		UIViewPanel panel = getViewPanel();
		if( panel!=null ) {
			return panel.getDataModel();
		}
		return null;
	}

	/**
	 * Same as getDataModel but narrowed to TabularDataModel, giving null for any other model type.
	 */
	private TabularDataModel getTabularDataModel() {
		UIViewPanel panel = getViewPanel();
		if( panel!=null ) {
			DataModel model = panel.getDataModel();
			if( model!=null && model instanceof TabularDataModel ) {
				return (TabularDataModel)model;
			}
		}
		return null;
	}

	/**
	 * Walks up the ancestors and returns the nearest UIViewPanel, not only the direct parent; null
	 * at the root.
	 */
	private UIViewPanel getViewPanel() {
		UIComponent parent = getParent();
		while( parent!=null ) {
			if( parent instanceof UIViewPanel ) {
				return (UIViewPanel)parent; 
			}
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 *	Returns the name of the var of the enclosing view panel.
	 */
	private String getViewPanelVar() {
		UIViewPanel panel = getViewPanel();
		if( panel!=null ) {
			return panel.getVar();
		}
		return null;
	}
	
	/**
	 * Non-null only when the model is tabular and its current row data is a ViewRowData; getValue,
	 * setValue and getDocumentUrl all depend on this.
	 */
	public ViewRowData getViewRowData() {
		DataModel model = getDataModel();
		if( model!=null && model instanceof TabularDataModel ) {
			Object o = ((TabularDataModel)model).getRowData();
			if( o instanceof ViewRowData ) {
				return (ViewRowData)o;
		   	}
		}
		return null;
	}
	
	/**
	 *	Get the client-side script of the onclick property.
	 */
	public String getOnclick() {
		if( onclick!=null ) {
			return onclick;
		}
		ValueBinding b = getValueBinding("onclick");
		if( b!= null ) {
			return (String)b.getValue(getFacesContext());
		}
		return null;		
	}
	
	/*
	 *
	 *  Internal children creation methods.
	 *
	 */
	
	/**
	 *	This method will create the child rendering a standard <input type=checkbox> element and its setup for 
	 *	rendering out a view column checkbox image.
	 */
	private UIComponent initCheckbox(FacesContext context ) {
		// The checkbox submits the string "true" when checked and "false" when unchecked.
		UIViewColumnCheckbox ucb = new UIViewColumnCheckbox();
		ucb.setId( INTERNAL_CHECKBOX_ID );
		ucb.setCheckedValue(Boolean.TRUE.toString());
		ucb.setUncheckedValue(Boolean.FALSE.toString());
		return ucb;
	}
	
	private UIComponent initIcon( FacesContext context ) {
		UIViewColumnImage vcimg = new UIViewColumnImage();
		vcimg.setId( INTERNAL_COLUMNICON_ID );
		return vcimg;
	}

	/*
	 *	Create a link child with the given id.
	 */
	private UIComponent initLink( FacesContext context, String linkId ) {
		UIViewColumnLink cl = new UIViewColumnLink();
		cl.setId( linkId );
		// The panel's target is applied only on the Notes platform and only when non-empty.
		if (Platform.getInstance().isPlatform("Notes")) {
			String target = findTarget();
			if( StringUtil.isNotEmpty(target) ) {
				cl.setTarget( target );
			}
		}
		// If Onclick is set on the column, the componenet created from here must apply it.
		String onclick = getOnclick();
		if( onclick != null ) {
			cl.setOnclick(onclick);
		}
		return cl;
	}
	
	/**
	 *	Returns the URL opening the document of the current row.
	 */
	public String getDocumentUrl() {
		// Needs a current FacesContext and a view row; it passes the panel's page name, or null
		// without a panel, and the read-only flag to the row, which builds the URL.
		if( FacesContext.getCurrentInstance()!=null ) {
			ViewRowData row = getViewRowData();
			if( row!=null ) {
				UIViewPanel panel = getViewPanel();
				return row.getOpenPageURL( panel!=null?panel.getPageName():null,isOpenDocAsReadonly());
			}
		}
		return null;
	}

	
	/** 
	 *
	 *	Move any event handlers we find in the source component into the target component
	 *	and make sure to return the one matching the fireForEvent name.
	 *
	 */
	private static UIEventHandler moveEventHandlers(UIComponent source, UIComponent target, String fireForEvent ) {
		UIEventHandler fireOnhandler = null;
		// Adding a component to another parent's children detaches it from its old parent in JSF,
		// so the loop walks a copy to avoid changing the list it iterates.
		Iterator iter = new ArrayList<Object>(source.getChildren()).iterator();
		while (iter.hasNext() ) {
			Object child = iter.next();
			if( child instanceof UIEventHandler ) {
				UIEventHandler eventHandler = (UIEventHandler)child;
				TypedUtil.getChildren(target).add(eventHandler);
				// Without fireForEvent the result is always null; when several handlers match, the
				// last one wins.
				if( fireForEvent!=null ) {
					String event = eventHandler.getEvent();
					if( !StringUtil.isEmpty(event) ) {
			  			if( event.equals(fireForEvent) ) {
							fireOnhandler = eventHandler;
			  			}
	  				}
				}
	  		}
	  	}
	  	return fireOnhandler;
	}
	
	/**
	 *	Create the InternalViewText component for rendering the view column value.
	 */
	private UIComponent initText( FacesContext context ) {
		UIViewColumnText vcp = new UIViewColumnText();
		vcp.setId(INTERNAL_COLUMNTEXT_ID);
		vcp.setPreventBlank(true);
		
		String displayAs = getDisplayAs();
		// Outside link mode, event handlers move onto the text child; in link mode they stay on
		// the column and are pointed at the links in buildContents.
		if( StringUtil.isEmpty(displayAs) || !displayAs.equals(LINK) ) {
			moveEventHandlers( this, vcp, null );
		}
		return vcp;
	}
	
	public String getDisplayAs() {
		return this.displayAs;
	}

	public boolean isIndentResponses() {
		return this.indentResponses;
	}
	
	public boolean isOpenDocAsReadonly() {
		// Order: locally set value, then the binding (a null result counts as false), then the
		// field's default of false.
		if( openDocAsReadonly_set ) {
			return openDocAsReadonly;
		}
		ValueBinding b = getValueBinding("openDocAsReadonly");
		if( b!= null ) {
			Object value = b.getValue(getFacesContext());
			if( value == null ) {
				return false;
			}
			return (Boolean)value;
		}
		return openDocAsReadonly;
	}
	
	/**
	 * Unlike most getters, showCheckbox, displayAs and indentResponses have no value-binding
	 * fallback.
	 */
	public boolean isShowCheckbox() {
		return this.showCheckbox;
	}	

	@Override
	public void restoreState(FacesContext context, Object state) {

	 	// Slot order must match saveState: slot 0 holds the superclass state and slots 1 to 21
	 	// hold this class's fields.
	 	Object values[] = (Object[]) state;

		super.restoreState(context, values[0]);
		collapsedImage = (String)values[1];
		columnName = (String)values[2];
		contentType = (String)values[3];
		htmlFilter = (String)values[4];
		displayAs = (String)values[5];
		expandedImage = (String)values[6];
		iconAlt = (String)values[7];
		iconSrc = (String)values[8];
		openDocAsReadonly = ((Boolean) values[9]).booleanValue();
		openDocAsReadonly_set = ((Boolean) values[10]).booleanValue();
		showCheckbox = ((Boolean) values[11]).booleanValue();
		showCheckbox_set = ((Boolean) values[12]).booleanValue();
		onclick = (String)values[13];
		indentResponses = ((Boolean) values[14]).booleanValue();
		converter = (Converter)StateHolderUtil.restoreObjectState(context,this,values[15]);
		value = values[16];
		pageUrl = (String)values[17];
		style = (String)values[18];
		styleClass = (String)values[19];
		width = (String)values[20];
		_attrs = StateHolderUtil.restoreList(context,this,values[21]);
	}

	@Override
	public Object saveState(FacesContext context) {
		// Removing the lazily installed InternalValueBinding keeps it out of the saved superclass
		// state; getValue installs a fresh one on its next call.
		if( getValueBinding("value") instanceof InternalValueBinding ) {
			setValueBinding("value",null);
		}

		Object values[] = new Object[22];
		values[0] = super.saveState(context);
		values[1] = collapsedImage;
		values[2] = columnName;
		values[3] = contentType;
		values[4] = htmlFilter;
		values[5] = displayAs;
		values[6] = expandedImage;
		values[7] = iconAlt;
		values[8] = iconSrc;
		values[9] = openDocAsReadonly ? Boolean.TRUE : Boolean.FALSE;
		values[10] = openDocAsReadonly_set ? Boolean.TRUE : Boolean.FALSE;
		values[11] = showCheckbox ? Boolean.TRUE : Boolean.FALSE;
		values[12] = showCheckbox_set ? Boolean.TRUE : Boolean.FALSE;
		values[13] = onclick;
		values[14] = indentResponses ? Boolean.TRUE : Boolean.FALSE;
		// The converter and attrs list go through StateHolderUtil so that state-holding objects
		// save their own state; restoreState reverses this in slots 15 and 21.
		values[15] = StateHolderUtil.saveObjectState(context,converter);
		values[16] = value;
		values[17] = pageUrl;
		values[18] = style;
		values[19] = styleClass;
		values[20] = width;
		values[21] = StateHolderUtil.saveList(context,_attrs);
		return values;
	}

	public void setConverter(Converter converter) {
		this.converter = converter;	
	}
	
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setCollapsedImage(String collapsedImage) {
		this.collapsedImage = collapsedImage;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setHtmlFilter(String htmlFilter) {
		this.htmlFilter = htmlFilter;
	}

	public void setDisplayAs(String displayAs) {
		this.displayAs = displayAs;
	}

	public void setExpandedImage(String expandedImage) {
		this.expandedImage = expandedImage;
	}

	public void setIconAlt(String iconAlt) {
		this.iconAlt = iconAlt;
	}

	public void setIconSrc(String iconSrc) {
		this.iconSrc = iconSrc;
	}

	public void setIndentResponses(boolean indentResponses) {
		this.indentResponses = indentResponses;
	}

	public void setOpenDocAsReadonly(boolean openDocAsReadonly) {
		this.openDocAsReadonly = openDocAsReadonly;
		// Marking the value as set makes isOpenDocAsReadonly ignore any binding from now on.
		this.openDocAsReadonly_set = true;
	}

	public void setShowCheckbox(boolean showCheckbox) {
		this.showCheckbox = showCheckbox;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	
	@Override
	public List<Attr> getAttrs() {
		return this._attrs;
	}
	
	public void addAttr( Attr attr ) {
		// The list is created on the first add, so getAttrs returns null until an attr is added or
		// set.
		if( this._attrs==null ) {
			this._attrs = new ArrayList<Attr>();
		}
		this._attrs.add(attr);
	}
	
	public void setAttrs(List<Attr> attributes) {
		this._attrs = attributes;
	}

	/**
	 * No setup is done before the contents are built; buildContents does all the work.
	 */
	public void initBeforeContents(FacesContext context)
			throws FacesException {
		
	}

	public void setWidth(String inWidth) {
		this.width = inWidth;
	}

	/*
	 *	Build the contents of this column based on the settings.
	 */
	public void buildContents(FacesContext context, FacesComponentBuilder builder) throws FacesException {
		// Declared children, including event handlers, are built first; internal children then
		// follow in a fixed order: checkbox, icon, then text or links.
		builder.buildAll( context, this, true );

		List chl = TypedUtil.getChildren(this);
		// If this column is using the specialized check box column, then add a checkbox child.
		if( isShowCheckbox() ) {
			chl.add( initCheckbox(context) );
		}
		String displayAs = getDisplayAs();

		// The icon is decided by the presence of a local value or a binding, without evaluating
		// the binding.
		boolean showIcon = iconSrc!=null || getValueBinding("iconSrc")!=null;
		if( showIcon ) {
			chl.add( initIcon(context) );
		}

		if( StringUtil.isEmpty(displayAs) ) {
			// Insert the text component by default.
			chl.add( initText(context) );
		} else {
			if( displayAs.equals(LINK)) {
				UIComponent iconlink = null;
				if( showIcon ) {
					// The icon was the last child added; putting it under the icon link moves it
					// out of the column and into that link.
					UIComponent icon = (UIComponent)chl.get(chl.size()-1);
					iconlink = initLink(context,INTERNAL_COLUMNICONLINK_ID);
					chl.add( iconlink );
					TypedUtil.getChildren(iconlink).add(icon);
				}
				UIComponent link = initLink(context,INTERNAL_COLUMNLINK_ID);
				chl.add( link );
				
				// If this is in link mode we need to route the event handler to the item to fire for.
				UIEventHandler fireOnEvent = null;
				{
					// Every event handler child, whether declared or not, gets each link id added
					// as a target, so clicking either link fires the handler.
					Iterator<?> iter = this.getChildren().iterator();
					while( iter.hasNext() ) {
						Object child = iter.next();
						if( child instanceof UIEventHandler ) {
							UIEventHandler handler = (UIEventHandler)child;
							if( iconlink!=null ) {
								handler.addFor(iconlink.getId());
							}
							handler.addFor(link.getId());
						}
					}
				}
			} else {
				// A hidden column keeps only its declared children, checkbox and icon, with no
				// text child.
				if( !displayAs.equals(HIDDEN) ) {
					chl.add( initText(context) );
				}
			}
		}
	}

	/**
	 * Nothing runs after the contents are built.
	 */
	public void initAfterContents(FacesContext context) throws FacesException {

	}


}
