package com.ibm.xsp.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;

import java.util.ArrayList;

public class ValueBindingUtil {

    /**
     * UI language expression type
     */
    public static final String    LANG_EL          = "el";
    
    /**
     * String fragments to identify a runtime Formula Language ValueBinding
     */
    public static final String    VBL_START       = "#{";
    public static final String    VBL_END         = "}";
    
    /**
     * String fragments to identify a loadtime Formula Language ValueBinding
     */
    public static final String    VBLX_START       = "${";
    public static final String    VBLX_END         = "}";

    /**
     * Delimeter between any of the multiple characteristics of 
     * a loadtime or runtime ValueBinding
     */
    public static final String    STR_DELIM = ":";
    public static final char      CHAR_DELIM = ':';
    
    /**
     * ValueBinding Type
     */
    public static final int RUNTIME_EXPRESSION  = 1;
    public static final int LOADTIME_EXPRESSION = 2;

    /**
     * Return the expression a String of type
     */
    public static String getExpressionString(String qualifier, String expr, int type) {
        // An empty or null qualifier is simply omitted below; the expression still gets its
        // delimiters.
        StringBuilder b = new StringBuilder();
        if (type == LOADTIME_EXPRESSION) {
            b.append(VBLX_START);
        } else {
            b.append(VBL_START);
        }
        if (StringUtil.isNotEmpty(qualifier)) {
            b.append(qualifier);
            b.append(CHAR_DELIM);
        }
        b.append(expr);
        // Both closing delimiters are "}", so VBL_END serves loadtime expressions too.
        b.append(VBL_END);
        return b.toString();
    }
    
    public static boolean isValueBindingExpression(String expr){
        return isLoadtimeExpression(expr)||isRuntimeExpression(expr);
    }

    public static boolean isLoadtimeExpression(String expr) {
        return isExpression(expr, VBLX_START, VBLX_END);
    }

    public static boolean isRuntimeExpression(String expr) {
        return isExpression(expr, VBL_START, VBL_END);
    }    

    /**
     * True when sep1 occurs and sep2 occurs at or after it; for "a}#{b" with "#{" and "}" the
     * match is the brace after "#{", not the earlier one.
     */
    public static boolean isExpression(String expr, String sep1, String sep2) {
        // Check
        if (expr == null){
            return false;
        }
    
        // FIXME - simplify
        int pStart = expr.indexOf(sep1);
        do {
            if (pStart == -1){
                return false;
            }
            // The search starts at pStart, so when sep2 is part of sep1 it can match inside the
            // opening delimiter itself.
            int pEnd = expr.indexOf(sep2, pStart);
            if (pEnd != -1){
                return true;
            }
            // Reached only when pEnd is -1, so the next pass returns false; the loop never runs
            // more than twice.
            pStart = pEnd;
        } while (true);
    }
      

    /**
     * Convert a loadtime expression ${...} expressions into a runtime #{...} 
     */
    public static String convertLoadtimeExpression(String value) {
        if (value == null) {
            return null;
        }

        // Convert if necessary the loadtime ${...} expressions
        int pLast = 0;
        int pStart = value.indexOf("${");
        StringBuilder b = new StringBuilder();
        while (pStart != -1) {
            // Protect against ' or " immediately preceeding ${
            if ((pStart>0) && ((value.charAt(pStart-1)=='\'')||(value.charAt(pStart-1)=='\"'))) {
                pStart = value.indexOf("${",pStart+"${".length());
                continue;
            }
            
            // Only the presence of a closing brace is checked; the brace itself stays in place and
            // is copied later with the rest of the text.
            int pEnd = value.indexOf("}", pStart);
            if (pEnd == -1) {
                // No closing brace: leave the rest unconverted
                break;
            }
            
            // Append unmatched data and convert the loadtime expression
            b.append(value.substring(pLast, pStart));
            b.append("#{");

            // Only the two-character opener is replaced, so "a${x}b" becomes "a#{x}b" with the
            // body and brace kept from the source.
            pLast = pStart + "${".length();
            pStart = value.indexOf("${", pLast);
        }
        // Copies everything after the last converted opener, including unconverted "${" sequences
        // and the original closing braces.
        if (pLast < value.length()) {
            b.append(value.substring(pLast, value.length()));
        }
        return b.toString();
    }

