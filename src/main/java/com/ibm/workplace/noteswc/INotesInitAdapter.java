package com.ibm.workplace.noteswc;

import org.eclipse.core.runtime.IExecutableExtension;

/**
 * An interface for a class that will take some action in response to Notes
 * initialization.
 */
public interface INotesInitAdapter extends IExecutableExtension {

  /**
   * This method will be called as part of Notes initialization.
   */
  public abstract void notesInitialized();

  /**
   * This method will be called at the point when the Notes views should
   * reflect the initial bookmarks state.
   */
  public abstract void refreshBookmarks();

}
