/*
 * Configures a view panel data table. After the builder adds all children, it sets a default row
 * variable and moves top and bottom pagers and any view title out of the child list into named
 * facets. Style and style class given as dataTableStyle properties are mirrored into the
 * component's plain style and styleClass attributes. Width and height are kept in view-specific
 * fields, and the inherited getters for them return null. Selected ids are read from the data
 * model only when it is a TabularDataModel. Local fields, including both attr lists, are saved in
 * a fixed ten-slot array that restoreState reads back by the same indexes.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.component.xp.XspViewTitle;
import com.ibm.xsp.model.TabularDataModel;
import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.component.ContextCallback;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.model.DataModel;

/**
 * XPage side of the view panel which inherits from the DataTable 
 */
public class UIViewPanel extends UIDataEx implements FacesComponent, FacesNestedDataTable, FacesAttrsObject, FacesRowAttrsComponent {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.UIViewPanel";
    public static final String RENDERER_TYPE = "com.ibm.xsp.ViewPanel";

    public static final String INTERNAL_DATA_TABLE = "internal_datatable";
    
    public static final String DEFAULT_VAR_NAME = "viewEntry";
    
    public static final String HEADER_PAGER = "headerPager";
    public static final String FOOTER_PAGER = "footerPager";
    public static final String VIEW_TITLE = "viewTitle";

    /**
     * Shared empty result for getSelectedIds when there is no tabular model, so callers get an
     * empty array rather than null.
     */
    private static final String[] NO_IDS = new String[0];
    
    private String _bottomPagerPosition;
    private String _dataTableStyle;
    private String _dataTableStyleClass;
    private String _topPagerPosition;
    private String _viewWidth;
    private String _viewHeight;
    private String _pageName;
    private List<Attr> _attrs;
    private List<Attr> _rowAttrs;
    
    public UIViewPanel() {
        setRendererType(RENDERER_TYPE);
    }

    public String getStyleKitFamily() {
        return "DataTable.ViewPanel";
    }
   
    public void initBeforeContents(FacesContext context) throws FacesException {        
    }

    public void initAfterContents(FacesContext context) throws FacesException {          
    }
    
    /**
     * Order matters: the children must exist before processNonColumnChildren can find pagers and
     * the title. The var default applies only when the page set none, so rows are then exposed as
     * viewEntry.
     */
    public void buildContents(FacesContext context, FacesComponentBuilder b) throws FacesException {
        // Build the contents
        b.buildAll(context, this, true);
        // Set a default var name
        if(getVar()==null) {
            setVar(DEFAULT_VAR_NAME);
        }  
        processNonColumnChildren();
    }
    
    /**
     * Scans the children once, keeping the last pager seen for each location and the last title.
     * Matches are moved after the loop, so the child list is not changed while it is being
     * iterated. A pager whose location is neither top nor bottom stays a child. Example: pagers
     * located top, top, bottom put the second top pager in the header facet and leave the first
     * one as a child.
     */
    private void processNonColumnChildren() {
        UIComponent headerPager = null;
        UIComponent footerPager = null;
        UIComponent viewTitle = null;
        for (UIComponent child : TypedUtil.getChildren(this)) {
            if (child instanceof UIViewPager) {
                UIViewPager viewPager = (UIViewPager) child;
                String location = viewPager.getLocation();
                if ("top".equals(location)) {
                    headerPager = child;
                } else if ("bottom".equals(location)) {
                    footerPager = child;
                }
            } else if (child instanceof XspViewTitle) {
                viewTitle = child;
            }
        }
        if (headerPager != null) {
            TypedUtil.getFacets(this).put(HEADER_PAGER, headerPager);
            getChildren().remove(headerPager);
        }
        if (footerPager != null) {
            TypedUtil.getFacets(this).put(FOOTER_PAGER, footerPager);
            getChildren().remove(footerPager);
        }
        if (viewTitle != null) {
            TypedUtil.getFacets(this).put(VIEW_TITLE, viewTitle);
            getChildren().remove(viewTitle);
        }
    }

