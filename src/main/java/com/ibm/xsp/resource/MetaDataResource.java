/*
 * Holds the values of one HTML meta header (name, content, scheme, http-equiv, lang, dir) plus a
 * list of generic attributes, for the renderer type set in the constructor. Each getter returns
 * the explicitly set field and falls back to the value binding of the same property name only
 * while that field is null. saveState and restoreState move every field through an eight-slot
 * array whose indices must match in both methods.
 */
package com.ibm.xsp.resource;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.complex.EncodableObject;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Meta Data Resource.
 * <p>
 * Using an resource component to specify a meta data header. 
 * </p>
 */
public class MetaDataResource extends AbstractResource implements EncodableObject, FacesAttrsObject {
    
    // $ForTunneling$
    public static final String RENDERER_TYPE = "com.ibm.xsp.resource.MetaData"; //$NON-NLS-1$

    /**
     * A null field means "not set", which lets the matching getter fall back to its value binding.
     */
    private String _name;
    private String _content;
    private String _scheme;
    private String _httpEquiv;
    private String _lang;
    private String _dir;
    private List<Attr> _attrs;
    
    public MetaDataResource() {
        // Ties this object to the meta data renderer, so every instance is rendered the same way.
        setRendererType(RENDERER_TYPE);
    }
    
    public String getName() {
        // A set value wins over a binding. The binding is evaluated on every call and never
        // cached, and with neither set the getter returns null.
        if(_name==null) {
            ValueBinding vb = getValueBinding("name"); //$NON-NLS-1$
            if(vb!=null) {
                // The cast throws ClassCastException if the bound expression yields a non-String
                // value.
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _name;
    }
    
    public void setName(String name) {
        _name = name;
    }

    public String getContent() {
        if(_content==null) {
            ValueBinding vb = getValueBinding("content"); //$NON-NLS-1$
            if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _content;
    }
    
    public void setContent(String content) {
        _content = content;
    }

    public String getScheme() {
        if(_scheme==null) {
            ValueBinding vb = getValueBinding("scheme"); //$NON-NLS-1$
            if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _scheme;
    }
    
    public void setScheme(String scheme) {
        _scheme = scheme;
    }

    public String getHttpEquiv() {
        if(_httpEquiv==null) {
            ValueBinding vb = getValueBinding("httpEquiv"); //$NON-NLS-1$
            if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _httpEquiv;
    }
    
    public void setHttpEquiv(String httpEquiv) {
        _httpEquiv = httpEquiv;
    }

    public String getLang() {
        if(_lang==null) {
            ValueBinding vb = getValueBinding("lang"); //$NON-NLS-1$
            if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _lang;
    }
    
    public void setLang(String lang) {
        _lang = lang;
    }

    public String getDir() {
        if(_dir==null) {
            ValueBinding vb = getValueBinding("dir"); //$NON-NLS-1$
            if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _dir;
    }
    
    public void setDir(String dir) {
        _dir = dir;
    }
    
    //
    // Generic Attrs (aka JSF attrs)
    //
    public List<Attr> getAttrs() {
        // Returns the live list, or null if nothing was ever added or set.
        return _attrs;
    }
    public void addAttr(Attr attr) {
        // The list is created lazily, so an object without attrs carries no empty list.
        if(_attrs==null) {
            _attrs = new ArrayList<Attr>();
        }
        _attrs.add(attr);
    }
    public void setAttrs(List<Attr> attrs) {
        _attrs = attrs;
    }
    
    
    //
    //
    // // State holder
    //
    //
    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state, slots 1 to 6 hold the strings in declaration order,
        // and slot 7 holds the saved attrs.
        Object[] state = new Object[8];
        state[0] = super.saveState(context);
        state[1] = _name;
        state[2] = _content;
        state[3] = _scheme;
        state[4] = _httpEquiv;
        state[5] = _lang;
        state[6] = _dir;
        state[7] = StateHolderUtil.saveList(context, _attrs);
        return state;
    }
    
    public void restoreState(FacesContext context, Object value) {
        Object[] state = (Object[])value;
        // Indices must mirror saveState; adding a field means growing both arrays in step.
        super.restoreState(context, state[0]);
        _name = (String)state[1];
        _content = (String)state[2];
        _scheme = (String)state[3];
        _httpEquiv = (String)state[4];
        _lang = (String)state[5];
        _dir = (String)state[6];
        // The attrs are rebuilt against the object returned by getComponent().
        _attrs = StateHolderUtil.restoreList(context, getComponent(), state[7]);
    }

    @Override
    public String toString() {
        // The getters are used, so bound values are evaluated and unset parts print as "null"; for
        // example name "viewport", no httpEquiv and content "x" give "viewport(null)=x".
        return getName()+'('+getHttpEquiv()+')'+"="+getContent(); //$NON-NLS-1$
    }

}
