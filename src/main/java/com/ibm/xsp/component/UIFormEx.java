/*
 * A form component that carries extra HTML-related properties (dir, autocomplete, enctype), dojo
 * settings and custom attributes, and saves and restores them as view state. The constructor takes
 * its default encoding type from an application property when a faces context exists. When it is
 * attached to a parent outside state restoration, it walks up the ancestors to reject form-in-form
 * nesting unless it is marked nested or the enclosing form is an auto-created one. If it is not an
 * auto-form itself, it also tells any enclosing auto-form containers not to create a form of their
 * own.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.dojo.DojoAttribute;
import com.ibm.xsp.dojo.FacesDojoComponent;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * The Input form component. Extends javax.faces.component.UIForm.
 */
public class UIFormEx extends UIForm implements
		ThemeControl, FacesDojoComponent, FacesAttrsObject {
		
    private boolean _nestedForm;
    private boolean _nestedForm_set;
    
    private String  _dir;
    private String  _autocomplete;
    /**
     * Defaults to multipart until the constructor or setEnctype replaces it.
     */
    private String  _enctype = MULTIPART_FORMDATA;
    private boolean _autoForm; // automatically created by a controller

    private String dojoType;

    private List<DojoAttribute> dojoAttributes;

	private List<Attr> _attrs;

	public UIFormEx() {
		// The application property keyed by ENCODING_TYPE overrides the multipart default. It is
		// skipped when no faces context is current, for example outside a request.
		setRendererType(RENDERER_TYPE);

		FacesContext context = FacesContext.getCurrentInstance();
		if (context != null) {
			setEnctype(((ApplicationEx) context.getApplication())
					.getProperty(ENCODING_TYPE, MULTIPART_FORMDATA));
		}
	}

	@Override
	public String getStyleKitFamily() {
		return "Form";
	}

	public boolean isNestedForm() {
		// An explicit setNestedForm value wins. Otherwise the "nestedForm" binding is used, with a
		// null result or no binding meaning false.
		if (_nestedForm_set) {
			return _nestedForm;
		}
		ValueBinding vb = getValueBinding("nestedForm");
		if (null != vb) {
			Object o = vb.getValue(getFacesContext());
			if (null != o) {
				return (Boolean) o;
			}
			return false;
		}
		return false;
	}

	public void setNestedForm(boolean nestedForm) {
		this._nestedForm = nestedForm;
		this._nestedForm_set = true;
	}

    public boolean isAutoForm() {
        return _autoForm;
    }

    public void setAutoForm(boolean autoForm) {
        this._autoForm = autoForm;
    }

	public String getDir() {
		if (null != this._dir)
			return this._dir;
		ValueBinding vb = getValueBinding("dir");
		if (vb != null)
			return (String) vb.getValue(getFacesContext());
		return null;
	}

	public void setDir(String dir) {
		this._dir = dir;
	}

	public String getAutocomplete() {
		if (null != this._autocomplete)
			return this._autocomplete;
		ValueBinding vb = getValueBinding("autocomplete");
		if (vb != null)
			return (String) vb.getValue(getFacesContext());
		return null;
	}

	public void setAutocomplete(String autocomplete) {
		this._autocomplete = autocomplete;
	}

    @Override
    public String getDojoType() {
        if (null != this.dojoType) {
            return this.dojoType;
        }
        ValueBinding vb = getValueBinding("dojoType");
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setDojoType(String dojoType) {
        this.dojoType = dojoType;
    }

    @Override
    public List<DojoAttribute> getDojoAttributes() {
        return this.dojoAttributes;
    }

    public void addDojoAttribute(DojoAttribute dojoAttribute) {
        if (this.dojoAttributes == null) {
            this.dojoAttributes = new ArrayList<DojoAttribute>();
        }
        this.dojoAttributes.add(dojoAttribute);
    }

    public void setDojoAttributes(List<DojoAttribute> dojoAttributes) {
        this.dojoAttributes = dojoAttributes;
    }
    
    @Override
    public List<Attr> getAttrs() {
        return _attrs;
    }

    @Override
    public void addAttr(Attr attr) {
        if(null==_attrs) {
            _attrs = new ArrayList<Attr>();
        }
        _attrs.add(attr);
    }

    public void setAttrs(List<Attr> attrs) {
        _attrs = attrs;
    }

	@Override
    public void setParent(UIComponent parent) {
        super.setParent(parent);
        // Reattachment while the view is being restored skips the nesting checks and the auto-form
        // updates, so they run only when the tree is first built or changed.
        if(FacesContextEx.getCurrentInstance().isRestoringState()) {
            return;
        }
        
        // Check for form in form
        if(!isNestedForm()) {
            // The loop walks every ancestor up to the root. A single UIForm ancestor that is not a
            // UIFormEx flagged as auto-form aborts the build with the view id in the message.
            UIComponent p = parent;
            while(null!=p) {
                if(p instanceof UIForm) {
                    UIFormEx f = p instanceof UIFormEx ? (UIFormEx)p : null;
                    if(f==null || !f.isAutoForm()) {
                        throw new FacesPageException( StringUtil.format(ResourceHandler.getLoggingString("err.FacesUtil.Nestedformsfoundinview0"), new Object[] {FacesUtil.getViewRoot(this).getViewId()}));
                    }
                }
                // A form that is not itself auto-created tells every FacesAutoForm ancestor not to
                // generate its own form, so that only this form is produced.
                if(!_autoForm && p instanceof FacesAutoForm) {
                    ((FacesAutoForm)p).setCreateForm(false);
                }
                p = p.getParent();
            }
        }
    }

	/**
	 * Save the data of this form.
	 * 
	 * @throws FacesException
	 */
	public void save() throws FacesException {
		save(false);
	}

	/**
	 * Save the data of this form.
	 * 
	 * @throws FacesException
	 */
	public void save(boolean validate) throws FacesException {
		// The current faces context is used rather than a passed-in one. The no-argument overload
		// passes false, so saving is done without validation.
		FacesUtil.save(FacesContext.getCurrentInstance(), this, validate);
	}

	@Override
	public Object saveState(FacesContext context) {
		// There are ten slots, and their indexes must match restoreState. Unlike UIDataPanelBase,
		// null lists are passed to StateHolderUtil as they are.
		Object[] values = new Object[10];
		values[0] = super.saveState(context);
		values[1] = this._enctype;
		values[2] = this._dir;
		values[3] = this._autocomplete;
		
		// The boolean is autoboxed here and unboxed by the Boolean cast in restoreState.
		values[4] = this._autoForm;
		
		values[5] = this._nestedForm ? Boolean.TRUE : Boolean.FALSE;
		values[6] = this._nestedForm_set ? Boolean.TRUE : Boolean.FALSE;
		values[7] = this.dojoType;
		values[8] = StateHolderUtil.saveList(context, dojoAttributes);

		values[9] = StateHolderUtil.saveList(context, _attrs);
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		this._enctype = (String) values[1];
		this._dir = (String) values[2];
		this._autocomplete = (String) values[3];

		this._autoForm = (Boolean)values[4];
		
		this._nestedForm = (Boolean) values[5];
		this._nestedForm_set = (Boolean) values[6];
		this.dojoType = (String) values[7];
		this.dojoAttributes = StateHolderUtil.restoreList(context, this, values[8]);
	
		this._attrs = StateHolderUtil.restoreList(context, this, values[9]);
	}

	public String getEnctype() {
		return this._enctype;
	}

	public void setEnctype(String enctype) {
		// A null argument is ignored, so the current or default encoding type is kept. This lets
		// the constructor pass the property lookup result directly.
		if (null != enctype) {
			this._enctype = enctype;
		}
	}
	
	public final static String COMPONENT_TYPE = "com.ibm.xsp.UIForm";
	public final static String RENDERER_TYPE = "javax.faces.Form";
	
	private static final String ENCODING_TYPE = "com.ibm.xsp.EncodingType";
	private static final String MULTIPART_FORMDATA = "multipart/form-data";

}
