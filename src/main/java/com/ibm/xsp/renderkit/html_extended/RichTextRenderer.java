package com.ibm.xsp.renderkit.html_extended;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.FacesOutputFiltering;
import com.ibm.xsp.component.UIInputRichText;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.component.xp.XspInputRichText;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.http.IMimeMultipart;
import com.ibm.xsp.renderkit.ReadOnlyAdapterRenderer;
import com.ibm.xsp.renderkit.dojo.AbstractDojoRenderer;
import com.ibm.xsp.renderkit.dojo.DojoUtil;
import com.ibm.xsp.renderkit.html_basic.AttrsUtil;
import com.ibm.xsp.renderkit.html_basic.InputRendererUtil;
import com.ibm.xsp.resource.DojoModuleResource;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.HtmlUtil;
import com.ibm.xsp.util.JavaScriptUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

/**
 * Renderer for InputRichText
 * This renderer relies on the CKEditor (http://ckeditor.com/)
 */
public class RichTextRenderer extends AbstractDojoRenderer {
	private static final boolean USE_TEXTAREA = true;
	
	// Define the modules for the supported editor
	public static final DojoModuleResource CKEDITOR_MODULE = new DojoModuleResource("ibm.xsp.widget.layout.xspCKEditor"); 
	public static final DojoModuleResource DOJO_EDITOR_MODULE = new DojoModuleResource("ibm.xsp.widget.layout.RichText"); //$NON-NLS-1$
	/**
	 * Values for the htmlConversionWarning property
	 */
	public static final String HTML_CONVERSION_WARNINGS = "htmlConversionWarning";
	public static final String HTML_CONVERSION_NOWARNINGS = "noWarning";
	public static final String HTML_CONVERSION_WARN_ON_ERRORS = "warnOnConversionError";
	public static final String HTML_CONVERSION_WARN_IF_CONVERTED = "warnOnConversion";

    @Override
    public void decode(FacesContext context, UIComponent component) {
        if (context == null || component == null) {
                throw new NullPointerException();
        }
        if (!(component instanceof XspInputRichText)){ 
                return;
        }
        XspInputRichText inputComponent = (XspInputRichText) component;

       Map requestMap = TypedUtil.getRequestParameterMap(context.getExternalContext());
       
       /*
        * Write the filtered value into the component, if the input is not null and filtering is enabled.
        * Get an indicator from the browser that the value of the component has actually been modified
        * 		true: Must validate
        *      false: No edit performed - no validation required
        * Note: 
        * No extra validation should be needed for ReadOnly and Disabled comps
        * because the value of the text area cannot be changed by the client,
        * the value of the subbmited value will be null or the value of the bean
        */
       String submittedValue = null;
       boolean isReadOnly = ReadOnlyAdapterRenderer.isReadOnly(context, component);
       boolean isDisabled = inputComponent.isDisabled();
       // Read-only or disabled fields keep their current String value rather than anything posted;
       // a non-String value leaves the submitted value null, so nothing is set.
       if( isReadOnly || isDisabled ) {
      	 // ensure that no value has been submitted if read only or disabled
      	 Object value = inputComponent.getValue();
      	 if (value != null && value instanceof String) {
      		 // retain old value
      		 submittedValue = (String) value;
      	 } // null submitted value
       } else {
      	 String inputId = inputComponent.getValueHolderClientId(context, inputComponent);
      	 // submitted output is always a string
      	 submittedValue = (String) requestMap.get(inputId);
       }
       // check if the value is marked as not dirty
       // To optimize the encoding we do not ask for the state of the ValueHolder
       boolean isDirty = true;		// Default to assuming that the component has to validate
       String isModifiedCompId = inputComponent.getValueHolderIsModifiedClientId(context, inputComponent);
       if (isModifiedCompId != null) {
      	 // Only a literal "false" (any case) marks the value as unmodified; a missing field or any
      	 // other value counts as dirty.
      	 String isModifiedValue = (String) requestMap.get(isModifiedCompId);
      	 if (isModifiedValue != null) {
      		 isDirty = (isModifiedValue.compareToIgnoreCase("false") != 0);
      	 }
       }
       // When the value is unmodified no submitted value is set, so validation and model update
       // are skipped for this field.
       if (submittedValue != null && isDirty) {
            //If HTML filter is defined, filter the input HTML
            String filter = inputComponent.getHtmlFilterInName();
            if(filter!=null) {
                // Assumes the context is a FacesContextEx whenever an input filter is configured.
                submittedValue = ((FacesContextEx)context).filterHtml(filter, submittedValue);
            }
            inputComponent.setSubmittedValue(submittedValue);
       }
    }