    /**
     * Return the prefix of a simple expression, or "el" when it has none.
     */    
    public static String getPrefix(String expression) {
        // Complex or plain text yields "el", the same as a simple expression with no prefix.
        if(!isSimpleExpression(expression)) {
            return LANG_EL;
        }
        String inner = stripDelimiters(expression);
        // Only the first ':' separates the prefix, so "#{a:b:c}" gives "a".
        int p = inner.indexOf(STR_DELIM);
        return (p==-1)? LANG_EL: inner.substring(0,p);
    }
    
    /**
     * Return the body of a simple expression without its delimiters
     * and without its prefix; eg returns xyz from #{xyz}, #{pfx:xyz}
     * or ${xyz}
     * 
     * Instead of a full parse, we take the expression to pieces using
     * the delimieters.
     */
    public static String parseSimpleExpression(String expression) {
        // This parser does not match the JSF expression grammar. 
        // It parses the expression by part, and is then a bit more tolerant with invalid expressions/characters
        if (!isSimpleExpression(expression)){
            // Callers must check isSimpleExpression first; anything else throws rather than
            // returning a partial result.
            throw new UnsupportedOperationException(ResourceHandler.getLoggingString("err.ValueBindingUtil.Complexexpressionscannotbesplitin"));
        }
        // Ok Strip the known Delimiters and Check the return values
        String stripped = stripDelimiters(expression);
        int p = stripped.indexOf(STR_DELIM);
        // Everything after the first ':' is kept, so "#{a:b:c}" gives "b:c".
        return (p==-1)? stripped: stripped.substring(p+1);
    }

    /**
     * Strip the delimiters from the value binding expression; eg returns the 
     * xyz from #{xyz} or ${xyz}
     * 
     * Instead of a full parse, we take the expression to pieces using
     * the delimieters.
     */
    public static String stripDelimiters(String expression) {
        if(isSimpleRuntimeExpression(expression)) {
            return expression.substring(VBL_START.length(),expression.length()-VBL_END.length());
        }
        if(isSimpleLoadtimeExpression(expression)) {
            return expression.substring(VBLX_START.length(),expression.length()-VBLX_END.length());
        }
        // Non-simple input is returned unchanged, not stripped.
        return expression;
    }    

    /**
     * Check the value binding expression is simple i.e. is the form #{xyz} or ${xyz} 
     */
    public static boolean isSimpleExpression(String expression) {
        return isSimpleLoadtimeExpression(expression) 
                || isSimpleRuntimeExpression(expression);
    }

