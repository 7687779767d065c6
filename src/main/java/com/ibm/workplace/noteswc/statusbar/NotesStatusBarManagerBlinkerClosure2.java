package com.ibm.workplace.noteswc.statusbar;

class NotesStatusBarManagerBlinkerClosure2 implements Runnable  
{
  final NotesStatusBarManager.Blinker outer;

  NotesStatusBarManagerBlinkerClosure2(NotesStatusBarManager.Blinker outer){
    this.outer = outer;
  }
  
  public void run() 
  {
    // remove the lingering message
    NotesStatusBarManager.getPrimaryWorkbenchStatusLineManager().setMessage(""); //$NON-NLS-1$
  }
}
