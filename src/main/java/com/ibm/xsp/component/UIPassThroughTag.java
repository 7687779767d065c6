/*
 * A component that stands for a literal markup tag: it holds the tag name, a namespace URI and an
 * ordered list of attributes, each carrying either a literal value or a value binding. Adding a
 * literal attribute named "id" also sets the component id, unless the application property read by
 * isDisableComponentId is "true". That same flag picks the client id: when it is off, getClientId
 * returns the plain id. saveState and restoreState store the attribute list, the namespace and the
 * tag alongside the superclass state.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.binding.ComponentBindingObject;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.application.Application;
import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class UIPassThroughTag extends UIOutputEx {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.UIPassThroughTag";
    public static final String RENDERER_TYPE  = "com.ibm.xsp.PassThroughTagRenderer";
    
    /**
     * One attribute of the tag. A binding, when present and giving a non-null result, takes
     * precedence over the literal value.
     */
    public static class TagAttribute implements StateHolder, ComponentBindingObject {
        private String name;
        private String value;
        private ValueBinding binding;
        private boolean _transient;
        /**
         * Owning component, passed to StateHolderUtil when the binding is restored.
         */
        private UIComponent component;
        public TagAttribute() {
        }
        public TagAttribute(String name, String value) {
            this.name = name;
            this.value = value;
        }
        public TagAttribute(String name, ValueBinding binding) {
            this.name = name;
            this.binding = binding;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        /**
         * The binding is evaluated against the current request's FacesContext and converted with
         * toString. A null result falls back to the literal value, which is null for attributes
         * built with the binding constructor.
         */
        public String getValue() {
            if(binding!=null) {
                Object x = binding.getValue(FacesContext.getCurrentInstance());
                if(x!=null) {
                    return x.toString();
                }
            }
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
        
        // ComponentBindingObject
        public UIComponent getComponent() {
            return component;
        }
        public void setComponent(UIComponent component) {
            this.component = component;
        }
        
        /**
         * A transient attribute ignores the state; otherwise it reads the three slots written by
         * saveState, rebuilding the binding for the owning component.
         */
        public void restoreState(FacesContext context, Object state) {
            if(isTransient()) {
                return;
            }
            Object[] a = (Object[])state;
            this.name = (String)a[0];
            this.value = (String)a[1];
            this.binding = StateHolderUtil.restoreValueBinding(context, this.component, (Object[])a[2]);
        }
        /**
         * Returns null when transient, or a three-slot array of name, literal value and saved
         * binding.
         */
        public Object saveState(FacesContext context) {
            if(isTransient()) {
                return null;
            }
            Object[] a = new Object[3];
            a[0] = name;
            a[1] = value;
            a[2] = StateHolderUtil.saveValueBinding(context, binding);
            return a;
        }
        public boolean isTransient() {
            return _transient;
        }
        public void setTransient(boolean b) {
            this._transient = b;
        }
    }

    private String _tag;
    private List<TagAttribute> _attributes;
    private String _namespaceUri;
    
    // Computed lazily from the application property, not saved with the state
    private transient Boolean _disableComponentId;

    public UIPassThroughTag() {
        setRendererType(RENDERER_TYPE);
    }

    /**
     * The flag is read once and then cached in the transient field, so it is recomputed after the
     * component is restored. The cast requires the application to be an ApplicationEx.
     */
    private boolean isDisableComponentId() {
        if(_disableComponentId==null) {
            FacesContext context = getFacesContext();
            Application application = context.getApplication();
            String v = ((ApplicationEx)application).getProperty("xsp.passthrough.tag.disableComponentId",null);
            // Only enabled when the property is explicitly "true"
            _disableComponentId = "true".equals(v);
        }
        return _disableComponentId;
    }
    
    @Override
    public String getClientId(FacesContext context) {
        // The plain id is used as client id unless the property switches this off
        if(isDisableComponentId()) {
            return super.getClientId(context);
        }
        return getId();
    }
    
    /**
     * Only trims spare capacity; the cast needs the list to be an ArrayList, which holds for lists
     * built by addAttribute.
     */
    public void _cleanTransientData() {
        if(null != _attributes) {
            ArrayList<TagAttribute> a = (ArrayList<TagAttribute>)_attributes;
            a.trimToSize();
        }
    }
    /**
     * Pass-through tags have no theme family.
     */
    public String getStyleKitFamily() {
        return null;
    }
    
    /**
     * @return Returns the tag.
     */
    public String getTag() {
        return _tag;
    }

    /**
     * @param tag The tag to set.
     */
    public void setTag(String tag) {
        this._tag = tag;
    }
    
    public List<TagAttribute> getTagAttributes() {
        return _attributes;
    }

    /**
     * Literal attributes are always kept in the list, including "id". For example,
     * addAttribute("id","box1") both records the attribute and sets the component id to "box1". A
     * value that setId rejects is rethrown as a FacesExceptionEx whose message includes the value.
     */
    public void addAttribute(String name, String value) {
        if (null == _attributes) {
            _attributes = new ArrayList<TagAttribute>();
        }
        TagAttribute a = new TagAttribute(name,value);
        a.setComponent(this);
        _attributes.add(a);
        
        // Use an "id" attribute as the component id unless component ids are disabled
        if(StringUtil.equals(name,"id") && (!isDisableComponentId())) {
            try {
                setId(value);
            } catch (IllegalArgumentException ex) {
                String msg = StringUtil.format(ResourceHandler.getString("UIPassThroughTag.InvalidformatforID0"),new Object[]{value});
                throw new FacesExceptionEx(msg, ex);
            }
        }
    }

    /**
     * Bound attributes never set the component id, even when the name is "id", because the value
     * is only known once the binding is evaluated.
     */
    public void addAttribute(String name, ValueBinding vb) {
        if (null == _attributes) {
            _attributes = new ArrayList<TagAttribute>();
        }
        TagAttribute a = new TagAttribute(name,vb);
        a.setComponent(this);
        _attributes.add(a);
    }
    
    public String getNamespaceUri() {
        return _namespaceUri;
    }

    public void setNamespaceUri(String namespaceUri) {
        this._namespaceUri = namespaceUri;
    }
    
    public Object saveState(FacesContext context) {
        // Slot 0 is the superclass state; slots 1 to 3 are the attribute list, namespace URI and
        // tag, read back by index in restoreState.
        Object[] state = new Object[4];
        state[0] = super.saveState(context);
        state[1] = StateHolderUtil.saveList(context, _attributes);
        state[2] = _namespaceUri;
        state[3] = _tag;
        return state;
    }

    public void restoreState(FacesContext context, Object value) {
        Object[] state = (Object[])value;
        super.restoreState(context, state[0]);
        
        // Passes this component so the restored attributes can be linked back to it.
        _attributes = StateHolderUtil.restoreList(context, this, state[1]);
        _namespaceUri = (String)state[2];
        _tag = (String)state[3];
    }

}
