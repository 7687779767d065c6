package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.FacesInputComponent;
import com.ibm.xsp.component.UIInputEx;
import com.ibm.xsp.component.UIInputText;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.convert.ClientSideConverter;
import com.ibm.xsp.converter.ListConverter;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.JSUtil;
import com.ibm.xsp.util.JavaScriptUtil;
import com.ibm.xsp.validator.ClientSideValidator;

import java.io.IOException;
import java.util.List;

import javax.faces.application.Application;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.el.ValueBinding;
import javax.faces.validator.Validator;

public class InputRendererUtil {
   
   /**
    * True only for a UIInput that is not a password field. A UIInputText is judged by isPassword,
    * and any other UIInput by the renderer type "javax.faces.Secret".
    */
   public static boolean isAllowChangeRendererToHelper(UIComponent uicomponent) {
       if(uicomponent instanceof UIInput) {
           boolean isSecret;
           if(uicomponent instanceof UIInputText) {
               isSecret = ((UIInputText)uicomponent).isPassword();
           } else {
               isSecret = "javax.faces.Secret".equals(uicomponent.getRendererType());
           }
           if(!isSecret) {
               return true;
           }
       }
       return false;
   }
    
    static public void encodeValidation(FacesContext context, ResponseWriter w, UIInput input) throws IOException {
        if(input instanceof FacesInputComponent) {
            // Generate client side validation only if the request parameters want to.
            FacesInputComponent c = (FacesInputComponent)input;
            // All three must hold: the request asks for client validation, validators are not
            // disabled, and client-side validation is not disabled.
            if (FacesUtil.getRequestParameters(context).isClientSideValidation() 
                    && !c.isDisableValidators()
                    && !c.isDisableClientSideValidation()) {
                generateClientSideValidation(context, input, w);
            }
        }
    }

    static public void encodeDirtyState(FacesContext context, ResponseWriter w, UIInput input) throws IOException {
        if(input instanceof FacesInputComponent) {
            FacesInputComponent c = (FacesInputComponent)input;
            // The view root must be a UIViewRootEx, or the cast throws ClassCastException.
            UIViewRootEx view = (UIViewRootEx)context.getViewRoot();
            if (!c.isDisableModifiedFlag() && view.isEnableModifiedFlag()) {
                generateModifiedFlagListener(context, input, w); 
            }
        }
    }

    //
    // Modified flag support.
    // 
    private static void generateModifiedFlagListener(FacesContext context, UIInput input, ResponseWriter w) throws IOException {
        // Get the client id of the HTML entity.
        String clientId = input.getClientId(context);
        
        // An empty custom modified message falls back to the resource text.
        String m = ((UIViewRootEx)context.getViewRoot()).getModifiedMessage();
        if(StringUtil.isEmpty(m)) {
            m = ResourceHandler.getString("InputRendererUtil.Thisdocumentmaycontainunsavedchan");                                            
        }
        
        // Generate the setModifiedFlag for this field
        StringBuilder sb = new StringBuilder(128);
        // The per-field listener is added on every render. The unload listener goes through
        // addScriptOnce, so it is shared by all fields.
        JavaScriptUtil.addDirtyListenerJS(sb,clientId);
        JavaScriptUtil.addScriptOnLoad(sb.toString());
        
        // Generate the window function if not done yet
        sb = new StringBuilder();
        JavaScriptUtil.addDirtyUnLoadListenerJS(sb,m);
        JavaScriptUtil.addScriptOnce(sb.toString());
    }

    //
    // Client side validation only for the basic converters and validators.
    //

