/*
 * Extends the base JSF form renderer to add attributes to the form's start tag and a fixed block
 * of hidden inputs before the form ends. writeCustomAttributes writes autocomplete="off", Dojo
 * attributes and any extra attrs. It also registers the Dojo form module when the view root asks
 * for a Dojo form. encodeEnd writes the hidden inputs for the view id, submit id, exec id, submit
 * value and scroll position. It then writes any names queued during the request through
 * addNeededHiddenField. Those names sit in a request-scoped set that is removed once written, so a
 * name must be queued before the form's encodeEnd runs.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.xsp.application.UniqueViewIdManager;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.UIFormEx;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.dojo.FacesDojoComponent;
import com.ibm.xsp.renderkit.dojo.DojoUtil;
import com.ibm.xsp.resource.DojoModuleResource;
import com.ibm.xsp.util.JSUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * A renderer that extends the base JSF Form Renderer.
 */
public class FormRenderer extends com.sun.faces.renderkit.html_basic.FormRenderer {
    // Dojo Form Module
    public static final DojoModuleResource DOJO_MODULE = new DojoModuleResource("dijit.form.Form");

    /**
     * Request-map key for the queued hidden field names; the class-name prefix keeps it apart from
     * other request attributes.
     */
    private static final String HIDDENFIELDS = FormRenderer.class.getName() + "_HIDDENFIELDS"; 
    /**
     * Appended to the form's client id to build the view-id input's id, e.g. client id "view:_id1"
     * gives "view:_id1__VUID".
     */
    public static final String VUID_EXTENSION = "__VUID";
    public static final String HIDDEN = "hidden";
    public static final String FIELD_NAME = "$$viewid";
    public static final String SUBMIT_FIELD_ID = "$$xspsubmitid";
    public static final String SUBMIT_FIELD_VALUE = "$$xspsubmitvalue";
    public static final String SUBMIT_FIELD_SCROLL = "$$xspsubmitscroll";
    public static final String SUBMIT_EXEC_ID = "$$xspexecid";
    

    /**
     * Runs three independent steps on the open form tag: autocomplete, Dojo attributes, then extra
     * attrs, each only for components of the matching kind.
     */
    protected void writeCustomAttributes(ResponseWriter writer, UIComponent component)
            throws IOException {
        //
        // 1 - Add a 'autocomplete' option if defined in the tree
        //
        UIFormEx form = (component instanceof UIFormEx) ? (UIFormEx) component : null;
        // A UIFormEx supplies the value through its getter; any other component is read from its
        // generic attribute map.
        String autocomplete = (form != null) ? form.getAutocomplete() : (String) component
                .getAttributes().get("autocomplete");
        if (autocomplete != null) {
            // Only the exact value "off" is written; any other non-null value, such as "on",
            // produces no attribute.
            if ("off".equals(autocomplete)) {
                writer.writeAttribute("autocomplete", "off", "autocomplete");
            }
        }

        //
        //  2 - If we are running with Dojo enabled, add specific Dojo attributes to the form.
        //
        if (component instanceof FacesDojoComponent) {
            FacesContext context = FacesContext.getCurrentInstance();
            String type=null;
            UIViewRoot viewRoot = context.getViewRoot();
            if (viewRoot instanceof UIViewRootEx) {
                UIViewRootEx viewRootEx = (UIViewRootEx) viewRoot;
                // The type stays null, and addDojoAttributes receives null, unless the view root
                // is a UIViewRootEx that asks for a Dojo form.
                if (viewRootEx.isDojoForm()) {
                    type = getDojoForm();
                    // Registers dijit.form.Form as an encode resource on the view whenever a Dojo
                    // form type is used.
                    viewRootEx.addEncodeResource(context,DOJO_MODULE);
                }
            }
            DojoUtil.addDojoAttributes(context, (FacesDojoComponent) component,type);
        }

        //
        // 3) Extra attributes for the form.
        //
        if (component instanceof FacesAttrsObject) {
            FacesAttrsObject attrsObj = (FacesAttrsObject) component;
            FacesContext context = FacesContext.getCurrentInstance();
            AttrsUtil.encodeAttrs(context, writer, attrsObj);
        }
        
    }
    /**
     * Dojo type written on the form; subclasses can override it to supply another type.
     */
    protected String getDojoForm() {
        return "dijit.form.Form";
    }
    
