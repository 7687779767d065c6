/*
 * A workbench and live-name action delegate that forwards video actions to the person action
 * registered under the VideoPersonAction id. selectionChanged passes the selected persons to that
 * person action and copies its enablement onto the workbench action; run then just runs it. Either
 * init method stores this delegate in a static field that getInstance returns.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class VideoActionDelegate extends LiveNameActionDelegate implements IActionDelegate2, IWorkbenchWindowActionDelegate {
  /**
   * Reassigned on every getChatAction call rather than cached.
   */
  private PersonAction videoAction;

  private static VideoActionDelegate instance;


  public VideoActionDelegate() {
    super();
  }

  public static final String LIVENAME_ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.actions.VideoActionDelegate"; //$NON-NLS-1$

  public void run(IAction action) {
    // Runs with whatever persons selectionChanged last set.
    getChatAction().run();
  }

  @Override
  public void selectionChanged(IAction action, ISelection selection) {
    // The superclass is updated first, and the selected persons are read from it afterwards.
    super.selectionChanged(action, selection);
    Person[] persons = this.getSelectedPersons();
    if (persons != null && persons.length > 0) {
      PersonAction personAction = getChatAction();
      personAction.setPersons(persons);
      action.setEnabled(personAction.isEnabled());
    } else {
      // A null or empty selection disables the action without touching the person action, so that
      // action keeps its previous persons.
      action.setEnabled(false);
    }
  }

  public void init(IAction action) {
    // Each init overwrites the static field, so getInstance returns the delegate initialized most
    // recently.
    setInstance(this);
  }

  public void init(IWorkbenchWindow window) {
    setInstance(this);
  }

  private static void setInstance(VideoActionDelegate delegate) {
    instance = delegate;
  }

  /**
   * Nothing is released here, and the static instance stays set.
   */
  public void dispose() {

  }

  public void runWithEvent(IAction action, Event event) {
    run(action);
  }

  public PersonAction getChatAction() {
    // The person action is looked up by id on every call.
    videoAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.VideoPersonAction");
    return videoAction;
  }

  /**
   * Retrieves the singleton instance of this delegate if it has been
   * initialized, otherwise null.
   * 
   * @return The singleton instance, if initialized, otherwise null
   */
  public static VideoActionDelegate getInstance() {
    return instance;
  }

}
