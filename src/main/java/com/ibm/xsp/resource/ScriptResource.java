package com.ibm.xsp.resource;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.complex.EncodableObject;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Script reference on the client.
 * <p>
 * Used to tell the client to load a script from a specific URI. If the src
 * attribute is customized, it will initiate the client to load from the
 * specified URI.
 * </p>
 * <p>
 * ScriptResource provides the additional capability to load a server side JS
 * resource as extra content. The renderer type of this resource is
 * com.ibm.xsp.resource.Script
 * </p>
 * 
 */
public class ScriptResource extends AbstractResource implements EncodableObject, FacesAttrsObject {

	/**
	 * Default value for the type attribute
	 */
	public static final String TYPE_DEFAULT = "text/javascript"; //$NON-NLS-1$

	// $ForTunneling$
	public static final String RENDERER_TYPE = "com.ibm.xsp.resource.Script"; //$NON-NLS-1$

	private String _type;
	private String _src;
    /**
     * A primitive boolean cannot tell "unset" from false, so _clientSideSet records whether
     * setClientSide was called.
     */
    private boolean _clientSide;
    private boolean _clientSideSet;
    private Map<String,String> _attributes;
    private String _charset;
	private String _contents;
    private List<Attr> _attrs;

	/* these members are only used on the server side, so we make them transient */
	private transient String _loadedResource; 
	private transient boolean _loadedResourceSet ;

	/**
	 * Default constructor.
	 */
	public ScriptResource() {
		setRendererType(RENDERER_TYPE);
	}

	/**
	 * Constructor with core attribute values.
	 * <br>
	 * @param src
	 *            The src URL of the script (mandatory). It also contains all the URL parameter information 
	 * @param clientSide
	 *            Set to true it it is a client ref, or false for a server side
	 *            script.
	 */
	public ScriptResource(String src, boolean clientSide) {
	    // Runs the default constructor first so the renderer type is set before the core
	    // attributes.
	    this();
        setSrc( src );
        setClientSide( clientSide );
	}

    /**
     * Flag to define if this is a server side script or a client side script.
     * <p>
     * Server scripts are included directly in the source of the page and
     * therefore can be processed. Client scripts are referenced as resource and
     * can be shared among multiple components properly.
     * </p>
     * <p>
     * It is recommended to use client side scripts for most of your libraries
     * and for custom Javascript.
     * </p>
     */
    public boolean isClientSide() {
        // Only once setClientSide has been called does the local flag override the binding; an
        // explicit false still wins over a binding that yields true.
        if(!_clientSideSet) {
            ValueBinding vb = getValueBinding("clientSide"); //$NON-NLS-1$
            if(vb!=null) {
                Object obj = vb.getValue(getFacesContext());
                // A binding that evaluates to null falls back to the local flag, which defaults to
                // false.
                if(obj!=null) {
                    return (Boolean)obj;
                }
            }
        }
        return _clientSide;
    }
    public void setClientSide(boolean clientSide) {
        this._clientSide = clientSide;
        _clientSideSet = true;
    }
    
    /**
     * Sets an attribute of the script tag.
     * <p>
     * This method may be used to set an attribute of the script tag, such as
     * the language of the script.
     * e.g.
     * <pre>
     *   ScriptResource script = new ScriptResource("SSJS.js",false);
     *   script.setAttribute("language", "JavaServer Pages");       
     * </pre>
     * @param name of the attribute.
     * @param value to set.
     * @return previous attribute.
     */
    public String setAttribute( String name, String value ) {
        // Initial capacity 1 keeps the common single-attribute case small.
        if ( _attributes == null ) {
            _attributes = new HashMap<String,String>(1);
        }
        return _attributes.put( name, value );
    }
    
    /**
     * Removes and attribute of the script tag.
     * @param name of the attribute to remove.
     * @return the value of the removed attribute.
     */
    public String removeAttribute( String name ) {
        if ( _attributes == null ) {
            return null;
        }
        return _attributes.remove(name);
    }
    
    /**
     * Attributes of the script tag.
     * @return collection of all attributes of the script tag as name/value pairs
     */
    public Map<String,String> getAttributes() {
        // Callers get a read-only view, so tag attributes can only change through setAttribute and
        // removeAttribute.
        if ( _attributes == null ) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap( _attributes );
    }

