/*
 * Inserts a text control at the caret like its parent command. Then, if no range was set but the
 * selected node list starts with a span, it collapses the caret to the end of that span's first
 * text child.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.ranges.Range;

/**
 * This class is only used for Text Controls
 * 
 */
public class InsertTextNodeCommand extends InsertNodeCommand
{
    public InsertTextNodeCommand(String name, Node node, XVEGraphicalViewer viewer, boolean delete)
    {
        super(name, node, viewer, delete);
    }

    @Override
    protected void doExecute(Range range)
    {
        super.doExecute(range);
        // Runs only when the insertion left no range, so the first selected node decides where the
        // caret goes.
        if(getRange() == null) {
            NodeList list = getNodeList();
            if(list.getLength() > 0) {
                Node node = list.item(0);
                if(FormModelUtil.isXFacesNodeNamed(node, "span")) { //$NON-NLS-1$
                    Node child = node.getFirstChild();
                    if(child.getNodeType()==Node.TEXT_NODE) {
                        // place the caret at the end of the span's text
                        Range r = createRange();
                        r.setEnd(child, ((Text)child).getLength());
                        // collapse(false) moves the start to the end, so a span text of length 5
                        // leaves the caret at offset 5 inside that text.
                        r.collapse(false);
                        setRange(r);
                    }
                }
            }
        }
    }
}
