/*
 * Checkbox toolbar action that toggles italic on the selection's style attribute. At class load a
 * CSS style string with only italic set is built once. runMainAction writes that string, or a
 * value derived from it, as the style attribute through a SetAttributeCommand.
 * updateStyleAttribute re-derives the check state from a style string. update binds the action to
 * a command id through the editor's handler service and replaces any earlier binding.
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
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.w3c.dom.Node;

public class ItalicTextAction extends XSPEditorToolBarBaseAction {

    /**
     * Command id under which update activates this action as a handler, so a key binding or menu
     * contribution for that id runs it.
     */
    static public final String ID = "com.ibm.workplace.designer.ide.xfaces.editor.commands.italicFont";

    /**
     * Built once in the static block: a FormatBean over an empty wrapper with only italic set,
     * read back as a style string, so it describes italic and nothing else.
     */
    static private String onStyle;
    static {
        CSSStyleTagWrapper w = new CSSStyleTagWrapper();
        FormatBean fb = new FormatBean(w);
        fb.setFontStyleItalic(true);
        onStyle = w.getStyleValue();
    }

    /**
     * Handle of the most recent activation, kept so the next update can deactivate it before
     * activating again.
     */
    private IHandlerActivation _activationHandler;

    public ItalicTextAction() {
        // AS_CHECK_BOX makes the action keep a checked state, which runMainAction reads and
        // updateStyleAttribute writes.
        super(ResourceHandler.getString("ItalicTextAction.Italic"), IAction.AS_CHECK_BOX);
        ImageDescriptor img = SWTACCUtils.getAccessibleImageDescriptor(XFacesEditorPlugin
                .getImageDescriptor("$nl$/icons/xpeditor/toolbar/tb_16_italic_n.png"));
        setImageDescriptor(img);
        ImageDescriptor dimg = SWTACCUtils.getAccessibleDisabledImageDescriptor(img);
        if (dimg != img) {
            setDisabledImageDescriptor(dimg);
        }
        setToolTipText(ResourceHandler.getString("ItalicTextAction.Italic.1"));
    }

    @Override
    protected void runMainAction() {
        String sty = null;
        // When the action runs, isChecked already holds the toggled state: checked applies the
        // italic style string.
        if (isChecked()) {
            sty = onStyle;
        } else {
            // Unchecked uses the value CSSUtils.compareProperties computes from the italic style
            // string against an empty style.
            sty = CSSUtils.compareProperties(onStyle, "");
        }
        Object value = null;

        // The chosen string goes into the style attribute through the shared command path, with a
        // null second argument.
        SetAttributeCommand cmd = new SetAttributeCommand("style", sty);
        EditorUtils.executeCommand(cmd, null);
    }

    @Override
    public void updateSelection(Node selectedNode) {
    }

    @Override
    protected void updateStyleAttribute(String styles) {
        // The incoming style string is parsed, and the check box follows whether it declares
        // italic, so the toolbar reflects the current selection.
        CSSStyleTagWrapper w = new CSSStyleTagWrapper(styles);
        FormatBean fb = new FormatBean(w);
        setChecked(fb.getFontStyleItalic());
    }

    @Override
    public void update(IDominoDesignerProject currentProject, EditPartViewer viewer) {
        EditDomain domain = viewer.getEditDomain();
        // The editor, and with it the handler service, can only be reached through a
        // DefaultEditDomain; any other domain leaves the current activation as it is.
        if (domain instanceof DefaultEditDomain) {
            DefaultEditDomain ded = (DefaultEditDomain) domain;
            IEditorPart editor = ded.getEditorPart();
            IHandlerService service = (IHandlerService) editor.getEditorSite().getService(IHandlerService.class);
            if (service != null) {
                // Deactivating first keeps repeated update calls from stacking several activations
                // for the same id.
                if (_activationHandler != null) {
                    service.deactivateHandler(_activationHandler);
                }
                // ActionHandler adapts this action to the command framework, so executing the id
                // ends up in this action's run.
                _activationHandler = service.activateHandler(ID, new ActionHandler(this));
            }
        }
    }
}
