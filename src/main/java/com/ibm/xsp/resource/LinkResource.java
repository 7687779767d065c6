/*
 * Holds the attributes of a LINK element and extra name/value Attr entries for the renderer
 * registered under RENDERER_TYPE. Every string property except id follows the same rule: the field
 * when it is set, otherwise the value binding with the same name, otherwise null. saveState and
 * restoreState store the base state, the thirteen strings and the Attr list in one array, and both
 * methods compute the slot indexes in the same way. The Attr list is saved through
 * StateHolderUtil.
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
 * LINK tag in HEAD.
 */
public class LinkResource extends AbstractResource implements EncodableObject, FacesAttrsObject {

	public static final String RENDERER_TYPE = "com.ibm.xsp.resource.Link";
	
	private String      _charset;
    private String      _href;
    private String      _hreflang;
    private String      _media;
    private String      _rel;
    private String      _rev;
    private String      _target;
    private String      _type;
    // Universal attributes
    private String      _styleClass;
    private String      _dir;
    private String      _id;
    private String      _style;
    private String      _title;
    // Attributes
    private List<Attr>  _attrs;

    
	public LinkResource() {
		super();
		setRendererType(RENDERER_TYPE);
	}
	
	
    // -----------------------------------------------------------------------------------

    public String getCharset() {
    	// A set field takes priority over a "charset" binding. A binding result is returned
    	// without being stored, so it is evaluated on every call.
    	if(_charset==null) {
        	ValueBinding vb = getValueBinding("charset");
        	if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
        	}
    	}
    	return _charset;
    }
    public void setCharset(String charset) {
    	this._charset = charset;
    }

    public String getHref() {
    	if(_href==null) {
        	ValueBinding vb = getValueBinding("href");
        	if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
        	}
    	}
    	return _href;
    }
    public void setHref(String href) {
    	this._href = href;
    }

    public String getHreflang() {
    	if(_hreflang==null) {
        	ValueBinding vb = getValueBinding("hreflang");
        	if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
        	}
    	}
    	return _hreflang;
    }
    public void setHreflang(String hreflang) {
    	this._hreflang = hreflang;
    }

    public String getMedia() {
    	if(_media==null) {
        	ValueBinding vb = getValueBinding("media");
        	if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
        	}
    	}
    	return _media;
    }
    public void setMedia(String media) {
    	this._media = media;
    }

    public String getRel() {
    	if(_rel==null) {
        	ValueBinding vb = getValueBinding("rel");
        	if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
        	}
    	}
    	return _rel;
    }
    public void setRel(String rel) {
    	this._rel = rel;
    }

    public String getRev() {
    	if(_rev==null) {
        	ValueBinding vb = getValueBinding("rev");
        	if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
        	}
    	}
    	return _rev;
    }
    public void setRev(String rev) {
    	this._rev = rev;
    }

    public String getTarget() {
    	if(_target==null) {
        	ValueBinding vb = getValueBinding("target");
        	if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
        	}
    	}
    	return _target;
    }
    public void setTarget(String target) {
    	this._target = target;
    }

    public String getType() {
    	if(_type==null) {
        	ValueBinding vb = getValueBinding("type");
        	if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
        	}
    	}
    	return _type;
    }
    public void setType(String type) {
    	this._type = type;
    }

    // ----------------------------------------------------------------------
    
    public String getStyleClass() {
        if(_styleClass==null) {
            ValueBinding vb = getValueBinding("styleClass");
            if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _styleClass;
    }
    public void setStyleClass(String styleClass) {
        _styleClass = styleClass;
    }

    public String getDir() {
        if(_dir==null) {
            ValueBinding vb = getValueBinding("dir");
            if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _dir;
    }
    public void setDir(String dir) {
        _dir = dir;
    }

    public String getId() {
        // Unlike the other getters, id never consults a value binding: only setId supplies it.
        return _id;
    }
    public void setId(String id) {
        this._id = id;
    }

    public String getStyle() {
        if(_style==null) {
            ValueBinding vb = getValueBinding("style");
            if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _style;
    }
    public void setStyle(String style) {
        _style = style;
    }

    public String getTitle() {
        if(_title==null) {
            ValueBinding vb = getValueBinding("title");
            if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _title;
    }
    public void setTitle(String title) {
        _title = title;
    }
    
    

    // ==========================================================================================

    public List<Attr> getAttrs() {
        // Returns the list object itself, so callers that change it change this resource.
        return _attrs;
    }
    public void addAttr(Attr a) {
        if(_attrs==null) {
            _attrs = new ArrayList<Attr>();
        }
        _attrs.add(a);
    }
    /**
     * A list of attributes
     */
    public void setAttrs(List<Attr> a) {
        // Replaces the list with the one passed in, without copying it, and a null argument clears
        // it.
        this._attrs = a;
    }
    


    // ===========================================================
    // Internal
    // ===========================================================
    
    protected String getUrl() {
    	// Always returns null. Nothing in this class reads it.
    	return null;
    }

    // ==========================================================================================


    /*
     * @see com.ibm.xsp.resource.AbstractResource#saveState(javax.faces.context.FacesContext)
     */
    public Object saveState(FacesContext context) {
    	// The indexes run from idx_super=0 and idx_charset=1 through idx_title=13 to idx_attrs=14,
    	// which gives an array of 15 slots. Adding a field means extending this chain in both
    	// saveState and restoreState in the same position.
    	final int idx_super=0;
    	final int idx_charset=idx_super+1,   idx_href=idx_charset+1, idx_hreflang=idx_href+1, idx_media=idx_hreflang+1;
    	final int idx_rel=idx_media+1, idx_rev=idx_rel+1, idx_target=idx_rev+1, idx_type=idx_target+1;
    	final int idx_styleClass=idx_type+1,	idx_dir=idx_styleClass+1, idx_id=idx_dir+1, idx_style=idx_id+1, idx_title=idx_style+1, idx_attrs=idx_title+1;
    	Object[] state = new Object[idx_attrs+1]; 
        // Values come from the fields, not from the getters, so a property supplied only by a
        // binding is not written as a value.
        state[idx_super] = super.saveState(context);
        state[idx_charset] = _charset;
        state[idx_href] = _href;
        state[idx_hreflang] = _hreflang;
        state[idx_media] = _media;
        
        state[idx_rel] = _rel;
        state[idx_rev] = _rev;
        state[idx_target] = _target;
        state[idx_type] = _type;

        state[idx_styleClass] = _styleClass;
        state[idx_dir] = _dir;
        state[idx_id] = _id;
        state[idx_style] = _style;
        state[idx_title] = _title;

        state[idx_attrs] = StateHolderUtil.saveList(context, _attrs);
        return state;
    }

    /*
     * @see com.ibm.xsp.resource.AbstractResource#restoreState(javax.faces.context.FacesContext, java.lang.Object)
     */
    public void restoreState(FacesContext context, Object state) {
    	// Must produce the same numbers as saveState, because each slot is read back by position.
    	final int idx_super=0;
    	final int idx_charset=idx_super+1,   idx_href=idx_charset+1, idx_hreflang=idx_href+1, idx_media=idx_hreflang+1;
    	final int idx_rel=idx_media+1, idx_rev=idx_rel+1, idx_target=idx_rev+1, idx_type=idx_target+1;
    	final int idx_styleClass=idx_type+1,	idx_dir=idx_styleClass+1, idx_id=idx_dir+1, idx_style=idx_id+1, idx_title=idx_style+1, idx_attrs=idx_title+1;

        Object[] _values = (Object[])state;
        super.restoreState(context, _values[idx_super]);
        _charset = (String)_values[idx_charset];
        _href = (String)_values[idx_href];
        _hreflang = (String)_values[idx_hreflang];
        _media = (String)_values[idx_media];

        _rel = (String)_values[idx_rel];
        _rev = (String)_values[idx_rev];
        _target = (String)_values[idx_target];
        _type = (String)_values[idx_type];

        _styleClass = (String)_values[idx_styleClass];
        _dir = (String)_values[idx_dir];
        _id = (String)_values[idx_id];
        _style = (String)_values[idx_style];
        _title = (String)_values[idx_title];

        // Unlike the string fields, the Attr list is restored with the owning component passed in.
        _attrs = StateHolderUtil.restoreList(context, getComponent(), _values[idx_attrs]);
    }


    public String toString() {
    	// Appends the resolved href to the default Object text. A null href is appended as the
    	// text "null".
    	return super.toString()+getHref();
    }
}
