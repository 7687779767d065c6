/* Stand-in for the client platform's skinnable tool bar contribution item (outside code that cannot be had):
   here JFace's tool bar contribution item. */
package com.ibm.rcp.jface.action;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarContributionItem;

public class SToolBarContributionItem extends ToolBarContributionItem {
	public SToolBarContributionItem(IToolBarManager toolBarManager, String id) {
		super(toolBarManager, id);
	}
}