    /**
     * Check the value binding runtime expression is simple i.e. is the form #{xyz}
     * 
     * FIXME Replace with full parse
     */
    public static boolean isSimpleRuntimeExpression(String expression) {
        // A null expression throws here; unlike isExpression there is no null check.
        int len = expression.length();
        // At least "#{}" (three chars) is needed; "#{" followed by any text ending with "}" counts
        // as simple, even "#{a}+#{b}".
        if(len>=VBL_START.length()+VBL_END.length()) {
            if(expression.charAt(0)=='#'
                && expression.charAt(1)=='{'
                && expression.charAt(len-1)=='}') {
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Check the value binding load time expression is simple i.e. is the form ${xyz}
     * 
     * FIXME Replace with full parse
     */
    public static boolean isSimpleLoadtimeExpression(String expression) {
        int len = expression.length();
        if(len>=VBLX_START.length()+VBLX_END.length()) {
            if(expression.charAt(0)=='$'
                && expression.charAt(1)=='{'
                && expression.charAt(len-1)=='}') {
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Check if the expression is a compound expression i.e. contains 
     * one or more "embedded expressions".
     * 
     */
    public static boolean isMultiPartExpression(String expression) {
        return getMultiPartExpressionParts(expression)!=null;
    }
    
    
    /**
     * Return the expressions parts of a compound expression 
     * and return null if not a multi part expression
     * 
     * FIXME \# actually means the value binding is not embedded
     */
    public static String[] getMultiPartExpressionParts(String expression) {
        // A simple expression is only multi part if it contains another #{
        if(isSimpleRuntimeExpression(expression)) {
            // Searches from index 2, past the opening "#{", for a second "#{"; without one the
            // simple expression is a single part.
            int p = expression.indexOf('#',2);
            if (p<0 || expression.indexOf(VBL_START,p)<0){
                return null;
            }
        }
        if(isRuntimeExpression(expression)) {
            // Parse the value binding into its constituent part
            String[] stop = parseMultiPartExpression(expression);
            // Is the case of a Simple Expressions (e;g.; <a href="/#{xx}/index.html">yy</a>
            if(stop.length>1) {
                // Whether this is a simple expression surrounded by "other"
                for(int i=0; i<stop.length; i++) {
                    // A part counts only when it has an explicit non-"el" prefix; plain #{...}
                    // parts alone do not make the expression multi-part.
                    if(isSimpleRuntimeExpression(stop[i]) 
                        && !LANG_EL.equals(getPrefix(stop[i]))) {
                        return stop;
                    }
                }
            }
        }
        // Also null for expressions with no "#{" and a closing "}" after it.
        return null;
    }    

    
    /**
     * Parse an expression (StringValueBiding) and convert it to a list
     * of the constant string and embedded value bindings.
     */
    public static String[] parseMultiPartExpression(String expression) {
        ArrayList<String> stop = new ArrayList<String>();

        // Local state to separate Constant & Expressions
        int s = 0;                // Start index of the current part
        int len = expression.length();
        boolean isVB = false;
        boolean insideStrConst = false;
        char strConstDelimiter = ' ';
        int accoladeCount = 0;

        // Does not check for a '}' inside a valid ValueBinding (but can appear in a String const)
        // Does return invalid fragment...
        for(int i=0; i<len; ++i) {
            char c = expression.charAt(i);

            // Check for a single Respect the \ Characters (does not start a )
            if(!insideStrConst && c == '#' && (i==0 ||expression.charAt(i-1)!='\\') 
              && i+1<len && expression.charAt(i+1)=='{') {
                isVB = true;
                // Continue to ++ index
                ++i;
                // Add the previous Part into the stopover stop
                if(i-(s+1)>0) {
                    stop.add(expression.substring(s, i-1));
                }
                // Start of the part of the expression into the stopover stop
                s = i-1;
            }
            // If we are currently inside a VB, check if we have reached the end
            else if(!insideStrConst 
                && isVB && accoladeCount==0 && c=='}') {
                isVB = false;
                // Add the Value Binding Expression to the stopover Stop
                stop.add(expression.substring(s, i+1));
                // Start of the part of the expression into the stopover stop
                s = i+1;
            }
            // Check if the expression is inside a String // don't parse this
            else if(isVB 
                   && (c=='\"' || c=='\'')
                   && i>0
                   && expression.charAt(i-1)!='\\') {
                // Check if the IInside is the same delimiter, in which case we are now outside
                if(insideStrConst 
                    && c==strConstDelimiter) {
                    insideStrConst=!insideStrConst;
                // Ok we are now inside the String constant
                }else if(!insideStrConst){
                    insideStrConst=!insideStrConst;
                    strConstDelimiter=c;
                }
            }
            // Check for a Basic & simple Check of an Accolade Count
            else if(!insideStrConst 
              && isVB && c=='{') {
                accoladeCount++;
            }else if(!insideStrConst 
              && isVB && accoladeCount>0 && c=='}') {
                accoladeCount--;
            }
        }
        // Add the remaining to the stopover Stop
        if(s<len) {
            stop.add(expression.substring(s));
        }

        return StringUtil.toStringArray(stop);
    }

    /**
     * Split an expression of the form #{formulaName:xyz} into the formula
     * name and the value binding expression, after stripping the delimiters
     * and the given language prefix.
     */
    public static String[] splitFormula(String lang, String expr) {
        // Check if this expression contains a ValueBinding Prefix then strip it
        String raw = stripDelimiters(expr);
        // The prefix is stripped only when lang is followed by a ':'.
        if(raw.startsWith(lang+CHAR_DELIM)) {
            raw = raw.substring(lang.length()+1);
        }
        // Extract the ValueBinding Formula and the ValueBinding Expression
        // #{formula}
        // #{formula:vb}
        // #{lang:formula:vb}
        // ${formula}
        int p = raw.indexOf(CHAR_DELIM);
        // Split at the first ':' only, so "#{f:a:b}" gives "f" and "a:b".
        return (p==-1)
            ? new String[]{raw}
            : new String[]{raw.substring(0, p), raw.substring(p+1)};
    }
}
