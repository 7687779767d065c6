/*
 * Checks a text input's value against either a regular expression or one of three keywords that
 * limit it to letters, digits, or letters and digits, on the server and through generated browser
 * script. validate picks the check from getRegex, and each check reports a failure by adding an
 * error message for the component rather than throwing. getInvalidMessage and the failure paths
 * share one rule: a message set on the validator wins over the resource text for the chosen check.
 * generateClientSideValidation turns the same pattern into a constructor call for a browser-side
 * validator, replacing the keywords with character classes.
 */
package com.ibm.xsp.validator;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.util.JavaScriptUtil;

import java.io.IOException;
import java.util.regex.PatternSyntaxException;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.validator.ValidatorException;

/**
 * XPages constraint Validator
 *
 */
public class ConstraintValidator extends AbstractValidator implements ClientSideValidator {

    // -----------------------------------------------------------------
    // Validator variables
    // -----------------------------------------------------------------

    public static final String REGEX_ALPHABETONLY = "AlphabetOnly";
    public static final String REGEX_DIGITONLY = "DigitOnly";
    public static final String REGEX_ALNUMONLY = "AlnumOnly";

    /**
     * Pattern or keyword set directly. When it is null, getRegex reads the "regex" value binding
     * instead, and only this field is written by saveState.
     */
    private String regex;