    /**
     * Writes the hidden inputs before calling super.encodeEnd, which in the base JSF renderer
     * closes the form, so they are posted with it.
     */
    public void encodeEnd(FacesContext context, UIComponent component)
    throws IOException 
    {
        ResponseWriter w = context.getResponseWriter();
        String id = component.getClientId(context);
        
        // Write the unique id
        String uniqueId = UniqueViewIdManager.getUniqueViewId(context.getViewRoot());
        // A view root without a unique id still gets the input, with an empty value rather than no
        // value attribute.
        if(uniqueId==null) {
            uniqueId = "";
        }
        JSUtil.writeln(w);

        // The name is fixed, but the id is built from this form's client id, so several forms on
        // one page get distinct ids.
        w.startElement("input",component);
        w.writeAttribute("type",HIDDEN,null);
        w.writeAttribute("name",FIELD_NAME,null);
        w.writeAttribute("id",id+VUID_EXTENSION,null);
        w.writeAttribute("value",uniqueId,null);
        w.endElement("input");

        JSUtil.writeln(w);

        // Write Submit Id
        w.startElement("input",component);
        // This and the next three inputs carry only a type and a name, so they are written with no
        // value.
        w.writeAttribute("type",HIDDEN,null);
        w.writeAttribute("name",SUBMIT_FIELD_ID,null);
        w.endElement("input");
        JSUtil.writeln(w);

        // Write exec Id
        w.startElement("input",component);
        w.writeAttribute("type",HIDDEN,null);
        w.writeAttribute("name",SUBMIT_EXEC_ID,null);
        w.endElement("input");
        JSUtil.writeln(w);
        
        // Write Submit Value
        w.startElement("input",component);
        w.writeAttribute("type",HIDDEN,null);
        w.writeAttribute("name",SUBMIT_FIELD_VALUE,null);
        w.endElement("input");
        JSUtil.writeln(w);
        
        // Write Submit scroll position
        w.startElement("input",component);
        w.writeAttribute("type",HIDDEN,null);
        w.writeAttribute("name",SUBMIT_FIELD_SCROLL,null);
        w.endElement("input");
        JSUtil.writeln(w);

        // create=false keeps a form from allocating the set; null means nothing was queued in this
        // request.
        Set hidden = getHiddenFields(context, false); // Maybe null
        if(hidden!=null) {
            for(Iterator it=hidden.iterator(); it.hasNext(); ) {
                String name = (String)it.next();
                writeHiddenField(w, name);
            }
            Map rmap = context.getExternalContext().getRequestMap();
            // Removing the set stops later forms in the same request from repeating the fields; a
            // name queued afterwards starts a fresh set.
            rmap.remove(HIDDENFIELDS);
        }
        
        super.encodeEnd(context, component);
        
        JSUtil.writeln(w);
    }

    /**
     * Queues a hidden field for the next form encodeEnd in this request. The set drops duplicates,
     * so adding a name twice gives one input. HashSet iteration order is undefined, so the queued
     * fields may come out in any order.
     */
    public static void addNeededHiddenField(FacesContext context, String name) {
        Set hidden = getHiddenFields(context,true);
        hidden.add(name);
    }

    /**
     * With create=true a missing set is created and stored, so later calls share it; with
     * create=false a missing set returns null.
     */
    private static Set getHiddenFields(FacesContext context, boolean create) {
        Map rmap = TypedUtil.getRequestMap(context.getExternalContext());
        Object o = rmap.get(HIDDENFIELDS);
        Set hidden;
        if(o==null) {
            if(create) {
                hidden = new HashSet();
                rmap.put(HIDDENFIELDS, hidden);
            }else {
                hidden = null;
            }
        } else {
            hidden = toStringSet(o);
        }
        return hidden;
    }

    private static Set toStringSet(Object o) {
        return  (Set)o;
    }
    
    /**
     * Writes a bare hidden input with only a type and a name, bound to no component since null is
     * passed to startElement.
     */
    private static void writeHiddenField(ResponseWriter w, String name) throws IOException {
        w.startElement("input",null);
        w.writeAttribute("type",HIDDEN,null);
        w.writeAttribute("name",name,null);
        w.endElement("input");
        JSUtil.writeln(w);
    }
}