    @Override
    public String getOuterTableClientId(FacesContext context) {
    	// The outer table id is the non-child client id with a fixed suffix: an id X gives
    	// X_OUTER_TABLE.
    	return getNonChildClientId(context) + "_OUTER_TABLE";
    }
    
    @Override
    public boolean invokeOnComponent(FacesContext context, String clientId, ContextCallback callback) throws FacesException {
    	// A request for the outer table id is served by this component itself, and any exception
    	// from the callback is wrapped in a FacesException. Every other id goes to the inherited
    	// lookup.
    	if(clientId.equals(getOuterTableClientId(context))) {
    		try {
    			callback.invokeContextCallback(context, this);
    		}catch(Exception ex) {
    			throw new FacesException(ex);
    		}
    		return true;
    	}else {
            return super.invokeOnComponent(context, clientId, callback);
    	}
    }
    
    /**
     * Get a string array of the selected document unids (internal)
     * @return an array of the selected ids.
     */
    public String[] getSelectedIds() {
        // Copies the model's selected-id iterator into an array. An empty selection gives an empty
        // array, as does a missing or non-tabular model.
        TabularDataModel d = getTabularDataModel();            
        if(d==null) {
            return NO_IDS;
        }    
        List<String> a = new ArrayList<String>();
        Iterator<String> it = d.getSelectedIds();
        while(it.hasNext()) {
            a.add(it.next());
        }
        return a.toArray(new String[a.size()]);
    }

    @Override
    public void encodeBegin(FacesContext context) throws IOException {
        super.encodeBegin(context);
    }


    protected TabularDataModel getTabularDataModel() {
        DataModel d = getDataModel(); 
        if(d!=null && d instanceof TabularDataModel) {
            return (TabularDataModel)d;
        }
        return null;
    }

