/*
 * Provides an input component for file uploads whose submitted local value is an IUploadedFile.
 * validate first runs the inherited checks, then rejects in order a malformed client file name, a
 * content type that isn't accepted, an excluded extension and a size over the upload limit; each
 * rejection logs a warning, marks the control invalid and clears its value. A file that passes is
 * wrapped in the nested UploadedFile and written straight into the value binding, which is why
 * updateModel does nothing. Boolean options resolve from a local value, then a binding, then a
 * default. They are kept together with the Attr list in a ten-slot state array.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.extsn.ExtsnLogger;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.http.IUploadedFile;
import com.ibm.xsp.http.UploadUtilities;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.validator.FacesRequiredValidator;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.validator.Validator;

import org.eclipse.core.runtime.Platform;

public class UIFileuploadEx extends UIInput implements FacesInputComponent, ThemeControl, FacesAttrsObject 
{
    public static final String COMPONENT_FAMILY = "com.ibm.xsp.Fileupload";
    public static final String COMPONENT_TYPE = "com.ibm.xsp.UIFileuploadEx";
    public static final String RENDERER_TYPE = "com.ibm.xsp.Fileupload";
    public static final String EXCLUDE_ATTR = "excluded";
    public static final String ACCEPT_ATTR = "accept";
    
    /**
     * Serializable holder written to the value binding: the uploaded file plus the file name and
     * MIME type chosen in validate.
     */
    public static class UploadedFile implements Serializable 
    {
        private static final long serialVersionUID = 1L;
        
        private IUploadedFile uploadedFile;
        private String filename;
        private String mimeType;
        public UploadedFile(IUploadedFile uploadedFile, String filename, 
        		String mimeType) {
            super();
            this.uploadedFile = uploadedFile;
            this.filename = filename;
            this.mimeType = mimeType;
        }
        public String getFilename() {
            return filename;
        }
        public String getMimeType() {
        	return mimeType;
        }
        public IUploadedFile getUploadedFile() {
            return uploadedFile;
        }
    }
    
    public UIFileuploadEx() {
        setRendererType(RENDERER_TYPE);        
    }
    
    public String getStyleKitFamily() {
        return "InputField.FileUpload";
    }

    public String getFamily() {
        return COMPONENT_FAMILY;
    }
    
    /**
     * Both return null here, so unless overridden, validate falls back to the client file name and
     * stores a null MIME type.
     */
    public String getFilename() {
        return null;
    }
    public String getMimetype() {
        return null;
    }
    
    /**
     * Returns the disabled state of the modified flag as set on the current view root.
     * The control's disableModifiedFlag property may override it.
     */
    private boolean getViewRootModifiedFlagStatus(FacesContext fc){
    	// Casts the view root, so the page root must be a UIViewRootEx; returns true when the root
    	// has the modified flag turned off.
    	UIViewRootEx viewRoot = (UIViewRootEx)fc.getViewRoot();
    	return !viewRoot.isEnableModifiedFlag();
    }
    
    // disableModifiedFlag
    private boolean disableModifiedFlag;
    private boolean disableModifiedFlag_set;
    public boolean isDisableModifiedFlag() {
    	// Resolution order: the setter's value, then a non-null binding value, then the view
    	// root's setting, so a page-wide choice applies unless the control overrides it.
    	if(disableModifiedFlag_set) {
    		return disableModifiedFlag;
    	}
		ValueBinding vb = getValueBinding("disableModifiedFlag");
		if(vb!=null) {
			Object value = vb.getValue(getFacesContext());
			if(null != value){
				return ((Boolean)value).booleanValue();
			}
		}
    	return getViewRootModifiedFlagStatus(getFacesContext());   	
    }
    
    public void setDisableModifiedFlag(boolean disableModifiedFlag) {
        this.disableModifiedFlag = disableModifiedFlag;
        this.disableModifiedFlag_set = true;
    }
    
    
    // disableClientSideValidation
    private boolean _disableClientSideValidation;
    private boolean _disableClientSideValidation_set;
    public boolean isDisableClientSideValidation() {
        // An explicit setter value wins; a missing binding or one that yields null falls back to
        // false.
        if(_disableClientSideValidation_set) {
            return _disableClientSideValidation;
        }
        ValueBinding vb = getValueBinding("disableClientSideValidation");
        if(vb != null) {
            Object value = vb.getValue(getFacesContext());
            return value==null ? false : ((Boolean)value).booleanValue();
        }
        return false;
    }
    public void setDisableClientSideValidation(boolean d) {
        _disableClientSideValidation = d;
        _disableClientSideValidation_set = true;
    }
    
    // disableValidators
    private boolean _disableValidators;
    private boolean _disableValidators_set;
    public boolean isDisableValidators() {
        // Same resolution as isDisableClientSideValidation: setter value, then a non-null binding
        // value, then false.
        if(_disableValidators_set) {
            return _disableValidators;
        }
        ValueBinding vb = getValueBinding("disableValidators");
        if(vb != null) {
            Object value = vb.getValue(getFacesContext());
            return value==null ? false : ((Boolean)value).booleanValue();
        }
        return false;
    }
    public void setDisableValidators(boolean d) {
        _disableValidators = d;
        _disableValidators_set = true;
    }

    /**
     * A Boolean object instead of a flag pair: null means not set locally.
     */
    private Boolean _showReadonlyAsDisabled;

    public boolean isShowReadonlyAsDisabled() {
        if (_showReadonlyAsDisabled != null) {
            return _showReadonlyAsDisabled;
        }
        ValueBinding vb = getValueBinding("showReadonlyAsDisabled");
        if (vb != null) {
            Boolean value = (Boolean)vb.getValue(getFacesContext());
            if(value != null) {
                return (boolean) value;
            }
        }
        return false;
    }

    public void setShowReadonlyAsDisabled(boolean showReadonlyAsDisabled) {
        _showReadonlyAsDisabled = showReadonlyAsDisabled;
    }
    
    // =========================================================================
    // Complex object: Attr
    // =========================================================================
    
    private List<Attr> _attrs;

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
     * The model is updated in validate, which writes the wrapped file to the value binding, so the
     * inherited model update is skipped.
     */
    public void updateModel(FacesContext context) {
        //we want to bypass this, so do nothing
    }
    

    public boolean getRendersChildren() {
        return true;
    }
    
    public  void validate(FacesContext context){ 
        // Required and validator checks run first; if they fail, none of the upload checks below
        // run.
        super.validate(context);
        if(!isValid()) {
            return;
        }
        
        // check the file upload object
        IUploadedFile uploadedFile = (IUploadedFile) getLocalValue();
        // No local value means nothing was uploaded, so there is nothing more to check.
        if (uploadedFile == null) {
            return;
        }
        
        // An empty client file name is only logged: validate returns before the binding step, so
        // the file isn't passed on and the control stays valid.
        if (StringUtil.isEmpty(uploadedFile.getClientFileName())) {
            logMessage(StringUtil.format(ResourceHandler.getLoggingString("warn.UIFileuploadEx.Nofilenamefoundforuploadedfilecon"), new Object[] {getClientId(context)}));
            return;
        }       
        
        String clientValue = uploadedFile.getClientFileName();
        
        // on AIX, reject file names containing characters the platform can't handle
        boolean aixInvalid = false;
        // On AIX only, the name is URL-encoded as UTF-8 and matched against the byte sequences
        // listed in checkAIXChar; on other platforms aixInvalid stays false.
        if (Platform.getOS() == Platform.OS_AIX){
	    	 if( StringUtil.isNotEmpty( clientValue ) ){        
	    		 String encodedName = null;
	    		 try{
	    			 encodedName = URLEncoder.encode( clientValue, "UTF-8" );   			
	 			}
	 	        catch( UnsupportedEncodingException e ){
	 	            // Every Java platform must support UTF-8, so this branch is not expected to
	 	            // run.
	 	            throw new IllegalArgumentException( e.getMessage() );
	 	        }
	    		aixInvalid = checkAIXChar(encodedName); 
	    	}
	    }
        
        //check the file name
        if (clientValue == null || clientValue.equals( "\"\"" ) || aixInvalid) {
            // Invalid filename 
            String errMsg = StringUtil.format(ResourceHandler.getString("UIFileuploadEx.Invalidfilename0"),new Object[] {clientValue});
            // The rejected name is logged and also added as an error message against this
            // control's client id, then the control is marked invalid and its value cleared.
            logMessage(errMsg);
            context.addMessage(getClientId(context),new FacesMessage(FacesMessage.SEVERITY_ERROR,errMsg, errMsg));
            setValid(false);
            setValue(null);
            return;
        }

        // check the content type 
        String contentType = uploadedFile.getContentType();
        if(contentType == null){
            // only logged; the accepted-type check below still runs
            logMessage(StringUtil.format(ResourceHandler.getLoggingString("warn.UIFileuploadEx.nomimetypefoundforfile0"),new Object[] {clientValue}));
        }
        
        // The helper receives the control, context, content type and a message template; on
        // rejection the control's accept attribute is logged with the file name and client id.
        if(!UploadUtilities.isFileAnAcceptedFile(this,context, contentType, ResourceHandler.getString("UIFileuploadEx.UnacceptedContentType0"))) {
            String stringAccept = (String)getAttributes().get(ACCEPT_ATTR);
            logMessage(StringUtil.format(ResourceHandler.getLoggingString("warn.UIFileuploadEx.File0doesnotmeettheacceptedcriter"),new Object[] {clientValue, stringAccept, getClientId(context)}));
            setValid(false);
            setValue(null);
            return;
        }
        
        // check file extension
        if (UploadUtilities.isFileAnExcludedFile(this,context, clientValue, ResourceHandler.getString("UIFileuploadEx.UnacceptedExtentionType0"))) {
            // On rejection the excluded attribute is logged alongside the file name and client id.
            String attrExcluded = (String)getAttributes().get(EXCLUDE_ATTR);
            logMessage(StringUtil.format(ResourceHandler.getLoggingString("warn.UIFileuploadEx.File0isontheexcludedlist1control2"),new Object[] {clientValue, attrExcluded, getClientId(context)}));
            setValid(false);
            setValue(null);
            return;
        }

        // check accepted size
        long contentLength = uploadedFile.getContentLength();
        // The helper compares the content length against the upload size limit; on rejection both
        // sizes are logged.
        if (UploadUtilities.isFileExceedingSizeLimit(this, context, clientValue,  contentLength, ResourceHandler.getString("UIFileuploadEx.UnacceptedFileSize0KbExceedsSizeL"))) {
            logMessage(StringUtil.format(ResourceHandler.getLoggingString("warn.UIFileuploadEx.File0ofsize1exceedsthemaxfileuplo"),new Object[] {clientValue, Long.valueOf(contentLength), Long.valueOf(UploadUtilities.getFileUploadSizeLimit()),getClientId(context)}));
            setValid(false);
            setValue(null);
            return;
        }
        
        // Only with a value binding is the file handed over: the wrapper is written to the
        // binding, then the local value is cleared and marked unset. Without a binding the
        // IUploadedFile stays as the local value.
        ValueBinding vb = getValueBinding("value");
        if(vb!=null) {
            String fn = getFilename();
            // An empty name from getFilename falls back to the client's file name.
            if(StringUtil.isEmpty(fn)) {
                fn = uploadedFile.getClientFileName();
            }
            String mt = getMimetype();
            Object o = new UploadedFile(uploadedFile, fn, mt);
            vb.setValue(context, o);
            
            setValue(null);
            
            super.setLocalValueSet(false);
        }
    }
    
    
    protected void validateValue(FacesContext context, Object newValue) {
        // Validators are skipped when the context disables them for the whole request or when this
        // control's disableValidators is on; both are checked before the inherited validation.
        if (context instanceof FacesContextEx) {
            boolean disableValidators = ((FacesContextEx)context).isDisableValidators();
            if (disableValidators) {
                return;
            }
        }
        
        if(isDisableValidators()) {
            return;
        }

        super.validateValue(context,newValue);
    }
    
    //set the field required value to be initialized.
    private boolean required_set;
    /**
     * Recording that required was set lets isRequired tell an explicit false from the default.
     */
    public void setRequired(boolean required) {
        super.setRequired(required);
        required_set = true;
    }
    
    public boolean isRequired() {
        // True if the inherited property says so; otherwise, when required was never set and has
        // no binding, a FacesRequiredValidator among the validators counts as required. For
        // example, a control with that validator and no required setting reports true.
        if(super.isRequired()) {
            return true;
        }
        if(!required_set) { // i.e. if not a property and not set by a jsp tag
            ValueBinding vb = getValueBinding("required");
            if(vb==null) {  
                FacesRequiredValidator v = findRequiredValidator();
                if(v!=null) {
                    // so created by an tag... treat as if required set true  
                    return true;
                }
            }
        }
        return false;
    }
    
    public String getRequiredMessage() {
        // A non-empty message on a FacesRequiredValidator takes precedence over the inherited
        // required message.
        FacesRequiredValidator v = findRequiredValidator();
        if(v!=null) {
            String m = v.getRequiredMessage();
            if(StringUtil.isNotEmpty(m)) {
                return m;
            }
        }
        return super.getRequiredMessage();
    }
    
    private FacesRequiredValidator findRequiredValidator() {
        Validator[] validators = getValidators();
        // Returns the first FacesRequiredValidator in validator order, or null if there is none.
        for(int i=0; i<validators.length; i++) {
            Validator v = validators[i];
            if(v instanceof FacesRequiredValidator) {
                return (FacesRequiredValidator)v;
            }
        }
        return null;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Slot order must match restoreState exactly; each _set flag travels with its value.
        Object state[] = new Object[10];
        state[0] = super.saveState(context);
        state[1] = required_set;
        state[2] = _disableClientSideValidation_set;
        state[3] = _disableClientSideValidation;
        state[4] = _disableValidators_set;
        state[5] = _disableValidators;
        state[6] = _showReadonlyAsDisabled;
        // State holding for Complex Object: Attr
        state[7] = StateHolderUtil.saveList(context, _attrs);
        state[8] = disableModifiedFlag_set;
        state[9] = disableModifiedFlag;
        return state;
    }
    
    @Override
    public void restoreState(FacesContext context, Object s){
        Object state[] = (Object[])s;
        super.restoreState(context,state[0]);

        // The casts unbox the saved Boolean objects; slot 6 stays a Boolean so null keeps meaning
        // not set.
        required_set = (Boolean)state[1];
        _disableClientSideValidation_set = (Boolean)state[2];
        _disableClientSideValidation = (Boolean)state[3];
        _disableValidators_set = (Boolean)state[4];
        _disableValidators = (Boolean)state[5];
        _showReadonlyAsDisabled = (Boolean)state[6];
        // State holding for Complex Object: Attr
        _attrs = StateHolderUtil.restoreList(context, this, state[7]);
        disableModifiedFlag_set = (Boolean)state[8];
        disableModifiedFlag = (Boolean)state[9];
    }    
    
    private void logMessage(String message) {
        // Writes only when warning level is enabled for the extension logger.
        if (ExtsnLogger.get().isWarnEnabled()) {
            ExtsnLogger.get().warn(message);
        }
    }
    
    
  private boolean checkAIXChar(String encodedName){
       // Returns true if the encoded name contains any of the listed UTF-8 byte sequences, which
       // validate then treats as an invalid file name.
       if( ( encodedName.contains("%E8%9D%94") )||( encodedName.contains("%E8%9D%95") )||( encodedName.contains("%E8%9D%96") )||( encodedName.contains("%E8%9D%97") )||( encodedName.contains("%E8%9D%98") )||( encodedName.contains("%E8%9D%99") ) ) {
			return true;			
        }
      if ((encodedName.contains("%E8%9D%9A"))||( encodedName.contains("%E8%9D%9B"))||( encodedName.contains("%E8%9D%9C"))||( encodedName.contains("%E8%9D%9D"))||(encodedName.contains("%E8%9E%82") )||( encodedName.contains("%E8%9E%84"))||( encodedName.contains("%E8%9E%8A"))||( encodedName.contains("%E2%84%96"))||( encodedName.contains("%E2%84%A1"))||(encodedName.contains("%E2%85%A0"))
	  ||( encodedName.contains("%E2%85%A1") )||( encodedName.contains("%E2%85%A2") )||( encodedName.contains("%E2%85%A3") )||( encodedName.contains("%E2%85%A4") )||( encodedName.contains("%E2%85%A5") ) ||( encodedName.contains("%E2%85%A6") ) ||( encodedName.contains("%E2%85%A7") ) ||( encodedName.contains("%E2%85%A8") )||( encodedName.contains("%E2%85%A9") )||( encodedName.contains("%E3%88%B1") ) ){
  			return true;
  		}
  	  else 
        	return false;
    }
}
