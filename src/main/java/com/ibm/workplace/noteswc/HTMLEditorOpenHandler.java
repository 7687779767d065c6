/*
 * Opens an HTML editing dialog from another bundle when an IPC event of type 93 arrives.
 * handleEvent decodes the event bytes as UTF-8, keeps the text only if it starts with the html
 * marker and strips that marker, then queues the dialog on the UI thread. The dialog class is
 * loaded by reflection, so this code has no compile-time dependency on the editor bundle.
 */
package com.ibm.workplace.noteswc;

import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class HTMLEditorOpenHandler implements IpcListener {

  private static final String htmlHeader                  = "html";
  private static final String htmlEditorPluginName        = "com.ibm.designer.domino.htmleditor";
  private static final String htmlEditorDialogClassName   = "com.ibm.designer.domino.htmleditor.HtmlDialog";
  private static final String getWriteBackHTMLMethodName  = "writeBackHtml"; 

  @Override
  public void handleEvent(IpcEvent event) {
    Object data = event.data;
    if (event.type != 93) {
      return;
    }
    // Events whose data is not a byte array are ignored; an empty array yields empty content.
    if (data instanceof byte[]) {
      String text;
      byte[] bytes = (byte[]) data;
      if (bytes.length == 0) {
        text = "";
      } else {
        try {
          text = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          text = "";
        }
      }
      // For example, bytes spelling html<b>x</b> give <b>x</b>, while <b>x</b> without the prefix
      // gives an empty string.
      if (!text.startsWith(htmlHeader)) {
        text = "";
      } else {
        text = text.substring(htmlHeader.length());
      }
      final String content = text;

      /*
       * The dialog must be opened on the UI thread. It is opened
       * asynchronously so that this handler returns without waiting for it.
       */
      Display display = PlatformUI.getWorkbench().getDisplay();
      display.asyncExec(new Runnable() {

        @Override
        public void run() {
          Bundle bundle = Platform.getBundle(htmlEditorPluginName);
          // Any failure, including the editor bundle or dialog class not being installed, is
          // printed and the dialog is not shown.
          try {
            Class htmlDialogClazz = bundle.loadClass(htmlEditorDialogClassName);
            Constructor dialogContructor = htmlDialogClazz.getConstructor(new Class[] { Shell.class, String.class });
            // This lookup also requires writeBackHtml to exist; if it is absent, the
            // NoSuchMethodException reaches the catch and no dialog opens.
            Method writeBackMethod = htmlDialogClazz.getMethod(getWriteBackHTMLMethodName, (Class[]) null);
            Object[] parms = new Object[] { PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), content };
            Dialog htmlDialog  = (Dialog) dialogContructor.newInstance(parms);
            htmlDialog.open();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }
  }
}
