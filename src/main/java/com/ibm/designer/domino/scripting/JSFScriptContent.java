/*
 * Splits a JSF value expression into language, mode, document and text parts in the constructor,
 * and getJSFExpression rebuilds an expression string from those parts. The parts live in mutable
 * fields that getPart and setPart read and write by IScriptContent part ID, so a changed part
 * shows up in the next getExpression call. Helper checks classify EL content by its document name
 * or dotted text, and main prints the split and the recomposed string for sample inputs.
 */
package com.ibm.designer.domino.scripting;

import com.ibm.commons.util.FastStringBuffer;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.vbparser.ValueBindingParser;

/**
 * This class represents the JSF script object which is based on an el-value-expression.
 * 
 */
public class JSFScriptContent implements IScriptContent {
	/**
	 * language holds an LG_* id or, for an unknown prefix, the prefix as written; mode stays null
	 * when no ${ or #{ opener was found; document is the EL root name or XPath document alias;
	 * text is the remaining body.
	 */
	private String language;
	private String mode;
	private String document;
	private String text;
	private boolean fixedMode=false;
	private String[] _languages=null;

	/**
	 * Creates a new JSFScriptContent from a string
	 * @param text
	 */
	public JSFScriptContent( String text ) {
		// Default: language stays undefined and text stays the trimmed input unless the binding is
		// a single string that starts with ${ or #{.
		this.language = LG_UNDEFINED;
		// apply a left trim
		if( StringUtil.isNotEmpty(text) ) {
			// Strips leading whitespace one character at a time so the opener tests below can
			// match; trailing whitespace is kept.
			while( text.length()>0 ) {
				char c = text.charAt(0);
				if( !Character.isWhitespace(c) ) {
					break;
				}
				text = text.substring(1);
			}
		}

		this.text = text;
		
		Object binding = null;
		try {
			// If the parser fails for any reason, the raw text is used as the binding.
			binding = ValueBindingParser.parse(text);
		}catch(Throwable t) {
			binding=text;
			this.language = LG_UNDEFINED;
			this.text = text;
		}
		
		boolean multiExpr = false;
		// With several strings, multiExpr is set and mode detection is skipped, so the content
		// stays undefined with the whole trimmed text.
		if( binding instanceof String[] ) {
			if( ((String[])binding).length>0 ) {
				// take the first one 
				multiExpr = ((String[])binding).length >1;
				binding = ((String[])binding)[0];
			}
		}
		if( binding instanceof String && !multiExpr ) {
			String expr = (String)binding;
			if( expr.startsWith("${") ) { //$NON-NLS-1$
				mode = MODE_COMPUTED;
				// Drops the two-character opener and the last character: "${a.b}" becomes "a.b".
				expr = expr.substring(2,expr.length()-1);
			}else
			if( expr.startsWith("#{") ) { //$NON-NLS-1$
				mode = MODE_VALUEBINDING;
				expr = expr.substring(2,expr.length()-1);
			}

			if( mode!=null ) {
				// extract the language
				int p=getIdPart(expr);
				// A colon with no quote before it marks a language prefix, matched
				// case-insensitively; an unknown prefix such as "unknown" is kept as the language.
				if( p>=0 ) {
					language = expr.substring(0,p);
					expr = expr.substring(p+1);
					
					if( language.equalsIgnoreCase(LG_XPATH_LITERAL)  ) {
						language = LG_XPATH;
					}else
					if( language.equalsIgnoreCase(LG_EL_LITERAL)  ) {
						language = LG_EL;
					}else
					if( language.equalsIgnoreCase(LG_JAVASCRIPT_LITERAL) ) {
						language = LG_SERVER_JAVASCRIPT;
					}
				}else{
					language = LG_EL;
				}
				
				// if it's XPath ==> try to find a document id alias
				if( language.equals(LG_XPATH) ) {
		            // first extract the doc   
		            p=getIdPart(expr);
		            // For "xpath:mydoc:/c/d" the language split leaves "mydoc:/c/d", and this
		            // second split gives document "mydoc" and text "/c/d".
		            if( p>=0 ) {
		            	document = expr.substring(0,p);
		            	expr = expr.substring(p+1);
		            }
		        } else
		        if( language.equals(LG_EL) ) {
		        	// doc can be found up to the first . excepts if what's before the "." looks like an expression
		        	int q = getElIdPart(expr);
		        	// q equals the length when there is no '.' or '[', so "a" gives document "a"
		        	// and empty text; "a[0]" steps back to keep the bracket (document "a", text
		        	// "[0]"); "a.b" drops the dot (document "a", text "b").
		        	if( q>=0 && q<=expr.length() ) {
		        		document = expr.substring(0,q);
		        		if( expr.length() > q) {
		        			char c = expr.charAt(q);
		        			if(('[' == c) ) {
		        				q--;
		        			}
		        		expr = expr.substring(q+1);
		        		} else {
		        			expr = ""; //$NON-NLS-1$
		        		}
		        	}
		        }
				
				this.text = expr;
			}
		}
	}
	