	/**
	 * Returns the converted value
	 */
	public Object getConvertedValue(FacesContext context, UIComponent component, Object submittedValue)
			throws ConverterException {
		String value = (String)submittedValue;
		// Apply the specified converter if any
		Converter converter = ((UIInputRichText)component).getConverter();
		if(converter!= null) {
            // The converter must return a String, otherwise the cast fails.
            value = (String)converter.getAsObject(context, component, value);
		}
		// Return a MIME value directly for this component
		if(!StringUtil.isEmpty(value)) {
			return ((UIInputRichText)component).getValueAsMime(value);
		}
		return null;
	}
    
    @Override
    public void encodeBegin(
    		FacesContext context,
    		UIComponent component) throws IOException {
        if((context==null)||(component==null)) {
            throw new NullPointerException();
        }
        ResponseWriter writer = context.getResponseWriter();
        
        // Ajax requests that render nothing skip output, so no encode parameters are stored for
        // encodeEnd.
        if(AjaxUtil.isAjaxNullResponseWriter(writer)) {
        	return;
        }
        if(!component.isRendered()) {
            return;
        }
        if(!(component instanceof UIInputRichText)) {
            return;
        }
        UIInputRichText iComp = (UIInputRichText) component;
        //TODO do we still need different sets?
        XspInputRichText inputComponent = null;
        if(component instanceof XspInputRichText) {
            inputComponent = (XspInputRichText)component;
        }

        // Encode the hidden input text and its "isModified" counterpart.
        boolean isDojo = DojoUtil.isDojoEnabled(context);
        boolean isDisabled = true;
        if ( inputComponent != null ) {
        	isDisabled = inputComponent.isDisabled();
        }else{
        	isDisabled = RenderUtil.getBooleanValue(component.getAttributes().get("disabled")); //$NON-NLS-1$
        }
        // is read-only will return true if page is ssl and secured field properties are set
       	boolean isReadOnly = ReadOnlyAdapterRenderer.isReadOnly(context, component);
       	// Save the values for the encode
       	HtmlUtil.storeEncodeParameter(context, component, ".isReadOnly",((isReadOnly)? Boolean.TRUE: Boolean.FALSE));
       	HtmlUtil.storeEncodeParameter(context, component, ".isDisabled",((isDisabled)? Boolean.TRUE: Boolean.FALSE));
       	// the clientId used by the CKEditor instance is stored for the encodeEnd
        // when the component is in readOnly mode use a special ID to ensure that there is
        // no conflict with the postBack ID messing up the encode value
        String clientId = ((isReadOnly)
        		? iComp.getValueHolderReadOnlyClientId(context, component)
        		: component.getClientId(context) );
      	HtmlUtil.storeEncodeParameter(context, component, ".clientID", clientId);

      	/**
        * Do not encode the hidden inputs when the component is disabled
        * If the isDisabled is true then the inputId will be null when decode is called,
        * the old value will still be used. So there is no need to encode something for
        * a component that will never posts its value
        */
       if (!isDisabled) {
      	   // first write the hidden field to carry the RTE value to the server side
      	   writer.startElement("input", component); //$NON-NLS-1$
      	   // Using the same scheme for the getSubmittedClientId and valueHolderClientId
      	   // this allow the use of a single getter to find the id
      	   String inputId = iComp.getValueHolderClientId(context, component);
      	   writer.writeAttribute("id", inputId, "clientId"); //$NON-NLS-1$ //$NON-NLS-2$
      	   // ensure that the Name attribute is set so that with-out ajax we can still report the set value.
      	   writer.writeAttribute("name", inputId, "clientId"); //$NON-NLS-1$ //$NON-NLS-2$
      	   writer.writeAttribute("type", "hidden", null); //$NON-NLS-1$ //$NON-NLS-2$
      	   // Starts empty; the submit script copies the editor content in before the form posts.
      	   writer.writeAttribute("value", "", "value"); //$NON-NLS-1$ //$NON-NLS-2$
      	   writer.endElement("input"); //$NON-NLS-1$

      	   // next write the hidden field for the isModified attribute
      	   // the getSubmittedClientId will be use by the decode code
      	   // the valueHolderIsModifiedClientId is using same naming scheme to make it easy to find on client side.
      	   String isModifiedId = iComp.getValueHolderIsModifiedClientId(context, component);
      	   writer.startElement("input", component); //$NON-NLS-1$
      	   writer.writeAttribute("id", isModifiedId, "clientId"); //$NON-NLS-1$ //$NON-NLS-2$
      	   // ensure that the Name attribute is set so that with-out ajax we can still report the set value.
      	   writer.writeAttribute("name", isModifiedId, "clientId"); //$NON-NLS-1$ //$NON-NLS-2$
      	   writer.writeAttribute("type", "hidden", null); //$NON-NLS-1$ //$NON-NLS-2$
      	   // set the value attribute to a default value; The decode phase is only interested in checking 
      	   // for the value equal to false. any other value indicates an edit operation.
      	   writer.writeAttribute("value", "", "value"); //$NON-NLS-1$ //$NON-NLS-2$
      	   writer.endElement("input"); //$NON-NLS-1$
       }

       // Encode the container div element if the outerStyleClass attribute is present.
       String outerStyleClass = getOuterStyleClass(component, inputComponent);
       if(outerStyleClass!=null) {
       	   // mark the pair of DIV entries; There is a marker to indicate to the good-bye code
       	   // whether there is a DIV
       	   HtmlUtil.storeEncodeParameter(context, component, Boolean.TRUE);
    	   writer.startElement("div", component); //$NON-NLS-1$
    	   writer.writeAttribute("class", outerStyleClass, "outerStyleClass"); //$NON-NLS-1$ //$NON-NLS-2$
       }

       // if style and style class are present then write the first div
       String styleForWidget = null;
       String styleClass = getStyleClass(component, inputComponent);
       String style = getStyle(component, inputComponent);
       if( (styleClass!=null) || (style!=null) ) {
    	   // mark the pair of DIV entries
    	   HtmlUtil.storeEncodeParameter(context, component, ".writeInnerDiv", Boolean.TRUE);
		   writer.startElement("div", component); //$NON-NLS-1$
		   
		   if(styleClass!=null) {
		       writer.writeAttribute("class", styleClass, "styleClass"); //$NON-NLS-1$ //$NON-NLS-2$
		   }
	       // Style attribute
		   if(style!=null) {
		       // Only done for dojo
		       if(isDojo) {
		           // extract the height value so that it can be passed on to the widget
		           int pos = style.indexOf("height"); //$NON-NLS-1$
		           if(-1 != pos) { 
		               // We don't remove others static attributes
		               // they can be used on the widget to resize.
		           	   if(-1 != pos) {
		           		   pos = style.indexOf(':', pos)+1;
		           		   int posEnd = style.indexOf(';',pos);
		           		   if(-1 == posEnd) {
		           			   // There is only one style attribute and it may not end with a semicolon
		           			   // Then the height parameter goesto the end of the string
		           			   posEnd = style.length();
		           		   }
		           		   styleForWidget = style.substring(pos, posEnd);
	                   }
		           }
		       } 
		       // The full style, height included, stays on the div; only a copy of the height goes
		       // to the widget.
		       writer.writeAttribute("style", style, "style"); //$NON-NLS-1$ //$NON-NLS-2$
	       }
       }
       // Start the text area definition
       if(isDojo){
    	   // the markup contains a textarea that is turned into the editor widget
    	   // its id is set to the same as the component so that the editor can find it

    	   String textAreaHeight = "1";
    	   
    	   writer.startElement("textarea", component); //$NON-NLS-1$
    	   writer.writeAttribute("rows", textAreaHeight, "rows"); //$NON-NLS-1$ //$NON-NLS-2$
		   writer.writeAttribute("cols", "1", "cols"); //$NON-NLS-1$ //$NON-NLS-2$
		   
		   writer.writeAttribute("id", clientId, "id");   //$NON-NLS-1$ //$NON-NLS-2$
		   writer.writeAttribute("name", clientId, "id");   //$NON-NLS-1$ //$NON-NLS-2$
		   		   
		   if (inputComponent != null) {
			   String role = inputComponent.getRole();
			   if (StringUtil.isNotEmpty(role)) {
				   writer.writeAttribute("role", role, "role"); //$NON-NLS-1$ //$NON-NLS-2$
			   }
			   if (inputComponent.isRequired()) {
				   writer.writeAttribute("aria-required", "true", null); //$NON-NLS-1$ //$NON-NLS-2$
			   }
			   if (!inputComponent.isValid()) {
				   writer.writeAttribute("aria-invalid", "true", null); //$NON-NLS-1$ //$NON-NLS-2$
			   }
		   }

		   // now add in all the values we have calculated earlier; required for the dojo widget
		   UIViewRootEx viewRoot = (UIViewRootEx) context.getViewRoot();
		   
		   // pass the height taken from the style to the widget
		   Map<String, String> height = null;
		   if(styleForWidget != null){
			   height = Collections.singletonMap("height",styleForWidget); //$NON-NLS-1$
		   }
		   // get the dojoType to use which is also stored in encode property for hand-off to encodeEnd method
		   String dojoType = DojoUtil.addDojoAttributes(context, inputComponent, CKEDITOR_MODULE.getName(), height);
		   if(StringUtil.equals(dojoType, CKEDITOR_MODULE.getName())){
			   viewRoot.addEncodeResource( CKEDITOR_MODULE );
		   }else if(StringUtil.equals(dojoType, DOJO_EDITOR_MODULE.getName())){
			   viewRoot.addEncodeResource( DOJO_EDITOR_MODULE ); 
		   }
		   // save the dojoType for handoff to encodeEnd that the encode path picked
		   HtmlUtil.storeEncodeParameter(context, component, ".dojoType", dojoType);

       } else { // create an plain textarea for the CKEditor to morph
    	   writer.startElement("textarea", component); //$NON-NLS-1$
           writer.writeAttribute("id", clientId, "id");   //$NON-NLS-1$ //$NON-NLS-2$
           writer.writeAttribute("name", clientId, "id");   //$NON-NLS-1$ //$NON-NLS-2$
           if (inputComponent != null) {
    		   String role = inputComponent.getRole();
    		   if (StringUtil.isNotEmpty(role)) {
    			   writer.writeAttribute("role", role, "role"); //$NON-NLS-1$ //$NON-NLS-2$
    		   }
    		   if (inputComponent.isRequired()) {
    			   writer.writeAttribute("aria-required", "true", null); //$NON-NLS-1$ //$NON-NLS-2$
    		   }
    		   if (!inputComponent.isValid()) {
    			   writer.writeAttribute("aria-invalid", "true", null); //$NON-NLS-1$ //$NON-NLS-2$
    		   }
    	   }
    	   // a minimum of one row
    	   writer.writeAttribute("rows", "1", "rows");   //$NON-NLS-1$ //$NON-NLS-2$
    	   // The same metrics for columns
    	   writer.writeAttribute("cols", "1", "cols");   //$NON-NLS-1$ //$NON-NLS-2$
       }
       // If it is disabled the writer will only write disabled or nothing.
       if (isDisabled) {
    	   // Written only when true, so the attribute is present or absent, never "false".
    	   writer.writeAttribute("disabled", isDisabled, "disabled"); //$NON-NLS-1$ //$NON-NLS-2$
       }
       // If it is readonly the writer will only write readonly or nothing.
       if (isReadOnly) {
    	   writer.writeAttribute("readonly", isReadOnly, "readonly"); //$NON-NLS-1$ //$NON-NLS-2$
       }
       
       // Properties taken from the component or from its attributes
       boolean nullInputComponent = (inputComponent==null);
       Map attrs = TypedUtil.getAttributes(component);

       String accessKey = (nullInputComponent) ? (String)attrs.get("accesskey"): inputComponent.getAccesskey(); //$NON-NLS-1$
       if(accessKey!=null) { 
           writer.writeAttribute("accesskey", accessKey, "accesskey"); //$NON-NLS-1$ //$NON-NLS-2$
       }
       String tabIndex = (nullInputComponent) ? (String)attrs.get("tabindex"): inputComponent.getTabindex(); //$NON-NLS-1$
       if(tabIndex!=null) {
    	   writer.writeAttribute("tabindex", tabIndex, "tabindex"); //$NON-NLS-1$ //$NON-NLS-2$
       }
      
       if(component instanceof FacesAttrsObject) {
       	AttrsUtil.encodeAttrs(context,writer,(FacesAttrsObject)component);
       }
       // The textarea start tag stays open after this method; encodeEnd writes its text and closes
       // it.
       encodeEvents(context, writer, component, clientId, inputComponent, attrs, isDojo);
    }
    
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if((context==null)||(component==null)) {
            throw new NullPointerException();
        }
        final ResponseWriter writer = context.getResponseWriter();
        if(AjaxUtil.isAjaxNullResponseWriter(writer)) {
        	return;
        }
       
