package com.ibm.workplace.noteswc;

import org.eclipse.ui.IStartup;

/**
 * Notes startup class; its early startup does nothing.
 *
 */
public class NotesStartup implements IStartup {

  public NotesStartup() {
  }//end constructor

  /**
   * Intentionally empty.
   */
  public void earlyStartup() {
  }
}//end notesStartup
