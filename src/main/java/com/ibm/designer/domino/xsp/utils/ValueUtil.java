package com.ibm.designer.domino.xsp.utils;

import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.scripting.JSFScriptContent;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.w3c.dom.Element;

public class ValueUtil {
	public static final int MAX_UI_LENGTH = 50; // max length to show in a ui table item

	private static final String DOTS = "..."; //$NON-NLS-1$
	
	/**
	 * Resolved once when the class loads, so later resource changes are not picked up.
	 */
	private static final String COMPUTED_DEFAULT = ResourceHandler.getString( "ValueUtil.str.editor.computed.value" ); //$NON-NLS-1$

	public static String createPageEditorDisplayValue( Element elem, String value, boolean strictScript ) {
		return createDisplayValue( elem, value, true, strictScript );
	}
	
	private static String createDisplayValue( Element elem, String value, boolean shortString, boolean strictScript ) {
		String expString;

		if ( StringUtil.isEmpty( value ) ) { // REVIEW: it really shouldn't be empty --> should this be an assert?
			// Null or empty values, and plain values that are not computed, are returned
			// unchanged.
			return value;
		}
		if ( ! ComputedValueUtils.isStringComputed( value ) ) {
			return value; // no need to prettify the string
		}
		
		// The long form always shows the generic computed text, with no parsing.
		if ( ! shortString ) { // we need to return the default right away
			return COMPUTED_DEFAULT;
		}

		JSFScriptContent content = new JSFScriptContent( value );
		String language = content.getPart("language"); //$NON-NLS-1$
		String settings = content.getPart("mode"); //$NON-NLS-1$
		
		expString = null;
		// Parse out the information within the brackets
		boolean strict = false;
		boolean simpleEL = ( content.isELScopeExpression() ||
				content.isELComponentExpression() ) ;
		// Strict parsing applies to simple EL expressions, or to languages other than client
		// JavaScript, undefined, server JavaScript and not in computed mode.
		if( strictScript && ( simpleEL ||
				!"com.ibm.designer.domino.scripting.javascript_client".equals( language ) && //$NON-NLS-1$
				!"com.ibm.designer.domino.scripting.undefined".equals( language ) && //$NON-NLS-1$
				!"computed".equals( settings ) && //$NON-NLS-1$
				!"com.ibm.designer.domino.scripting.javascript".equals( language ) ) ) { //$NON-NLS-1$
			strict = true;
		}
		if( strict  ) {

			if( "com.ibm.workplace.designer.ide.xpath.editor".equals( language ) ) { //$NON-NLS-1$
				// For XPath the text after the last colon, up to the last closing brace or the
				// end, is shown.
				int colon = value.lastIndexOf( ':' );
				if( colon != -1 ) {
					int close = value.lastIndexOf( '}' );   				
					if(close==-1){
						close = value.length();
					}
					expString = value.substring( colon+1, close );
				}

			} else if( "com.ibm.designer.domino.scripting.el".equals( language ) ) { //$NON-NLS-1$
				// For EL the part after the last dot is shown, or after the opening brace when
				// there is no dot.
				int dot = value.lastIndexOf( '.' );	
				if ( dot == -1 ) {
					dot = value.indexOf( '{' );
                }
				if ( dot != -1 ) {
					int close = value.lastIndexOf( '}' );   				
					if(close==-1){
						close = value.length();
					}
					boolean isVar = false;
					// an expression ending with [...] shows the bracketed part
					int last = close - 1;
					// A trailing bracket shows its contents when they are plain text; a computed
					// index falls back to the text after the dot.
					if ( last > 0 && value.charAt( last ) == ']' ) {
						close = last;
						int open = value.lastIndexOf( '[' );
						if ( open > -1 && open + 1 < close ) {
							expString = value.substring( open+1, close );
							if ( ! ComputedValueUtils.isStringComputed( expString ) ) {
								isVar = true;
							}
						}
					}

					if (isVar == false ) {
						expString = value.substring( dot+1, close );
					}
				}
			}

            if ( expString != null ) {
                if ( expString.length() > MAX_UI_LENGTH ) {
                    // Keeps the last MAX_UI_LENGTH characters after the dots: 60 characters give
                    // an offset of 13, so dots plus 47 characters make 50.
                    int dotsLen = expString.length() - MAX_UI_LENGTH + DOTS.length();
                    StringBuffer sb = new StringBuffer();
                    sb.append( DOTS );
                    sb.append( expString.substring( dotsLen ) );
                    expString = sb.toString();
                }
                return expString;
            }
            else {
                return value;
            }
		}
        else {
        	// REVIEW on this part of the 'view' of the values. This seems so wrong
			DominoPreferenceManager prefmgr = DominoPreferenceManager.getInstance();
			boolean scriptSnippet = prefmgr.getBooleanValue("domino.prefs.script.snippet.enable", false); //$NON-NLS-1$
			if( scriptSnippet ) {
				// Throws NumberFormatException if the snippet length preference is not a number.
				int max = Integer.parseInt( prefmgr.getValue( "domino.prefs.script.snippet.length", false ) ); //$NON-NLS-1$
				// The prefix length grows by the language name so the snippet budget counts only
				// the expression text.
				int dots = 2; // length of the "#{" prefix
				
				if( "com.ibm.designer.domino.scripting.el".equals( language ) ) { //$NON-NLS-1$
						// Check for both ${el and #{el
					StringBuffer sb = new StringBuffer("${"); //$NON-NLS-1$
					sb.append("el"); //$NON-NLS-1$
					if (value.startsWith(sb.toString()) ){
                        dots += "el".length(); //$NON-NLS-1$
					} else {
						sb.replace(0,2,"#{");//$NON-NLS-1$
						if (value.startsWith(sb.toString()) ){
	                        dots += "el".length(); //$NON-NLS-1$
						}
					}
				} else if ( "com.ibm.designer.domino.scripting.javascript_client".equals( language ) ) { //$NON-NLS-1$
					dots += "javascript".length(); //$NON-NLS-1$
				} else if ( "com.ibm.workplace.designer.ide.xpath.editor".equals( language ) ) { //$NON-NLS-1$
					dots += "xpath".length(); //$NON-NLS-1$
				} 			
				
				// The first character is always dropped; a long value is cut and closed with dots
				// and a brace.
				if( value.length() > max + dots ) {
	                StringBuffer sb = new StringBuffer(value.substring(1,max + dots));	                
	                sb.append( DOTS );
	                sb.append("}"); //$NON-NLS-1$
	                return sb.toString();
				} else {
					return value.substring(1,value.length());
				}
			} else {
				String id = createIdDisplayValue(elem);
				// Without an id, callback elements show their raw value instead of the generic
				// computed text.
				if (StringUtil.equals(id, COMPUTED_DEFAULT)){ 
					// REVIEW: this is a special case hack to make the display
					// of data on the event handlers work.
					if ( elem != null && StringUtil.equals("callback", elem.getLocalName())){ //$NON-NLS-1$
						return value;
					}
				}
				return id;
			}
			
		}
	}
	
	/**
	 * An element with an id shows it in braces, such as "{button1}"; otherwise the generic
	 * computed text is returned.
	 */
	public static String createIdDisplayValue(Element elem) {
		String id = null;
		
		if (elem != null) {
			id = FormModelUtil.getAttribute(elem, "id"); //$NON-NLS-1$
		}

		if( StringUtil.isEmpty( id ) ){
            return COMPUTED_DEFAULT;
        }

        StringBuffer sb = new StringBuffer();

        sb.append("{"); //$NON-NLS-1$
        sb.append(id);
        sb.append( "}" ); //$NON-NLS-1$
        
		return sb.toString();
	}
		public static String createDisplayValue(String value) {
			return createDisplayValue( null, value, false, false );
	}

}