	/**
	 * Returns the first colon's index, or -1 when there is none or a quote precedes it, so colons
	 * inside string literals are not treated as separators.
	 */
	private int getIdPart( String expr) {
        int p = expr.indexOf(':');
        if( p>=0 ) {
            // check that there are no "'" or """ before															
            String s = expr.substring(0,p);
			if( s.indexOf('\'')<0 &&		
			    s.indexOf('"')<0   	 ) {
		        return p;
		    }
        }
    	return -1;
	}

	/**
	 * Separate the document path identifier from the bean expression
	 * @param exp
	 * @return the index of the document path identifier
	 */
	private int getElIdPart( String expr) {
        // Uses whichever of the first '.' or '[' comes earlier ("a[0].b" gives 1), the length when
        // neither occurs, and -1 when a quote precedes the separator.
        int dotIndex = expr.indexOf('.');
        int openBracketIndex = expr.indexOf('[');
        if (openBracketIndex != -1){
        	if ( dotIndex > openBracketIndex) {
        		dotIndex = openBracketIndex;
        	}
        	if (dotIndex == -1) {
        		dotIndex = openBracketIndex;
        	}
        }
        if( dotIndex>=0 ) {
            // check that there are no "'" or """ before															
            String s = expr.substring(0,dotIndex);
			if( s.indexOf('\'')<0 &&		
			    s.indexOf('"')<0   	 ) {
		        return dotIndex;
		    }
        } else if (dotIndex == -1){
        	return expr.length();
        }
    	return -1;
	}

	
	/**
	 * Returns a new default array on each call until setAcceptedLanguages supplies one.
	 */
	public String[] acceptedLanguages() {
		if( this._languages==null ) {
			return new String[]{ LG_SERVER_JAVASCRIPT,LG_XPATH,LG_EL,LG_UNDEFINED};
		}
		return _languages;
	}
	
	public String getJSFExpression() {
		// Undefined content was never split, so it is returned exactly as stored.
		if( language.equals(LG_UNDEFINED) ) {
			return text;
		}
		
		// trimmed copy, only used to detect an empty expression
		String trimmed = StringUtil.trim(text);
		
		// A blank expression with no document is returned without delimiters.
		if( StringUtil.isEmpty(trimmed) && StringUtil.isEmpty(document) ) {
			return trimmed;
		}
		
		FastStringBuffer sb = new FastStringBuffer();
		// The opener follows the mode; with no mode, "#{" is used unless the language is
		// LG_JAVASCRIPT.
		if ( StringUtil.equals(MODE_VALUEBINDING,mode) ) {
			sb.append("#{");
		}else
		if ( StringUtil.equals(MODE_COMPUTED,mode) ) {
			sb.append("${");
		}else
		if ( !language.equals(LG_JAVASCRIPT) ) {
			sb.append("#{");
		}

		
		if( language.equals(LG_XPATH) ) {
			sb.append("xpath:");
		}else
		if( language.equals(LG_SERVER_JAVASCRIPT) ) {
			sb.append("javascript:");
		}else
		if( !language.equals(LG_EL) && !language.equals(LG_JAVASCRIPT) && !language.equals(LG_COMPONENTPARAM) ) {
			sb.append( language + ":" ); //$NON-NLS-1$
		}

		// take care of EL mode: 
		if( language.equals(LG_EL)) {
			// Mirrors the constructor split, so EL in computed mode with document "a" and text "b"
			// rebuilds as "${a.b}", text "[0]" as "a[0]", and empty text as just "a".
			if( StringUtil.isNotEmpty(document) ) {
				if(StringUtil.isEmpty(text)) {
					sb.append( document );
					
				} else if( !text.startsWith("[") ) { //$NON-NLS-1$
					sb.append( document + "." ); //$NON-NLS-1$
				}else {
					sb.append(document);
				}
									
			}
		}
		
		if( language.equals(LG_XPATH) && !StringUtil.isEmpty(document) ) {
			sb.append( document + ":" ); //$NON-NLS-1$
		}

		sb.append(text);
		// The closing brace is left out only for LG_JAVASCRIPT.
		if( !language.equals(LG_JAVASCRIPT) ) {
			sb.append("}");
		}
		
		return sb.toString();
	}
	
