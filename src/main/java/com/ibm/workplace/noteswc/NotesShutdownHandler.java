/*
 * Reacts to IPC events by restarting or closing the Eclipse workbench. Only event type 29 with a
 * non-empty byte[] payload is acted on, and the payload text is matched by prefix. The restart or
 * close is queued onto the UI thread with Display.asyncExec.
 */
package com.ibm.workplace.noteswc;

import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class NotesShutdownHandler implements IpcListener {

  /**
   * Created eagerly when the class loads, and getInstance returns this same object.
   */
  private static NotesShutdownHandler instance = new NotesShutdownHandler();

  private static final Logger s_logger = NotesWcLogger.get();

  public static NotesShutdownHandler getInstance() {
    return instance;
  }

  public void handleEvent(IpcEvent event) {
    Object data = event.data;
    switch (event.type) {
      // 29: Notes shutdown event
      case 29:
        break;
      default:
        return;
    }
    if (data instanceof byte[]) {
      // Restart or close the workbench as requested by Notes
      final String shutdownMode = new String((byte[])data);
        if (shutdownMode.length() > 0) {

          final IWorkbench workbench = PlatformUI.getWorkbench();
          if(workbench == null){
            if (s_logger.isLoggable(Level.FINEST)){
              s_logger.finest("shutdown failed because of null workbench.");
            }
            return;
          }

          final Display display = workbench.getDisplay();
          if((display == null) || (display.isDisposed())){
            if(s_logger.isLoggable(Level.FINEST)){
              s_logger.finest("shutdown failed because of null display.");
            }
            return;
          }

          // The display is checked again inside the runnable because it can be disposed between
          // queuing and running. A payload matching neither prefix does nothing.
          display.asyncExec(new Runnable() {
            public void run() {
              if(!display.isDisposed()){
              if (shutdownMode.startsWith("executeWCTRestart")) {
                  workbench.restart();
              } else if (shutdownMode.startsWith("executeWCTShutdown")) {
                  workbench.close();
              }
              }
            }
          });
        }
      }

  }//end method
}//end NotesShutdownHandler
