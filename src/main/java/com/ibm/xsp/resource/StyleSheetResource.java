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
 * Style sheet reference on the client.
 * 
 * <p>
 * This resource type is used to tell the client to load a CSS file.
 * <br>
 * A style sheet resource uses its 'href' attribute to point to a CSS
 * resource on the server.
 */
public class StyleSheetResource extends AbstractResource implements EncodableObject, FacesAttrsObject {
	
	// $ForTunneling$
	public static final String RENDERER_TYPE = "com.ibm.xsp.resource.StyleSheet"; //$NON-NLS-1$
	
	/**
	 * A value set here or through a constructor shadows the matching value binding; the binding is
	 * only read while the field is null.
	 */
	private String _href;
	/**
	 * Plain field with no value binding lookup; saved and restored like the other state.
	 */
	private boolean _dojoTheme;
    private String _media;
	private String _charset;
	private String _contents;
    private List<Attr> _attrs;
	
	/**
	 * Default constructor
	 */
	public StyleSheetResource() {
		setRendererType(RENDERER_TYPE);
	}
	
	/**
	 * Constructor with core attribute values
	 * 
	 * @param href Location of an external styleSheet file, if linked.
	 */
	public StyleSheetResource( String href ) {
	    // Runs the default constructor so the stylesheet renderer type is always set.
	    this();
	    _href = href;
	}
	
	/**
	 * Constructor with core attribute values
	 * 
     * @param href Location of an external styleSheet file, if linked.
     * @param dojoTheme If set to true, this style sheet is used to apply a dojo theme.
     * @param media the scope of the styleSheet.
	 */
	public StyleSheetResource( String href, boolean dojoTheme, String media ) {
        this();
	    // Assigns the fields directly; a null href or media still lets the getters fall back to
	    // their bindings.
	    _href = href;
	    _dojoTheme = dojoTheme;
        _media = media;
	}
	
	/**
	 * The contents of this-CSS resource, as a series of line separated
	 * CSS instructions.
	 * <p>
	 * These contents will be directly output to the response, and can
	 * be of a tools transformation and already be decorated with
	 * line separators.
	 * </p>
	 */
	public String getContents() {
	    return _contents;
	}
	
	public void setContents( String contents ) {
	    _contents = contents;
	}
	
    /**
     * Location of an external styleSheet file, if linked.
     * <p>
     * This location must be specified if the resource is not inlined in this tag.
     * </p>
     */
    public String getHref() {
        // A null href with no binding returns null; the resource is then expected to carry inline
        // contents.
        if(_href==null) {
            ValueBinding vb = getValueBinding("href"); //$NON-NLS-1$
            if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _href;
    }
    
    public void setHref( String href ) {
        _href = href;
    }

    /**
     * Flag to specify if this style sheet is used as a dojo theme.
     */
    public boolean isDojoTheme() {
        return _dojoTheme;
    }

    public void setDojoTheme(boolean dojoTheme) {
        this._dojoTheme = dojoTheme;
    }

    /**
     * The display medium for this style sheet file.
     */
    public String getMedia() {
        if(_media==null) {
            ValueBinding vb = getValueBinding("media"); //$NON-NLS-1$
            if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _media;
    }

    
    public void setMedia( String media ) {
        this._media = media;
    }

    /**
     * Defines the target character set of the content being styled.
     */
    public String getCharset() {
        if(_charset==null) {
            ValueBinding vb = getValueBinding("charset"); //$NON-NLS-1$
            if(vb!=null) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _charset;
    }
    
    public void setCharset(String charset) {
        _charset = charset;
    }

    //
    // Generic Attrs (aka JSF attrs)
    //
    public List<Attr> getAttrs() {
        return _attrs;
    }
    public void addAttr(Attr attr) {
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
		// Slot order must match restoreState exactly; the dojo theme flag is boxed in slot 2.
		Object[] state = new Object[7];

		state[0] = super.saveState(context);
		state[1] = _href;
        state[2] = _dojoTheme ? Boolean.TRUE : Boolean.FALSE;
        state[3] = _media;
		state[4] = _charset;
		state[5] = _contents;
        state[6] = StateHolderUtil.saveList(context, _attrs);

		return state;
	}

	public void restoreState(FacesContext context, Object value) {
		Object[] state = (Object[]) value;

		super.restoreState(context, state[0]);

		_href = (String) state[1];
		// Unboxing assumes slot 2 was written by saveState, which always stores a non-null
		// Boolean.
		_dojoTheme = (Boolean)state[2];
		_media = (String)state[3];
		_charset = (String) state[4];
		_contents = (String)state[5]; 
        // Attrs are rebound to the owning component after the superclass state has been restored.
        _attrs = StateHolderUtil.restoreList(context, getComponent(), state[6]);
	}

	@Override
	public String toString() {
		// Uses the raw _href field, so a bound href shows as null here.
		return super.toString() + '_' + _href;
	}

}
