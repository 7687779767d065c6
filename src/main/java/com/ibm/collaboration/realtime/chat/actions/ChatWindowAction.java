package com.ibm.collaboration.realtime.chat.actions;

import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.imhub.actions.StatusChangeAction;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.rcp.jface.action.SToolBarManager;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Rectangle;

/**
 * An action of a chat window's tool bar or menu, contributed for the window it is shown in: the
 * window's handler is set before the action is shown; "showsFor" limits it to one-to-one or
 * multi-party chats and "requiredCapabilities" to partners that support them.
 */
public abstract class ChatWindowAction extends Action {

	/**
	 * ENABLES_BOTH is ENABLES_SINGLE | ENABLES_MULTI (1 | 2 = 3).
	 */
	public static final int ENABLES_SINGLE = 1;
	public static final int ENABLES_MULTI = 2;
	public static final int ENABLES_BOTH = 3;

	private ImChatWindowHandler handler;
	/**
	 * Starts as both, and stays so when a contribution gives no showsFor or an unknown value.
	 */
	private int showsFor = ENABLES_BOTH;
	private String requiredCaps;
	private SToolBarManager parentManager;

	public ChatWindowAction() {
		super();
	}

	public ChatWindowAction(int style) {
		super(null, style);
	}

	public void setChatWindowHandler(ImChatWindowHandler handler) {
		this.handler = handler;
	}

	public ImChatWindowHandler getChatWindowHandler() {
		return handler;
	}

	public ImChatWindowHandler getChatWindowHandlerInternal() {
		return handler;
	}

	/** The chat window closed: the action lets go of it. */
	public void dispose() {
		handler = null;
	}

	/** "single", "multi" or "both" (others leave the setting). */
	public void setShowsFor(String value) {
		if ("single".equals(value)) { //$NON-NLS-1$
			showsFor = ENABLES_SINGLE;
		} else if ("multi".equals(value)) { //$NON-NLS-1$
			showsFor = ENABLES_MULTI;
		} else if ("both".equals(value)) { //$NON-NLS-1$
			showsFor = ENABLES_BOTH;
		}
	}

	public int getShowsFor() {
		return showsFor;
	}

	/** A comma separated list of capabilities that every partner must support. */
	public void setRequiredCapabilities(String caps) {
		requiredCaps = caps;
	}

	public String getRequiredCapabilities() {
		return requiredCaps;
	}

	/**
	 * A null person never qualifies. With no required capabilities, or a person that is not a
	 * PersonInternal, any person passes. Otherwise each entry is trimmed first, so "a, b" checks
	 * "a" and "b".
	 */
	public boolean isCapable(Person p) {
		if (p == null) {
			return false;
		}
		if (requiredCaps != null && p instanceof PersonInternal) {
			for (String cap : requiredCaps.split(",")) { //$NON-NLS-1$
				if (!((PersonInternal) p).isCapabilitySupported(cap.trim())) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isVisible() {
		return true;
	}

	/** Pushes the computed enablement into the action, so that its listeners see it. */
	public void doEnablement() {
		setEnabled(isEnabled());
	}

	public void setSToolBarManager(SToolBarManager manager) {
		parentManager = manager;
	}

	/** The bounds, in display coordinates, of the tool item that shows this action, or null. */
	public Rectangle getToolItemBounds() {
		// Before a manager is set, the lookup gets a null control.
		return StatusChangeAction.getToolItemBounds(parentManager == null ? null : parentManager.getControl(), getId());
	}
}