    private static void generateClientSideValidation(FacesContext context, UIInput input, ResponseWriter w) throws IOException {
        // Is this required and do we have a validator?        
        boolean required = input.isRequired();
        
        // The converter, either explicitly set or derived from the value binding type.
        Converter converter = findConverter(context, input);
        
        Validator[] validators = input.getValidators();
        
        // Check if there is something to generate.
        boolean doIt = required;
        if(!doIt) {
            doIt = converter instanceof ClientSideConverter;
        }
        if(!doIt) {
            for(int i=0; i<validators.length; i++) {
                doIt = validators[i] instanceof ClientSideValidator;
                if(doIt) {
                    break;
                }
            }
        }
        if (!doIt) {
            // No validation, let exit now...
            return;
        }
        
        //
        boolean found = false;
        
        // Generate the javascript code with those converters, requires
        StringBuilder sb = new StringBuilder(128);
        // The required and converter slots always get a value or null, so validators start at the
        // fourth argument, e.g. XSP.attachValidator("id",null,null,v1,",").
        sb.append("XSP.attachValidator("); // id, required, converter, validators..., separator
        JavaScriptUtil.addString(sb, input.getClientId(context));
        // RequiredValidator
        if(required) {
            sb.append(",new XSP.RequiredValidator(");
            JavaScriptUtil.addMessage(sb, getRequiredMessage(context, input) );
            sb.append(")");
            found = true;
        } else {
            sb.append(",null");               
        }
        // Check for Converter support
        if(converter instanceof ClientSideConverter) {
            ClientSideConverter clientSideConverter = (ClientSideConverter) converter;
            // Check the renderer first
            ClientSideConverter rendererClientSideConverter = (ClientSideConverter)FacesUtil.getRendererAs(
                                    FacesUtil.getRenderer(context, input.getFamily(), input.getRendererType()),
                                    ClientSideConverter.class);
            String converterSupport;
            if( rendererClientSideConverter != null ) {
                converterSupport = rendererClientSideConverter.generateClientSideConverter(context, input);
            } else {
                converterSupport = clientSideConverter.generateClientSideConverter(context, input);
            }
            if (StringUtil.isNotEmpty(converterSupport) ) {
                sb.append(",");
                sb.append(converterSupport);
                found = true;
            } else {
                sb.append(",null");
            }
        } else {
            sb.append(",null");
        }
        // ClientSideValidator support
        for(int j=0; j<validators.length; j++) {
            if(validators[j] instanceof ClientSideValidator) {
                String validatorSupport = ((ClientSideValidator)validators[j]).generateClientSideValidation(context, input);
                // A validator with an empty script is skipped without a null placeholder, since
                // validators are variadic.
                if(StringUtil.isNotEmpty(validatorSupport)) {
                    sb.append(",");
                    sb.append(validatorSupport);
                    found = true;
                }
            }
        }
        // Multiple separator
        String sep = null;
        if( input instanceof UIInputEx ) {
            sep = ((UIInputEx)input).getMultipleSeparator();
        }
        // A ListConverter delimiter overrides the multiple separator, e.g. separator ";" with
        // delimiter "|" gives "|". An empty delimiter becomes ",".
        if( converter instanceof ListConverter ) {
            sep = ((ListConverter)converter).getDelimiter();
            if( StringUtil.isEmpty(sep) ) {
                sep = ",";
            }
        }
        // The trailing separator argument is omitted when empty.
        if( StringUtil.isNotEmpty(sep) ) {
            sb.append(",");
            JSUtil.addString(sb, sep );
        }
        // Done
        sb.append(");");
        // doIt can be true while found stays false, e.g. a ClientSideConverter producing an empty
        // script. Then no script is added.
        if(found) {
            JavaScriptUtil.addScriptOnLoad(sb.toString());
        }
    }

    /**
     * Lookup order: the component's converter, then a converter created for the value binding
     * type, else null.
     */
    static public Converter findConverter(FacesContext context, UIInput input) {
        // Get the converter from the component
        Converter c = ((ValueHolder)input).getConverter();
        
        // If there is one, use it
        if(c!=null) {
            return c;
        }
        
        // Or get it from the value binding type
        ValueBinding v = input.getValueBinding("value");
        if(v==null) {
            return null;
        }
        Class<?> valueClass = v.getType(context);
        // A null type also means no conversion.
        if(valueClass==null || valueClass==String.class || valueClass==Object.class) {
            return null; // it is not necessary to resolve string as an instance => no conversion for this type
        } else {
            // NOTE: If we are a list and we have a multiple separator then don't try to convert.  It will be a string.
            if (List.class.isAssignableFrom(valueClass)
                    && input instanceof UIInputEx
                    && ((UIInputEx)input).getMultipleSeparator() != null) {
                // we are a list and have a multiple separator so treat as string
                return null;
            }
            
            // We have a real type, so a more complex conversion is necessary...
            // Ask JSF to create the converter given its type, an exception is generated when it is not possible
            // Ex: asking a converter for the date class will automatically give the default Date type convertor
            try {
                // Any exception from createConverter yields null, so the value is handled as a
                // plain string.
                Application app = context.getApplication();
                c = app.createConverter(valueClass);
                return c;
            } catch(Exception ex) {
                return null;
            }
        }
    }

    /**
     * An empty required message falls back to the resource text.
     */
    static public String getRequiredMessage(FacesContext context, UIInput input) {
        String m = input.getRequiredMessage();
        if(StringUtil.isEmpty(m)) {
            m = ResourceHandler.getString("InputRendererUtil.REQUIRED");
        }
        return m;
    }
}
