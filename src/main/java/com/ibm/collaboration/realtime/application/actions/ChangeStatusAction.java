package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * Base for the presence actions. Subclasses supply the status string; the action applies it to all
 * communities, and its drop-down menu lists the status messages for that status.
 */
public abstract class ChangeStatusAction extends Action implements IMenuListener {
	private IMenuCreator changeStatusMenuCreator;

	/**
	 * Constructor.
	 */
	public ChangeStatusAction()
	{
		// A null label with drop-down style; subclasses override getText, so the label comes from
		// them.
		super(null, AS_DROP_DOWN_MENU);

		// Register with Community Util
		CommunityUtil.registerCommunityListener(new CommunityAdapter());
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run()
	{
		// Applies this action's status to every community at once, with no particular message.
		CommunityUtil.setGlobalStatus(getStatus());
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#getMenuCreator()
	 */
	@Override
	public IMenuCreator getMenuCreator()
	{
		// The menu creator is built lazily and then reused, bound to the status that getStatus
		// returned the first time.
		if (changeStatusMenuCreator == null)
			changeStatusMenuCreator = new ChangeStatusMenuCreator(getStatus());

		return changeStatusMenuCreator;
	}

	/**
	 * Get the status for this action.
	 *
	 * @return a String holding the presence status.
	 */
	protected abstract String getStatus();

	/**
	 * Is the action enabled?
	 *
	 * @return true if the action is enabled.
	 */
	public boolean isEnabled()
	{
		// Enabled only while at least one community is logged in; this is re-read each time it is
		// asked.
		return CommunityUtil.isAnyCommunityLoggedIn();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface
	 * .action.IMenuManager)
	 */
	public void menuAboutToShow(IMenuManager manager)
	{
		// Null old and new values are fired only to make listeners re-read enabled and checked
		// state before the menu shows.
		firePropertyChange(IAction.ENABLED, null, null);
		firePropertyChange(IAction.CHECKED, null, null);
	}

	private class CommunityAdapter extends CommunityListenerAdapter
	{
		/*
		 * (non-Javadoc)
		 * @see
		 * com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter#handleCommunityLifecycleEvent
		 * (com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent)
		 */
		@Override
		public void handleCommunityLifecycleEvent(final CommunityLifecycleEvent event)
		{
			// Refresh the label for lifecycle event types 1 and 3
			if (
				1 == event.getType() ||
				3 == event.getType()) {
				// The label depends on how many communities exist, so it is refreshed when a
				// community's lifecycle changes.
				firePropertyChange(TEXT, null, getText());
			}
		}
	}
}
