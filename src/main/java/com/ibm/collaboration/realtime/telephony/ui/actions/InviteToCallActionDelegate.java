/*
 * Workbench-window delegate for the invite-to-call menu item that wraps a lazily created
 * InviteToCallAction. It starts disabled and registers itself as a listener on a nested menu found
 * under the tools menu. Each time that menu is about to show, it copies the buddy-list selection
 * into the wrapped action and mirrors the action's enabled state onto the proxy action, or
 * disables it while the service hub is not initialized. init(IAction) has to run before the menu
 * first shows, because that is where the proxy action is stored.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.internal.WorkbenchWindow;

public class InviteToCallActionDelegate extends LiveNameActionDelegate implements IActionDelegate2, IWorkbenchWindowActionDelegate, IMenuListener {
  // embedded Sametime menu 
  private static final String EMBEDDED_TOOLS_MENU_ID = "com.ibm.rcp.ui.toolsmenu";
  /**
   * The menu path of the tools menu and the id of the nested menu entry inside it that gets the
   * listener.
   */
  private static final String EMBEDDED_SAMETIME_VIEW_MENU_ID = "sametime";
  
  private GroupAction chatAction;
  /**
   * Proxy action set in init(IAction); menuAboutToShow updates its enabled state.
   */
  private IAction proxyAction;

  // **************************************
  // IActionDelegate2
  // **************************************
  public void run(IAction action) {
    // The wrapped action is run with the persons and groups copied at the last menu show; run does
    // not re-read the selection.
    GroupAction chatAction = getChatAction();
    chatAction.run();
  }
  
  public void dispose() {
  }
  
  public void init(IAction action) {
    // Disabled until the first menuAboutToShow sets the real state.
    action.setEnabled(false);
    proxyAction = action;
  }
  
  public void runWithEvent(IAction action, Event event) {
    // The event is ignored; menu and keyboard invocations behave the same.
    run(action);
  }

  // **************************************
  // IWorkbenchWindowActionDelegate
  // **************************************
  public void init(IWorkbenchWindow window) {
    // Only a WorkbenchWindow exposes the menu bar manager; for any other window, or when the menus
    // are not found, no listener is added and the proxy stays disabled.
    if (window instanceof WorkbenchWindow) {
      IMenuManager menuManager = ((WorkbenchWindow) window).getMenuBarManager();
      IMenuManager toolsMenu = menuManager.findMenuUsingPath(EMBEDDED_TOOLS_MENU_ID);
      if (toolsMenu != null) {
        IContributionItem item = toolsMenu.find(EMBEDDED_SAMETIME_VIEW_MENU_ID);
        // The nested menu is reached through a SubContributionItem whose inner item must be a menu
        // manager before a listener can be attached.
        if (item instanceof SubContributionItem) {
          if (((SubContributionItem) item).getInnerItem() instanceof IMenuManager) {
            IMenuManager sametimeMenu = (IMenuManager) ((SubContributionItem) item).getInnerItem();
            sametimeMenu.addMenuListener(this);
          }
        }
      }
    }
  }

  // **************************************
  // internal
  // **************************************
  private GroupAction getChatAction() {
    if (chatAction == null) {
      chatAction = new InviteToCallAction();
    }
    return chatAction;
  }
  
  // **************************************
  // IMenuListener
  // **************************************
  public void menuAboutToShow(IMenuManager manager) {
    // Before the service hub is initialized the selection is not read and the item is simply
    // disabled.
    if (ServiceHub.isInitialized()) {
      GroupAction chatAction = getChatAction();
      chatAction.setPersons(BuddyListUtil.getSelectedPersons());
      chatAction.setGroups(BuddyListUtil.getSelectedGroups());
  
      proxyAction.setEnabled(chatAction.isEnabled());
    } else {
      proxyAction.setEnabled(false);
    }
  }

  /**
   * get the icon for menu
   */
  public ImageDescriptor getImageDescriptor() {
    ImageDescriptor desc = ImageUtils.getImageDescriptor("images/createInvite.png"); //$NON-NLS-1$

    // High-contrast mode gets a scaled copy of the descriptor.
    if (SwtUtils.usingHighContrast()) {
      return SwtUtils.getScaledImageDescriptor(desc);
    }

    return desc;
  }
}