	public String getPart(String partId) {
		if( partId.equals(PART_LANGUAGE) ) {
			return language;
		}else
		if( partId.equals(PART_DOCUMENT) ) {
			return document;
		}else
		if( partId.equals(PART_MODE) ) {
			return mode;
		}else
		if( partId.equals(PART_TEXT) ) {
			return text;
		}else
		if ( partId.equals(PART_ELTEXT) ) {
			if  ( StringUtil.isNotEmpty(document) ) {				
				if ( StringUtil.isNotEmpty(text) && text.startsWith("[") ) { //$NON-NLS-1$
					return document+text;
				}else{
					return document+'.'+text;				
				}
			}else{
				return text;
			}
		}
		// Unknown part IDs yield null.
		return null;
	}
	
	public void setPart(String partId,String value) {
		if( partId.equals( PART_LANGUAGE) ) {
			language = value;
		}else
		if( partId.equals( PART_DOCUMENT) ) {
			document = value;
		}else
		if( partId.equals( PART_MODE) ) {
			mode = value;
		}else
		if( partId.equals( PART_TEXT) ) {
			text = value;
		}else
		if( partId.equals( PART_ELTEXT) ) {
			// parse or set
			int p = getElIdPart( value ); 
			// Unlike the constructor, a value with no '.' or '[' gets no document and stays whole
			// in text; "sessionScope.x" splits into document "sessionScope" and text "x".
			if( p>=0 && p < value.length() ) {
				// assume complex EL
				document = value.substring(0,p);
				
				char c = value.charAt(p);
				if ('[' == c) {
					p--;
				}
				
				value = value.substring(p+1);
				
			}else{
				document = null;
			}
			text = value;
		}
	}
	
	// IScriptContent
	public String getExpression() {
		return getJSFExpression();
	}
	public void setModeFixed(boolean mode) {
		this.fixedMode=mode;
	}
	public boolean isModeFixed() {
		return fixedMode;
	}
		
	// tests
	public static void main(String[] args) {
		// Each call prints the language, mode, document and text parsed from a sample, then its
		// recomposed expression.
		test("#{myexpr}");
		test("${myexpr}");
		test("#{myexpr}lll");
		test("ooo${myexpr}");
		test("${a.b}");
		test("${el:a.b}");
		test("${xpath:/a/b}");
		test("${xpath:mydoc:/c/d}");
		test("${javascript:a+b}");
		test("${unknown:a.b}");
	}
	private static void test(String exp){
		JSFScriptContent content = new JSFScriptContent( exp );
		System.out.println("Expression: '" + exp + "'" );
		System.out.println("    lang: " +  content.getPart( PART_LANGUAGE ) );
		System.out.println("    mode: " +  content.getPart( PART_MODE ) );
		System.out.println("    doc : " +  content.getPart( PART_DOCUMENT ) );
		System.out.println("    text: " +  content.getPart( PART_TEXT ) );
		System.out.println("    recomposed=> '" +  content.getJSFExpression() + "'");
		
	}
	public void setAcceptedLanguages( String[] strings) {
		_languages = strings;		
	}
	
	public String toString() {
		return JSFScriptContent.class.getName() + " - " + getJSFExpression();
	}
	
	/**
	 * True only for EL content whose document is one of five scope names; the text is not
	 * examined.
	 */
	public boolean isELScopeExpression(){
		String doc = this.document;
		if(StringUtil.isNotEmpty(doc) && StringUtil.equals(LG_EL,language)) {
			if(StringUtil.equals("sessionScope",doc)) { //$NON-NLS-1$
				return true;
			} else {
				if(StringUtil.equals("requestScope",doc)) { //$NON-NLS-1$
					return true;
				} else {
					if(StringUtil.equals("viewScope",doc)) { //$NON-NLS-1$
						return true;
					} else {
						if(StringUtil.equals("applicationScope",doc)) { //$NON-NLS-1$
							return true;
						} else {
							if(StringUtil.equals("pageScope",doc)) { //$NON-NLS-1$
								return true;
							}
						}
					}
				}
			}
		}
		
		return false;
	}
	
	public boolean isELComponentExpression(){
		String doc = this.document;
		if( StringUtil.isNotEmpty(doc)
		&& StringUtil.equals(LG_EL,language)) {
			if(				   StringUtil.equals("componentParameters",doc)) { //$NON-NLS-1$
				return true;
			}
		}
		
		return false;
	}

	public boolean isComplexElExpression(){
		
		String etext = this.text;
		// split drops trailing empty strings, so "a." yields one part and does not count while
		// "a.b" yields two; text with words separated by a space also counts.
		if(StringUtil.isNotEmpty(etext)){
			String[] parts = etext.split("\\."); //$NON-NLS-1$
			if ((parts != null) && (parts.length > 1)){
				return true;
			}

			String[] parts2 = etext.trim().split(" "); //$NON-NLS-1$
			if ((parts2 != null) && (parts2.length > 1)){
				return true;
			}
		}
		
		// A scope or componentParameters root makes the expression complex even when its text is
		// simple.
		if (isELScopeExpression() || isELComponentExpression()){
			return true;
		}
		
		return false;
	}
}