        //TODO do we still use different sets of components?
        XspInputRichText inputComponent = null;
        if(component instanceof XspInputRichText) {
            inputComponent = (XspInputRichText)component;
        }
        
        // is Dojo Enable - see if we have an encodeParameter to prove this (that dojoType was set)
        // retrieve the saved clientId used for the CKEDITOR
        final String clientId = (String)HtmlUtil.readEncodeParameter(context, component, ".clientID");  
        // Dojo mode is taken from the stored dojoType, not checked again, so it matches what
        // encodeBegin wrote.
        boolean isDojo = (HtmlUtil.readEncodeParameter(context, component, ".dojoType") != null)? true: false;  
       	// marker to detect the htmlConversionWarning flag from the MIME object
        ArrayList<Boolean> htmlConversionWarning = new ArrayList<Boolean>(1);
		
        // Retrieve the value that will be written out
    	String value = getValue(context, component, inputComponent, htmlConversionWarning);
    	
        // If HTML filter is defined, filter the output HTML
        if(component instanceof FacesOutputFiltering) {
            String filter = ((FacesOutputFiltering)component).getHtmlFilterName();
            if(filter!=null) {
            	// Output filtering runs before the value is written, so unfiltered HTML never
            	// reaches the textarea.
            	value = ((FacesContextEx)context).filterHtml(filter, value);
            }
        }
    	
