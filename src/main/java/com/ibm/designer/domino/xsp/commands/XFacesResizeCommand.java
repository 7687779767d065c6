/*
 * Turns a resize drag on the design surface into CSS width and height values on each resized
 * element. doExecute takes each edit part from the request, applies the request's transform to its
 * figure bounds and passes the old and new bounds to setSize. setSize looks up the control's
 * properties by key, refuses controls that are not resizable, clamps to minimum sizes and writes
 * through a FormatBean. Subclasses can override the edit part list, bean creation and the width
 * and height writers.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.commons.css.CSSUtils;
import com.ibm.commons.css.FormatBean;
import com.ibm.commons.css.api.CSSLengthUnits;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.swt.util.IFigureContext;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.properties.api.ControlProperties;
import com.ibm.designer.domino.xsp.properties.XFacesControlPropertiesRegistry;
import com.ibm.designer.domino.xsp.util.FigureContext;
import com.ibm.designer.domino.xsp.utils.DataNodeUtils;
import com.ibm.designer.domino.xsp.utils.XFacesKeyUtil;
import com.ibm.etools.xve.editpolicies.SimpleResizeCommand;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.w3c.dom.Element;

/**
 * An implementation of a resize command for XML
 */
public class XFacesResizeCommand extends SimpleResizeCommand {

    private ChangeBoundsRequest _req = null;

    public XFacesResizeCommand(ChangeBoundsRequest req) {
        super(req);
        _req = req;
    }

    protected ChangeBoundsRequest getRequest() {
        return _req;
    }

    protected void doExecute() {

        List parts = getEditParts();

        if (parts == null)
            return;

        // Parts are visited from last to first, and models that are not DOM elements are skipped.
        for (int i = parts.size() - 1; i >= 0; i--) {

            GraphicalEditPart part = (GraphicalEditPart) parts.get(i);
            Object element = part.getModel();
            if (!(element instanceof Element)) {
                continue;
            }

            Element node = (Element) element;

            Rectangle bounds = part.getFigure().getBounds();
            // The request's move and size deltas are applied to the figure's current bounds to get
            // the target size.
            Rectangle newBounds = _req.getTransformedRectangle(bounds);

            setSize(node, part, bounds, newBounds);
        }
    }

    protected List getEditParts() {
        return _req.getEditParts();
    }

    protected FormatBean createFormatBean(DataNode node) {
        return new FormatBean(node);
    }

    /**
     * Only a dimension that changed is written, so a purely horizontal drag leaves height
     * untouched. Controls with no registered properties are resized without minimum or unit
     * limits.
     */
    protected void setSize(final Element node, final GraphicalEditPart part, final Rectangle bounds, final Rectangle newBounds) {

        if (node == null) {
            return;
        }
        FormatBean bean = createFormatBean(DataNodeUtils.getDataNode(node));
        XPagesKey key = XFacesKeyUtil.getKeyForNode(node);
        ControlProperties props = XFacesControlPropertiesRegistry.getInstance().getControlProperties(key);
        FigureContext context = new FigureContext(part);

        if (props != null && !props.isResizable())
        {
            return;
        }
        //SetWidth
        if (bounds.width != newBounds.width) {
            // A width below the control's minimum is raised to it, so a drag to 5 pixels against a
            // minimum of 20 writes 20.
            if (props != null && newBounds.width < props.getMinimumWidth()) {
                newBounds.width = props.getMinimumWidth();
            }
            setWidth(bean, newBounds.width, context, props);
        }
        // SetHeight
        if (bounds.height != newBounds.height) {
            if (props != null && newBounds.height < props.getMinimumHeight()) {
                newBounds.height = props.getMinimumHeight();
            }
            setHeight(bean, newBounds.height, context, props);
        }
    }

    /**
     * Converts the pixel width to a CSS size string through CSSUtils, given the bean's current
     * width units and the control's supported and default width units, both null when there are no
     * properties. The result is stored as the width attribute.
     */
    protected void setWidth(final FormatBean bean, final int width, final IFigureContext context, final ControlProperties props) {
        List supportedUnits = null;
        CSSLengthUnits defaultUnit = null;
        if (props != null) {
            supportedUnits = props.getWidthCSSLengthUnits();
            defaultUnit = props.getDefaultWidthUnits();
        }
        bean.setAttribute("width", CSSUtils.getCSSSizeValue(width, context, false, bean.getWidthUnits(),
                supportedUnits, defaultUnit));
    }

    /**
     * Works the same as setWidth for height, passing true instead of false to the size conversion.
     */
    protected void setHeight(final FormatBean bean, final int height, final IFigureContext context, final ControlProperties props) {
        List supportedUnits = null;
        CSSLengthUnits defaultUnit = null;
        if (props != null) {
            supportedUnits = props.getHeightCSSLengthUnits();
            defaultUnit = props.getDefaultHeightUnits();
        }
        bean.setAttribute("height", CSSUtils.getCSSSizeValue(height, context, true, bean.getHeightUnits(),
                supportedUnits, defaultUnit));
    }

}
