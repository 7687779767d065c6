package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * An action that plug-ins add to the contact list's status area, as a tool bar item (type 1) or a
 * menu item (type 2); it follows the communities' log-ins and outs.
 */
public abstract class StatusChangeAction extends Action {

	/**
	 * The kinds of item passed to init.
	 */
	public static final int TYPE_TOOLBAR = 1;
	public static final int TYPE_MENU = 2;

	/**
	 * An action counts as a menu item until init says otherwise.
	 */
	private int actionType = TYPE_MENU;
	private ToolBarManager toolBarManager;

	protected StatusChangeAction() {
		super();
		listen();
	}

	protected StatusChangeAction(String text) {
		super(text);
		listen();
	}

	protected StatusChangeAction(String text, int style) {
		super(text, style);
		listen();
	}

	/**
	 * Each instance registers its own community listener, which forwards log-ins and log-outs to
	 * the overridable handler.
	 */
	private void listen() {
		CommunityUtil.registerCommunityListener(new CommunityListenerAdapter() {
			public void handleCommunityLoginEvent(CommunityLoginEvent event) {
				StatusChangeAction.this.handleCommunityLoginEvent(event);
			}
		});
	}

	/** Called by the contact list once it has made the action, with the kind of item it shows. */
	public void init(int type) {
		actionType = type;
		// Only tool bar actions are registered with the hub.
		if (type == TYPE_TOOLBAR) {
			ImHub.getDefault().addToolbarAction(this);
		}
	}

	public boolean isToolBarAction() {
		return actionType == TYPE_TOOLBAR;
	}

	/**
	 * Subclasses override this to hide the action. The contact list adds only visible actions to
	 * its status bar.
	 */
	public boolean isVisible() {
		return true;
	}

	public void setToolBarManager(ToolBarManager manager) {
		toolBarManager = manager;
	}

	/** The bounds, in display coordinates, of the tool item showing this action, or null. */
	public Rectangle getToolItemBounds() {
		// This is null until a tool bar manager is set and its bar has been created.
		return getToolItemBounds(toolBarManager == null ? null : toolBarManager.getControl(), getId());
	}

	/** The bounds, in display coordinates, of the item of the tool bar that shows the action id. */
	public static Rectangle getToolItemBounds(ToolBar bar, String id) {
		if (bar == null || bar.isDisposed() || id == null) {
			return null;
		}
		for (ToolItem item : bar.getItems()) {
			Object data = item.getData();
			// The item is matched by contribution id, so an action without an id never matches.
			if (data instanceof ActionContributionItem && id.equals(((IContributionItem) data).getId())) {
				Rectangle bounds = item.getBounds();
				// Converts from bar-relative to display coordinates. For example, an item at (40,
				// 2) in a bar whose client area starts at display (100, 300) gives (140, 302).
				Point p = bar.toDisplay(bounds.x, bounds.y);
				return new Rectangle(p.x, p.y, bounds.width, bounds.height);
			}
		}
		return null;
	}

	/** A community logged in or out. */
	protected void handleCommunityLoginEvent(CommunityLoginEvent event) {
	}

	/** Whether the action wants the partners' capability changes. */
	protected boolean isRegisterCapabilityEvent() {
		return false;
	}

	protected void handleCapabilityChanged(MessageEvent capEvent) {
	}
}
