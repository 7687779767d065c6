package com.ibm.xsp.convert;

import com.ibm.commons.xml.XMLException;
import com.ibm.commons.xml.XResult;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.binding.xpath.XPathValueBinding;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.validator.ConstraintValidator;

import javax.faces.application.FacesMessage;
import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.el.ValueBinding;

/**
 * The Class MaskConverter.
 */
public class MaskConverter implements Converter, StateHolder {
	/**
	 * These are placeholder characters; any other mask character is a literal constant. A quote
	 * makes the next mask character literal, so "'#" stands for a plain '#'.
	 */
	public static final char MASK_ESCAPE = '\''; // escape sequence
	public static final char MASK_DIGIT = '#'; // required digit
	public static final char MASK_ALPHABET = '?'; // required alphabet
	public static final char MASK_UPPERCASE = 'U'; // uppercase
	public static final char MASK_LOWERCASE = 'L'; // lowercase
	public static final char MASK_CHARDIGIT = 'A'; // required alphanumerics
	public static final char MASK_START = '*'; // any character
	public static final char MASK_HEXA = 'H'; // hexa
	
	/** The mask. */
	private String mask; // mask string
	
	/** The asis. */
	private boolean asis; // keep mask constants in the values
    
	/** The Constant CONVERTER_ID. */
	public static final String CONVERTER_ID="com.ibm.xsp.Mask";
    
    /**
     * Creates the failed to convert object ex.
     * 
     * @return the converter exception
     */
    protected ConverterException createFailedToConvertObjectEx() {
        String errormsg = ResourceHandler.getString("MaskConverter.ErrorFailtocovertoriginalObjectty");
        
        return new ConverterException(errormsg);
    }
    
	/* 
	 * (non-Javadoc)
	 * @see javax.faces.convert.Converter#getAsObject(javax.faces.context.FacesContext, javax.faces.component.UIComponent, java.lang.String)
	 */
	public Object getAsObject( FacesContext context,  UIComponent component, String newValue) {
		// check arguments
		if(context==null || component==null) {
			throw ConstraintValidator.createNullContextOrComponentEx();
		}
		
		// get mask
		String imask = getMask();
		// Without a mask the submitted string passes through unchanged, even when empty.
		if(imask==null) {
			return newValue;
		}
		
		// empty string returns null
		if(newValue==null || newValue.length() < 1){
			// Checked after the mask test, so empty input becomes null only when a mask is set.
			return null;
		}
		
		try{
			ValueBinding valueBinding = component.getValueBinding("value");
			if(valueBinding != null){
				// extract real value
				String ivalue = getStrippedValue(newValue,imask,isAsis());
				// The stripped string is stored through the XPath binding and read back, so the
				// caller gets the value as the binding returns it.
				if(valueBinding instanceof XPathValueBinding){
					((XPathValueBinding)valueBinding).setValue(context,ivalue);
				    return ((XPathValueBinding)valueBinding).getValue(context);
				}
				return ivalue;
			}
			else{	// simple constant value
				String ivalue = getStrippedValue(newValue,imask,isAsis());
				return ivalue;
			}
		}
		catch(ConverterException e){
			// Kept as is so its FacesMessage reaches the user; other failures are wrapped below.
			throw e; // rethrow
		}catch(Exception e){
			throw new ConverterException( e);
		}
	}
	
	/* 
	 * (non-Javadoc)
	 * @see javax.faces.convert.Converter#getAsString(javax.faces.context.FacesContext, javax.faces.component.UIComponent, java.lang.Object)
	 */
	public String getAsString( FacesContext context,  UIComponent component, Object value) {
		// get mask
		String imask = getMask();
		if(imask==null) {
			return value==null ? null : value.toString();
		}

		// XML results are reduced to their string value before masking.
		if(value instanceof XResult){
			try{
				value=((XResult)value).getStringValue();
			}catch(XMLException e){
				throw new FacesExceptionEx(e);
			}
		}
		// check arguments
		if(context==null || component==null) {
			// Only reached when a mask is set; without one, a null context or component is not
			// checked.
			throw ConstraintValidator.createNullContextOrComponentEx();
		}
		
		// null displays as ""
		if(value==null){
			return "";
		}
		
		try{
			// generate masked string
			return getMaskedString( imask, value.toString(), context, component,isAsis());
		}catch(ConverterException e){
			throw e; // rethrow
		}catch(Exception e){
			throw new ConverterException(e);
		}
	}
	 
	/*
	 * Extract value given edited string and mask
	 */
	private String getStrippedValue( String edited, String mask, boolean asis){
		StringBuilder out = new StringBuilder();
		int p2 =0;	// edited string position
		int plen = edited.length();
		int len = mask.length();
		// Each placeholder consumes exactly one input character, while constants are optional in
		// the input and skipped only when present. With mask "(###)" and asis false, both "123"
		// and "(123)" give "123"; with asis true, both give "(123)".
		for( int p1=0;p1<len;p1++){
			// get next mask character
			char c = mask.charAt(p1);
			// check if special character
			switch(c){
				case MASK_DIGIT:
				case MASK_ALPHABET:
				case MASK_CHARDIGIT:
				case MASK_HEXA:
				case MASK_UPPERCASE:
				case MASK_LOWERCASE:
				case MASK_START:
					if(p2 < plen){
						char c2 = edited.charAt(p2++);
						char chr = getMaskedCharacter( c, c2);
						if(chr != 0){
							out.append( chr);
						}else{	// unmatched
							throw new ConverterException(new FacesMessage(getMessageUnmatched()));
						}
					}else{
						throw new ConverterException(new FacesMessage(getMessageUnmatched()));
					}
				break;
				default:
					// treat mask escape sequence
					if(c==MASK_ESCAPE && (p1+1 < len)){
						c = mask.charAt(++p1);
					}
					// common constant
					if(p2 < plen && edited.charAt(p2)==c){
						p2++;
					}
					// append only when asis
					if(asis){
						out.append(c);
					}	
				break;
			}
		}
		// if edited has more character than mask, it is unmatched
		if(p2 < edited.length()){
			// Input left over once the whole mask is walked is rejected.
			throw new ConverterException(new FacesMessage(getMessageUnmatched()));
		}
		return out.toString();
	}
	
