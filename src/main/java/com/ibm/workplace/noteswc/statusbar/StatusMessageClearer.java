/*
 * Runnable that blanks the message area of the primary workbench status line by setting it to the
 * empty string.
 */
package com.ibm.workplace.noteswc.statusbar;

class StatusMessageClearer implements Runnable  
{
  final NotesStatusBarManager.Blinker outer;

  StatusMessageClearer(NotesStatusBarManager.Blinker outer){
    this.outer = outer;
  }
  
  public void run() 
  {
    // remove the lingering message
    NotesStatusBarManager.getPrimaryWorkbenchStatusLineManager().setMessage(""); //$NON-NLS-1$
  }
}
