package com.ibm.collaboration.realtime.bcs.action;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * Broadcast menu action.
 * 
 * <p>
 * 
 */
public class BroadcastSuiteShowWindow implements IWorkbenchWindowPulldownDelegate2
{

  /**
   * The menu.
   */
  private Menu cachedMenu;

  /**
   * Implements {@link IWorkbenchWindowPulldownDelegate2#dispose()}.
   */
  public void dispose()
  {
    // The menu is created lazily, so it may never exist when disposed.
    if (cachedMenu != null)
    {
      cachedMenu.dispose();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void init(IWorkbenchWindow window)
  {
    // nothing to do
  }

  /**
   * {@inheritDoc}
   */
  public void run(IAction action)
  {
    // no default action
  }

  /**
   * {@inheritDoc}
   */
  public void selectionChanged(IAction action, ISelection selection)
  {
    // no default action
  }

  /**
   * Implements {@link IWorkbenchWindowPulldownDelegate2#getMenu(Control)}.
   * 
   * @param parent
   *          parent control
   * @return created menu
   */
  public Menu getMenu(Control parent)
  {
    // The menu is built once and reused; a cached drop-down menu from getMenu(Menu) is rebuilt as
    // a pop-up menu.
    if (cachedMenu != null && (cachedMenu.getStyle() & SWT.POP_UP) == 0)
    {
      cachedMenu.dispose();
      cachedMenu = null;
    }
    if (cachedMenu == null)
    {
      cachedMenu = new Menu(parent);
      buildMenu();
    }
    return cachedMenu;
  }

  /**
   * Implements {@link IWorkbenchWindowPulldownDelegate2#getMenu(Menu)}.
   * 
   * @param parent
   *          parent menu
   * @return created menu
   */
  public Menu getMenu(Menu parent)
  {
    // Shares the same cache as getMenu(Control); a cached pop-up menu is rebuilt as a drop-down
    // menu.
    if (cachedMenu != null && (cachedMenu.getStyle() & SWT.DROP_DOWN) == 0)
    {
      cachedMenu.dispose();
      cachedMenu = null;
    }
    if (cachedMenu == null)
    {
      cachedMenu = new Menu(parent);
      buildMenu();
    }
    return cachedMenu;
  }

  /**
   * Builds this actions menu.
   */
  private void buildMenu()
  {
    // The item references are final so the menuShown listener below can update their enabled
    // state.
    final MenuItem miBroadcast = new MenuItem(cachedMenu, SWT.PUSH);
    miBroadcast.setText(Messages.sendBroadcast);
    miBroadcast.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        BroadcastSuitePlugIn.getDefault().getView().showBroadcastWizard();
      }
    });

    // add a separator between the send broadcast item and the rules menu
    new MenuItem(cachedMenu, SWT.SEPARATOR);
    final MenuItem item1 = new MenuItem(cachedMenu, SWT.PUSH);
    item1.setText(Messages.recent_broadcast_action);
    item1.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        BroadcastSuitePlugIn.getDefault().getView().showRecentBroadcastWindow();
      }
    });

    final MenuItem miFilter = new MenuItem(cachedMenu, SWT.PUSH);
    miFilter.setText(Messages.edit_filter_rule);
    miFilter.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        BroadcastSuitePlugIn.getDefault().getView().showFilterWizard();
      }
    });

    final MenuItem miNotify = new MenuItem(cachedMenu, SWT.PUSH);
    miNotify.setText(Messages.edit_notification_rules);
    miNotify.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        BCSActionUtil.showEditNotificationRules();
      }
    });

    // add a separator between the rules menu and the community menu
    new MenuItem(cachedMenu, SWT.SEPARATOR);

    final MenuItem miJoin = new MenuItem(cachedMenu, SWT.PUSH);
    miJoin.setText(Messages.join_broadcast_community_action);
    miJoin.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        BroadcastSuitePlugIn.getDefault().getView().showActivateCommunitiesWizard();
      }
    });

    final MenuItem miCreate = new MenuItem(cachedMenu, SWT.PUSH);
    miCreate.setText(Messages.create_community);
    miCreate.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        BCSActionUtil.createNewCommunityAction();
      }
    });

    final MenuItem miLegend = new MenuItem(cachedMenu, SWT.PUSH);
    miLegend.setText(Messages.show_community_icon_lengend);
    miLegend.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        BroadcastSuitePlugIn.getDefault().getView().showCommunityIconLegend();
      }
    });

    // Enablement is recomputed each time the menu opens rather than tracked through listeners, so
    // it always reflects the current login and server state.
    cachedMenu.addMenuListener(new MenuAdapter()
    {
      public void menuShown(MenuEvent e)
      {

        boolean wasStarted = BroadcastSuitePlugIn.isLoggedIn();
        // status 100 means the MQ server is connected
        boolean mqConnected = BroadcastSuitePlugIn.getDefault().getCurrentMQServerStatus() == 100;

        // Sending needs both a login and a connected MQ server (status 100); the other items need
        // only a login.
        miBroadcast.setEnabled(wasStarted && mqConnected);
        miFilter.setEnabled(wasStarted);
        miNotify.setEnabled(wasStarted);
        miJoin.setEnabled(wasStarted);
        miCreate.setEnabled(wasStarted);
        // The recent broadcasts item is never disabled here, so it stays usable while logged out.
        miLegend.setEnabled(wasStarted);
      }
    });
  }

}
