/*
 * Builds the lookup's content-type choices as parallel code and label arrays. html is the only
 * built-in entry, and it is followed by each type contributed by ContentTypeRenderer services that
 * ExtensionManager finds. The constructor fills the arrays once, and size, getCode and getLabel
 * read them by index.
 */
package com.ibm.designer.domino.xsp.api.util;

import com.ibm.commons.extension.ExtensionManager;
import com.ibm.commons.iloader.node.lookups.api.AbstractLookup;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.xsp.renderkit.ContentTypeRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentTypeLookup extends AbstractLookup
{
    private String[] labels;
    private String[] codes;

    public ContentTypeLookup() {
    	if (labels == null){
        	init();
        }
    }
    
	private void init() {
		List<Object> contentTypeSVs = ExtensionManager.findServices(null,null ,"com.ibm.xsp.renderkit.ContentTypeRenderer");
		if (contentTypeSVs.isEmpty()){
			Collections.emptyList();
		}
		List<String> e = new ArrayList<String>();
		for (Object object : contentTypeSVs) {
			if (object instanceof ContentTypeRenderer) {
				// Renderers returning null contribute no entries, and services of other types are
				// ignored.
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
		// html is always at index 0, and contributed types follow in service order.
		lp.add(ResourceHandler.getString("ContentTypeLookup.HTML"));
		lc.add("html");
		for (String ev : e) {
			// An entry "x|Y" becomes code "x" with label "Y", split at the first "|". Without "|",
			// the whole string is used for both.
			if (ev.indexOf("|") != -1) {
				String code = ev.substring(0, ev.indexOf("|"));
				String label = ev.substring(ev.indexOf("|")+1);
				lc.add(code);
				lp.add(label);
			} else {
				lc.add(ev);
				lp.add(ev);
			}
		}
		this.codes = lc.toArray(new String[0]);
		this.labels= lp.toArray(new String[0]);
	}

	public int size() {
		if (codes == null) {return 0;}
        return (codes.length);
    }

    public String getCode(int index) {
        // An index at or past the array length returns "" instead of failing.
        if (codes == null || codes.length <= index) {return "";}
        return codes[index];
    }

    public String getLabel(int index) {
        if (labels == null || labels.length <= index) {return "";}
        return labels[index];
    }
}
