/*
 * Drops either one palette element or an array of them into the page through EditorUtils; the
 * constructor used decides which field is set, and doExecute checks the single element first.
 * After an array drop, the dropped elements become the current selection. The getters expose the
 * pending elements through the data palette interface.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.etools.xve.command.XVECommand;
import com.ibm.etools.xve.selection.XMLNodeList;
import com.ibm.etools.xve.selection.XMLSelectionMediator;

import org.eclipse.gef.GraphicalViewer;
import org.w3c.dom.Element;

public class XFacesPaletteDropCommand extends XVECommand implements IDataPaletteAdaptableCommand {
    private Element          _elementToDrop  = null;
    private XMLSelectionMediator _selection      = null;
    private GraphicalViewer  _viewer         = null;

    private Element[]        _elementsToDrop = null;

    /**
     * Throws NullPointerException at once when viewer is null; element and selection are stored as
     * given.
     */
    public XFacesPaletteDropCommand(Element element, XMLSelectionMediator selection, GraphicalViewer viewer) {
        if (viewer == null) {
            throw new NullPointerException();
        }
        _elementToDrop = element;
        _selection = selection;
        _viewer = viewer;
    }

    public XFacesPaletteDropCommand(Element[] elements, XMLSelectionMediator selection, GraphicalViewer viewer) {
        if (viewer == null) {
            throw new NullPointerException();
        }
        _elementsToDrop = elements;
        _selection = selection;
        _viewer = viewer;
    }

    /* (non-Javadoc)
     * @see com.ibm.etools.xve.command.XVECommand#doExecute()
     */
    @Override
    protected void doExecute() {
        if (_elementToDrop != null) {
            EditorUtils.dropNode(_elementToDrop, _selection, _viewer);
        } else if (_elementsToDrop != null) {
            EditorUtils.dropNodes(_elementsToDrop, _selection, _viewer);
            // Builds a node list of all dropped elements and makes it the selection.
            XMLNodeList nl = new XMLNodeList();
            for (Element e : _elementsToDrop) {
                nl.appendNode(e);
            }
            _selection.setNodeList(nl);
        }
    }

    @Override
    public Element getElementToDrop() {
        return _elementToDrop;
    }

    @Override
    public Element[] getElementsToDrop() {
        return _elementsToDrop;
    }
}
