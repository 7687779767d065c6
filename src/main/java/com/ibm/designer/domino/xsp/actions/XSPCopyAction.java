/*
 * Copy action for the XPages editor that replaces the base copy command with an XSPCopyCommand
 * labelled with the action text, and gives the one-argument form a copy toolbar icon.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.designer.domino.xsp.commands.XSPCopyCommand;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.etools.xve.editor.actions.CopyAction;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IWorkbenchPart;

public class XSPCopyAction extends CopyAction
{

  public XSPCopyAction(IWorkbenchPart part, int style)
  {
    super(part, style);
  }

  /**
   * Only this constructor sets an icon; the style-taking one keeps the base class's image setup.
   */
  public XSPCopyAction(IWorkbenchPart part)
  {
    super(part);
	setImageDescriptor(SWTACCUtils.getAccessibleImageDescriptor(XFacesEditorPlugin.getImageDescriptor("icons/xpeditor/toolbar/tb_16_copy_n.png")));//$NON-NLS-1$
  }
    

  protected Command createCommand()
  {
    return new XSPCopyCommand(getText());
  }
}
