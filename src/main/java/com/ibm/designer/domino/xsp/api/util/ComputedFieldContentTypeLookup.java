/*
 * Builds the fixed list of content-type choices that this lookup offers as code/label pairs. Two
 * built-in entries, text and html, come first, followed by each content type returned by
 * ContentTypeRenderer services that ExtensionManager finds. The constructor fills two parallel
 * arrays once. size, getCode and getLabel then read those arrays by index, falling back to 0 or an
 * empty string when the data is absent.
 */
package com.ibm.designer.domino.xsp.api.util;

import com.ibm.commons.extension.ExtensionManager;
import com.ibm.commons.iloader.node.lookups.api.AbstractLookup;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.xsp.renderkit.ContentTypeRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComputedFieldContentTypeLookup extends AbstractLookup
{
    private String[] labels;
    private String[] codes;

    public ComputedFieldContentTypeLookup() {
    	if (labels == null){
        	init();
        }
    }
    
	private void init() {
		// Only results that are ContentTypeRenderer instances are used, and a renderer returning a
		// null array adds nothing.
		List<Object> contentTypeSVs = ExtensionManager.findServices(null,null ,"com.ibm.xsp.renderkit.ContentTypeRenderer");
		if (contentTypeSVs.isEmpty()){
			Collections.emptyList();
		}
		List<String> e = new ArrayList<String>();
		for (Object object : contentTypeSVs) {
			if (object instanceof ContentTypeRenderer) {
				String[] contentTypeArray = ((ContentTypeRenderer)object).getContentTypes();
				if(contentTypeArray != null) {
					for (String contentType : contentTypeArray) {
						e.add(contentType);
					}
				}
			}
		}
		List<String> lp = new ArrayList<String>();
		List<String> lc = new ArrayList<String>();
		// Labels are localized through ResourceHandler while codes stay fixed, so text sits at
		// index 0 and html at index 1.
		lp.add(ResourceHandler.getString("ComputedFieldContentTypeLookup.Text")); //$NON-NLS-1$
		lc.add("text"); //$NON-NLS-1$
		lp.add(ResourceHandler.getString("ComputedFieldContentTypeLookup.HTML")); //$NON-NLS-1$
		lc.add("html"); //$NON-NLS-1$
		for (String ev : e) {
			// The entry is split at its first "|", so "x|Y" gives code "x" and label "Y". An entry
			// without "|" serves as both code and label.
			if (ev.indexOf("|") != -1) { //$NON-NLS-1$
				String code = ev.substring(0, ev.indexOf("|")); //$NON-NLS-1$
				String label = ev.substring(ev.indexOf("|")+1); //$NON-NLS-1$
				lc.add(code);
				lp.add(label);
			} else {
				lc.add(ev);
				lp.add(ev);
			}
		}
		// lc and lp always grow together, so both arrays have the same length and index i pairs a
		// code with its label.
		this.codes = lc.toArray(new String[0]);
		this.labels= lp.toArray(new String[0]);
	}

	public int size() {
		if (codes == null) {return 0;}
        return (codes.length);
    }

    public String getCode(int index) {
        // An index at or past the end yields an empty string rather than an exception.
        if (codes == null || codes.length <= index) {return "";} //$NON-NLS-1$
        return codes[index];
    }

    public String getLabel(int index) {
        if (labels == null || labels.length <= index) {return "";}  //$NON-NLS-1$
        return labels[index];
    }
}
