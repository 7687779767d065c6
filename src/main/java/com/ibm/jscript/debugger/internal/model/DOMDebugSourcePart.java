/*
 * Maps a line in a structured XML document to a breakpoint source location for server-side
 * JavaScript. getSourceReferenceID finds the DOM node at the start of the line, or at a
 * "#{javascript" marker on it, then takes that node's source reference id from DOMUtil. It also
 * stores the line relative to the node's start as a property, which doSetAttributes later copies
 * onto a JSBreakpoint. getCurrentNode borrows the shared structured model for reading and always
 * releases it.
 */
package com.ibm.jscript.debugger.internal.model;

import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.debugger.IDebugSourcePart;
import com.ibm.jscript.debugger.internal.editor.DebugSourcePart;
import com.ibm.jscript.debugger.internal.editor.JSBreakpoint;

import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;

public class DOMDebugSourcePart extends DebugSourcePart {

  private final IDocument document;

  private static String JAVASCRIPT_PREFIX = "#{javascript";

  public DOMDebugSourcePart(IDocument document, String additionalParams, String id, String name) {
    super(additionalParams, id, name);
    this.document = document;
  }

  @Override
  public IDebugSourcePart.SourceLoc getSourceReferenceID(int lineNumber, int charNumber) {
    String sourceRefID = null;
    int offset = 0;
    Node curNode = null;
    try {
      // The incoming line number is 1-based while IDocument lines are 0-based, hence the minus
      // one.
      offset = document.getLineOffset(lineNumber - 1);
      curNode = getCurrentNode(offset);
      // Only a CDATA section holding the marker counts; otherwise the line's own text is searched
      // for the marker.
      if (!nodeContainsJavascript(curNode)) {
        // try this to see if better line number...
        int lineLen = document.getLineLength(lineNumber - 1);
        if (lineLen > 0) {
          String lineText = document.get(offset, lineLen);
          int jsPos = lineText.indexOf(JAVASCRIPT_PREFIX);
          // A marker at column 0 would leave the offset unchanged, so only a later position moves
          // it. For example, a line starting at offset 120 with the marker at column 8 is looked
          // up again at offset 128.
          if (jsPos > 0) {
            offset += jsPos;
            curNode = getCurrentNode(offset);
          }
        }
      }
      // Replaces the caller's character position with the absolute offset found above. If a
      // BadLocationException skips this step, the original argument is what mapToSource compares
      // against the node start.
      charNumber = offset;
    } catch (BadLocationException e1) {
    }
    
    if (curNode != null) {
      sourceRefID = DOMUtil.getSourceReferenceId(curNode);

      // substring(4) keeps the slash, so "null/a/b" becomes "/a/b".
      if (sourceRefID != null && sourceRefID.startsWith("null/")) { //$NON-NLS-1$
        // strip the leading "null" segment
        sourceRefID = sourceRefID.substring(4);
      }
    }
    
    // Callers always get a non-null id, empty when no node or id was found.
    if (sourceRefID == null) {
      sourceRefID = ""; //$NON-NLS-1$
    }
    
    IDebugSourcePart.SourceLoc loc = new IDebugSourcePart.SourceLoc(sourceRefID, lineNumber);
    
    // extra step to return a relative line number as a property
    // instead of setting it on the loc's line number
    int fakeLineNumber = mapToSource(curNode, lineNumber, charNumber);
    loc.properties.put("com.ibm.ssjs.line.relative", Integer.valueOf(fakeLineNumber)); //$NON-NLS-1$
    
    return loc;
  }

  private boolean nodeContainsJavascript(Node node) {
    boolean containsJS = false;
    if (node != null && node.getNodeType() == Node.CDATA_SECTION_NODE) {
      String nodeText = node.getNodeValue();
      if (nodeText != null) {
        containsJS = nodeText.indexOf(JAVASCRIPT_PREFIX) >= 0;
      }
    }
    return containsJS;
  }

  public Node getCurrentNode(int offset) {
    IStructuredModel sModel = null;
    IndexedRegion selNode = null;
    try {
      // get model for reading
      sModel = StructuredModelManager.getModelManager().getExistingModelForRead(document);
      // now get the node at the current position
      if (sModel != null) {
        selNode = sModel.getIndexedRegion(offset);
        if (selNode == null) {
          // When nothing is indexed at the offset, the preceding character is tried.
          selNode = sModel.getIndexedRegion(offset - 1);
        }
      }
    } finally {
      // Releasing pairs with getExistingModelForRead; without it the model would stay held for
      // reading.
      if (sModel != null) {
        // release the model
        sModel.releaseFromRead();
      }
    }

    if (selNode instanceof Node) {
      return (Node) selNode;
    }
    return null; // no node at the offset position
  }

  // fake source line numbers in XML: the target line relative to the
  // line where the node starts, if the offset lies within the node
  private int mapToSource(Node n, int targetLine, int selOffset) {
    int fakeTarget = targetLine;
    if (n instanceof IDOMNode) {
      int curNodeStart = ((IDOMNode) n).getStartOffset();
      // An offset before the node's start leaves the target line unchanged.
      if (selOffset >= curNodeStart) {
        try {
          fakeTarget = targetLine - document.getLineOfOffset(curNodeStart);
        } catch (BadLocationException e) {
          e.printStackTrace();
        }
      }
    }
    return fakeTarget;
  }
  
  @Override
  public void doSetAttributes(IBreakpoint breakpoint, IDebugSourcePart.SourceLoc loc)
  {
    super.doSetAttributes(breakpoint,loc);
    // The property is only present when the location came from getSourceReferenceID, and it is
    // applied only to JSBreakpoint instances, after the base attributes are set.
    Object o = loc.properties.get("com.ibm.ssjs.line.relative"); //$NON-NLS-1$
    if (o instanceof Integer && breakpoint instanceof JSBreakpoint)
    {
      int relLine = ((Integer)o).intValue();
      JSBreakpoint jsBP = (JSBreakpoint)breakpoint;
      jsBP.setRelativeLine(relLine);
    }
  }

}
