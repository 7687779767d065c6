/*
 * Abstract base for toolbar actions in the XSP editor. run delegates straight to runMainAction,
 * and subclasses keep themselves current through updateSelection and update. The viewer given to
 * setViewer is handed to subclasses through getViewer. fillToolbarMenu finds the control
 * properties registered for a DOM node's key and lets them fill the menu.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.properties.api.ControlProperties;
import com.ibm.designer.domino.xsp.properties.XFacesControlPropertiesRegistry;
import com.ibm.designer.domino.xsp.utils.XFacesKeyUtil;

import java.util.List;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Node;

abstract public class XSPEditorToolBarBaseAction extends Action 
{
	/**
	 * Null until setViewer is called, so getViewer returns null before then.
	 */
	private EditPartViewer _viewer = null;
    public XSPEditorToolBarBaseAction()
    {
        
    }

    public XSPEditorToolBarBaseAction(String name, int type) {
		super(name, type);
	}

    public void setViewer( EditPartViewer viewer )
    {
        _viewer = viewer;
    }
    
	protected EditPartViewer getViewer()
	{
		return _viewer;
	}

    public void run()
    {
        runMainAction();
    }
    public abstract void updateSelection(Node node);
    public abstract void update(IDominoDesignerProject project,EditPartViewer viewer);
    protected abstract void runMainAction();

    /**
     * Does nothing in this class, so the style value is ignored unless a subclass overrides it.
     */
    protected void updateStyleAttribute( String style )
    {
       
    }

   protected void fillToolbarMenu( Node node, List ccList, Shell shell, IMenuManager menuManager, CommandStack commandStack, IDominoDesignerProject project)
   {
       // Find handler (if specified)
       XPagesKey controlKey = XFacesKeyUtil.getKeyForNode(node);
       // The registry is a shared singleton, keyed by the XPagesKey derived from the node.
       XFacesControlPropertiesRegistry reg = XFacesControlPropertiesRegistry.getInstance();
       ControlProperties controlProps = reg.getControlProperties(controlKey);
       // A node with no registered control properties adds no entries, and the menu manager is
       // left as it was.
       if ( controlProps != null )
       {
          controlProps.fillMenu( node, ccList, shell, menuManager, commandStack, project );
       }
   }
}
