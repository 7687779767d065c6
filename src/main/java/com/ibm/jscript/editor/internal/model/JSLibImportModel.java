package com.ibm.jscript.editor.internal.model;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.JavaScriptSourceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class to display the tree of a js library source file.
 *
 */
public class JSLibImportModel implements IJSElementModel {
	
	private JavaScriptSourceInfo jsSourceInfo;
	private List membersList;
	
	
	public JSLibImportModel(JavaScriptSourceInfo jssourceinfo) {
		this.jsSourceInfo = jssourceinfo;
	}

	/* (non-Javadoc)
	 * @see IJSElementModel#getName()
	 */
	public String getName() {
        return jsSourceInfo.getName();
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#getMembers()
	 */
	public List getMembers(JSContext jscontext) {	
		
		// With no source info or no library the node has no members; nothing is cached, so a later
		// call checks again.
		if ((this.jsSourceInfo == null) || (this.jsSourceInfo.getLibrary() == null))
			return Collections.EMPTY_LIST;
		
		// The list is built once and the same instance is returned afterwards, so later library
		// changes are not seen.
		if (this.membersList != null)  	// if the content has been populated already then just return the same data
			return this.membersList;
		else {
			int objectCount = this.jsSourceInfo.getLibrary().getObjectCount();
			membersList = new ArrayList();
			for (int i=0; i< objectCount; i++) {
				JavaScriptSourceInfo.JSObject jsObject = this.jsSourceInfo.getLibrary().getObject(i);
				JSObjectModel jsObjectModel = new JSObjectModel(jsObject);
				membersList.add(jsObjectModel);
			}
		}
		return membersList;
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#hasChildren()
	 */
	public boolean hasChildren(JSContext jscontext) {
	  // Reports no children even when getMembers would return some, so the viewer does not offer
	  // to expand this node.
	  return false;
	}
	
	public String getLabel() {
		return getName();
	}

}
