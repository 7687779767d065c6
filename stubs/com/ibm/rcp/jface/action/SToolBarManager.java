/* Stand-in for the client platform's com.ibm.rcp.jface.action.SToolBarManager (outside code that cannot be had):
   the platform's skinnable tool bar manager, here the JFace tool bar manager whose tool bar sits in an SToolBar;
   actions added to it are shown through SActionContributionItems. */
package com.ibm.rcp.jface.action;

import com.ibm.rcp.swt.swidgets.SToolBar;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SToolBarManager extends ToolBarManager {

	private SToolBar sToolBar;

	public SToolBarManager(int style) {
		super(style);
	}

	/** A manager of the tool bar of an existing skinned tool bar. */
	public SToolBarManager(SToolBar bar) {
		super(bar.getToolBar());
		sToolBar = bar;
	}

	public Control createControl2(Composite parent) {
		if (sToolBar == null || sToolBar.isDisposed()) {
			sToolBar = new SToolBar(parent, this);
		}
		return sToolBar;
	}

	public Control getControl2() {
		return sToolBar != null ? sToolBar : getControl();
	}

	public void add(IAction action) {
		add(new SActionContributionItem(action));
	}

	public void appendToGroup(String groupName, IAction action) {
		appendToGroup(groupName, new SActionContributionItem(action));
	}

	public void prependToGroup(String groupName, IAction action) {
		prependToGroup(groupName, new SActionContributionItem(action));
	}

	public void insertAfter(String id, IAction action) {
		insertAfter(id, new SActionContributionItem(action));
	}

	public void insertBefore(String id, IAction action) {
		insertBefore(id, new SActionContributionItem(action));
	}

	/** The number of contribution items. */
	public int getItemCount() {
		return getItems().length;
	}
}
