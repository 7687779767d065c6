/*
 * Delete action for the XPages editor that builds a new XSPDeleteCommand on each request from a
 * DEL-character insert request against the current viewer. The viewer comes from the active editor
 * when one exists, otherwise from the action's workbench part. calculateEnabled attaches, on its
 * first call, a selection listener that recomputes the enabled state on every selection change.
 * dispose detaches that listener and clears the part.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.designer.domino.xsp.commands.XSPDeleteCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.editor.actions.DeleteAction;
import com.ibm.etools.xve.editor.commands.InsertCharRequest;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.Workbench;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.Range;

public class XSPDeleteAction extends DeleteAction
{
	/**
	 * Created on the first calculateEnabled call and added to the viewer found then; dispose
	 * removes it from whatever viewer getViewer returns at that later time.
	 */
	private ISelectionChangedListener _listener;

	public XSPDeleteAction(IWorkbenchPart part)
	{
		super(part);
		setImageDescriptor(
				SWTACCUtils.getAccessibleImageDescriptor(  XFacesEditorPlugin.getImageDescriptor("icons/xpeditor/toolbar/tb_16_delete_n.png")));//$NON-NLS-1$
	}
	
	/**
	 * Form with a null part; getViewer can still reach a viewer through the active editor.
	 */
	public XSPDeleteAction()
    {
      super(null);
    }
	
    /**
     * The listener is removed before super.dispose so later selection changes no longer call back
     * into a disposed action.
     */
    public void dispose() {
      if( _listener != null ){
        GraphicalViewer viewer = getViewer();
        if( viewer != null ){
        	viewer.removeSelectionChangedListener(_listener);
        }
        _listener = null;
      }
      
      super.dispose();
      IWorkbenchPart p = getWorkbenchPart();
      if (p != null) {
      setWorkbenchPart(null); 
      }
    }	
	

	/**
	 * Routes every lookup to createCommand, so each request builds a new command for the current
	 * viewer and selection.
	 */
	protected Command getCommand()
	{
		return createCommand();
	}
	
	public Command createCommand()
	{
		// Character 127 makes the delete act like typing DEL at the viewer's current selection.
		InsertCharRequest request = new InsertCharRequest(getViewer(),(char) 127 /* char DEL */);
		return new XSPDeleteCommand(getText(), request , getViewer());
	}
	
	
    /**
     * Because the active editor wins, the viewer can belong to a different editor than the
     * constructor's part. When there is no workbench, window, page or active editor, the stored
     * part is used, and null is returned if that is null too.
     */
    protected GraphicalViewer getViewer() {
        IWorkbenchPart wbp = getWorkbenchPart();
        // prefer the currently active editor over the remembered workbench part
        Workbench myInstance = Workbench.getInstance();
        if (myInstance != null){
            IWorkbenchWindow activeWorkbenchWindow = myInstance.getActiveWorkbenchWindow();
            if (activeWorkbenchWindow != null){
            IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
            if (activePage != null){
                    IWorkbenchPart activeEditor = activePage.getActiveEditor();
                    if (activeEditor != null){
                        wbp = activeEditor;
                    }
               }            
           }
        }
        if (wbp != null) {
            return (GraphicalViewer) wbp.getAdapter(GraphicalViewer.class);
        }
        return null;
      }

    /**
     * The listener is created only once, and it is added only if a viewer exists at that first
     * call; a later call with a viewer will not attach it.
     */
    protected boolean calculateEnabled() {
		GraphicalViewer viewer = getViewer();
		if( _listener == null ){
		  _listener = new ISelectionChangedListener(){

        public void selectionChanged(SelectionChangedEvent event) {
          setEnabled(calculateEnabled());
        }
		  };
		  if( viewer != null ){
		    viewer.addSelectionChangedListener(_listener);
		  }
		}
		boolean enabled = super.calculateEnabled();
		if(enabled){
			// a collapsed caret directly inside the view tag leaves nothing to delete
			if( viewer instanceof XVEGraphicalViewerImpl ){
				XVEGraphicalViewerImpl xveViewer = (XVEGraphicalViewerImpl) viewer;
				Range range = EditorUtils.getSelectionMediator(xveViewer).getRange();
				if(range != null){
					// Example: a caret at offset 3 in a text node inside the view element gives
					// start and end offsets both 3. The text node is replaced by its parent, that
					// parent is the view tag in the XPages namespace, and the action is disabled.
					if(range.getCollapsed()){
						if(range.getStartOffset() == range.getEndOffset()){
							Node n = range.getEndContainer();
							if(n.getNodeType()== Node.TEXT_NODE){
								n = n.getParentNode();
							}
							if(FormModelUtil.isTag(n, "view", FormModelUtil.getNamespaceUri())){
								return false;
							}
						}
					}
				}
			}
		}
		return enabled;
	}
	
}
