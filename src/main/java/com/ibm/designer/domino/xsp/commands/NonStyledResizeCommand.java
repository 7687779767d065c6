/*
 * Resize command whose only override is createFormatBean, which wraps the data node in a
 * NonStyledFormatBean.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.commons.css.FormatBean;
import com.ibm.commons.css.NonStyledFormatBean;
import com.ibm.commons.iloader.node.DataNode;

import org.eclipse.gef.requests.ChangeBoundsRequest;

public class NonStyledResizeCommand extends XFacesResizeCommand {

	public NonStyledResizeCommand(ChangeBoundsRequest request) {
		super(request);
	}

	protected FormatBean createFormatBean(DataNode dataNode) {
		return new NonStyledFormatBean(dataNode); 
	}
}
