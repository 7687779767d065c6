/*
 * Paste action for the XPages editor that builds a new XSPPasteCommand from the action text and
 * the faces registry looked up for the workbench part. getCommand and createCommand both go
 * through getNewCommand, so each request gets a fresh command. The one-argument constructor uses
 * the workbench's shared paste images for the enabled and disabled states.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.designer.domino.xsp.commands.XSPPasteCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.etools.xve.editor.actions.PasteAction;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class XSPPasteAction extends PasteAction
{

  public XSPPasteAction(IWorkbenchPart part, int style)
  {
    super(part, style);
  }

  public XSPPasteAction(IWorkbenchPart part)
  {
    super(part);
    ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
    setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
    setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
  }

  protected Command getCommand()
  {
    return getNewCommand();
  }

  protected Command createCommand()
  {
    return getNewCommand();
  }

  private Command getNewCommand()
  {
    return new XSPPasteCommand(getText(), EditorUtils.getFacesRegistry(getWorkbenchPart()));
  }
}
