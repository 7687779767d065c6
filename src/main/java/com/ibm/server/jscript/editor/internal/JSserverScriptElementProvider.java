/*
 * Parses the whole document text and returns its outline list. While the script has errors, it
 * returns the last non-empty outline kept in a static field shared by every instance.
 */
package com.ibm.server.jscript.editor.internal;

import com.ibm.jscript.ParserResult;
import com.ibm.jscript.JSContext;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;

public class JSserverScriptElementProvider {
    static ArrayList oldList = null;    

	public JSserverScriptElementProvider () {
		super();
	}

	/**
	 * @param input
	 * @return "input" document displayable element.
	 */
    public List getContentElements(Object input) {

        ParserResult pr = JSContext.getStaticContext().parseScript(((IDocument)input).get(), true);
        ArrayList list = pr.getOutlineList();
        
        // An empty outline never replaces the kept one.
        if (!list.isEmpty()) oldList = list;
        
        if (pr.getErrorCount() > 0) {
            // This is null if no non-empty outline has been kept since the last error-free parse.
            return oldList;
        }
        else {
            // An error-free parse clears the kept outline.
            oldList = null;
            return list;
        }
    }
}
