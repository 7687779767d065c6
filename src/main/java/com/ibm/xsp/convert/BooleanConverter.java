/*
 * Converts between submitted strings and Boolean values, optionally rejecting unrecognised text,
 * and emits a matching client-side converter script. The strict flag and the message come first
 * from their setters and otherwise from value bindings registered through setValueBinding, which
 * are evaluated against the current FacesContext. generateClientSideConverter registers a Dojo
 * module on the view root and builds a JavaScript constructor call that carries the same strict
 * and message settings the server uses. saveState and restoreState exchange a five-slot array
 * (component restore id, bindings, both strict fields, message), so the two methods must keep the
 * same slot order.
 */
package com.ibm.xsp.convert;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.binding.ComponentBindingObject;
import com.ibm.xsp.complex.ValueBindingObject;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.resource.DojoModuleResource;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.JSUtil;
import com.ibm.xsp.util.StateHolderUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;
import javax.faces.el.ValueBinding;

public class BooleanConverter extends javax.faces.convert.BooleanConverter implements ValueBindingObject, ComponentBindingObject, StateHolder, ClientSideConverter {
    public static final String CONVERTER_ID = "com.ibm.xsp.Boolean";
    
    /**
     * Shared by every instance; its name becomes the JavaScript class constructed by
     * generateClientSideConverter.
     */
    private static DojoModuleResource BOOLEAN_CONVERTER_MODULE = new DojoModuleResource("ibm.xsp.widget.layout.BooleanConverter");
    
    public BooleanConverter() {
    }

    /**
     * Null and empty input yield null. Otherwise recognised true or false text decides the result,
     * and any other text is an error only in strict mode. For example, with strict unset, "maybe"
     * returns FALSE.
     */
    public Object getAsObject(FacesContext context_p, UIComponent component_p, String value_p) {
        if((value_p != null) && (value_p.length() != 0)) {
            if (StringUtil.isTrueValue(value_p)) return Boolean.TRUE;
            if (StringUtil.isFalseValue(value_p)) return Boolean.FALSE;
            if (isStrict()) {
                String msg = getMessage();
                if (msg == null) {
                    msg = getDefaultMessage();
                }
                // The same text serves as summary and detail; an explicit or bound message takes
                // precedence over the resource default.
                FacesMessage message_p = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, msg);
                throw new ConverterException(message_p);
            }
            return Boolean.FALSE;
        }
        return null;
    }
    
    /**
     * Overridable default error text, looked up from the resource bundle on each call and used
     * both for server errors and in the client-side script.
     */
    protected String getDefaultMessage() {
        return ResourceHandler.getString("BooleanConverter_ThisFieldIsNotAValidBoolean");
    }

    /**
     * Null becomes the empty string, mirroring getAsObject turning empty input into null; a
     * non-Boolean value fails the cast with ClassCastException.
     */
    public String getAsString(FacesContext context_p, UIComponent component_p, Object value_p) {
        Boolean bool = (Boolean) value_p;
        if(bool == null) {
            return "";
        }
        return bool.toString();
    }

    private String message;

    /**
     * A directly set message wins over a binding named "message"; with neither, null tells callers
     * to fall back to getDefaultMessage.
     */
    public String getMessage() {
        if (message!=null) return message;
        ValueBinding vb = getValueBinding("message");
        if (vb!=null){
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
    /**
     * strict_set records that setStrict was called, so an explicit false still overrides a
     * "strict" binding.
     */
    private boolean strict;
    private boolean strict_set;

    /**
     * Order of precedence: the setter's value, then a "strict" binding, then false. A binding that
     * evaluates to null also gives false.
     */
    public boolean isStrict() {
        if (strict_set) return strict;
        ValueBinding vb = getValueBinding("strict");
        if (vb!=null){
            Boolean b = (Boolean)vb.getValue(getFacesContext());
            if (b!=null) return b.booleanValue();
        }
        return false;
    }

    public void setStrict (boolean strict) {
        this.strict = strict;
        this.strict_set = true;
    }

    
    // --------------------------------------------------------
    // Support of ValueBindings from attached components
    // --------------------------------------------------------

    protected FacesContext getFacesContext() {
        return FacesContext.getCurrentInstance();
    }
    /**
     * Returns null until the first setValueBinding call creates the map.
     */
    public ValueBinding getValueBinding(String name_p) {
        if(_valueBindings == null) {
            return null;
        }
        return _valueBindings.get(name_p);
    }

    public void setValueBinding(String name_p, ValueBinding valueBinding_p) {
        // The map is created lazily, so a converter with no bindings carries none.
        if(_valueBindings == null) {
            _valueBindings = new HashMap<String, ValueBinding>(5, 2F);
        }
        _valueBindings.put(name_p, valueBinding_p);
    }

    private Map<String, ValueBinding> _valueBindings;

    
    // --------------------------------------------------------
    // Support of the component state
    // Currently that's a little hack to store the component
    // reference for the restore.
    // --------------------------------------------------------

    public void setComponent(UIComponent component) {
        // Kept so that saveState can record the component's restore id and restoreState can look
        // the component up again to rebuild the bindings.
        this._component = component;
    }
    
    public UIComponent getComponent() {
        return this._component;
    }
    
    private UIComponent _component;
    

    public boolean isTransient() {
        return this._transientFlag;
    }

    public void setTransient(boolean newTransientValue) {
        this._transientFlag = newTransientValue;
    }
    
    private boolean _transientFlag;

    // Save
    public Object saveState(FacesContext context) {
        // The slot order must match restoreState: 0 restore id, 1 bindings, 2 strict, 3
        // strict_set, 4 message. The two booleans are autoboxed.
        Object state[] = new Object[5];
        state[0] = FacesUtil.getRestoreId(context, _component);
        state[1] = StateHolderUtil.saveValueBindings(context, _valueBindings);
        state[2] = strict;
        state[3] = strict_set;
        state[4] = message;
        return state;
    }

    @Override
    public String generateClientSideConverter(FacesContext context_p, UIComponent component_p) throws IOException {
        // Adds the module to the view root so the page loads it along with the script. The cast
        // requires the view root to be a UIViewRootEx.
        DojoModuleResource res = BOOLEAN_CONVERTER_MODULE;
        ((UIViewRootEx)context_p.getViewRoot()).addEncodeResource(context_p, res);

        StringBuilder sb = new StringBuilder();
        // Non-strict gives a no-argument call such as new
        // ibm.xsp.widget.layout.BooleanConverter(). Strict passes an object literal with
        // strict:true and the message, quoted by JSUtil.addString.
        if (!isStrict()) {
            sb.append("new ").append(res.getName()).append("()");
                       
        } else {
            String msg = getMessage();
            if (msg == null) {
                msg = getDefaultMessage();
            }
            sb.append("new ").append(res.getName()).append("({");
            sb.append("strict:true, ");
            sb.append("message:");
            JSUtil.addString(sb, msg);
            sb.append("})");
        }
        return sb.toString();
    }

    // Restore
    public void restoreState(FacesContext context, Object state) {
        Object states[] = (Object[])state;
        // The component is resolved first because restoreValueBindings takes it; the casts that
        // follow expect the types saveState wrote.
        _component = FacesUtil.findRestoreComponent(context, (String)states[0]);
        _valueBindings = StateHolderUtil.restoreValueBindings(context, _component, states[1]);
        strict = (Boolean)states[2];
        strict_set = (Boolean)states[3];
        message = (String)states[4];
    }
}
