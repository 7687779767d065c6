/*
 * Pager for view panels built on XspPager. It sets the default layout "first previous next last"
 * before its contents are built, then builds the declared children. It adds an ajax flag and a set
 * of String properties for the target, images, position and buttons, each read as a non-null local
 * value, then a value binding of the same name, else a default. saveState and restoreState keep
 * all these fields in one sixteen-slot positional array.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.component.xp.XspPager;
import com.ibm.xsp.page.FacesComponentBuilder;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class UIViewPager extends XspPager implements FacesComponent {
	
    public static final String COMPONENT_TYPE = "com.ibm.xsp.ViewPager";
	public static final String RENDERER_TYPE = "com.ibm.xsp.XPager";

	public void buildContents(FacesContext context, FacesComponentBuilder builder) throws FacesException {
		builder.buildAll(context, this, true);
	}
	
	/**
	 * Only delegates to the superclass.
	 */
	public void initAfterContents(FacesContext context) throws FacesException {
		super.initAfterContents(context);
	}
	
	@Override
    public void initBeforeContents(FacesContext context) throws FacesException {

    	// Runs before children are built, giving the pager its four navigation items in this
    	// order.
    	setLayout("first previous next last");
    }

	private boolean enableAjax = false;
	private boolean enableAjax_set = false;
	/**
	 * An explicit setEnableAjax call wins over the "enableAjax" binding. A binding yielding null
	 * counts as false, and without either the default is false.
	 */
	public boolean isEnableAjax() {
		if( enableAjax_set ) {
			return enableAjax;
		}
		ValueBinding vb = getValueBinding("enableAjax");
		if( vb != null ) {
			Object o = vb.getValue(getFacesContext());
			if( o==null ) {
				return false;
			}
			return ((Boolean)o).booleanValue();
		}
		return enableAjax;
	}
	/**
	 * Marks the flag as set so the binding is ignored from then on.
	 */
	public void setEnableAjax(boolean enableAjax) {
		this.enableAjax = enableAjax;
		this.enableAjax_set = true;
	}

	
	
	/**
	 * The leading underscore is needed because for is a Java keyword; the property name bound and
	 * read is still "for".
	 */
	private String _for;
	public String getFor() {
		if( _for != null ) {
			return _for;
		}
		ValueBinding vb = getValueBinding("for");
		if( vb != null ) {
			return (String)vb.getValue(getFacesContext());			
		}
		return null;
	}
	public void setFor(String forValue) {
		this._for = forValue;
	}


	private String hideDisabledButtons;
	/**
	 * Kept as a String rather than a boolean, returned exactly as set or as the binding yields it.
	 */
	public String getHideDisabledButtons() {
		if( hideDisabledButtons != null ) {
			return hideDisabledButtons;
		}
		ValueBinding vb = getValueBinding("hideDisabledButtons");
		if( vb != null ) {
			return (String)vb.getValue(getFacesContext());			
		}
		return null;
	}
	public void setHideDisabledButtons(String hideDisabledButtons) {
		this.hideDisabledButtons = hideDisabledButtons;
	}

	private String imageGotoAlt;
	public String getImageGotoAlt() {
		if( imageGotoAlt != null ) {
			return imageGotoAlt;
		}
		ValueBinding vb = getValueBinding("imageGotoAlt");
		if( vb != null ) {
			return (String)vb.getValue(getFacesContext());			
		}
		return null;
	}
	public void setImageGotoAlt(String imageGotoAlt) {
		this.imageGotoAlt = imageGotoAlt;
	}
	

	private String imageGotoButton;
	public String getImageGotoButton() {
		if( imageGotoButton != null ) {
			return imageGotoButton;
		}
		ValueBinding vb = getValueBinding("imageGotoButton");
		if( vb != null ) {
			return (String)vb.getValue(getFacesContext());			
		}
		return null;
	}
	public void setImageGotoButton(String imageGotoButton) {
		this.imageGotoButton = imageGotoButton;
	}
	
	private String location;
	/**
	 * Only null falls through to the binding, so an empty local string still overrides it. A
	 * binding yielding a non-String would fail the cast.
	 */
	public String getLocation() {
		if( location != null ) {
			return location;
		}
		ValueBinding vb = getValueBinding("location");
		if( vb != null ) {
			return (String)vb.getValue(getFacesContext());			
		}
		return null;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	
	private String panelPosition;
	public String getPanelPosition() {
		if( panelPosition != null ) {
			return panelPosition;
		}
		ValueBinding vb = getValueBinding("panelPosition");
		if( vb != null ) {
			return (String)vb.getValue(getFacesContext());			
		}
		return null;
	}
	public void setPanelPosition(String panelPosition) {
		this.panelPosition = panelPosition;
	}
	
	private String srcFirst;
	public String getSrcFirst() {
		if( srcFirst != null ) {
			return srcFirst;
		}
		ValueBinding vb = getValueBinding("srcFirst");
		if( vb != null ) {
			return (String)vb.getValue(getFacesContext());			
		}
		return null;
	}
	public void setSrcFirst(String srcFirst) {
		this.srcFirst = srcFirst;
	}
	
	private String srcLast;
	public String getSrcLast() {
		if( srcLast != null ) {
			return srcLast;
		}
		ValueBinding vb = getValueBinding("srcLast");
		if( vb != null ) {
			return (String)vb.getValue(getFacesContext());			
		}
		return null;
	}
	public void setSrcLast(String srcLast) {
		this.srcLast = srcLast;
	}
	
	private String srcNext;
	public String getSrcNext() {
		if( srcNext != null ) {
			return srcNext;
		}
		ValueBinding vb = getValueBinding("srcNext");
		if( vb != null ) {
			return (String)vb.getValue(getFacesContext());			
		}
		return null;
	}
	public void setSrcNext(String srcNext) {
		this.srcNext = srcNext;
	}
	
	private String srcPrevious;
	public String getSrcPrevious() {
		if( srcPrevious != null ) {
			return srcPrevious;
		}
		ValueBinding vb = getValueBinding("srcPrevious");
		if( vb != null ) {
			return (String)vb.getValue(getFacesContext());			
		}
		return null;
	}
	public void setSrcPrevious(String srcPrevious) {
		this.srcPrevious = srcPrevious;
	}

	private String tabindex;
	/**
	 * Stored as a String, so no numeric check is made here.
	 */
	public String getTabindex() {
		if( tabindex != null ) {
			return tabindex;
		}
		ValueBinding vb = getValueBinding("tabindex");
		if( vb != null ) {
			return (String)vb.getValue(getFacesContext());			
		}
		return null;
	}
	public void setTabindex(String tabindex) {
		this.tabindex = tabindex;
	}

	private String type;
	public String getType() {
		if( type != null ) {
			return type;
		}
		ValueBinding vb = getValueBinding("type");
		if( vb != null ) {
			return (String)vb.getValue(getFacesContext());			
		}
		return null;
	}
	public void setType(String type) {
		this.type = type;
	}
	

	private String useButtons;
	public String getUseButtons() {
		if( useButtons != null ) {
			return useButtons;
		}
		ValueBinding vb = getValueBinding("useButtons");
		if( vb != null ) {
			return (String)vb.getValue(getFacesContext());			
		}
		return null;
	}
	public void setUseButtons(String useButtons) {
		this.useButtons = useButtons;
	}
	
	@Override
	public Object saveState(FacesContext context) {
		// Slot 0 holds the superclass state, slots 1 and 2 the boxed ajax flag and its set marker,
		// and slots 3 to 15 the String fields in declaration order.
		Object values[] = new Object[16];
		values[0] = super.saveState(context);
		values[1] = enableAjax?Boolean.TRUE:Boolean.FALSE;
		values[2] = enableAjax_set?Boolean.TRUE:Boolean.FALSE;
		values[3] = _for;
		values[4] = hideDisabledButtons;
		values[5] = imageGotoAlt;
		values[6] = imageGotoButton;
		values[7] = location;
		values[8] = panelPosition;
		values[9] = srcFirst;
		values[10] = srcLast;
		values[11] = srcNext;
		values[12] = srcPrevious;
		values[13] = tabindex;
		values[14] = type;
		values[15] = useButtons;

		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		// Reads the slots in the same order saveState wrote them, so adding a field means changing
		// both methods and the array size together.
		Object values[] = (Object[]) state;
		super.restoreState(context, values[0]);
		enableAjax			= (Boolean) values[1];
		enableAjax_set		= (Boolean) values[2];
		_for				= (String) values[3];
		hideDisabledButtons	= (String) values[4];
		imageGotoAlt		= (String) values[5];
		imageGotoButton		= (String) values[6];
		location			= (String) values[7];
		panelPosition		= (String) values[8];
		srcFirst			= (String) values[9];
		srcLast				= (String) values[10];
		srcNext				= (String) values[11];
		srcPrevious			= (String) values[12];
		tabindex			= (String) values[13];
		type				= (String) values[14];
		useButtons			= (String) values[15];
	}
}
