package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.login.LoginConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * MenuCreator listing the status messages for a status
 * 
 */
public class ChangeStatusMenuCreator implements IMenuCreator
{
	/**
	 * The presence status whose messages this menu lists; it is fixed for the life of the creator.
	 */
	private final String status;

	/**
	 * Constructs a menu creator for the given status
	 */
	public ChangeStatusMenuCreator(final String status)
	{
		this.status = status;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#dispose()
	 */
	public void dispose()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
	 */
	public Menu getMenu(final Control parent)
	{
		// Create our new menu
		final Menu menu = new Menu(parent.getShell(), SWT.DROP_DOWN);

		// The shell-level menu is used only as the parent for the cascading menu that is returned.
		return getMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	public Menu getMenu(final Menu parent)
	{
		// Create the top level menu that we're going to return
		final Menu menu = new Menu(parent);
		// Items are rebuilt on every show, so messages and enablement reflect the current
		// community state rather than the state when the menu was created.
		menu.addMenuListener(new MenuListener()
		{
			/*
			 * (non-Javadoc)
			 * @see
			 * org.eclipse.swt.events.MenuListener#menuHidden(org.eclipse.swt
			 * .events.MenuEvent)
			 */
			public void menuHidden(MenuEvent e)
			{
			}

			/*
			 * (non-Javadoc)
			 * @see
			 * org.eclipse.swt.events.MenuListener#menuShown(org.eclipse.swt
			 * .events.MenuEvent)
			 */
			public void menuShown(MenuEvent e)
			{
				// Remove the old menu items
				final MenuItem[] items = menu.getItems();
				// Old items are disposed first; otherwise each show would append a duplicate set
				// of items.
				for (int i = 0; items != null && i < items.length; ++i)
					items[i].dispose();

				// Rebuild from scratch
				fillMenu(menu);
			}
		});

		return menu;
	}

	/**
	 * Updates the menu's items.
	 * 
	 * @param menu
	 */
	protected void fillMenu(final Menu menu)
	{
		// An empty array gives no message items, and the menu then starts with the separator.
		String[] statusMessages = CommunityUtil.getCollectiveStatusMessages(status);
		createStatusItems(menu, statusMessages, status);

		// Separator
		new MenuItem(menu, SWT.SEPARATOR);

		// Edit status message
		MenuItem miEditStatusMessage = new MenuItem(menu, SWT.CASCADE);
		miEditStatusMessage.setText(Messages.editStatusMessage);
		// Editing is enabled only while a community is logged in, checked at the time the menu is
		// built.
		miEditStatusMessage.setEnabled(CommunityUtil.isAnyCommunityLoggedIn());
		miEditStatusMessage.addSelectionListener(new SelectionAdapter()
		{
			/*
			 * (non-Javadoc)
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
			 * .swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
				// Open up the Edit Status Message Dialog box
				openEditStatusDialog(menu.getShell(), status);
			}
		});

		// Privacy lists
		MenuItem miPrivacyLists = new MenuItem(menu, SWT.NONE);
		miPrivacyLists.setText(Messages.privacyLists);
		miPrivacyLists.addSelectionListener(new SelectionAdapter()
		{
			/*
			 * (non-Javadoc)
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
			 * .swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
				// This id must match the registered id of the privacy preference page.
				WorkbenchAdapter.showPreferences("com.ibm.collaboration.realtime.privacy.PrivacyPreferencePage");
			}
		});
	}

	/**
	 * Presents the Edit Status Dialog box.
	 */
	private void openEditStatusDialog(final Shell shell, final String targetStatus)
	{
		// The dialog is not opened here; a message event is posted, and its handler reads the
		// "targetStatus" property.
		MessageEvent event = new MessageEvent(LoginConstants.GlobalEditStatusMsg);
		event.setSourceID(LoginActivator.getDefault().getBundle().getSymbolicName());
		event.setProperty("targetStatus", targetStatus);
		MessageProcessor.getInstance().postMessageEvent(event);
	}

	/**
	 * Creates the MenuItems for the given status messages in the menu.
	 * 
	 * @param menu
	 * @param statusMessages
	 * @param rtcStatus
	 */
	protected void createStatusItems(final Menu menu, final String[] statusMessages, final String rtcStatus)
	{
		for (int i = 0; i < statusMessages.length; ++i) {
			// Each item captures its own message, so a selection sets the status together with
			// that exact message.
			MenuItem mi = new MenuItem(menu, SWT.NONE);
			final String msg = statusMessages[i];
			mi.setText(msg);
			mi.addSelectionListener(new SelectionAdapter()
			{
				/*
				 * (non-Javadoc)
				 * @see
				 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
				 * .swt.events.SelectionEvent)
				 */
				public void widgetSelected(SelectionEvent e)
				{
					CommunityUtil.setGlobalStatus(rtcStatus, msg);
				}
			});
		}
	}
}
