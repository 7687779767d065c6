/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.attrview;

import org.w3c.dom.NodeList;

import com.ibm.etools.attrview.AVContents;
import com.ibm.etools.attrview.AVEditorContextProvider;
import com.ibm.etools.attrview.AttributesView;

/** Gives the attributes view its contents for a visual editor's selection. */
public abstract class AbstractXVEAttributesViewContributor {

	public abstract AVContents getContentsFor(AttributesView view, AVEditorContextProvider provider);

	public NodeList getSelectedNodes(AVEditorContextProvider provider) {
		return provider.getSelection() instanceof IXVEAVSelection ? ((IXVEAVSelection) provider.getSelection()).getNodeList() : null;
	}

	public void viewDestroyed(AttributesView view) {
	}
}