    // -----------------------------------------------------------------
    // Validator 
    // -----------------------------------------------------------------
    /* (non-Javadoc)
     * @see javax.faces.validator.Validator#validate(javax.faces.context.FacesContext, javax.faces.component.UIComponent, java.lang.Object)
     */
    public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
        // With no pattern there is nothing to check, so every value passes, even before the
        // context and component are checked.
        if (StringUtil.isEmpty(getRegex())) {
            return;
        }
        if (context == null || component == null) {
            throw createNullContextOrComponentEx();
        }
        // Only String values are checked, and any other type, including null, passes untouched.
        // The component must be a UIInput or the cast fails. Keywords are matched exactly, so
        // "digitonly" is treated as a pattern.
        if (value instanceof String) {
            String str = (String) value;
            String regex = getRegex();
            if (regex.equals(REGEX_ALPHABETONLY)) {
                validateAlphabetOnly(str, context, (UIInput)component);
            }
            else if (regex.equals(REGEX_DIGITONLY)) {
                validateDigitOnly(str, context, (UIInput)component);
            }
            else if (regex.equals(REGEX_ALNUMONLY)) {
                validateAlnumOnly(str, context, (UIInput)component);
            } else {
                // Anything that is not one of the three keywords is used as a regular expression.
                validateRegEx(str, context, (UIInput)component);
            }
        }
    }


    /* (non-Javadoc)
     * @see com.ibm.xsp.validator.ClientSideValidator#getInvalidMessage()
     */
    public String getInvalidMessage(){
        // A custom message takes precedence. Otherwise a keyword gets its resource text, while any
        // other pattern, a null pattern or a null keyword lookup falls back to the generic match
        // message.
        String msg = getMessage();
        if (msg != null) {
            return msg;
        }
        String regex = getRegex();
        if (regex != null) {
            if (regex.equals(REGEX_ALPHABETONLY)) {
                msg= getAlphabetOnlyMsg();
            }
            else if (regex.equals(REGEX_DIGITONLY)) {
                msg= getDigitsOnlyMsg();
            }
            else if (regex.equals(REGEX_ALNUMONLY)) {
                msg =getAlumOnlyMsg();
            }
        }
        if (msg == null){
            msg = getMatchRegExpMsg();
        }
        return msg;
    }

    // -----------------------------------------------------------------
    // Implementation 
    // -----------------------------------------------------------------


    protected void validateAlphabetOnly(String str, FacesContext context, UIInput component) {
        // An empty string has no characters, so the loop never runs and the value passes. The
        // first character that Character.isLetter rejects stops the scan.
        boolean valid = true;
        char[] strArray = str.toCharArray();
        for (char ch: strArray){
            if (!Character.isLetter(ch)) {
                valid = false;
                break;
            }
        }
        if (!valid) {
            addInputInvalidError(context, getAlphabetOnlyMsg());
        }
    }
    private String getAlphabetOnlyMsg(){
        return ResourceHandler.getString("ConstraintValidator.alphabeticOnly"); //$NON-NLS-1$
    }
    
    protected void validateDigitOnly(String str, FacesContext context, UIInput component) {
        // Same scan as validateAlphabetOnly but using Character.isDigit, so "123" passes and "12a"
        // stops at 'a'.
        boolean valid = true;
        char[] strArray = str.toCharArray();
        for (char ch: strArray){
            if (!Character.isDigit(ch)) {
                valid = false;
                break;
            }
        }
        if (!valid) {
            addInputInvalidError(context, getDigitsOnlyMsg());
        }
    }
    private  String getDigitsOnlyMsg(){
        return ResourceHandler.getString("ConstraintValidator.digitsOnly"); //$NON-NLS-1$
    }
    
    protected void validateAlnumOnly(String str, FacesContext context, UIInput component) {
        // Character.isLetterOrDigit accepts both kinds, so "ab12" passes while "ab-12" fails at
        // '-'.
        boolean valid = true;
        char[] strArray = str.toCharArray();
        for (char ch: strArray){
            if (!Character.isLetterOrDigit(ch)) {
                valid = false;
                break;
            }
        }
        if (!valid) {
            addInputInvalidError(context, getAlumOnlyMsg());
        }
    }
    private String getAlumOnlyMsg(){
        return ResourceHandler.getString("ConstraintValidator.alphanumericOnly"); //$NON-NLS-1$
    }
    
    protected void validateRegEx(String str, FacesContext context, UIInput component) {
        try {
            // String.matches must cover the whole value: with the pattern "[0-9]{3}", "123" passes
            // but "1234" fails.
            if (!str.matches(getRegex())) {
                addInputInvalidError(context, getMatchRegExpMsg());
            }
        } catch (PatternSyntaxException pattern_ex) {
            // A malformed pattern is reported as its own error against the passed component, and
            // the custom message is not used here.
            String msg = ResourceHandler.getString("ConstraintValidator.InvalidRegExp"); //$NON-NLS-1$
            addInputInvalidMessage(context, component, FacesMessage.SEVERITY_ERROR, msg);
            return;
        }
    }

    private String  getMatchRegExpMsg(){
        return ResourceHandler.getString("ConstraintValidator.MatchRegExp"); //$NON-NLS-1$
    }

    /**
     * Uses the custom message when one is set, and reports against getComponent() rather than the
     * component passed to validate.
     */
    private void addInputInvalidError(FacesContext context, String defaultMessage) {
        String msg = getMessage();
        if (msg == null) {
            msg = defaultMessage;
        }
        addInputInvalidMessage(context, getComponent(), FacesMessage.SEVERITY_ERROR, msg);
    }

    // -----------------------------------------------------------------
    // Properties 
    // -----------------------------------------------------------------

    public String getRegex() {
        // A directly set value wins over the "regex" binding, whose result is cast to String.
        if (regex != null) {
            return regex;
        }
        ValueBinding vb = getValueBinding("regex");
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }
    public void setRegex(String regex) {
        this.regex = regex;
    }

    // -----------------------------------------------------------------
    // StateHolder
    // -----------------------------------------------------------------

    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state and slot 1 the pattern, and restoreState reads them
        // back in the same order.
        Object[] values = new Object[2];
        values[0] = super.saveState(context);
        values[1] = regex;
        return (Object)values;
    }

    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[])state;
        super.restoreState(context,values[0]);
        regex = (String)values[1];
    }


    /* (non-Javadoc)
     * @see com.ibm.xsp.validator.ClientSideValidator#generateClientSideValidation(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
     */
    public String generateClientSideValidation(FacesContext context, UIComponent component) throws IOException {
        StringBuilder b = new StringBuilder();
        b.append("new XSP.RegExpValidator(");
        String regex = getRegex();
        // Keywords become character classes for the browser, so "DigitOnly" is sent as "[0-9]".
        // Other patterns, and a null one, are passed as they are.
        if (StringUtil.equals(regex, REGEX_ALPHABETONLY)) {
            regex = "[A-Za-z]";
        } else if (StringUtil.equals(regex, REGEX_ALNUMONLY)) {
            regex = "[A-Za-z0-9]";
        } else if (StringUtil.equals(regex, REGEX_DIGITONLY)) {
            regex = "[0-9]";
        }
        
        // The message follows the same precedence as getInvalidMessage, giving output shaped like
        // new XSP.RegExpValidator(pattern,message).
        JavaScriptUtil.addString(b, regex);
        b.append(',');
        JavaScriptUtil.addMessage(b, getInvalidMessage());
        b.append(')');
        return b.toString();
    }
}
