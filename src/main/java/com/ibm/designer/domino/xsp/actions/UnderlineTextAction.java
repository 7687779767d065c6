/*
 * Toolbar check-box action that toggles underline on the selected element's inline style. A style
 * string with only underline set is built once when the class loads. runMainAction writes that
 * string, or a value derived from it when unchecked, to the "style" attribute through a command
 * run by EditorUtils. updateStyleAttribute sets the checked state from an existing style. update
 * registers this action as the handler for its ID with the editor site's handler service, first
 * releasing any earlier activation.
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

public class UnderlineTextAction extends XSPEditorToolBarBaseAction
{
	/**
	 * Style value whose only property is the underline decoration, because the wrapper starts
	 * empty and only the underline flag is set on it; one value serves all instances.
	 */
	static private String onStyle;
	static
	{
		CSSStyleTagWrapper stw = new CSSStyleTagWrapper();
		FormatBean formatBean = new FormatBean(stw);
		formatBean.setTextDecorationUnderline(true);
		onStyle = stw.getStyleValue();
	}
	
	/**
	 * Serves as the action ID, the command definition ID and the key under which update activates
	 * the handler, so key bindings for this command reach this action.
	 */
	public static final String ID = "com.ibm.workplace.designer.ide.xfaces.editor.commands.underlineFont";
	public UnderlineTextAction()
	{
		super(ResourceHandler.getString("UnderlineTextAction.Underline"), IAction.AS_CHECK_BOX);
		ImageDescriptor desc = SWTACCUtils.getAccessibleImageDescriptor(XFacesEditorPlugin.getImageDescriptor("$nl$/icons/xpeditor/toolbar/tb_16_underline_n.png"));
		setImageDescriptor(desc);
	    ImageDescriptor disabledDesc = SWTACCUtils.getAccessibleDisabledImageDescriptor(desc);
	    if( disabledDesc != desc ){
	       setDisabledImageDescriptor(disabledDesc);	    	
	    }
		    
		setActionDefinitionId(ID);
		setId(ID);
		setToolTipText(ResourceHandler.getString("UnderlineTextAction.Underline.1"));
	}
	
	/**
	 * Checked writes onStyle; unchecked writes whatever CSSUtils.compareProperties returns for
	 * onStyle against an empty string. Either way one SetAttributeCommand on "style" goes through
	 * EditorUtils.executeCommand.
	 */
	protected void runMainAction()
	{
		String newStyle = null;
		if (isChecked())
		{
			newStyle = onStyle;            
		}
		else
		{
			newStyle = CSSUtils.compareProperties(onStyle, "");
		}
		EditorUtils.executeCommand(new SetAttributeCommand("style", newStyle), null); //$NON-NLS-1$
	}

  /**
   * Activation from the last update, kept so it can be deactivated before a new one is made;
   * without that, each update would add another active handler for the same ID.
   */
  private IHandlerActivation _activationHandler;	
  /**
   * Only a DefaultEditDomain gives access to the editor part; other domains, or a site with no
   * handler service, leave the current activation as it is.
   */
  public void update(IDominoDesignerProject dominoProject, EditPartViewer viewer) {
	  EditDomain editDomain = viewer.getEditDomain();
	  if ( editDomain instanceof DefaultEditDomain ){
			// register a handler for the command so its menu item and key binding are active
			DefaultEditDomain domain = (DefaultEditDomain)editDomain; 
			IEditorPart part = domain.getEditorPart();
			IHandlerService service = (IHandlerService)part.getEditorSite().getService(IHandlerService.class);
			if ( service != null ){
				if(_activationHandler != null){
					service.deactivateHandler(_activationHandler);
				}
				_activationHandler = service.activateHandler(ID, new  ActionHandler(this));
			}
	  }	  
  }
	
	
	
	/**
	 * The checked state does not follow node selection; it is driven by updateStyleAttribute from
	 * the style value instead.
	 */
	public void updateSelection(Node node)
	{
		// Do nothing
	}
	
	/**
	 * Parses the given inline style and checks the button exactly when that style reports
	 * underline, so the toggle mirrors the selected element.
	 */
	protected void updateStyleAttribute(String styleValue)
	{
		CSSStyleTagWrapper stw = new CSSStyleTagWrapper(styleValue);
		FormatBean bean = new FormatBean(stw);
		setChecked(bean.getTextDecorationUnderline());
	}

}
