package com.ibm.workplace.noteswc.statusbar;

class NotesStatusBarManagerBlinkerClosure implements Runnable 
{
  final NotesStatusBarManager.Blinker outer; 

  NotesStatusBarManagerBlinkerClosure(NotesStatusBarManager.Blinker outer){
    this.outer = outer;
  }
  
  public void run() 
  {
    // set the message area to the correct message
    NotesStatusBarManager.getPrimaryWorkbenchStatusLineManager().setMessage(outer.text);
  }
}
