/*
 * Runnable that copies the Blinker's text into the primary workbench status line's message,
 * reading the text when run executes.
 */
package com.ibm.workplace.noteswc.statusbar;

class StatusMessageSetter implements Runnable 
{
  final NotesStatusBarManager.Blinker outer; 

  StatusMessageSetter(NotesStatusBarManager.Blinker outer){
    this.outer = outer;
  }
  
  public void run() 
  {
    // set the message area to the correct message
    NotesStatusBarManager.getPrimaryWorkbenchStatusLineManager().setMessage(outer.text);
  }
}
