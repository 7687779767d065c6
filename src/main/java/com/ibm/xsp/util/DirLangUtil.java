package com.ibm.xsp.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UIViewRootEx;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Utilities for reading the dir (directionality) and lang (language) properties 
 * of UIComponents, and for defining which languages are Right-to-Left.
 */
public class DirLangUtil {
    public static final String DIR = "dir";
    public static final String RTL = "rtl";
    public static final String LANG = "lang";
    
    
    //is it possible to find a list of these in the context?
    protected static final String LANG_ARABIC = "ar";
    protected static final String LANG_HEBREW = "he";
    protected static final String LANG_HEBREW_ALT = "iw";
    protected static final String LANG_URDU = "ur";
    protected static final String LANG_PERSIAN = "fa";
    protected static final String LANG_CZECH = "cs";
    protected static final String LANG_POLISH = "pl";
    
    /**
     * @param component
     * @return true if the provided component or its parents define the dir property with a RTL value (case is ignored)
     */

    public static boolean isRTL( UIComponent component) {
        // Walks from the component up to the root. The nearest component with a non-empty dir
        // decides, and any dir other than "rtl", ignoring case, means LTR and stops the search.
        UIComponent parentComp = component;  
        while ( parentComp != null ) {
            String dir = (String)parentComp.getAttributes().get(DirLangUtil.DIR);
            if ( StringUtil.isNotEmpty( dir ) ) {
                if ( StringUtil.compareToIgnoreCase( dir, DirLangUtil.RTL ) == 0 ) {
                    return true; // comp is RTL 
                }
                return false; // comp is LTR
            }
            
            //check if language is RTL
            String lang = (String)parentComp.getAttributes().get(DirLangUtil.LANG);
            if ( StringUtil.isNotEmpty( lang )) {
                return isLanguageRtl(lang);
            }
            else if ( parentComp instanceof UIViewRootEx ) {
                String localeLang = ((UIViewRootEx)parentComp).getLocale().getLanguage();
                if ( StringUtil.isNotEmpty(localeLang)) {
                    return isLanguageRtl( localeLang );
                }
            }
            
            parentComp = parentComp.getParent();
        }
           
        return false; // its LTR and none of its parents has been set RTL
    }
    /**
     * @param context
     * @return true if the language of the current view root locale is
     *         Czech or Polish
     */
    public static boolean isCzechPolish(FacesContext context){
        // Without a view root the answer is false.
        if (context.getViewRoot()!=null){
            String locale = context.getViewRoot().getLocale().getLanguage();
            if (StringUtil.isNotEmpty(locale)){
                if (locale.equalsIgnoreCase(LANG_CZECH)){ return true;}
                if (locale.equalsIgnoreCase(LANG_POLISH)){ return true;}
            }
        }
        return false;
    }
    /**
    * @param language
    * @return true if the provided language property defined a RTL value (case is ignored)
    */
    public static boolean isLanguageRtl ( String language ) {
        // Compared against the whole value, ignoring case, so only bare codes such as "ar" or "AR"
        // match. "iw" is listed because Java's Locale may report Hebrew under that code.
        if ( StringUtil.compareToIgnoreCase( language, LANG_ARABIC ) == 0 
             || StringUtil.compareToIgnoreCase( language, LANG_URDU ) == 0
             || StringUtil.compareToIgnoreCase( language, LANG_PERSIAN ) == 0
             || StringUtil.compareToIgnoreCase( language, LANG_HEBREW ) == 0
             || StringUtil.compareToIgnoreCase( language, LANG_HEBREW_ALT ) == 0
           ) {
            return true;
        }
    
        return false;
    }
}
