/*
 * Toolbar check action that makes the selected element's text bold by writing its style attribute
 * through a SetAttributeCommand. updateStyleAttribute sets the checked state from the parsed font
 * weight. On each update, the action registers itself through an ActionHandler with the editor
 * site's handler service under ID, so the command with that ID runs it. The last activation is
 * kept so that the next update can withdraw it first.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.commons.css.CSSStyleTagWrapper;
import com.ibm.commons.css.CSSUtils;
import com.ibm.commons.css.FormatBean;
import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.commands.SetAttributeCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.editor.XSPEditorToolBarBaseAction;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.w3c.dom.Node;

public class BoldTextAction extends XSPEditorToolBarBaseAction {
    /**
     * Used as the action id, the action definition id and the handler's command id, so all three
     * refer to one command.
     */
    public static final String ID = "com.ibm.workplace.designer.ide.xfaces.editor.commands.boldFont";
	/**
	 * Computed once for the class: the style text produced after setting only bold font weight on
	 * an empty FormatBean.
	 */
	private static String _onStyle;
	static {
		CSSStyleTagWrapper wrapper = new CSSStyleTagWrapper();
		new FormatBean(wrapper).setFontWeightBold(true);
		_onStyle = wrapper.getStyleValue();
	}
	
	/**
	 * The handler activation from the most recent update; null until update has activated a
	 * handler.
	 */
	private IHandlerActivation _activationHandler;
	
	public BoldTextAction() {
		super(ResourceHandler.getString("BoldTextAction.Bold"), Action.AS_CHECK_BOX); //$NON-NLS-1$
		ImageDescriptor desc = SWTACCUtils.getAccessibleImageDescriptor(XFacesEditorPlugin.getImageDescriptor("$nl$/icons/xpeditor/toolbar/tb_16_bold_n.png")); //$NON-NLS-1$
		setImageDescriptor(desc);
		ImageDescriptor disDesc = SWTACCUtils.getAccessibleDisabledImageDescriptor(desc);
		if (disDesc != desc){
			setDisabledImageDescriptor( disDesc );
		}
		// Links this action to the command with this ID.
		setActionDefinitionId(ID);
		this.setId(ID);
		setToolTipText(ResourceHandler.getString("BoldTextAction.Bold.1"));		 //$NON-NLS-1$
	}
	
	@Override
	protected void runMainAction() {
		String styleText = null;

		// Checked writes the bold style; unchecked writes compareProperties(_onStyle, "").
		if (isChecked()) {
			styleText = _onStyle;
		} else {
			styleText = CSSUtils.compareProperties(_onStyle, ""); //$NON-NLS-1$
		}
		
		SetAttributeCommand cmd = new SetAttributeCommand("style", styleText); //$NON-NLS-1$
		EditorUtils.executeCommand(cmd, null);
	}

	public void update(IDominoDesignerProject project, EditPartViewer editPartViewer) {
		// Replace any earlier handler activation so only one handler stays active for this command
		final EditDomain editDomain = editPartViewer.getEditDomain();
		// Only a DefaultEditDomain exposes the editor part; for any other domain, the previous
		// activation is left as it is.
		if (editDomain instanceof DefaultEditDomain) {
			final IEditorPart editPart = ((DefaultEditDomain) editDomain).getEditorPart();
			final IHandlerService hService =
				((IHandlerService) editPart.getEditorSite().getService(IHandlerService.class));
			if (hService !=null) { // the service may be unavailable
				if (_activationHandler != null) {
					hService.deactivateHandler(_activationHandler);
				}
				// The activation is stored so that the next call can deactivate it before the
				// handler is activated for the current editor.
				_activationHandler = hService.activateHandler(ID, new ActionHandler(this));
			}
		}
	}

	public void updateSelection(Node selectedTag) {
	}

	protected void updateStyleAttribute(String styleAttribute) {
		CSSStyleTagWrapper wrapper = new CSSStyleTagWrapper(styleAttribute);
		FormatBean bean = new FormatBean(wrapper);
		// Checked only when the parsed style has a bold font weight.
		setChecked(bean.getFontWeightBold());
	}
}