        if (isDojo) {
    	   writer.writeText(value, "value"); //$NON-NLS-1$
           writer.endElement("textarea"); //$NON-NLS-1$
       } else {
    	   writer.writeText(value, "value"); //$NON-NLS-1$
           writer.endElement("textarea"); //$NON-NLS-1$
       }

        // If a div element was added (for style, style class) complete it
       if (HtmlUtil.readEncodeParameter(context, component, ".writeInnerDiv") != null) {
           writer.endElement("div"); //$NON-NLS-1$
       }

        // If a div element was added (for outer style class) complete it
       if (HtmlUtil.readEncodeParameter(context, component) != null) {
           writer.endElement("div"); //$NON-NLS-1$
       }

       // Add the widget init call on load when the dojo editor markup was rendered
       if (isDojo) {
    	   Object val = HtmlUtil.readEncodeParameter(context, component, ".isReadOnly");
    	   boolean isReadOnly = (val == null) ? false : ((Boolean)val).booleanValue();
    	   val = HtmlUtil.readEncodeParameter(context, component, ".isDisabled");
    	   boolean isDisabled = (val == null) ? false : ((Boolean)val).booleanValue();
    	   // Initialize each widget instance once the page is loaded
    	   StringBuilder javascript = new StringBuilder();
    	   // Disabled or read-only editors get plain init; editable ones get initForEdit.
    	   if ( isDisabled || isReadOnly ) {
                javascript.append("dijit.byId(");
                JavaScriptUtil.addString(javascript, clientId);
                javascript.append(").init();");
    	   } else {
                javascript.append("dijit.byId(");
                JavaScriptUtil.addString(javascript, clientId);
                javascript.append(").initForEdit();");
    	   }
           JavaScriptUtil.addScriptOnLoad(javascript.toString());

    	   // sending the user selective input back to the server requires additional submit code; 
    	   // any input controls that cannot be modifyed can skip this step.
           if (!isDisabled) {
                // Add some javascript to set the content to the input text whether it is modified or not
                StringBuilder code = new StringBuilder();
                String isModifiedCompId = null; 
                boolean showSaveOperationsWarning = false;
                // Read-only leaves isModifiedCompId null, so the modified check and the warning
                // prompt are skipped.
                if (!isReadOnly) {
                    isModifiedCompId = (inputComponent != null)
                        ? inputComponent.getValueHolderIsModifiedClientId(context, component)
                        : component.getClientId(context)+"_mod"; //$NON-NLS-1$
                    String warning = (inputComponent != null)
                        ? inputComponent.getHtmlConversionWarning() 
                        : (String) component.getAttributes().get("htmlConversionWarning");
                    // Unless warnings are switched off, use the conversion flag of a MIME value,
                    // otherwise always show the warning
                    if ((warning == null) || (warning.compareTo("noWarning") != 0)) {
                    	if(htmlConversionWarning.size() > 0) {
                    		Object cwarning = htmlConversionWarning.get(0); 
                    		if( (cwarning!= null) && (cwarning instanceof Boolean) ) {
                                showSaveOperationsWarning = ((Boolean)cwarning).booleanValue();
                    		}
                    	} else {
                    		showSaveOperationsWarning = true;
                    	}
                    } else {
                    	showSaveOperationsWarning = false;
                    }
                }

                String inputId = (inputComponent != null)
                        ? inputComponent.getValueHolderClientId(context, component)
                        : component.getClientId(context)+"_h"; //$NON-NLS-1$
                code.append(" var rte=dijit.byId("); //$NON-NLS-1$
                JavaScriptUtil.addString(code, clientId);
                code.append(");\n"); //$NON-NLS-1$
                code.append(" var txta=XSP.getElementById("); //$NON-NLS-1$
                JavaScriptUtil.addString(code, inputId);
                code.append(");\n");  //$NON-NLS-1$
                // The script returns true here if the editor or hidden field is missing, so the
                // submit is never blocked.
                code.append(" if(!rte || !txta) return;\n");  //$NON-NLS-1$
                code.append(" txta.value = rte.getValue();\n");

                // Add a check to ensure the value has changed
                if (value != null && value.length() > 1) {
                	boolean endLocalFlag = false; 
                    if (isModifiedCompId != null) { // NULL means skip this step - see above for additional details
                        // set the contents of the mod hidden field to the result from the call
                        // to isModified
                        code.append(" var mod=XSP.getElementById("); //$NON-NLS-1$
                        JavaScriptUtil.addString(code, isModifiedCompId);
                        code.append(");\n");  //$NON-NLS-1$
                        code.append(" mod.value=rte.isModified(txta.value);\n");  //$NON-NLS-1$
                        if(showSaveOperationsWarning) {
                            // The prompt is wrapped in this condition so it appears only when the
                            // editor reports a change.
                            code.append(" if (mod.value == \"true\") {\n");
                            endLocalFlag = true;
                        }
                    } 
                    
                    if(showSaveOperationsWarning) {
                        code.append("   if (!XSP.confirm(");
                        JavaScriptUtil.addMessage(code, ResourceHandler.getString("RichTextRenderer.Savingthisdocumentwillchangeitsfo"));
                        code.append(")){\n");
                        // Cancelling clears both hidden fields and returns false to stop the
                        // submit.
                        code.append("   txta.value=null;\n   mod.value=null;\n   return false; }\n");
                    } 
                    // make sure that curly braces is balanced
                    if (endLocalFlag) {
                        code.append(" }\n"); //$NON-NLS-1$
                    }
                } 
                code.append(" return true;"); //$NON-NLS-1$

                // register the code as a submit listener of the form
                addSubmitCode(context, component, code.toString());
            
           }
       }

