/*
 * Wraps one element so that style reads and attribute writes go through paragraph utilities and
 * editor commands rather than the DOM directly. Reading style returns the inline text style
 * computed for the wrapped node; other attributes come from the wrapper as a non-null string.
 * Writes, including removals with a null value, run a SetAttributeCommand without naming an editor
 * part.
 */
package com.ibm.designer.domino.xsp.internal.dom;

import com.ibm.commons.css.CSSUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.commands.SetAttributeCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.utils.ParagraphUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class StyledTextElementImpl extends ElementWrapper {

    public StyledTextElementImpl(Element element) {
        super(element);
    }

    public String getAttribute(String name) {
        if("style".equals(name)) {
            return ParagraphUtil.getTextInlineStyle(getNode());
        }else
            return StringUtil.getNonNullString(super.getAttribute(name));
    }

    public Attr getAttributeNode(String name) {
        return new SelectionAttrWrapper(this, name);
    }

    public void setAttribute(String name, String value) throws DOMException {

        // special handling for style attribute
        if("style".equals(name)) {
            // Only a non-empty result of comparing the computed style with the new value is
            // applied; otherwise no command runs.
            value = CSSUtils.compareProperties(getAttribute("style"), value);
            if(StringUtil.isEmpty(value)) {
                return;
            }
        }

        EditorUtils.executeCommand(new SetAttributeCommand(name, value), null);
    }

    public void removeAttribute(String name) throws DOMException {
        setAttribute(name, null);
    }

    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
        removeAttribute(oldAttr.getName());
        return oldAttr;
    }
    
    /**
     * Equal to the wrapped node's hash code, so two wrappers of one element hash alike.
     */
    public int hashCode() {
    	return getNode().hashCode();
    }
}
