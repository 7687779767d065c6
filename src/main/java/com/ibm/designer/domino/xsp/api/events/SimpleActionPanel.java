/*
 * A property panel that builds data-bound editor controls for the attributes of one simple action
 * and checks that required attributes are filled. Each create helper makes a control bound to an
 * attribute name and records it through registerControl in a map and a list. getPropertyName
 * resolves any widget back to its attribute, and validate walks the map against the action's faces
 * definition. setExtraData must be called before any create helper, and setPropertyNode before
 * validate, because both read project, node and document from that state. The script editors open
 * a ScriptDialog and write the returned expression back to the data node.
 */
package com.ibm.designer.domino.xsp.api.events;

import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.data.controls.DCCompositeCheckbox;
import com.ibm.commons.swt.data.controls.DCCompositeCombo;
import com.ibm.commons.swt.data.controls.DCCompositeText;
import com.ibm.commons.swt.data.editors.api.PropertyEditor;
import com.ibm.commons.swt.data.layouts.PropLayout1;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ide.resources.util.XPagesNavigationRulePrepender;
import com.ibm.designer.domino.ide.resources.util.XPagesNavigationRulesLookup;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.JSFScriptContent;
import com.ibm.designer.domino.scripting.api.published.PublishedUtil;
import com.ibm.designer.domino.scripting.dialog.ScriptDialog;
import com.ibm.designer.domino.xsp.api.panels.IPanelDataReciever;
import com.ibm.designer.domino.xsp.api.panels.IPanelExtraData;
import com.ibm.designer.domino.xsp.api.panels.complex.IComplexPropertiesPanel;
import com.ibm.designer.domino.xsp.api.published.XSPNodeData;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.PropertyDesignerExtension;
import com.ibm.designer.domino.xsp.util.DCScriptingComposite;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings("deprecation")
public class SimpleActionPanel extends PropLayout1 implements
		IComplexPropertiesPanel, IPanelDataReciever {
	
	/**
	 * Context from setExtraData (project, node, document, workbench parts); it stays null until
	 * then, and most helpers read it.
	 */
	private IPanelExtraData _data;

	/**
	 * Element of the simple action being edited; while it is null, validate checks nothing.
	 */
	private Node _propertyNode;

	/**
	 * Control to attribute name; a HashMap, so registering the same control again replaces its
	 * name and iteration follows no layout order.
	 */
	private Map<Control, String> _controlMap;

	/**
	 * The same controls in registration order; unlike the map, this list keeps duplicates.
	 */
	private List<Control> _controlList = new ArrayList<Control>();

	public SimpleActionPanel(Composite composite) {
		super(composite, SWT.NULL);
		_controlMap = new HashMap<Control, String>();
		// The help context is attached to the composite passed in, not to this panel.
		UIUtils.setInfoHelp(composite,
				"com.ibm.designer.domino.ui.doc.simpleActions");
	}

	/**
	 * 
	 * @return the layout data for a control that should fill the whole width of
	 *         the panel
	 */
	protected GridData createControlGD() {
		GridData gd = createControlGDFill(1);
		gd.grabExcessHorizontalSpace = true;
		// Together with grabbing spare width, the 150 pixel hint gives a preferred width while
		// still letting the control stretch.
		gd.widthHint = 150;
		return gd;
	}

	/**
	 * 
	 * @return a combobox for the "name" attribute that lists
	 *         the XPages navigation rules of the project
	 *         
	 */
	protected DCCompositeCombo createFormCombo() {
		// The project from the extra data is cast to a Domino designer project, so any other
		// project type throws ClassCastException here.
		ILookup lu = new XPagesNavigationRulesLookup(
				(IDominoDesignerProject) getExtraData()
						.getDesignerProject(),
						createDesignElementNamePrepender());
		return this.createDCCompositeCombo("name", lu, false,
				true);
	}

	/**
	 * 
	 * @return the prepender used by the navigation rules lookup
	 */
	protected XPagesNavigationRulePrepender createDesignElementNamePrepender() {
		// Subclasses may override this to supply a different prepender to the lookup.
		return new XPagesNavigationRulePrepender();
	}

	/**
	 * 
	 * @param attrName
	 * @return a script editor for the given attribute, with a button that
	 *         opens the script dialog
	 */
	protected DCScriptingComposite createScriptEditor(final String attrName) {
		// On a button press this reads the attribute's current value, opens the script dialog on
		// it, and stores the edited expression only if the dialog closes with OK.
		SelectionAdapter adapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				try {
					IAttribute attr = (IAttribute) getDataNode().getMember(
							attrName);
					String value = getDataNode().getValue(attr);
					// A missing attribute is edited as an empty script.
					if (value == null) {
						value = "";
					}
					IScriptContent content = new JSFScriptContent(value);
					// For an empty value, the language is copied from the composite that owns the
					// pressed button, so a new script starts in the language chosen there; a
					// non-empty value leaves the language part unset here.
					if (StringUtil.isEmpty(value)) {
						content.setPart("language",
								((DCScriptingComposite) ((Button) event.widget)
										.getParent()).getScriptContent()
										.getPart("language"));
					}
					ScriptDialog dlg = new ScriptDialog(getShell(), content,
							new XSPNodeData(getExtraData().getNode()));

					int resCode = dlg.open();

					// Cancel leaves result null, so the attribute is left untouched.
					String result = null;
					if (resCode == Window.OK) {
						IScriptContent scriptContent = dlg.getScriptContent();
						result = scriptContent.getExpression();
					}
					if (result != null) {
						getDataNode().setValue(attr, result, null);
					}
				} catch (NodeException e) {
					e.printStackTrace();
				}
			}
		};
		// No initial script content is passed here, unlike the client-side variant.
		DCScriptingComposite dcsc = new DCScriptingComposite(
				getCurrentParent(), SWT.NONE, null, new XSPNodeData(
						getExtraData().getNode()),
				getExtraData().getHostWorkbenchPart(), adapter);
		dcsc.setAttributeName(attrName);
		dcsc.setLayoutData(SWTLayoutUtils.createGDFill());

		// Registering under attrName lets getPropertyName and validate map this editor and its
		// child widgets to the attribute.
		registerControl(dcsc, attrName);
		return dcsc;
	}

	/**
	 * Create a client side JavaScript editor.
	 * 
	 * @param attrName
	 *            property name
	 * @return the editor
	 * */
	protected DCScriptingComposite createClientScriptEditor(final String attrName) {
		// Same flow as the server-side editor, but the dialog is always set to client-side
		// JavaScript and accepts only that language, whatever value is stored.
		SelectionAdapter adapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				try {
					IAttribute attr = (IAttribute) getDataNode().getMember(
							attrName);
					String value = getDataNode().getValue(attr);
					if (value == null) {
						value = "";
					}
					JSFScriptContent content = new JSFScriptContent(value);
					content.setPart("language",
							"com.ibm.designer.domino.scripting.javascript_client");
					content.setAcceptedLanguages(new String[] { "com.ibm.designer.domino.scripting.javascript_client" });
					ScriptDialog dlg = new ScriptDialog(getShell(), content,
							new XSPNodeData(getExtraData().getNode()));
					int resCode = dlg.open();
					String result = null;
					if (resCode == Window.OK) {
						IScriptContent scriptContent = dlg.getScriptContent();
						result = scriptContent.getExpression();
					}
					if (result != null) {
						getDataNode().setValue(attr, result, null);
					}
				} catch (NodeException e) {
					e.printStackTrace();
				}
			}
		};
		// The composite starts with empty content that is likewise limited to client-side
		// JavaScript.
		JSFScriptContent scriptContent = new JSFScriptContent("");
		scriptContent
				.setAcceptedLanguages(new String[] { "com.ibm.designer.domino.scripting.javascript_client" });
		DCScriptingComposite dcsc = new DCScriptingComposite(
				getCurrentParent(), SWT.NONE, scriptContent, new XSPNodeData(
						getExtraData().getNode()),
				getExtraData().getHostWorkbenchPart(), adapter, true);
		dcsc.setAttributeName(attrName);
		dcsc.setLayoutData(SWTLayoutUtils.createGDFill());

		registerControl(dcsc, attrName);
		return dcsc;
	}

	protected DCCompositeCombo createDCCompositeCombo(final String attrName,
			final ILookup lookup, boolean isLabel, boolean isEdit) {
		// Uses the base class's computed combo with a fill-width layout, then registers the combo
		// so it takes part in validation.
		DCCompositeCombo dcfcc = super
				.createComboComputed(attrName, lookup, createControlGD(),
						isLabel, isEdit);
		registerControl(dcfcc, attrName);
		return dcfcc;
	}

	protected DCCompositeCheckbox createDCCompositeCheck(final String attrName,
			final String labelName) {
		// The checked state is stored as the string "true", and the checkbox spans every child
		// column of the layout.
		DCCompositeCheckbox dccc = createDCCheckboxComputed(attrName,
				Boolean.TRUE.toString(), labelName,
				createSpanGD(getNumChildColumns()));
		registerControl(dccc, attrName);
		return dccc;
	}

	protected DCCompositeText createDCCompositeText(String attrName) {
		DCCompositeText dcct = super.createDCTextComputed(attrName,
				createControlGD());
		registerControl(dcct, attrName);
		return dcct;
	}

	protected DCCompositeText createDCCompositeMultiText(String attrName,
			int rows) {
		// Like the single-line text, but with rows giving the visible line count.
		DCCompositeText dcmt = super.createMultiLineTextComputed(attrName,
				createControlGD(), rows);
		registerControl(dcmt, attrName);
		return dcmt;
	}

	protected DCCompositeCombo createViewCombo() {
		// The choices are the ids of the viewPanel controls found in the current document.
		return createDCCompositeCombo("view", new StringLookup(
				getViewIds()), false, true);
	}

	public Control getControl() {
		return this;
	}

	/**
	 * 
	 * @return the data passed in <code>setExtraData(IPanelExtraData)</code>
	 */
	public IPanelExtraData getExtraData() {
		return _data;
	}

	/**
	 * Walks up from the control through its parents until one is registered, so a child widget
	 * inside a composite editor resolves to that composite's attribute. For example, the Button
	 * inside a DCScriptingComposite registered for "script" is not in the map, so its parent is
	 * tried and "script" is returned. The result is null once the parent chain runs out.
	 */
	public String getPropertyName(Control control) {
		if (control != null) {
			String prop = _controlMap.get(control);
			if (prop == null) {
				return getPropertyName(control.getParent());
			}
			return prop;
		}
		return null;
	}

	/**
	 * 
	 * @return the ids of all View Panel components in the current document
	 */
	protected String[] getViewIds() {
		// Searches the document from the extra data, using the project's faces registry to match
		// the viewPanel tag in FormModelUtil's namespace.
		return FormModelUtil.getIds(getExtraData().getDocument(), null,
				getExtraData().getDesignerProject().getFacesRegistry(),
				FormModelUtil.getNamespaceUri(), "viewPanel",
				false);
	}

	protected void initLayout() {
		// A margin-free grid over the parent column count, filling one column of its container.
		setLayout(createNoMarginGridLayout(getNumParentColumns()));
		setLayoutData(createFillGD(1));
	}

	protected boolean isRequired(FacesProperty property) {
		// A null property counts as not required.
		if (property != null) {
			if (property.isRequired()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Save a link between a {@link Control} and the name of the Attribute it
	 * represents
	 * 
	 * @param control
	 * @param attrName
	 */
	protected void registerControl(Control control, String attrName) {
		_controlMap.put(control, attrName);
		_controlList.add(control);
	}

	public void setExtraData(IPanelExtraData data) {
		_data = data;
	}

	/**
	 * the node that represents this simple action
	 */
	public void setPropertyNode(Node node) {
		_propertyNode = node;
	}

	/**
	 * Returns null when nothing is missing; otherwise it returns a two-element array of the ERROR
	 * severity as a string and a message, stopping at the first required attribute found empty.
	 * The faces definition is looked up by the property node's namespace and local name, and if
	 * there is no node or no definition nothing is checked.
	 */
	public String[] validate() {
		Node propertyNode = _propertyNode;
		if (propertyNode != null) {
			FacesDefinition def = getExtraData().getDesignerProject()
					.getFacesRegistry().findDef(
							propertyNode.getNamespaceURI(),
							propertyNode.getLocalName());
			if (def != null) {
				// Only attributes with a registered control are checked; when several are missing,
				// which one is reported depends on map iteration order, not layout order.
				for (Control ctrl : _controlMap.keySet()) {
					String propName = _controlMap.get(ctrl);
					FacesProperty property = def.getProperty(propName);
					if (isRequired(property)) {
						PropertyDesignerExtension propertyExtension = DesignerExtensionUtil
								.getPropertyExtension(property);
						String displayName = null;
						// The designer extension's display name is preferred for the message;
						// without an extension, the raw attribute name is shown.
						if (propertyExtension != null) {
							displayName = propertyExtension.getDisplayName();
						} else {
							displayName = propName;
						}
						// The node is cast to Element, and a value that FormModelUtil returns as
						// null or empty counts as missing.
						if (StringUtil.isEmpty(FormModelUtil.getAttribute(
								(Element) propertyNode, propName))) {
							String message = StringUtil
									.format(
											ResourceHandler
													.getString("SimpleActionPanel.str.simpleactions.panels.required.prop.missing"),
											new Object[] { displayName });
							// The severity is sent as the decimal string of
							// IMessageProvider.ERROR.
							return new String[] { String
									.valueOf(IMessageProvider.ERROR), message };
						}
					}
				}
			}
		}
		return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected DCCompositeCombo createVarComboBox(Composite parent) {
		ILookup lookup = null;
		Map publishedObjects = new HashMap();
		try {
			PublishedUtil.getAllPublishedObjects(publishedObjects,
					_data.getNode(), _data.getDesignerProject());
			if (!publishedObjects.isEmpty()) {
				Set<String> keys = publishedObjects.keySet();
				List<String> nameList = new ArrayList<String>();
				for (String key : keys) {
					nameList.add(key);
				}
				Collections.sort(nameList);
				lookup = new StringLookup(nameList.toArray(new String[0]));
			}
		} catch (DesignerProjectException e) {
			e.printStackTrace();
		}

		DCCompositeCombo actionVarCombo = createComboComputed("var", lookup,
				createControlGD(), true, true);
		registerControl(actionVarCombo, "var");
		return actionVarCombo;
	}
	
	/**
	 * Returns the live map rather than a copy, so changes to it affect validate and
	 * getPropertyName.
	 */
	public Map<Control, String> getControlMap() {
		return _controlMap;
	}
	
	/**
	 * Returns the live list, in registration order.
	 */
	public List<Control> getControlList() {
		return _controlList;
	}

	protected void initPropertyEditor(PropertyEditor editor, String attrName) {
		// Binds the editor to the workbench part, the node from the extra data, and the data
		// node's member named attrName, so extra data must already be set.
		editor.setWorkBenchPart(getExtraData().getWorkbenchPart());
		editor.setContextObject(getExtraData().getNode());
		editor.setContextAttribute(getDataNode().getMember(attrName));
	}

	
}