    /**
	 * Type of the script.
	 * <p>
	 * "text/javascript" is the default type. In the case of JavaScript,
	 * this value is determined through the MIME specification (see
	 * RFC4329).
	 * </p>
	 */
	public String getType() {
		if (_type != null) {
			return _type;
		}

		ValueBinding vb = getValueBinding("type"); //$NON-NLS-1$
		if (vb != null) {
			return (String) vb.getValue(getFacesContext());
		}

		// Reached only when _type is null and there is no binding, so this returns null, not
		// TYPE_DEFAULT.
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	/**
	 * Location of an external script file, if linked.
	 */
	public String getSrc() {
		if (_src == null) {
			ValueBinding vb = getValueBinding("src"); //$NON-NLS-1$
			if (vb != null) {
				return (String) vb.getValue(getFacesContext());
			}
		}
		return _src;
	}

	public void setSrc(String src) {
		_src = src;
	}

	/**
	 * Charset of the external script file, if linked.
	 * <p>
	 * This value is normally left blank when sensible defaults are assumed.
	 * </p>
	 */
	public String getCharset() {
		if (_charset == null) {
			ValueBinding vb = getValueBinding("charset"); //$NON-NLS-1$
			if (vb != null) {
				return (String) vb.getValue(getFacesContext());
			}
		}
		return _charset;
	}

	public void setCharset(String charset) {
		_charset = charset;
	}

	/**
	 * The contents of this resource, as a series of line separated
	 * JavaScript instructions.
	 * <p>
	 * These contents will be directly output to the response, and can
	 * be of a tools transformation and already be decorated with
	 * line separators.
	 * </p>
	 */
	public String getContents() {
		return _contents;
	}

	public void setContents(String contents) {
		_contents = contents;
	}

	/**
	 * Generic attributes.
	 * <p>
	 * Applications can add arbitrary attributes in the resource scripts.
	 * </p>
	 */
	public List<Attr> getAttrs() {
		return _attrs;
	}

	public void addAttr(Attr attr) {
		if (_attrs == null) {
			_attrs = new ArrayList<Attr>();
		}
		_attrs.add(attr);
	}

	public void setAttrs(List<Attr> attrs) {
		_attrs = attrs;
	}

	/**
	 * Returns the server side contents of this script, loaded from the
	 * 'src' attribute, the charset and the inline contents.
	 * <p>The result is cached after the first call.
	 * </p>
     */
	public String getServerResourceContents() throws IOException {
	    // When rendered is false because of a value binding, the binding is ignored and loading
	    // continues; only a statically false rendered returns null.
	    if( !isRendered() ) { // This resource has been disabled and can therefore not be considered at server side
	    	if (getValueBinding("rendered") == null) { //$NON-NLS-1$
				return null;
	    	} else {
				if( CoreLogger.COMPONENTS.isTraceDebugEnabled() ) {
					CoreLogger.COMPONENTS.traceDebugp(this, "getServerResourceContents", "Server-side ScriptResource ignoring \"rendered\" ValueBinding, as server-side script library visibility can only be computed on page load.", new Object[0]);					
				}
	    	}
	    }
	    // Once any load attempt has run, the cached result is returned, even a null one.
	    if (_loadedResourceSet) {
	    	return _loadedResource;
	    }
	    _loadedResource = null;
	    // The flag is set in finally, so a failed load is not retried: the IOException reaches the
	    // first caller and later calls return the cached null.
	    try {
			_loadedResource = (String) super.getServerResourceContents(getSrc(),getCharset(), getContents());
			return _loadedResource;			
	    } finally {
	    	_loadedResourceSet = true;
	    }
	}
	
	public Object saveState(FacesContext context) {
		Object[] state = new Object[9];

		state[0] = super.saveState(context);
		state[1] = _type;
		state[2] = _src;
        // Both the value and its set flag are saved so restore keeps the difference between
        // explicit false and unset.
        state[3] = _clientSide ? Boolean.TRUE : Boolean.FALSE;
        state[4] = _clientSideSet ? Boolean.TRUE : Boolean.FALSE;
        // The map is stored as is, with no copy, so the same instance is handed to the state
        // saver.
        state[5] = _attributes;
        state[6] = _charset;
		state[7] = _contents;
        state[8] = StateHolderUtil.saveList(context, _attrs);

		return state;
	}

	public void restoreState(FacesContext context, Object value) {
		Object[] state = (Object[]) value;

		super.restoreState(context, state[0]);

		_type = (String) state[1];
		_src = (String) state[2];
        _clientSide = (Boolean)state[3];
        _clientSideSet = (Boolean)state[4];
		// The saved map comes back untyped and is converted to the typed field here.
		_attributes = TypedUtil.toAnyMap( (Map) state[5] );
		_charset = (String) state[6];
		_contents = (String) state[7];
        _attrs = StateHolderUtil.restoreList(context, getComponent(), state[8]);
	}

	@Override
	public String toString() {
		// Uses the raw _src field, not getSrc, so a bound src shows as null.
		return super.toString() + '_' + _src;
	}

}
