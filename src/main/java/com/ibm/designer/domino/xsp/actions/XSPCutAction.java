/*
 * Cut action for the XPages editor that builds an XSPCutCommand for the active graphical viewer
 * and wraps the base run between the editor's pre- and post-action hooks.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.designer.domino.xsp.commands.XSPCutCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.XFacesEditor;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.etools.xve.editor.actions.CutAction;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IWorkbenchPart;

public class XSPCutAction extends CutAction
{

  public XSPCutAction(IWorkbenchPart part, int style)
  {
    super(part, style);
  }

  public XSPCutAction(IWorkbenchPart part)
  {
    super(part);
	setImageDescriptor(SWTACCUtils.getAccessibleImageDescriptor(XFacesEditorPlugin.getImageDescriptor("icons/xpeditor/toolbar/tb_16_cut_n.png")));
  }
    

  /**
   * The viewer comes from EditorUtils when the command is created, not from the part given to the
   * constructor.
   */
  protected Command createCommand()
  {
    return new XSPCutCommand(getText(), EditorUtils.getActiveGraphicalViewer());
  }
  
  /**
   * postActionExecuting sits in finally so it follows preActionExecuting even when super.run
   * throws; parts that are not an XFacesEditor get neither hook.
   */
  public void run()
  {
	XFacesEditor xfaceEditor = null;
	IWorkbenchPart part = getWorkbenchPart();
    if( part instanceof XFacesEditor ){
      xfaceEditor = (XFacesEditor)part;
      xfaceEditor.preActionExecuting();
    }
  	try {
  	  super.run();		
    } finally {
      if( xfaceEditor != null ){
      	xfaceEditor.postActionExecuting();
      }
    }
  }
  
  
  
}
