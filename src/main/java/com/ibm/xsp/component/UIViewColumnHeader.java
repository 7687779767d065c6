/*
 * Builds and drives the header cell of a view column. During buildContents it registers itself as
 * the parent column's "header" facet. After the declared children it appends internal ones in this
 * order: an optional checkbox, an optional icon image, a sort icon when sortable, and the title,
 * which is wrapped in a link when sortable. Sorting uses the data model of the nearest enclosing
 * UIViewPanel, and only when that model is a TabularDataModel. Its resort type and state choose
 * the sort icon, its alt text and the generated onclick sort action. Properties resolve as local
 * value, then value binding, then default, and saveState and restoreState share one positional
 * array layout.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.actions.SortColumnAction;
import com.ibm.xsp.component.internal.UIViewColumnHeaderCheckbox;
import com.ibm.xsp.component.internal.UIViewColumnHeaderImage;
import com.ibm.xsp.component.internal.UIViewColumnHeaderLink;
import com.ibm.xsp.component.internal.UIViewColumnHeaderSort;
import com.ibm.xsp.component.internal.UIViewColumnHeaderTitle;
import com.ibm.xsp.component.xp.XspGraphicImage;
import com.ibm.xsp.component.xp.XspOutputLink;
import com.ibm.xsp.component.xp.XspOutputText;
import com.ibm.xsp.component.xp.XspViewColumn;
import com.ibm.xsp.component.xp.XspViewPanel;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.model.TabularDataModel;
import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.model.DataModel;

public class UIViewColumnHeader extends UIPanelEx {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.UIViewColumnHeader";
	public static final String RENDERER_TYPE = "com.ibm.xsp.ViewColumnHeader";
	
	/**
	 * Icon paths chosen by getSortIcon: the BOTH variants for resort type 3, and the SORTED or
	 * RESORTED variants for types 1 and 2, depending on whether the current resort state matches
	 * the type.
	 */
	public static final String IMAGE_SORT_BOTH = "/.ibmxspres/global/theme/common/images/sort_none.gif";
	public static final String IMAGE_SORT_BOTH_ASCENDING = "/.ibmxspres/global/theme/common/images/sort_both_ascending.gif";
    public static final String IMAGE_SORT_BOTH_DESCENDING = "/.ibmxspres/global/theme/common/images/sort_both_descending.gif";
	public static final String IMAGE_SORTED_ASCENDING = "/.ibmxspres/global/theme/common/images/sort_normal.gif";
	public static final String IMAGE_RESORTED_ASCENDING = "/.ibmxspres/global/theme/common/images/sort_asc_align.gif";
	public static final String IMAGE_SORTED_DESCENDING = "/.ibmxspres/global/theme/common/images/sort_reverse.gif";
	public static final String IMAGE_RESORTED_DESCENDING = "/.ibmxspres/global/theme/common/images/sort_desc_align.gif";
	
	public static final String CHECKBOX_STYLE = "checkboxStyle";

    public UIViewColumnHeader() {
        setRendererType(RENDERER_TYPE);
    }

	public String getStyleKitFamily() {
		return "Panel.ViewColumnHeader";
	}

	@Override
	public boolean getRendersChildren() {
		return true;
	}

	/**
	 * buildAll runs first, so declared children exist before the internal ones are appended after
	 * them. The parent must be non-null because its facet map is read and written directly.
	 */
	public void buildContents(FacesContext context, FacesComponentBuilder builder) throws FacesException {
		builder.buildAll(context, this, true);
		UIComponent parent = getParent();
		UIComponent header = parent.getFacet("header");
		// Puts this header in the facet only when it is not already there, which replaces any
		// other component held under "header".
		if (this!=header) {
			TypedUtil.getFacets(parent).put("header",this);
		}

		boolean bSS = isShowCheckbox();
		if(bSS) {
			 TypedUtil.getChildren(this).add(initCheckbox());
		}
		if (getIconSrc() != null) {
			TypedUtil.getChildren(this).add(initImage());
		}
		if (isColumnSortable()) {
			TypedUtil.getChildren(this).add(initSortIcon());
		}
		TypedUtil.getChildren(this).add(initTitle(context));
	}
	
	/**
	 * Decides both whether a sort icon child is added and whether the title becomes a clickable
	 * link; it returns the sortable property unchanged.
	 */
	public boolean isColumnSortable() {
		return isSortable();
	}

	public void encodeBegin(FacesContext context) throws IOException {
		super.encodeBegin(context);
	}

	/**
	 * For a sortable column, every event handler child of the header moves into the link. A sort
	 * handler is generated only when none of the moved handlers is for onclick, so a user onclick
	 * takes the place of sorting. Otherwise the handlers move onto the plain title. Both branches
	 * give the returned component the same id.
	 */
	private UIComponent initTitle(FacesContext context) {
		XspOutputText title = new UIViewColumnHeaderTitle();
		if (isColumnSortable()) {
			XspOutputLink link = new UIViewColumnHeaderLink();
			link.setId("__internal_header_title_id");
	        TypedUtil.getChildren(link).add(title);

	        if (!moveEventHandlers(this, link, "onclick")) {
	        	UIEventHandler eventHandler = createSortEventHandler();
	        	if (eventHandler != null) {
	        		TypedUtil.getChildren(link).add(eventHandler);
	        	}
	        }
	        return link;
		}	
		
		moveEventHandlers(this, title, null);
		title.setId("__internal_header_title_id");
		return title;
	}

	// Move all event handlers to the target component; returns true if one of them handles the given event
	private static boolean moveEventHandlers(UIComponent fromComponent, UIComponent toComponent, String eventToFind) {
		// Iterator.remove is used so children can be detached while looping. Every UIEventHandler
		// is moved whatever its event, and with a null eventToFind the result is always false.
		boolean foundEvent = false;
		
		for (Iterator<UIComponent> it = TypedUtil.getChildren(fromComponent).iterator(); it.hasNext();) {
			UIComponent child = it.next();
			if (child instanceof UIEventHandler) {
				UIEventHandler eventHandler = (UIEventHandler)child;
				it.remove();
				TypedUtil.getChildren(toComponent).add(eventHandler);
				if (eventToFind != null) {
				    String eventAttr = eventHandler.getEvent();
					if (!StringUtil.isEmpty(eventAttr) && eventAttr.equals(eventToFind)) {
	        			foundEvent = true;
	        		}
	        	}
			}
		}
		return foundEvent;
	}
	
    // Create the onclick handler that sorts the column, or null if the column cannot be resorted
    private UIEventHandler createSortEventHandler() {
    	// The parent must be a UIViewColumn or the cast fails. Resort type 0, or no tabular model,
    	// yields null and the title gets no sort handler. For example, type 2 gives a submitting
    	// onclick handler whose action type is "descending", and type 3 or any other nonzero value
    	// gives "toggle".
    	TabularDataModel model = getSortableDataModel();
    	UIViewColumn column = (UIViewColumn) getParent();
    	String columnName = column.getColumnName();
    	if (model == null || model.getResortType(columnName) == 0) {
    		return null;
    	}

        UIEventHandler eventHandler = new UIEventHandler();
        eventHandler.setSubmit(true);
        eventHandler.setEvent("onclick");
        SortColumnAction action = new SortColumnAction();
        action.setColumn(columnName);
        if (model.getResortType(columnName) == 1) {
        	action.setType("ascending");
        } else if (model.getResortType(columnName)==2) {
        	action.setType("descending");
        } else {
        	action.setType("toggle");
        }
        action.setComponent(this);
        eventHandler.setAction(action);
        return eventHandler;
    }

    /**
     * Returns null when there is no enclosing view panel or its data model is not tabular; callers
     * treat null as "cannot sort".
     */
    private TabularDataModel getSortableDataModel() {
    	UIViewPanel viewPanel = getViewPanel();
    	if (viewPanel != null) {
    		DataModel dm = viewPanel.getDataModel();
    		if (dm instanceof TabularDataModel) {
    			return (TabularDataModel) dm;
    		}
    	}
    	return null;
    }
    
    private UIViewPanel getViewPanel() {
        UIComponent parent = getParent();
        // Walks up through every ancestor, so the nearest enclosing UIViewPanel wins even if
        // panels are nested.
        while( parent!=null ) {
        	if(parent instanceof UIViewPanel) {
        		return (UIViewPanel)parent;
        	}
        	parent = parent.getParent();
        }
        return null;
    }
    
	private UIComponent initImage() {
		XspGraphicImage img = new UIViewColumnHeaderImage();
		img.setId("__internal_header_graphic_image");
		return img;
	}

	private UIComponent initCheckbox() {
		UIViewColumnHeaderCheckbox checkBox = new UIViewColumnHeaderCheckbox();
		return checkBox;
	}
	
	private String getColumnName() {
		XspViewColumn parent = (XspViewColumn) getParent();
		return parent.getColumnName();
	}

	private UIComponent initSortIcon() {
		XspGraphicImage img = new UIViewColumnHeaderSort();
		img.setId("__internal_header_sort_icon");
		return img;
	}
	
	/**
	 * This getter changes the model as well as reading it. For resort types 1, 2 and 3, when this
	 * column is not the model's resort column (compared ignoring case), the column's resort state
	 * is reset. Worked case: type 1, the column is the resort column, state 2, which gives
	 * IMAGE_RESORTED_ASCENDING. Type 0 or an unknown type returns null.
	 */
	public String getSortIcon() {
		TabularDataModel model = getSortableDataModel();
		if (model == null) {
			return null;
		}
		
		String image = null;
		String columnName = getColumnName();
		int resortType = model.getResortType(columnName);
		
		// resort type: 1 ascending, 2 descending, 3 both; resort state: 1 ascending, 2 descending
		if (resortType == 3) {
    		if(!StringUtil.equalsIgnoreCase(columnName,model.getResortColumn())) {
    			image = IMAGE_SORT_BOTH;
    			model.resetResortState(columnName);
    		}else {
    			int resortState = model.getResortState(columnName);
    			if(resortState == 1) {
    				image = IMAGE_SORT_BOTH_ASCENDING;
    			}else if(resortState == 2) {
    				image = IMAGE_SORT_BOTH_DESCENDING;
    			} else {
    				image = IMAGE_SORT_BOTH;
    			}
    		}
    	} else if (resortType == 1) {
    		image = IMAGE_SORTED_ASCENDING;
    		if (!StringUtil.equalsIgnoreCase(columnName,model.getResortColumn())) {
    			model.resetResortState(columnName);
    		} else if (model.getResortState(columnName) != 1) {
    			image = IMAGE_RESORTED_ASCENDING;
    		}
    	} else if (resortType == 2) {
    		image = IMAGE_SORTED_DESCENDING;
    		if (!StringUtil.equalsIgnoreCase(columnName,model.getResortColumn())) {
    			model.resetResortState(columnName);
    		} else if (model.getResortState(columnName) != 2) {
    			image = IMAGE_RESORTED_DESCENDING;
    		}
    		
    	}
		return image;
	}
	
	/**
	 * For types 1 and 2 the key picked names the opposite of the current state: state 1 gives the
	 * "Descending" text and state 2 the "Ascending" text. Any case left unmatched, including no
	 * model, falls back to the "NotSorted" text, so the result is never null from this code.
	 */
	public String getSortIconAltText() {
		String altText = null;
		TabularDataModel model = getSortableDataModel();
		if (model != null) {
			String columnName = getColumnName();
			int resortType = model.getResortType(columnName);
			if(resortType == 3) {
				altText = ResourceHandler.getString("UIViewColumnHeader.Toggle");
			}else if (resortType == 1 || resortType == 2) {
				int resortState = model.getResortState(columnName);
				if (resortState == 1) {
					altText = ResourceHandler.getString("UIViewColumnHeader.Descending");
				} else if (resortState == 2) {
					altText = ResourceHandler.getString("UIViewColumnHeader.Ascending");
				} 
			}
		}
		
		if(altText == null)
			altText = ResourceHandler.getString("UIViewColumnHeader.NotSorted");
		
		return altText;
	}
	
	/**
	 * Like the other String properties, only null falls through to the binding, so an empty local
	 * value still overrides a binding.
	 */
	private String contentType;
	
	public String getContentType() {
		if (contentType!=null) {
			return contentType;
		}
		ValueBinding vb = getValueBinding("contentType"); //$NON-NLS-1$
		if(vb!=null) {
			return (String)vb.getValue(getFacesContext());
		}
		return null;
	}
	
	private String htmlFilter;
	
	public String getHtmlFilter() {
		if (htmlFilter!=null) {
			return htmlFilter;
		}
		ValueBinding vb = getValueBinding("htmlFilter"); //$NON-NLS-1$
		if(vb!=null) {
			return (String)vb.getValue(getFacesContext());
		}
		return null;
	}

	/**
	 * When the nearest view panel is an XspViewPanel with column headers turned off, this returns
	 * false without asking the superclass. Otherwise the usual rendered rules apply.
	 */
	public boolean isRendered() {
		boolean showColumnHeader = true;
		UIViewPanel viewPanel = getViewPanel();
		if( viewPanel != null && viewPanel instanceof XspViewPanel ) {
			XspViewPanel viewPanelX = (XspViewPanel)viewPanel;
			showColumnHeader = viewPanelX.isShowColumnHeader();
		}
		return (showColumnHeader)?super.isRendered():showColumnHeader;
	}
	
	private String iconAlt;

	public String getIconAlt() {
		if (iconAlt!=null) {
			return iconAlt;
		}
		ValueBinding vb = getValueBinding("iconAlt"); //$NON-NLS-1$
		if(vb!=null) {
			return (String)vb.getValue(getFacesContext());
		}
		return null;
	}

	private String iconSrc;

	public String getIconSrc() {
		if (iconSrc!=null) {
			return iconSrc;
		}
		ValueBinding vb = getValueBinding("iconSrc"); //$NON-NLS-1$
		if(vb!=null) {
			return (String)vb.getValue(getFacesContext());
		}

		return null;
	}

	/**
	 * Style.
	 */
	private String style;

	public String getStyle() {
		if (style!=null) {
			return style;
		}
		ValueBinding vb = getValueBinding("style"); //$NON-NLS-1$
		if(vb!=null) {
			return (String)vb.getValue(getFacesContext());
		}
		return null;
	}

	/**
	 * Style class.
	 */
	private String styleClass;

	public String getStyleClass() {
		if (styleClass!=null) {
			return styleClass;
		}
		ValueBinding vb = getValueBinding("styleClass"); //$NON-NLS-1$
		if(vb!=null) {
			return (String)vb.getValue(getFacesContext());
		}
		return null;
	}
	
	/**
	 * Render the checkbox.
	 */
	private boolean showCheckbox = false;
	private boolean showCheckbox_set = false;

	/**
	 * Once set locally through the _set flag, the local value wins over any binding. A binding
	 * yielding null means false, and a non-Boolean result would fail the cast.
	 */
	public boolean isShowCheckbox() {
		if (showCheckbox_set) {
			return showCheckbox;
		}
		ValueBinding vb =getValueBinding("showCheckbox"); //$NON-NLS-1$
		if(vb!=null) {
			Object value = vb.getValue(getFacesContext());
			if (value==null) {
				return false;
			}
			return (Boolean)value;
		}
		return showCheckbox;
	}

	/**
	 * Determines if the column is sortable.
	 */
	private boolean sortable;
	private boolean sortable_set = false;

	/**
	 * Follows the same local-then-binding rule as isShowCheckbox, and defaults to false when
	 * neither exists.
	 */
	public boolean isSortable() {
		if (sortable_set) {
			return sortable;
		}
		ValueBinding vb =getValueBinding("sortable"); //$NON-NLS-1$
		if(vb!=null) {
			Object value = vb.getValue(getFacesContext());
			if (value==null) {
				return false;
			}
			return (Boolean)value;
		}
		
		return sortable;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		// The slot indices must match saveState exactly: slot 0 is the superclass state, followed
		// by the eleven fields in the same order.
		Object values[] = (Object[]) state;
		super.restoreState(context, values[0]);
		showCheckbox	= (Boolean)values[1];
		showCheckbox_set= (Boolean)values[2];
		iconAlt			= (String)values[3];
		iconSrc			= (String)values[4];
		sortable		= (Boolean)values[5];
		sortable_set	= (Boolean)values[6];
		style			= (String)values[7];
		styleClass		= (String)values[8];
		value			= (String)values[9];
		contentType		= (String)values[10];
		htmlFilter		= (String)values[11];
	}
	
	@Override
	public Object saveState(FacesContext context) {
		// The twelve slots hold the superclass state plus eleven fields, and the booleans are
		// boxed so they go into the Object array.
		Object values[] = new Object[12];
		values[0] = super.saveState(context);
		values[1] = showCheckbox ? Boolean.TRUE:Boolean.FALSE;
		values[2] = showCheckbox_set?Boolean.TRUE:Boolean.FALSE;
		values[3] = iconAlt;
		values[4] = iconSrc;
		values[5] = sortable ? Boolean.TRUE:Boolean.FALSE;
		values[6] = sortable_set ? Boolean.TRUE:Boolean.FALSE;
		values[7] = style;
		values[8] = styleClass;
		values[9] = value;
		values[10] = contentType;
		values[11] = htmlFilter;
		
		return values;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setHtmlFilter(String htmlFilter) {
		this.htmlFilter = htmlFilter;
	}

	/**
	 * Marks the value as explicitly set so a "showCheckbox" binding is no longer consulted.
	 */
	public void setShowCheckbox(boolean showCheckbox) {
		this.showCheckbox = showCheckbox;
		this.showCheckbox_set = true;
	}
	
	/**
	 * Only "true", ignoring case, enables sorting. Null, empty or any other text disables it, and
	 * both paths mark sortable as set so a binding is then ignored.
	 */
	public void setSortable(String value) {
		if(StringUtil.isNotEmpty(value) && value.equalsIgnoreCase("true"))
			setSortable(true);
		else
			setSortable(false);
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
		this.sortable_set = true;
	}

	public void setIconAlt(String iconAlt) {
		this.iconAlt = iconAlt;
	}

	public void setIconSrc(String iconSrc) {
		this.iconSrc = iconSrc;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}
	
	/**
	 * Resolved like the other properties: a non-null local value first, then the "value" binding,
	 * else null.
	 */
	private Object value;
	public Object getValue() {
		if( value != null ) {
			return value;
		}
		ValueBinding vb = getValueBinding("value");
		if( vb != null ) {
			return vb.getValue(getFacesContext());			
		}
		return null;
	}
	public void setValue(Object value) {
		this.value = value;
	}
}
