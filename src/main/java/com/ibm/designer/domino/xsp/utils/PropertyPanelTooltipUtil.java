/*
 * Builds property-panel tooltip text from a property's designer-extension description and wraps
 * long text into lines. It also reads the preference that controls whether these tooltips are
 * shown. getTooltipString looks up the property in the FacesDefinition, takes its extension's
 * description, and passes any non-empty text to formatTooltip.
 */
package com.ibm.designer.domino.xsp.utils;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.PropertyDesignerExtension;
import com.ibm.xsp.registry.FacesDefinition;

public class PropertyPanelTooltipUtil {
    /**
     * This is the minimum number of characters in a wrapped line before a break; a break is made
     * only at a space.
     */
    private static final int MAX_LEN = 70;
    
    public static String getTooltipString(FacesDefinition fDef, String propertyName) {
        String tooltipStr = null;
        if (fDef != null) {
            PropertyDesignerExtension ext = DesignerExtensionUtil.getPropertyExtension(fDef.getProperty(propertyName));
            if (ext != null) {
                tooltipStr = ext.getDescription();
                if (StringUtil.isNotEmpty(tooltipStr)) {
                    tooltipStr = formatTooltip(tooltipStr);
                }
            }
        }
        // The result is null when fDef is null or there is no extension, and an empty description
        // is returned without formatting.
        return tooltipStr;
    }
    
    public static boolean showTooltips() {
        return DominoPreferenceManager.getInstance().getBooleanValue("domino.prefs.show.tooltip.prop.panels", false); //$NON-NLS-1$
    }
    
    /**
     * Text of 70 characters or fewer, and null, are returned unchanged. Otherwise each pass jumps
     * 70 characters ahead, scans forward to the next space, appends the chunk, and drops that
     * space. Example: for 100 characters with the first space at index 75, the chunk 0..75 is
     * appended, then a newline, then characters 76 to the end.
     */
    public static String formatTooltip(String inStr) {
        if (StringUtil.isNotEmpty(inStr) && inStr.length() > MAX_LEN) {
            StringBuffer out = new StringBuffer();
            int nextindex = 0;
            int offset = 0;
            while (offset < inStr.length()) {
                // A newline goes before every chunk except the first, because offset is still
                // below MAX_LEN only on the first pass.
                if (offset >= MAX_LEN) {
                    out.append("\n"); //$NON-NLS-1$
                }
                offset += MAX_LEN;
                if (offset < inStr.length()) {
                    char c = inStr.charAt(offset);
                    while(!Character.isSpaceChar(c)) {
                        offset++;
                        if (offset >= inStr.length()) {
                            break;
                        }
                        c = inStr.charAt(offset);
                    }
                    if (Character.isSpaceChar(c)) {
                        out.append(inStr.substring(nextindex, offset));
                        nextindex = offset + 1;
                    } else {
                        // When no space follows, the rest of the string is appended as one
                        // unbroken line; offset has reached the end, so the loop stops.
                        out.append(inStr.substring(nextindex));
                    }
                } else {
                    out.append(inStr.substring(nextindex));
                }
            }
            return out.toString();
        } else {
            return inStr;
        }
    }
}
