/*
 * Toolbar action that left-aligns the selected element's text by writing its style attribute
 * through a SetAttributeCommand. updateStyleAttribute sets the checked state from the current
 * style, and treats an empty style as left-aligned. Running the action writes the left-align
 * style, or the result of comparing it with an empty style.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.commons.css.CSSStyleTagWrapper;
import com.ibm.commons.css.CSSUtils;
import com.ibm.commons.css.FormatBean;
import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.commands.SetAttributeCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.editor.XSPEditorToolBarBaseAction;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.resource.ImageDescriptor;
import org.w3c.dom.Node;

public class AlignTextLeftAction extends XSPEditorToolBarBaseAction{
	/**
	 * Computed once for the class: the style text produced after setting only text-align left on
	 * an empty FormatBean.
	 */
	private static String onStyle;

	static {
		CSSStyleTagWrapper wrapper = new CSSStyleTagWrapper();
		FormatBean bean = new FormatBean(wrapper);
		bean.setTextAlignLeft(true);
		onStyle = wrapper.getStyleValue();
	}

	public AlignTextLeftAction() {
		// The text is set with setText, and no style is passed to super here, unlike the center
		// and right actions.
		setText(ResourceHandler.getString("AlignTextLeftAction.AlignLeft")); //$NON-NLS-1$
		ImageDescriptor desc = SWTACCUtils.getAccessibleImageDescriptor(XFacesEditorPlugin.getImageDescriptor("icons/xpeditor/toolbar/tb_16_align_left_n.png")); //$NON-NLS-1$
		setImageDescriptor(desc);
		ImageDescriptor disDesc = SWTACCUtils.getAccessibleDisabledImageDescriptor(desc);
		if (disDesc != desc){
			setDisabledImageDescriptor( disDesc );
		}	
		setToolTipText(ResourceHandler.getString("AlignTextLeftAction.AlignLeft.1")); //$NON-NLS-1$
	}

	protected void runMainAction() {
		String styleText = null;
		// Checked writes the left-align style; unchecked writes compareProperties(onStyle, "").
		if (isChecked()) {
			styleText = onStyle;
		} else {
			styleText = CSSUtils.compareProperties(onStyle,""); //$NON-NLS-1$
		}
		SetAttributeCommand cmd = new SetAttributeCommand(
				"style", styleText); //$NON-NLS-1$
		EditorUtils.executeCommand(cmd, null);
	}
	public void update(IDominoDesignerProject project, EditPartViewer editPartViewer) {
	}

	public void updateSelection(Node selectedTag) {
	}
	
	protected void updateStyleAttribute(String styleAttribute) {
		CSSStyleTagWrapper wrapper = new CSSStyleTagWrapper(styleAttribute);
		FormatBean bean = new FormatBean(wrapper);
		// An empty or null style also checks the button. So an element with no style shows left as
		// active, while a style with only text-align right does not.
		setChecked(StringUtil.isEmpty(styleAttribute) || bean.getTextAlignLeft());
	}
}
