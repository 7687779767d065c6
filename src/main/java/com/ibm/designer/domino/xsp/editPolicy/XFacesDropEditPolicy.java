/*
 * Resolves where a drop lands. getTargetEditPart picks the edit part that receives a drop,
 * preferring a form that follows only text at the top of the view. getEditPartLocation then turns
 * the drop point into a caret offset inside that part, using the target's SelectionHandler
 * adapter. A drag-allowed flag, set by the factory and true by default, decides whether orphan
 * requests are accepted.
 */
package com.ibm.designer.domino.xsp.editPolicy;

import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.etools.xve.editpart.TextEditPart;
import com.ibm.etools.xve.editpolicies.DropEditPolicy;
import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.handlers.SelectionHandler;

import java.util.Iterator;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.gef.tools.SelectionTool;

/**
 * Policy used to drop elements when selection is in place.
 * 
 *
 */
public class XFacesDropEditPolicy extends DropEditPolicy
{
    /**
     * Computes the caret location in the target edit part closest to the drop point.
     */
    protected EditPartLocation getEditPartLocation(Request r)
    {
        // Uses this class's own target resolution, so the caret location is computed in the part
        // the drop will go to.
        EditPart ret = getTargetEditPart(r);
        
        if (ret != null)
        {
            SelectionHandler sh = (SelectionHandler) ret.getAdapter(SelectionHandler.class);
            
            IFigure fig = ((GraphicalEditPart) ret).getFigure();
            
            if (sh != null && fig != null)
            {
                // The point is copied before translation because translateToRelative changes it in
                // place, and the request's location must stay absolute.
                Point p = getPoint(r).getCopy();
                
                fig.translateToRelative(p);
                
                p = EditorUtils.findClosestPoint(ret, p);
                                
                int offset = sh.getCaretOffset(p);
                
                Rectangle r1 = sh.getCaretRect(offset);
                
                Rectangle r2 = sh.getCaretRect(offset + 1);
                
                if (r2 != null)
                {
                    EditorUtils.getDistance(r1, p);
                    EditorUtils.getDistance(r2, p);
                }
                                
                // An offset of -1 from the handler is mapped to 0, so the location built below
                // never carries a negative offset.
                if (offset == -1)
                    offset = 0;
                
                EditPartLocation loc = new EditPartLocation(ret, offset);
                return loc;
            }
        }
        // Null when there is no target part, or when it has no selection handler or figure.
        return null;
    }
    
    /**
     * get the point out of the request.
     * 
     * @param r
     * @return
     */
    private Point getPoint(Request r)
    {
        if (r instanceof DropRequest)
        {
            return ((DropRequest) r).getLocation();
        }
        else
        {      
            return  null;
        }
    } 
    
    /**
     * @see com.ibm.etools.xve.editpolicies.DropEditPolicy#getTargetEditPart(org.eclipse.gef.Request)
     */
    public EditPart getTargetEditPart(Request request)
    {        
        if (request instanceof DropRequest)
        {
        	// Scans the view's children in order. Text parts are skipped, the first form becomes
        	// the target, and any other part stops the scan with the view itself as the target.
        	// For example, children text, text, form pick the form, while text, div, form keep the
        	// view.
        	EditPart targetPart = EditorUtils.findView(getHost());
        	if (targetPart != null) {
        		Iterator itr = targetPart.getChildren().iterator();
        		while (itr.hasNext()) {
        			EditPart child = (EditPart)itr.next();
        			if (EditorUtils.isForm(child)) {
        				targetPart = child;
        				break;
        			}
        			// only text parts may precede the form
        			if (!(child instanceof TextEditPart)) {
        				break;
        			}
        		}
        	}
        	else {
        		// Without a view the host is the target. A native drop made while the selection
        		// tool is active goes straight to the superclass instead.
        		targetPart = getHost();
        		if (isDroppingFromDataPalette(request)) {
        			return super.getTargetEditPart(request);
        		}
        	}
        	
            // If the chosen part cannot take a caret, the drop moves to the first parent that
            // accepts one. If it has no selection handler at all, the superclass decides.
            SelectionHandler sh = EditorUtils.getSelectionHandler(targetPart);
            
            if (sh != null)
            {
                if (sh.acceptCaret())
                {                    
                    return targetPart;                    
                }
                else
                {                    
                    return EditorUtils.findFirstAcceptingParent(targetPart);
                }
            }
        }
        
        return super.getTargetEditPart(request);
    }

    /**
     * Method isSupportedRequest.
     * 
     * @param request
     * 
     * @return boolean
     */
    protected boolean isSupportedRequest(Request request)
    {
        // Orphan requests, which detach children moved to another parent, are accepted here only
        // while dragging is allowed. Otherwise the superclass rule applies.
        if ("orphan".equals(request.getType()) && isDragAllowed())
        {    
            return true;
        }
        else
        {    
            return super.isSupportedRequest(request);
        }
    }
    
    /**
     * True only for a request of the native drop type that arrives while the viewer's active tool
     * is a SelectionTool.
     */
    private boolean isDroppingFromDataPalette(Request request) {
    	if (request != null) {
    		if (getHost().getViewer().getEditDomain().getActiveTool() instanceof SelectionTool) {
    			if (request.getType()=="XVE Native Drop Request") {
    				return true;
    			}
    		}
    	}
		return false;
	}

	private boolean _isDragAllowed = true;
    
    /**
     * To be used in conjuction with ControlProperties.isDragAllowed()
     * Default is true.
     * @param isDragAllowed
     */
    public void setIsDragAllowed(boolean isDragAllowed) {
        // Called by the drop policy factory from the control's properties. It only changes how
        // orphan requests are judged.
        _isDragAllowed = isDragAllowed;
    }
    
    protected boolean isDragAllowed() {
        return _isDragAllowed;
    }
    
}
