package com.ibm.designer.domino.xsp.api.editor;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * Call back for detecting XSP hyperlinks.
 */
public interface IXSPHyperlinkDetector {

	/**
	 * Each hyper link detector is responsible for returning the array of hyperlinks for a given instance 
	 * of the hyper link detector
	 */
	public IHyperlink[] detectHyperlink(DesignerProject designerProject, IDocument document,
			IRegion region, Node parentNode, Attr attribute);

}
