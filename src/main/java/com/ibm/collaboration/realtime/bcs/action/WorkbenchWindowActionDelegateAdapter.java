/*
 * Base for the suite's workbench actions, tying each action's enabled state to login status. init
 * registers the delegate as a plug-in listener and records the IAction; login and logout events
 * then enable or disable it, and dispose unregisters it. Running goes from runWithEvent to
 * run(IAction) to the no-argument run, so subclasses override whichever level they need.
 * getSelection gives subclasses the active part's current selection.
 */
package com.ibm.collaboration.realtime.bcs.action;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.IBroadcastSuitePlugInListener;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * This abstract class implements the IWorkbenchWindowActionDelegate interface to simplify implementation.
 * 
 * <p>
 * 
 */
public abstract class WorkbenchWindowActionDelegateAdapter implements IWorkbenchWindowActionDelegate, IActionDelegate2,
    IBroadcastSuitePlugInListener
{

  /**
   * The <code>IAction</code> instance passed into the init method
   */
  protected IAction instance = null;

  /**
   * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
   */
  public void dispose()
  {
    // Unregisters only if init ran, and clearing the field lets a later init register again.
    if (instance != null)
    {
      BroadcastSuitePlugIn.removeListener(this);
      instance = null;
    }
  }

  /**
   * @see org.eclipse.ui.IActionDelegate2#init(org.eclipse.jface.action.IAction)
   */
  public void init(IAction anAction)
  {
    // A second init on the same delegate is ignored, so the listener is added once and the first
    // action is kept. The action starts enabled only if the user is already logged in.
    if (instance == null)
    {
      BroadcastSuitePlugIn.addListener(this);
      instance = anAction;
      instance.setEnabled(BroadcastSuitePlugIn.isLoggedIn());
    }
  }

  // LISTENER METHODS
  public void communityLoginEvent(boolean broadcastCreated)
  {
    instance.setEnabled(true);
  }

  public void errorConnecting(int errorCode)
  {
    // the actions stay active
  }

  public void connecting()
  {
    // the actions stay active
  }

  public void communityLogoutEvent()
  {
    instance.setEnabled(false);
  }

  public void runWithEvent(IAction action, Event event)
  {
    run(action);
  }

  public void init(IWorkbenchWindow window)
  {
  }

  public void run(IAction action)
  {
    run();
  }

  public void selectionChanged(IAction action, ISelection selection)
  {
  }

  public void run()
  {
  }

  /**
   * Retrieve the current selection for the active workbench part.
   * 
   * @return {@link ISelection} for the active part.
   */
  public ISelection getSelection()
  {
    IWorkbenchPart workbenchPart = null;
    ISelectionProvider selectionProvider = null;
    ISelection selection = null;

    // Returns null when there is no active window, part service, active part or selection
    // provider; subclasses treat null as nothing to do.
    IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (workbenchWindow != null && workbenchWindow.getPartService() != null)
    {
      workbenchPart = workbenchWindow.getPartService().getActivePart();
      if (workbenchPart != null)
      {
        selectionProvider = workbenchPart.getSite().getSelectionProvider();
        if (selectionProvider != null)
        {
          if (selectionProvider != null)
          {
            selection = selectionProvider.getSelection();
          }
        }
      }
    }
    return selection;
  }

}