    /**
     * A local value set through setPageName wins over the pageName value binding; with neither,
     * the result is null. The other position and size getters follow the same local-then-binding
     * order.
     */
    public String getPageName() {
        if(null != _pageName) {
            return _pageName;
        }
        ValueBinding vb = getValueBinding("pageName");
        if(null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null; 
    }

    public void setPageName(String pageName) {
        _pageName = pageName;
    }
    
	public String getDataTableStyle() {
        if(null != _dataTableStyle) {
            return _dataTableStyle;
        }

        // Besides reading the binding, this rebinds the same expression under style. It copies the
        // evaluated value into the attributes map, removing style when the value is null, so the
        // plain style follows the table style.
        ValueBinding vb = getValueBinding("dataTableStyle");
        if(null != vb) {
        	String value = (String) vb.getValue(getFacesContext());
        	String attr = "style";
        	setValueBinding(attr, vb);
        	Map<String, Object> attrs = TypedUtil.getAttributes(this);
        	if(null != value) {
        		attrs.put(attr, value);
        	}else {
        		attrs.remove(attr);
        	}
            return value;
        }
        return null; 
	}
    
    /**
     * Returns the value stored by setWidth, else evaluates the width binding with the current
     * context.
     */
    public String getViewWidth() {
        if(null != _viewWidth) {
            return _viewWidth;
        }
        ValueBinding vb = getValueBinding("width");
        if(null!=vb){
            return (String)vb.getValue(FacesContext.getCurrentInstance());
        }
        return null;
    }

    /**
     * OVerwritten to blank out !!
     */
    public String getWidth() {
        return null;
    }

    public void setWidth(String s) {
        _viewWidth=s; // Blank out the sup !!
    }

    public String getViewHeight() {
        if(null != _viewHeight) {
            return _viewHeight;
        }
        // Unlike width, the height binding is looked up under viewHeight rather than height.
        ValueBinding vb = getValueBinding("viewHeight");
        if(null!=vb){
            return (String)vb.getValue(FacesContext.getCurrentInstance());
        }
        return null;
    }

    public String getHeight() {
        return null;
    }

    public void setHeight(String s) {
        _viewHeight=s; // Blank out the sup !!
    }

    public String getDataTableStyleClass() {
        if(null != _dataTableStyleClass) {
            return _dataTableStyleClass;
        }

        // Same mirroring as getDataTableStyle, but for styleClass: the binding is rebound and the
        // value is copied into the attributes, or removed when it is null.
        ValueBinding vb = getValueBinding("dataTableStyleClass");
        if(null != vb) {
        	String value = (String) vb.getValue(getFacesContext());
        	String attr = "styleClass";
        	setValueBinding(attr, vb);
        	Map<String, Object> attrs = TypedUtil.getAttributes(this);
        	if(null != value) {
        		attrs.put(attr, value);
        	}else {
        		attrs.remove(attr);
        	}
            return value;
        }
        return null; 
    }
    
    public String getTopPagerPosition() {
        if(null != _topPagerPosition) {
            return _topPagerPosition;
        }
        ValueBinding vb = getValueBinding("topPagerPosition");
        if(null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null; 
    }

    @Override
    public List<Attr> getAttrs() {
        return _attrs;
    }
    
    /**
     * The list is created lazily, so getAttrs returns null until an attr is added or a list is
     * set; the same holds for the row attrs.
     */
    public void addAttr(Attr attr) {
        if (_attrs == null) {
        	_attrs = new ArrayList<Attr>();
        }
        _attrs.add(attr);
    }

    public void setAttrs(List<Attr> attrs) {
        _attrs = attrs;
    }

    public List<Attr> getRowAttrs() {
        return _rowAttrs;
    }

    public void addRowAttr(Attr rowAttr) {
        if (_rowAttrs == null) {
        	_rowAttrs = new ArrayList<Attr>();
        }
        _rowAttrs.add(rowAttr);
    }

    public void setRowAttrs(List<Attr> rowAttrs) {
        _rowAttrs = rowAttrs;
    }

    @Override
    public Object saveState(FacesContext context) {
        // The slot order here must match restoreState index for index. Adding a field means
        // growing the array and reading the new slot in both methods.
        Object[] state = new Object[10];
        state[0] = super.saveState(context);
        state[1] = _bottomPagerPosition;
        state[2] = _topPagerPosition;
        state[3] = _viewWidth;
        state[4] = _viewHeight;
        state[5] = _dataTableStyle;
        state[6] = _dataTableStyleClass;
        state[7] = _pageName;
        state[8] = StateHolderUtil.saveList(context, _attrs);
        state[9] = StateHolderUtil.saveList(context, _rowAttrs);
        
        return state;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[]) state;
        super.restoreState(context, values[0]);
        _bottomPagerPosition = (String)values[1];
        _topPagerPosition = (String)values[2];
        _viewWidth = (String)values[3];
        _viewHeight = (String)values[4];
        _dataTableStyle = (String)values[5];
        _dataTableStyleClass = (String)values[6];
        _pageName = (String)values[7];
        _attrs = StateHolderUtil.restoreList(context, this, values[8]);
        _rowAttrs = StateHolderUtil.restoreList(context, this, values[9]);
    }

	public void setDataTableStyle(String value) {
		_dataTableStyle=value;
		// Writes the value into the style attribute at once, so the attribute is current without
		// calling the getter.
		TypedUtil.getAttributes(this).put("style", value);
	}

	public void setDataTableStyleClass(String value) {
		// A null value removes any existing styleClass attribute, while any other value is written
		// through; only then is the local field set.
		Map<String,Object> map = TypedUtil.getAttributes(this);
		if(null == value) {
			if(null != map.get("styleClass")) {
				map.remove("styleClass");
			}
		}else {			
			map.put("styleClass",value);
		}
		
		_dataTableStyleClass=value;
		
	}
}