	/*
	 * Output edited string given value and mask
	 */
	private String getMaskedString( String mask,
			String src,
			FacesContext context,
			UIComponent component, boolean asis) {

		StringBuilder out = new StringBuilder();
		int p2 =0;	// source string position
		int plen = src.length();
		int len = mask.length();
		// A mismatch returns the source unchanged instead of throwing. With asis false, constants
		// are inserted, so "123" under "(###)" shows as "(123)". With asis true, the source must
		// already carry them in place.
		for( int p1=0;p1<len;p1++){
			// get next mask character
			char c = mask.charAt(p1);
			// check if special character
			switch(c){
			case MASK_DIGIT:
			case MASK_ALPHABET:
			case MASK_CHARDIGIT:
			case MASK_HEXA:
			case MASK_UPPERCASE:
			case MASK_LOWERCASE:
			case MASK_START:
				if(p2 < plen){
					char c2 = src.charAt(p2++);
					char chr = getMaskedCharacter( c, c2);
					if(chr != 0){
						out.append( chr);
					}else{	// unmatched
						return src;
					}
				}else{	// shorter input string
					return src;
				}
				break;
			default:
				if(c==MASK_ESCAPE && (p1+1 < len)){
					c = mask.charAt(++p1);
				}
				if(asis){
				    if(p2<plen){
				        if(src.charAt(p2++)!=c){
				            return src;
				        }
				    }
					else{
					    return src;
					}    
				}
				out.append(c);
				break;
			}
		}
		// Source characters beyond the end of the mask are not included.
		return out.toString();
	}
	
	/*
	 * Verify type of the character and returns it.
	 */
	private char getMaskedCharacter( char mask, char c){
		switch(mask){
		case MASK_HEXA:
			// Character.isDigit accepts any Unicode digit, while letters are limited to ASCII a-f
			// and A-F.
			if(Character.isDigit(c) || ((c >= 'a') && (c <= 'f')) || ((c >= 'A') && (c <= 'F')) ){
				return c;
			}
			break;
		case MASK_DIGIT:
			if(Character.isDigit(c)){
				return c;
			}
			break;
		case MASK_ALPHABET:
			if(Character.isLetter(c)){
				return c;
			}
			break;
		case MASK_CHARDIGIT:
			if(Character.isDigit(c) || Character.isLetter(c)){
				return c;
			}
			break;
		case MASK_UPPERCASE:
			if(Character.isLetter(c)){
				return Character.toUpperCase(c);
			}
			break;
		case MASK_LOWERCASE:
			if(Character.isLetter(c)){
				return Character.toLowerCase(c);
			}
			break;
		case MASK_START:
			return c; // input can be anything
		}
		// 0 means no match, so a NUL input under '*' also returns 0 and counts as unmatched.
		return 0;
	}

	/* 
	 * (non-Javadoc)
	 * @see javax.faces.component.StateHolder#restoreState(javax.faces.context.FacesContext, java.lang.Object)
	 */
	public void restoreState(FacesContext context, Object state) {
		// State layout is [mask, asis], as written by saveState.
		Object[] pp=(Object[])state;
		mask = (String)pp[0];
		asis = ((Boolean)pp[1]).booleanValue();
	}

	/* 
	 * (non-Javadoc)
	 * @see javax.faces.component.StateHolder#saveState(javax.faces.context.FacesContext)
	 */
	public Object saveState(FacesContext context) {
		Object[] pp = new Object[2];
		pp[0] = mask;
		pp[1] = Boolean.valueOf(asis);
		return pp;
	}

	/**
	 * Checks if is asis.
	 * 
	 * @return true, if is asis
	 */
	public boolean isAsis() {
		return asis;
	}

	/**
	 * Gets the mask.
	 * 
	 * @return the mask
	 */
	public String getMask() {
		return mask;
	}

	/**
	 * Sets the asis.
	 * 
	 * @param asis the new asis
	 */
	public void setAsis(boolean asis) {
		this.asis = asis;
	}

	/**
	 * Sets the mask.
	 * 
	 * @param mask the new mask
	 */
	public void setMask(String mask) {
		this.mask = mask;
	}

	/**
	 * <p>Flag indicating that this {@link StateHolder} will not
	 * participate in state saving or restoring.
	 */
	private boolean transientFlag = false;
	/**
	 * <p>Return the value of the transient property.</p>
	 */
	public boolean isTransient() {
		return this.transientFlag;
	}
	/**
	 * <p>Set the value of the transient property.</p>
	 */
	public void setTransient(boolean transientFlag) {
		this.transientFlag = transientFlag;
	}

	/**
	 * Gets the message unmatched.
	 * 
	 * @return the message unmatched
	 */
	private static String getMessageUnmatched(){
		return ResourceHandler.getString("MaskConverter.ConversionErrorSourcestringisunma");
	}
}