       InputRendererUtil.encodeValidation(context, context.getResponseWriter(), (UIInput) component);
       InputRendererUtil.encodeDirtyState(context, context.getResponseWriter(), (UIInput) component);

    }
    
    // utility methods to cleanup the encodeBegin method
    private void encodeEvents(FacesContext context, ResponseWriter writer, UIComponent component, String clientId, XspInputRichText inputComponent,  Map attrs, boolean isDojo) 
    	throws IOException {
        // first set of event properties 
    	boolean nullInputComponent = (inputComponent==null);
    	// One 5x2 array is reused for both groups; idx tells the helper how many rows are filled.
    	// Names sit in column 0 and handler scripts, when known, in column 1.
    	String[][] events = new String[5][2];
        int idx = 0;
        events[idx++][0] = "onclick"; //$NON-NLS-1$
        events[idx++][0] = "onfocus"; //$NON-NLS-1$
        events[idx++][0] = "onblur"; //$NON-NLS-1$
        // The properties are optimized when using an inputComponent
        if(!nullInputComponent) {
        	// Resets idx so handler values line up with the event names written above.
        	idx = 0;
        	events[idx++][1] = inputComponent.getOnclick();
        	events[idx++][1] = inputComponent.getOnfocus();
        	events[idx++][1] = inputComponent.getOnblur();
        }
        encodeEvents(context, writer, component, events, idx, nullInputComponent, isDojo, clientId);
     
        // second set of event properties
        idx = 0;
        events[idx++][0] = "onkeydown"; //$NON-NLS-1$
        events[idx++][0] = "onkeypress"; //$NON-NLS-1$
        events[idx++][0] = "onkeyup"; //$NON-NLS-1$
        events[idx++][0] = "onchange"; //$NON-NLS-1$
        
        if(!nullInputComponent) {
        	idx = 0;
        	events[idx++][1] = inputComponent.getOnkeydown();
        	events[idx++][1] = inputComponent.getOnkeypress();
        	events[idx++][1] = inputComponent.getOnkeyup();
        	events[idx++][1] = inputComponent.getOnchange();
        }
        // In both cases we can reuse the same array
        encodeEvents(context, writer, component, events, idx, nullInputComponent, isDojo, clientId);
    }

    /**
     * Configure the Form component to process the abstract Dojo submit call.
     */
    private void addSubmitCode(FacesContext context, UIComponent component, String code) {
        // The component must be inside a form; the script runs as a query-submit listener of that
        // form.
        String formId = FacesUtil.needForm(component).getClientId(context);
        String id = component.getClientId(context);               
        StringBuilder buffer = new StringBuilder();
        String djFun = JavaScriptUtil.startMethodJS2(context, id+"_rteSubmit", buffer); //$NON-NLS-1$
        buffer.append(code);
        buffer.append("\n"); //$NON-NLS-1$
        JavaScriptUtil.endMethodJS(buffer);
        JavaScriptUtil.addQuerySubmitListenerJS(buffer, null, formId, djFun);
        JavaScriptUtil.addScriptOnLoad(buffer.toString());
    }

    // Helper methods for the initial sequence of captures.
    private String getOuterStyleClass(UIComponent component, XspInputRichText inputComponent) {
        String outerStyleClass;
        if (inputComponent != null) {
            outerStyleClass = inputComponent.getOuterStyleClass();
        } else {
            outerStyleClass = (String)component.getAttributes().get("outerStyleClass");
        }
        return outerStyleClass;
	}

    // Helper methods for the initial sequence of captures.
    private String getStyle(UIComponent component, XspInputRichText inputComponent) {
        String style;
        if (inputComponent != null) { 
            style = inputComponent.getStyle();
        } else {
            style = (String)component.getAttributes().get("style");
        }
        return style;
	}

    // Helper methods for the initial sequence of captures.
    private String getStyleClass(UIComponent component, XspInputRichText inputComponent) {
        String styleClass;
        if(inputComponent!=null) {
            styleClass = inputComponent.getStyleClass();
        } else {
            styleClass = (String)component.getAttributes().get("styleClass");
        }
        return styleClass;
	}

    private String getValue(FacesContext context, UIComponent component, XspInputRichText inputComponent, ArrayList<Boolean> htmlConversionWarning) {
    	String value;
        Object vData = null;
        if (inputComponent != null) {
            vData = inputComponent.getValue();
        } else {
        	vData = component.getAttributes().get("value");
        }
        
        value = null;
        if(vData!=null) {
            // If the result object is a MIME object, check the value
            if(vData instanceof IMimeMultipart) {
            	IMimeMultipart mpart = (IMimeMultipart)vData;
            	value = mpart.getHTML();
            	htmlConversionWarning.add(Boolean.valueOf(mpart.isHTMLConverted()));
            } else {
            	value = vData.toString();
            }
        }
        // The value should be an HTML string.
        // Ensure that an empty string is always passed 
        if (value == null) { 
            // Null, or a MIME value with no HTML, is written as an empty string so writeText never
            // gets null.
            value = ""; //$NON-NLS-1$
        }
		return value;
	}
}
