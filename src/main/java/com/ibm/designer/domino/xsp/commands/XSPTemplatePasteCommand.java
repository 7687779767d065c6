/*
 * Subclass of XSPPasteCommand whose two execute paths both call an overridden, empty doPaste, so
 * executing it inserts nothing into the document; it only keeps the paranoia level, template name
 * and registry passed in.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.xsp.registry.FacesRegistry;

import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

public class XSPTemplatePasteCommand extends XSPPasteCommand {

	@SuppressWarnings("unused")
	private String templateName;

	public XSPTemplatePasteCommand(String paranoiaLevel, String templateName,
			FacesRegistry registry) {
		super(paranoiaLevel, registry);
		this.templateName = templateName;
	}

	protected void doExecute(NodeList list) {
		doPaste();
	}
	
	/**
	 * This method does not actually do the paste.
	 */
	public void doPaste() {
	}

	protected void doExecute(Range range) {
		doPaste();
	}

}
