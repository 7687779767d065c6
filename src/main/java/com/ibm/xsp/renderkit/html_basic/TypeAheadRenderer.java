/*
 * Renders an enabled type-ahead component as a span whose Dojo attributes describe a client-side
 * read store that the associated input widget queries. encodeEnd picks the store module and
 * derives a JavaScript id from the client id with toJavaScriptId. It then writes the limits, event
 * handlers and lookup mode onto the span. The view root is told to parse Dojo markup on load,
 * which turns the span into a store object in the page. TypeAheadInputRenderer points its input at
 * the store through the same toJavaScriptId value.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UITypeAhead;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.component.xp.XspTypeAhead;
import com.ibm.xsp.resource.DojoModuleResource;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.JSUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Type ahead context renderer.
 */
public class TypeAheadRenderer extends AbstractAjaxRenderer {

    public static final DojoModuleResource DATA_TYPE_AHEAD_MODULE = new DojoModuleResource("ibm.xsp.widget.layout.data.TypeAheadReadStore");

    // Renders the type ahead store as a span element
    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if(null==context||null==component){
            // A null context or component is rejected before anything else runs.
            throw new NullPointerException();
        }

        // Components that are not type-ahead components, and type-ahead components that are
        // disabled, render nothing at all.
        if(!(component instanceof UITypeAhead)) {
            return;
        }
        if(!((UITypeAhead)component).isTypeAheadEnabled(context)) {
            return;
        }

        XspTypeAhead xspTypeAheadComponent = null;
        if(component instanceof XspTypeAhead) {
            xspTypeAheadComponent = (XspTypeAhead)component; 
        }
        ResponseWriter writer = context.getResponseWriter();

        // Typed getters are used for XspTypeAhead; any other UITypeAhead is read through its
        // attribute map.
        boolean isMap = xspTypeAheadComponent == null;

        Map attrMap = null;

        if(isMap) {
            attrMap = TypedUtil.getAttributes(component);
        }

        // Always output JavaScript parsing for this object
        UIViewRootEx root  = (UIViewRootEx)context.getViewRoot();
        // Set on every render of an enabled store, because the span is plain markup until the Dojo
        // parser instantiates it.
        root.setDojoParseOnLoad(true);
        root.setLoadXspClientDojoUI(true);

        writer.startElement("span", component);
        // Add the component id
        String clientId = component.getClientId(context);
        writer.writeAttribute("id", clientId, "id");
        // Type of store
        DojoModuleResource typeahead;
        {
            String attrval;            
            if(isMap) {
                attrval=(String)attrMap.get("dojoStoreType");
            } else {
                attrval=xspTypeAheadComponent.getDojoStoreType();
            }
            if(null!=attrval){
                typeahead = new DojoModuleResource(attrval);
            }else{
                typeahead = DATA_TYPE_AHEAD_MODULE;
            }
            // A custom store type is registered as a resource to encode; this method does not
            // register the default data store module.
            if(typeahead.getName().compareTo(DATA_TYPE_AHEAD_MODULE.getName())!=0){                
                root.addEncodeResource(context, typeahead);
            }
        }            
        writer.writeAttribute("dojoType", typeahead.getName(), "dojoStoreType");            

        // All type ahead elements require a scoped unique JavaScript identifier
        {               
            // Example: the client id "view:_id1:ta" yields the jsId "view__id1_ta", the same value
            // the input's store attribute carries.
            writer.writeAttribute("jsId", TypeAheadRenderer.toJavaScriptId(clientId), null);
        }

        // <<---- Store attributes
        {                      
            int minChars;
            if(isMap) {
                Integer minval;
                minval=(Integer)attrMap.get("minChars");
                // -1 marks an unset map value; negative counts write nothing and 1 is also left
                // out, so only other counts such as 3 appear.
                minChars = minval==null ? -1 : minval;            
            } else {
                minChars=xspTypeAheadComponent.getMinChars();
            }
            //  Only output the value if min number of chars to start is specified
            if(minChars >= 0) {
                if(1 != minChars ) {
                    writer.writeAttribute("minChars", Integer.valueOf(minChars), "minChars");
                }
            }

            String onStart;
            String onComplete;
            String onError;
            {
                if(isMap) {            
                    onStart=(String)attrMap.get("onStart");
                    onComplete=(String)attrMap.get("onComplete");
                    onError=(String)attrMap.get("onError");
                } else {
                    onStart=xspTypeAheadComponent.getOnStart();
                    onComplete=xspTypeAheadComponent.getOnComplete();
                    onError=xspTypeAheadComponent.getOnError();                
                }
            }            
            // Each client-side handler is written only when it is present.
            if( null != onStart) {
                writer.writeAttribute("onStart", onStart, "onStart");
            }
            if( null != onComplete) {
                writer.writeAttribute("onComplete", onComplete, "onComplete");
            }
            if( null != onError) {
                writer.writeAttribute("onError", onError, "onError");
            }
        }   

        // Write out the mode of the typeAhead object
        {
            String attrval;
            if(isMap) {
                attrval=(String)attrMap.get("mode");
            } else {
                attrval=xspTypeAheadComponent.getMode();
            }
            if(StringUtil.isNotEmpty(attrval)) {
                // Mode "none" writes the full component id as ajaxId for callbacks, and "external"
                // writes the configured url; any other non-empty mode writes only the mode
                // attribute itself.
                if("none".equals(attrval)) {
                        // Need to calculate the id of the field to call back to
                    String idForAjax = FacesUtil.getFullId(component);
                    if(idForAjax != null) {
                        writer.writeAttribute("ajaxId", idForAjax, "id");
                    }
                } else if("external".equals(attrval)) {                
                    String url;
                    if(isMap) {
                        url=(String)attrMap.get("url");
                    } else {
                        url=xspTypeAheadComponent.getUrl();
                    }
                    if(url != null) {
                        writer.writeAttribute("url", url, "url");
                    }
                }

                // Output the mode
                writer.writeAttribute("mode", attrval, "mode");
            }        
        }                        
        writer.endElement("span");
        JSUtil.writeln(writer);
    }
    
    
    /**
     * Safe JavaScript name for use within JavaScript variables or functions.
     * As an id contain ':' character, this is replaced with '_'
     */
     public static String toJavaScriptId(String id) {
         // Only ':' characters are replaced, each with '_'; the id must not be null.
         String safe = id.replace(':', '_');
         return safe;
     }
}
