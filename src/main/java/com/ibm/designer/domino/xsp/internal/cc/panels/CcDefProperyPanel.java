/*
 * Edits the property definitions held in an xsp-config DOM document, which every part of the panel
 * reads and changes in place. A tree on the left shows the document element as the root, with
 * groups and properties below it. Each new selection tears down and rebuilds a tab folder on the
 * right: one info tab for the root, or basic, validation and visibility tabs for a group or
 * property. The basic tab binds data-aware controls to the selected node through a bean wrapper.
 * The two script tabs write JavaScript text straight into designer-extension child elements as the
 * user types. Buttons and the Delete key add, remove and reorder nodes, then refresh the tree and
 * move the selection so the tabs follow.
 */
package com.ibm.designer.domino.xsp.internal.cc.panels;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.LoaderRegistry;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.collections.SingleCollection;
import com.ibm.commons.iloader.node.loaders.JavaBeanLoader;
import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.commons.iloader.node.validators.BooleanValidator;
import com.ibm.commons.iloader.node.validators.CharValidator;
import com.ibm.commons.iloader.node.validators.DoubleValidator;
import com.ibm.commons.iloader.node.validators.IValidator;
import com.ibm.commons.iloader.node.validators.IntegerValidator;
import com.ibm.commons.iloader.node.validators.StringValidator;
import com.ibm.commons.iloader.node.validators.XmlNameValidator;
import com.ibm.commons.iloader.node.validators.support.Message;
import com.ibm.commons.iloader.node.validators.support.Messages;
import com.ibm.commons.script.IHostWorkbenchPartProvider;
import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.controls.custom.CustomButton;
import com.ibm.commons.swt.data.controls.DCComboBox;
import com.ibm.commons.swt.data.controls.DCCompositeCombo;
import com.ibm.commons.swt.data.controls.DCCompositeText;
import com.ibm.commons.swt.data.controls.DCPanel;
import com.ibm.commons.swt.data.controls.DCText;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.commons.swt.data.editors.support.EditorRegistry;
import com.ibm.commons.swt.data.layouts.PropLayout1;
import com.ibm.commons.swt.dialog.LWPDErrorDialog;
import com.ibm.commons.swt.dialog.LWPDMessageDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLChar;
import com.ibm.commons.xml.XMLException;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.product.ProductUtil;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.content.JavaScriptContent;
import com.ibm.designer.domino.scripting.internal.ScriptingForm;
import com.ibm.designer.domino.scripting.internal.jscript.IHelpCallBack;
import com.ibm.designer.domino.scripting.model.IScriptingUnit;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUICompositor;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;
import com.ibm.designer.domino.scripting.swt.script.IScriptingSelectorContainer;
import com.ibm.designer.domino.xsp.api.panels.IPanelDataReciever;
import com.ibm.designer.domino.xsp.api.panels.IPanelExtraData;
import com.ibm.designer.domino.xsp.api.published.XSPNodeData;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.utils.XspConfigUtil;
import com.ibm.xsp.stylekit.StyleKitImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Top-level panel: a button row above a sash that splits the property tree from the tab folder
 * built for the current selection.
 */
public class CcDefProperyPanel extends PropLayout1 implements IPanelDataReciever {
	/**
	 * Loaded once in the constructor and shared by the tree input, the name validators and
	 * addNewProperty, so every edit lands in this one DOM.
	 */
	private Document _xspConfigDocument;

	/**
	 * Column count of the outer grid; the five buttons fill five cells of the first row and the
	 * sash spans all seven cells of the next row.
	 */
	private static final int NUM_COLUMNS = 7;
	/**
	 * Visible height, in text lines, of the editor parameter field on the basic tab.
	 */
	private static final int PARAMETER_HEIGHT_LINES = 3;
	/**
	 * Type code given to newly created properties; getValidator also treats it as a plain string
	 * type.
	 */
	private static final String DEFAULT_PROPERTY_CLASS = "string";

	private CustomButton _newPropertyButton;
	private CustomButton _newCollectionButton;
	private CustomButton _deleteButton;
	private CustomButton _moveUpButton;
	private CustomButton _moveDownButton;
	/**
	 * Default value text field of the basic tab currently shown; it is replaced each time the tabs
	 * are rebuilt.
	 */
	private DCCompositeText _defaultValue = null;
	private TreeViewer _treeViewer;
	private CTabFolder _tabFolder;
	private SashForm _sash;
	/**
	 * Single column property used both as the viewer's column properties and as the property
	 * passed to update; isLabelProperty compares against this same string instance.
	 */
	private static final String[] _nameProperty = new String[] { "name" };
	/**
	 * Set through setExtraData; the type browse button needs it to reach the designer project's
	 * faces registry, so it must be set before that button is pressed.
	 */
	private IPanelExtraData _panelExtraData;

	/**
	 * Boolean default value combo and the stacked area that holds it together with _defaultValue;
	 * both controls are bound to "defaultValue", and the StackLayout shows only one of them at a
	 * time.
	 */
	private DCCompositeCombo parambcDefault = null;
	private Composite variableArea = null;
	private StackLayout stacker = null;

	/**
	 * Content of the single tab shown when the root element is selected; it holds only a wrapped
	 * label explaining that the root has no properties.
	 */
	private class RootPropertyPanel extends PropLayout1 {
		public RootPropertyPanel(Composite parent, int style, Node node) {
			super(parent, style);
			this.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		}

		protected void createContents(Composite parent) {
			Label l = new Label(getCurrentParent(), SWT.WRAP);
			l.setText(ResourceHandler.getString("CcDefProperyPanel.TheRootnodehasnopropertiesUsetheN"));
			GridData gd = new GridData();
			// The width hint lets the wrapped label break into lines instead of growing to one
			// long line.
			gd.widthHint = 300;
			l.setLayoutData(gd);
		}
	}

	/**
	 * Main tab for a group or property: name, display name, type, editor, parameters, default
	 * value, multi-value flag and description, all bound to the node through initDataNode.
	 */
	private class PropertyBasicPanel extends PropLayout1 {

		/**
		 * Parallel to PROPERTY_CLASS_LABELS, so the index of a code must match the index of its
		 * label; index 2 ("boolean") is the case selectControlType checks for.
		 */
		private final String[] PROPERTY_CLASS_CODES = new String[] { "string", // DEFAULT
				"int", "boolean", "LocalizableString", "double", "byte", "char", "java.util.Date", "float", "long",
				"short" };
		private final String[] PROPERTY_CLASS_LABELS = new String[] { "string", // DEFAULT
				"int", "boolean", ResourceHandler.getString("CcDefProperyPanel.LocalizableString"), "double", "byte",
				"char", "date", "float", "long", "short" };

		private Node _node;
		private Label _parameterLabel;
		private DCText _parameterText;

		/**
		 * Pairs an editor id with its display label so the two lists can be sorted together by
		 * label.
		 */
		class EditorLabel {
			String id;
			String label;

			EditorLabel(String id, String label) {
				this.id = id;
				this.label = label;
			}

		}

		public PropertyBasicPanel(Composite parent, int style, Node node) {
			super(parent, style);
			_node = node;
			this.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		}

		/**
		 * With a null node only an empty label is created. Otherwise the data node must be bound
		 * before any data-bound control is created, because those controls read and write through
		 * it.
		 */
		protected void createContents(Composite parent) {
			if (_node == null) {
				createLabel("", null); //$NON-NLS-1$ 
				return;
			}
			if (parent instanceof DCPanel) {
				DCPanel panel = (DCPanel) parent;
				initDataNode(panel, _node);
			}
			// Groups get no type, editor, parameter or default value rows; only name, display
			// name, multi-value flag and description are shown for them.
			boolean group = isGroup(_node);

			createLabel(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.name.label"), null); //$NON-NLS-1$
			final DCText propertyName = createDCText("propertyName", createControlGDDefWidth(2)); //$NON-NLS-1$
			// Checks the property name: it must be a legal XML name, unique among siblings, not a
			// base property name and usable as a Java class name while typing.
			propertyName.setValidator(new XmlNameValidator() {

				@Override
				public boolean isValid(String value, Messages messages) {
					// A name that fails the XML name rules is rejected before the document is
					// searched.
					if (!super.isValid(value, messages)) {
						return false;
					}
					try {
						// When the document-wide check reports the name as taken, the loop below
						// narrows the test to property-name elements whose grandparent is the
						// current node's parent, so equal names under different parents are
						// allowed.
						boolean unique = XspConfigUtil.isNameUnique(_xspConfigDocument, value);
						if (!unique) {
							if (_node != null) {
								Node currentParent = _node.getParentNode();
								Object[] allNodes = DOMUtil.nodes(_xspConfigDocument.getDocumentElement(),
										"//property-name"); //$NON-NLS-1$
								if (allNodes == null || allNodes.length == 0) {
									return true;
								}
								// The node's own name matches once, so the name is a duplicate
								// only when a second match is found. Example: two siblings both
								// named "color" give found=true on the first match and
								// unique=false on the second.
								unique = true;
								boolean found = false;
								for (int i = 0; i < allNodes.length; i++) {
									Node pn = (Node) allNodes[i];
									String name = ((Text) pn.getFirstChild()).getNodeValue();
									if (value.equals(name)) {
										Node pnp = pn.getParentNode().getParentNode();
										if (pnp.equals(currentParent)) {
											if (found) {
												unique = false;
											} else {
												found = true;
											}
										}
									}
								}
							}
							if (!unique) {
								String pattern = ResourceHandler.getString("CcDefProperyPanel.Thename0isalreadyinuse"); //$NON-NLS-1$
								String msg = StringUtil.format(pattern, new Object[] { value });
								messages.add(new Message(2, msg));
								return false;
							}
						}
						// Validate against our base property list
						if (isBaseProperty(value, messages)) {
							return false;
						}
					} catch (XMLException e) {
						String loggingmsg = ResourceHandler
								.getLoggingString("err.CcDefProperyPanel.Unexpectederrorreadingxspconfigfi"); //$NON-NLS-1$
						DesignerLoggerAdapter.XPAGES_LOG.error(e, loggingmsg, new Object[0]);
						showError(loggingmsg, e);
					}
					return true;
				}

				@Override
				public boolean isBeingValid(String value) {
					boolean valid = super.isBeingValid(value);
					if (valid) {
						// make sure it's allowable as a class name
						final IStatus status = JavaConventions.validateClassFileName(value + ".class", "1.5", "1.5"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						if (status != null) {
							valid = status.getCode() == IStatus.OK;
						}
					}
					return valid;
				}
			});

			createLabel(ResourceHandler.getString("CcDefProperyPanel.Displayname"), null); //$NON-NLS-1$
			DCText displayName = createDCText("displayName", createControlGDDefWidth(2)); //$NON-NLS-1$
			// Same sibling uniqueness and base property checks as the name field, but applied to
			// display-name elements.
			displayName.setValidator(new XmlNameValidator() {

				@Override
				public boolean isBeingValid(String value) {
					// An empty display name is accepted; otherwise every character must be allowed
					// as XML content.
					if (StringUtil.isEmpty(value)) {
						return true;
					}
					char[] chars = value.toCharArray();
					for (int i = 0; i < chars.length; i++) {
						if (!XMLChar.isContent(chars[i])) {
							return false;
						}
					}
					return true;
				}

				@Override
				public boolean isValid(String value, Messages messages) {
					if (!super.isValid(value, messages)) {
						return true;
					}
					try {
						boolean unique = XspConfigUtil.isDisplayNameUnique(_xspConfigDocument, value);
						if (!unique) {
							if (_node != null) {
								Node currentParent = _node.getParentNode();
								// Find START
								Object[] allNodes = DOMUtil.nodes(_xspConfigDocument.getDocumentElement(),
										"//display-name"); //$NON-NLS-1$
								if (allNodes == null || allNodes.length == 0) {
									return true;
								}
								unique = true;
								boolean found = false;
								for (int i = 0; i < allNodes.length; i++) {
									Node pn = (Node) allNodes[i];
									// A display-name element may be empty, so a missing text child
									// is read as null and never equals the typed value.
									String name = pn.getFirstChild() != null ? ((Text) pn.getFirstChild()).getNodeValue() : null;
									if (value.equals(name)) {
										Node pnp = pn.getParentNode().getParentNode();
										if (pnp.equals(currentParent)) {
											if (found) {
												unique = false;
											} else {
												found = true;
											}
										}
									}
								}
								// Find END
							}
							if (!unique) {
								String pattern = ResourceHandler.getString("CcDefProperyPanel.Thename0isalreadyinuse"); //$NON-NLS-1$
								String msg = StringUtil.format(pattern, new Object[] { value });
								messages.add(new Message(2, msg));
								return false;
							}
						}
						// Validate against our base property list
						if (isBaseProperty(value, messages)) {
							return false;
						}
					} catch (XMLException e) {
						String loggingmsg = ResourceHandler
								.getLoggingString("err.CcDefProperyPanel.Unexpectederrorreadingxspconfigfi"); //$NON-NLS-1$
						DesignerLoggerAdapter.XPAGES_LOG.error(e, loggingmsg, new Object[0]);
						showError(loggingmsg, e);
					}
					return true;
				}
			});

			// Refreshes only the label of the tree item for this node, so the tree text follows
			// the name as it is typed.
			propertyName.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					_treeViewer.update(_node, _nameProperty);
				}
			});

			if (!group) {
				// Registers the computed "propertyClass" field before the type combo that is bound
				// to it is created.
				addPropertyClassComputedKey();
				createLabel(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.type.label"), null); //$NON-NLS-1$
				// Stores the type code from PROPERTY_CLASS_CODES and shows the matching label; for
				// example "java.util.Date" is shown as "date".
				final DCComboBox typeCombo = createCombo("propertyClass", //$NON-NLS-1$
						new StringLookup(PROPERTY_CLASS_CODES, PROPERTY_CLASS_LABELS), createControlGDDefWidth(1), false,
						SWT.NONE);
				typeCombo.setId("type.combo.id");
				// Both the selection and the modify listener run handleTypeClassChanged, so
				// choosing from the list and typing into the field update the default value
				// control and its validator the same way.
				typeCombo.setEditableLabels(true);
				typeCombo.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						handleTypeClassChanged(typeCombo);
					}
				});
				typeCombo.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						handleTypeClassChanged(typeCombo);
					}
				});

				// Opens the type chooser; a picked class name is written into the type combo.
				final CustomButton button = new CustomButton(parent, SWT.PUSH | SWT.CENTER, "type.button.id");
				button.setImage((SWTACCUtils.isHighContrast() ? CompositeEditor.IMG_BROWSEBUTTON_HC
						: CompositeEditor.IMG_BROWSEBUTTON).getImage());
				GridData bgd = new GridData();
				bgd.horizontalIndent = 2;
				button.setLayoutData(bgd);
				SWTACCUtils.setToolTipAndAccessibleName(button,
						ResourceHandler.getString("CcDefProperyPanel.browseclass"));
				button.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						String newClass = handleTypeBrowseButtonPress();
						if (newClass != null) {
							typeCombo.setValue(newClass);
							enableEditorParameters(newClass);
						}
					}
				});

				createLabel(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.editor.label"), null); //$NON-NLS-1$
				// Editor ids and labels are gathered in label order so the combo lists the
				// registered editors alphabetically.
				ArrayList eIds = new ArrayList();
				ArrayList eLabels = new ArrayList();
				EditorLabel[] eLabelSorted = getEditorLabels();
				for (int i = 0; i < eLabelSorted.length; i++) {
					eIds.add(eLabelSorted[i].id);
					eLabels.add(eLabelSorted[i].label);
				}

				final DCComboBox combo = createCombo("editor", new StringLookup((String[]) eIds.toArray(new String[0]), //$NON-NLS-1$
						(String[]) eLabels.toArray(new String[0])), createControlGDDefWidth(1), true);
				combo.setId("editor.combo.id");

				final CustomButton browseEditorButton = new CustomButton(parent, SWT.PUSH | SWT.CENTER, "editor.button.id");
				browseEditorButton.setImage((SWTACCUtils.isHighContrast() ? CompositeEditor.IMG_BROWSEBUTTON_HC
						: CompositeEditor.IMG_BROWSEBUTTON).getImage());
				GridData tgd = new GridData();
				tgd.horizontalIndent = 2;
				browseEditorButton.setLayoutData(tgd);
				SWTACCUtils.setToolTipAndAccessibleName(browseEditorButton,
						ResourceHandler.getString("CcDefProperyPanel.Chooseandeditorfromalist"));
				browseEditorButton.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						String newEditor = handleEditorBrowseButtonPress();
						if (newEditor != null) {
							combo.setValue(newEditor);
							enableEditorParameters(newEditor);
						}
					}
				});

				// The parameter label sits at the top of its cell so it stays beside the first
				// line of the multi-line field.
				GridData parameterLabelData = new GridData();
				parameterLabelData.verticalAlignment = SWT.TOP;
				_parameterLabel = createLabel(ResourceHandler.getString("CcDefProperyPanel.Parameters"), //$NON-NLS-1
						parameterLabelData);
				_parameterText = createMultiLineText("editorParameter", createControlGDDefWidth(2), //$NON-NLS-1
						PARAMETER_HEIGHT_LINES);

				// Parameters are enabled only for editors that declare them; the call after the
				// listener sets the starting state from the stored editor.
				combo.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						String newEditor = combo.getValue();
						enableEditorParameters(newEditor);
					}
				});
				enableEditorParameters(combo.getValue());

				createLabel(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.value.label"), null); // //$NON-NLS-1$
				
				// Composite with a StackLayout that swaps between the text field and the boolean
				// combo for the default value, depending on the type.
				variableArea = new Composite(parent, SWT.NONE);
				variableArea.setLayoutData(createControlGDDefWidth(2));
				stacker = new StackLayout();
				variableArea.setLayout(stacker);

				_defaultValue = new DCCompositeText(variableArea, SWT.BORDER, "default.value.text.id"); //$NON-NLS-1$
				_defaultValue.setAttributeName("defaultValue"); //$NON-NLS-1$
				// StackLayout sizes every child to the full area itself, so the children need no
				// layout data.
				_defaultValue.setLayoutData(null);
				_defaultValue.setCols(getDefaultTextCols());
				// The validator matches the type shown when the tab opens; handleTypeClassChanged
				// replaces it when the type changes.
				_defaultValue.setValidator(getValidator(typeCombo.getValue()));
				

				parambcDefault = new DCCompositeCombo(variableArea, SWT.NONE, false, "booleanParamatersCombo");
				parambcDefault.setLookup(getBooleanTypeLookup());
				parambcDefault.setAttributeName("defaultValue");
				parambcDefault.setLayoutData(null);
				
				// Shows the control matching the current type before the tab is first displayed.
				selectControlType(typeCombo.getSelectionIndex());
			}
			// The multi-value checkbox is created for groups as well as properties; its value also
			// decides which bean field the computed propertyClass reads and writes.
			GridData agdm = createControlGDFill(3);
			agdm.horizontalIndent = 0;
			createDCCheckBox("allowMultipleValues", //$NON-NLS-1$
					Boolean.TRUE.toString(), Boolean.FALSE.toString(),
					ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.allow.multiple.label"), agdm); //$NON-NLS-1$
			createLabel(ResourceHandler.getString("CcDefProperyPanel.Description"), createLabelSpanGD(1, 1), //$NON-NLS-1$
					getLabelToolTipText("desc")); //$NON-NLS-1
			// The description field reports a preferred size of 0 by 0 unless a hint is given, so
			// its size comes from the grid data set below and not from its text.
			DCText desc = new DCText(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER) {
				protected void checkSubclass() { // allow subclassing so the size can be set
				}

				public Point computeSize(int wHint, int hHint, boolean changed) {
					int widthHint = 0;
					int heightHint = 0;
					if (wHint != SWT.DEFAULT) {
						widthHint = wHint;
					}
					if (hHint != SWT.DEFAULT) {
						heightHint = hHint;
					}
					return new Point(widthHint, heightHint);
				}
			};
			desc.setLayoutData(createControlGDMultiLine(2, 5, false));
			desc.setAttributeName("description");
		}

		/**
		 * Returns true, and adds an error message, when the value equals any entry of the custom
		 * control base property list.
		 */
		private boolean isBaseProperty(String value, Messages messages) {
			boolean result = false;
			String[] baseList = StyleKitImpl._customControlBasePropertys;
			for (int i = 0; i < baseList.length; i++) {
				if (StringUtil.equals(baseList[i], value)) {
					result = true;
				}
			}

			if (result) {
				String buf = ""; //$NON-NLS-1$
				String lastContent = null;
				// Builds the quoted, comma-separated list of every entry except the last one,
				// which is passed on its own. Example: ["a","b","c"] gives buf = "\"a\", \"b\""
				// and lastContent = "c"; a list of one entry gives "\"a\"" and null.
				for (int i = 0; i < baseList.length; i++) {
					if (buf.length() > 0) {
						if (i == baseList.length - 1) {
							lastContent = baseList[i];
							break;
						}
						buf = buf + ", "; //$NON-NLS-1$
					}
					buf = buf + "\"" + baseList[i] + "\""; //$NON-NLS-1$ //$NON-NLS-2$
				}
				String pattern = ResourceHandler.getString("CcDefProperyPanel.Theproperty0isabasepropertyusedin"); //$NON-NLS-1$
				String msg = StringUtil.format(pattern, new Object[] { value, buf, lastContent });
				messages.add(new Message(2, msg));
				return true;
			}
			return result;
		}

		/**
		 * Switches the visible default value control, then drops a stored default that the new
		 * type's validator refuses; example: "abc" is cleared when the type changes to int.
		 */
		private void handleTypeClassChanged(final DCComboBox typeCombo) {
			
			int selectIndex = typeCombo.getSelectionIndex();
			selectControlType(selectIndex);

			_defaultValue.setValidator(getValidator(typeCombo.getValue()));
			if (!_defaultValue.getValidator().isValid(_defaultValue.getValue(), new Messages())) {
				_defaultValue.setValue(""); //$NON-NLS-1$
			}
		}

		/**
		 * Index 2 is the "boolean" entry of PROPERTY_CLASS_CODES, which gets the true/false combo;
		 * every other index, including -1 for typed text, gets the text field. The area is laid
		 * out again so the new top control is shown.
		 */
		private void selectControlType(int selectIndex) {
				if(selectIndex==2) {
					stacker.topControl = parambcDefault;
				} else {
					stacker.topControl = _defaultValue;
				}	
				
				variableArea.layout();
		}

		/**
		 * Reads every editor in the registry and sorts by label; entries whose label is null sort
		 * before all others.
		 */
		private EditorLabel[] getEditorLabels() {
			List l = new ArrayList();
			EditorRegistry.EditorDescription[] es = EditorRegistry.getInstance().getEditors();
			for (int i = 0; i < es.length; i++) {
				l.add(new EditorLabel(es[i].getId(), es[i].getLabel()));
			}
			EditorLabel[] entries = (EditorLabel[]) l.toArray(new EditorLabel[0]);
			// sort it
			Arrays.sort(entries, new Comparator() {
				public int compare(Object v1, Object v2) {
					String s1 = ((EditorLabel) v1).label;
					if (s1 != null) {
						return (((EditorLabel) v2).label != null) ? s1.compareTo(((EditorLabel) v2).label) : 1;
					} else {
						return (((EditorLabel) v2).label != null) ? -1 : 0;
					}
				}
			});
			return entries;
		}

		/**
		 * Returns the chosen type, or null when the dialog is cancelled.
		 */
		private String handleTypeBrowseButtonPress() {
			SelectTypeDialog selectTypeDialog = new SelectTypeDialog(getShell(), _panelExtraData.getDesignerProject()
					.getFacesRegistry());
			if (selectTypeDialog.open() == Dialog.OK) {
				return selectTypeDialog.getSelectedType();
			}
			return null;
		}

		/**
		 * Returns the id of the chosen editor, or null when the dialog is cancelled.
		 */
		private String handleEditorBrowseButtonPress() {
			SelectEditorDialog selectEditorDialog = new SelectEditorDialog(getShell());
			if (selectEditorDialog.open() == Dialog.OK) {
				return selectEditorDialog.getSelectedEditor().getId();
			}
			return null;
		}

		/**
		 * Adds a writable computed "propertyClass" field that routes to the item class when
		 * allowMultipleValues is "true" (in any case), and to the property class otherwise.
		 */
		private void addPropertyClassComputedKey() {
			// add a compute bridge that computes propertyClass by checking if
			// check box is checked or not
			getDataNode().addComputedField(new DataNode.ComputedField("propertyClass", 0) { //$NON-NLS-1$

				public boolean isReadOnly() {
					return false;
				}

				// Any object other than an XspConfigPropertyBean has no type, so null is returned
				// for it.
				public String getValue(Object c) throws NodeException {
					if (c instanceof XspConfigPropertyBean) {
						XspConfigPropertyBean propertyNode = (XspConfigPropertyBean) c;
						if (Boolean.TRUE.toString().equalsIgnoreCase(propertyNode.getAllowMultipleValues())) {
							return propertyNode.getPropertyItemClass();
						} else {
							return propertyNode.getPropertyClass();
						}
					} else {
						return null;
					}
				}

				public void setValue(Object c, String value, com.ibm.commons.iloader.node.DataChangeNotifier notifier)
						throws NodeException {
					if (c instanceof XspConfigPropertyBean) {
						XspConfigPropertyBean propertyNode = (XspConfigPropertyBean) c;
						if (Boolean.TRUE.toString().equalsIgnoreCase(propertyNode.getAllowMultipleValues())) {
							propertyNode.setPropertyItemClass(value);
						} else {
							propertyNode.setPropertyClass(value);
						}

					}
				}

				// Returning false means the field is not recomputed when other fields change,
				// including when the multi-value flag is toggled.
				public boolean shouldRecompute(Object c, Object key, int dependsMask, IMember dependsOnMember,
						int changeKind) {
					return false;
				}
			});
		}

		/**
		 * Maps a type code to a validator for the default value. Codes with no branch, such as
		 * "java.util.Date" or a class picked with the browse button, fall through to the string
		 * validator.
		 */
		private IValidator getValidator(String type) {
			if (type.equals(DEFAULT_PROPERTY_CLASS) || type.equals("LocalizableString")) { //$NON-NLS-1$
				return StringValidator.instance;
			} else if (type.equals("int")) { //$NON-NLS-1$
				// int, byte and short use an integer validator bounded by their Java ranges; for
				// example a byte default must lie between -128 and 127.
				return new IntegerValidator(new Long(Integer.MIN_VALUE), new Long(Integer.MAX_VALUE));
			} else if (type.equals("boolean")) { //$NON-NLS-1$
				return BooleanValidator.instance;
			} else if (type.equals("float")) { //$NON-NLS-1$
				// float values are checked as doubles within plus or minus Float.MAX_VALUE.
				return new DoubleValidator(new java.lang.Double(-Float.MAX_VALUE), new java.lang.Double(Float.MAX_VALUE));
			} else if (type.equals("byte")) { //$NON-NLS-1$
				return new IntegerValidator(new Long(Byte.MIN_VALUE), new Long(Byte.MAX_VALUE));
			} else if (type.equals("char")) { //$NON-NLS-1$
				return CharValidator.instance;
			} else if (type.equals("short")) { //$NON-NLS-1$
				return new IntegerValidator(new Long(Short.MIN_VALUE), new Long(Short.MAX_VALUE));
			} else if (type.equals("long")) { //$NON-NLS-1$
				// long uses the shared integer validator with no explicit range.
				return IntegerValidator.instance;
			} else if (type.equals("double")) { //$NON-NLS-1$
				return DoubleValidator.instance;
			} else {
				return StringValidator.instance;
			}
		}

		/**
		 * Enables the parameter label and field together, based only on what the registry says
		 * about the given editor.
		 */
		private void enableEditorParameters(String editor) {
			boolean enable = false;
			if (editorHasParameters(editor)) {
				enable = true;
			}
			_parameterLabel.setEnabled(enable);
			_parameterText.setEnabled(enable);
		}

		/**
		 * An empty id, or one the registry does not know, is treated as having no parameters.
		 */
		private boolean editorHasParameters(String editorId) {
			if (StringUtil.isEmpty(editorId)) {
				return false;
			}
			EditorRegistry.EditorDescription[] es = EditorRegistry.getInstance().getEditors();
			for (int i = 0; i < es.length; i++) {
				if (es[i].getId().equals(editorId)) {
					return es[i].hasParameter();
				}
			}
			return false;
		}

		/**
		 * No horizontal gap between columns, so the browse buttons sit directly beside their
		 * combos.
		 */
		protected GridLayout createChildLayout(int colSpan) {
			GridLayout layout = super.createChildLayout(colSpan);
			layout.horizontalSpacing = 0;
			return layout;
		}

		protected boolean useDCPanel() {
			return true; // Always use DCPanel
		}

		/**
		 * Three columns: a label plus a two-cell control, or a label, a combo and a browse button.
		 */
		protected int getNumChildColumns() {
			return 3;
		}
	}

	/**
	 * Visibility tab: a JavaScript editor whose text is kept in the node's
	 * property-extension/designer-extension/visible element.
	 */
	private class VisibilityPanel extends PropLayout1 implements IAdaptable, IHostWorkbenchPartProvider,
			IScriptingPaneUIController {
		private Node _node;
		private ScriptingForm _scriptingForm;
		private JsEditorUICompositor _scriptDialogUICompositor;
		private IScriptContent _content;
		private IScriptData _data;
		/**
		 * Set while the editor is being initialised, so the content loaded into it is not written
		 * straight back to the DOM.
		 */
		private boolean _ignoreModify;

		public VisibilityPanel(Composite parent, int style, Node node) {
			super(parent, style);
			_node = node;
			this.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		}

		/**
		 * With a null node only an empty label is created; this tab binds no data node and works
		 * on the DOM directly.
		 */
		protected void createContents(Composite parent) {
			if (_node == null) {
				createLabel("", null); //$NON-NLS-1$
				return;
			}

			Label l = new Label(getCurrentParent(), SWT.WRAP);
			GridData gd = createControlGDDefWidth(2);
			gd.widthHint = gd.widthHint * 3;
			gd.horizontalIndent = 0;
			l.setLayoutData(gd);
			l.setText(ResourceHandler.getString("CcDefProperyPanel.str.cc.visible.panel.javascript.text.label"));

			// The script content starts empty and takes the stored visibility expression only when
			// that element exists.
			_content = new JavaScriptContent(""); //$NON-NLS-1$
			_data = new XSPNodeData(_node);
			// Initial Value
			String visibilityValue = XspConfigUtil.getTextValue(_node,
					"property-extension/designer-extension/visible"); //$NON-NLS-1$
			if (visibilityValue != null) {
				_content.setPart("text", visibilityValue); //$NON-NLS-1$
			}

			Composite sharedComposite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			GridData data = new GridData();
			layout.numColumns = 1;
			sharedComposite.setLayout(layout);
			sharedComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

			ModifyListener modifyListener = new ModifyListener() {
				public void modifyText(final ModifyEvent e) {
					// Every edit copies the editor text to the visible element; a null text is
					// stored as an empty string.
					if (_ignoreModify) {
						return;
					}
					IScriptContent content = _scriptingForm.getScriptingPaneUICompositor().getScriptingEditorPart()
							.getScriptContent();
					String visibility = content.getPart("text"); //$NON-NLS-1$
					XspConfigUtil.setTextValue(_node, "property-extension/designer-extension/visible", //$NON-NLS-1$
							StringUtil.getNonNullString(visibility));
				}
			};

			// A scripting form limited to the JavaScript engine; the compositor is created lazily
			// on first request and then reused by the form.
			_scriptingForm = new ScriptingForm(sharedComposite, this) {

				protected void createRightContents() {
					getScriptingPaneUICompositor().createScriptingPaneControl(this, modifyListener,
							new String[] { "com.ibm.designer.domino.scripting.javascript" }); //$NON-NLS-1$
				}

				public IScriptingPaneUICompositor getScriptingPaneUICompositor() {
					if (_scriptDialogUICompositor == null) {
						_scriptDialogUICompositor = new JsEditorUICompositor(VisibilityPanel.this);
					}
					return _scriptDialogUICompositor;
				}

				public String[] getScriptEngineIds() {
					return new String[] { "com.ibm.designer.domino.scripting.javascript" }; //$NON-NLS-1$
				}

				public String getPreferenceId() {
					return "com.ibm.designer.lcd.scripting.dialog.ScriptDialog"; //$NON-NLS-1$
				}
			};
			data.verticalSpan = 1;
			data.grabExcessVerticalSpace = true;
			data.grabExcessHorizontalSpace = true;
			data.verticalAlignment = SWT.FILL;
			data.horizontalAlignment = SWT.FILL;
			data.horizontalSpan = 1;
			_scriptingForm.setLayoutData(data);

			// Initialize controls & editor part
			_scriptingForm.getScriptingPaneUICompositor().setScriptContentData(_content, _data);
			// Order matters: the content and data are handed to the compositor before the form's
			// controls exist, and the editor part is initialised only after createContents, with
			// _ignoreModify set around that call.
			_scriptingForm.createContents();
			// Update the editor
			_ignoreModify = true;
			_scriptingForm.getScriptingPaneUICompositor().getScriptingEditorPart()
					.init(new JSEditorUnit(_content), new CcScriptData());
			_ignoreModify = false;
		}

		/**
		 * Only IHostWorkbenchPartProvider is adapted, to this panel; any other type yields null.
		 */
		public Object getAdapter(Class adapter) {
			if (adapter == IHostWorkbenchPartProvider.class) {
				return this;
			}
			return null;
		}

		/**
		 * The scripting controller callbacks below return null or do nothing; edits reach the DOM
		 * only through the modify listener.
		 */
		public IScriptingUnit getScriptingUnit() {
			return null;
		}

		public IHelpCallBack getHelpCallback() {
			return null;
		}

		public void markStateManagerDirty(boolean staterHasUpdate) {
		}

		public void scriptEditorChanged(String editorContent) {

		}

		/**
		 * Returns the active part of the active workbench page, or null when there is no active
		 * page.
		 */
		public IWorkbenchPart getHostWorkbenchPart() {
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if (activePage != null) {
				return activePage.getActivePart();
			}
			return null;
		}

		/**
		 * The scripting form built in createContents serves as the selector container.
		 */
		public IScriptingSelectorContainer getScriptSelectorContainer() {
			return _scriptingForm;
		}

		public IScriptContent getScriptContent() {
			return null;
		}
	}

	// This JSEditorUnit class implements the interface used by the JavaScript
	// Script Editor UI part so it can edit the script contents
	class JSEditorUnit implements IScriptingUnit {
		/**
		 * Every call below forwards to this content, so the wrapper holds no script state of its
		 * own.
		 */
		IScriptContent _content;

		/**
		 * Constructs the wrapper of the JavaScriptContent
		 */
		public JSEditorUnit(IScriptContent content) {
			_content = content;
		}

		/**
		 * return the language id for this JavaScriptContent language
		 */
		public String getScriptEngineId() {
			// Reads the "language" part of the wrapped content.
			return _content.getPart("language");
		}

		/**
		 * return the editor script text
		 */
		public String getScriptText() {
			return _content.getPart("text");
		}

		/**
		 * Return true for JS
		 */
		public boolean isServerEvent() {
			// Always reports a server event; the setter below ignores its argument.
			return true;
		}

		/**
		 * Set the scriptEngineId
		 */
		public void setScriptEngineId(String value) {
			_content.setPart("language", value);
		}

		/**
		 * Set the editor script text.
		 */
		public void setScriptText(String scriptText) {
			_content.setPart("text", scriptText);
		}

		/**
		 * The server event flag is ignored.
		 */
		public void setServerEvent(boolean isServerEvent) {
		}

		/**
		 * Returns null instead of a list of accepted languages.
		 */
		public String[] acceptedLanguages() {
			return null;
		}

		public String getPart(String name) {
			return _content.getPart(name);
		}

		public void setPart(String name, String value) {
			_content.setPart(name, value);
		}

		public String getExpression() {
			return _content.getExpression();
		}

		public void setModeFixed(boolean modeFixed) {
		}

		public boolean isModeFixed() {
			return false;
		}

	}
	
	/**
	 * Validation tab: a "required" checkbox bound through the data node and a JavaScript editor
	 * kept in property-extension/designer-extension/validation-formula.
	 */
	private class ValidationPanel extends PropLayout1 implements IAdaptable, IHostWorkbenchPartProvider,
			IScriptingPaneUIController {
		private Node _node;
		private ScriptingForm _scriptingForm;
		private JsEditorUICompositor _scriptDialogUICompositor;
		private IScriptContent _content;
		private IScriptData _data;
		private boolean _ignoreModify;

		public ValidationPanel(Composite parent, int style, Node node) {
			super(parent, style);
			_node = node;
			this.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		}

		protected void createContents(Composite parent) {
			if (_node == null) {
				createLabel("", null); //$NON-NLS-1$
				return;
			}
			// The data node must be bound before the "required" checkbox is created so the
			// checkbox reads and writes the node's value.
			if (parent instanceof DCPanel) {
				DCPanel panel = (DCPanel) parent;
				initDataNode(panel, _node);
			}
			GridData agd = createControlGDFill(2);
			agd.horizontalIndent = 0;
			createDCCheckBox("required", Boolean.TRUE.toString(), //$NON-NLS-1$
					Boolean.FALSE.toString(), ResourceHandler.getString("CcDefProperyPanel.str.cc.validation.panel.required.label"), agd) //$NON-NLS-1$
					.setMultiSel(false);

			Label l = new Label(getCurrentParent(), SWT.WRAP);
			l.setText(ResourceHandler.getString("CcDefProperyPanel.str.cc.validation.panel.javascript.text.label"));
			GridData gd = createControlGDDefWidth(2);
			gd.horizontalIndent = 0;
			gd.widthHint = gd.widthHint * 3;
			l.setLayoutData(gd);

			_content = new JavaScriptContent(""); //$NON-NLS-1$
			// The content is wrapped in a JSEditorUnit here, so the same object is passed to both
			// setScriptContentData and the editor's init.
			_content = new JSEditorUnit(_content);
			_data = new CcScriptData();
			// Initial Value
			String formulaValue = XspConfigUtil.getTextValue(_node,
					"property-extension/designer-extension/validation-formula"); //$NON-NLS-1$
			// The stored formula, when its element exists, becomes the editor's starting text.
			if (formulaValue != null) {
				_content.setPart("text", formulaValue); //$NON-NLS-1$
			}

			Composite sharedComposite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			GridData data = new GridData();
			layout.numColumns = 1;
			sharedComposite.setLayout(layout);
			sharedComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			// Each edit copies the editor text to the validation-formula element, storing an empty
			// string in place of null; _ignoreModify suppresses this while the editor is
			// initialised.
			ModifyListener modifyListener = new ModifyListener() {
				public void modifyText(final ModifyEvent e) {
					if (_ignoreModify) {
						return;
					}
					IScriptContent content = _scriptingForm.getScriptingPaneUICompositor().getScriptingEditorPart()
							.getScriptContent();
					String formula = content.getPart("text"); //$NON-NLS-1$
					XspConfigUtil.setTextValue(_node, "property-extension/designer-extension/validation-formula", //$NON-NLS-1$
							StringUtil.getNonNullString(formula));
				}
			};

			_scriptingForm = new ScriptingForm(sharedComposite, this) {

				protected void createRightContents() {
					getScriptingPaneUICompositor().createScriptingPaneControl(this, modifyListener,
							new String[] { "com.ibm.designer.domino.scripting.javascript" }); //$NON-NLS-1$
				}

				public IScriptingPaneUICompositor getScriptingPaneUICompositor() {
					if (_scriptDialogUICompositor == null) {
						_scriptDialogUICompositor = new JsEditorUICompositor(ValidationPanel.this);
					}
					return _scriptDialogUICompositor;
				}

				public String[] getScriptEngineIds() {
					return new String[] { "com.ibm.designer.domino.scripting.javascript" }; //$NON-NLS-1$
				}

				public String getPreferenceId() {
					return "com.ibm.designer.lcd.scripting.dialog.ScriptDialog"; //$NON-NLS-1$
				}
			};
			data.verticalSpan = 1;
			data.grabExcessVerticalSpace = true;
			data.grabExcessHorizontalSpace = true;
			data.verticalAlignment = GridData.FILL;
			data.horizontalAlignment = GridData.FILL;
			data.horizontalSpan = 1;
			_scriptingForm.setLayoutData(data);

			// Initialize controls & editor part
			_scriptingForm.getScriptingPaneUICompositor().setScriptContentData(_content, _data);
			// Controls are created after the content data is set, and the editor is initialised
			// after the controls exist.
			_scriptingForm.createContents();
			// Update the editor
			_ignoreModify = true;
			_scriptingForm.getScriptingPaneUICompositor().getScriptingEditorPart().init(_content, _data);
			_ignoreModify = false;
		}

		protected boolean useDCPanel() {
			return true; // Always use DCPanel
		}

		public Object getAdapter(Class adapter) {
			if (adapter == IHostWorkbenchPartProvider.class) {
				return this;
			}
			return null;
		}

		public IScriptingUnit getScriptingUnit() {
			return null;
		}

		public IHelpCallBack getHelpCallback() {
			return null;
		}

		public void markStateManagerDirty(boolean staterHasUpdate) {
		}

		public void scriptEditorChanged(String editorContent) {

		}

		public IWorkbenchPart getHostWorkbenchPart() {
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if (activePage != null) {
				return activePage.getActivePart();
			}
			return null;
		}

		public IScriptingSelectorContainer getScriptSelectorContainer() {
			return _scriptingForm;
		}

		public IScriptContent getScriptContent() {
			return null;
		}
	}

	/**
	 * Adds a property, or a group holding one new property, under the parent chosen from the
	 * current selection, then refreshes the tree and selects the new node.
	 */
	private void addNewProperty(boolean createPropertyItem) {
		String newName = null;
		Node parent = null;

		try {
			// pick a legal name that's not yet taken
			String defaultName = createPropertyItem ? ResourceHandler
					.getString("CcDefProperyPanel.str.cc.property.panel.property.name.prefix.label") //$NON-NLS-1$
					: ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.group.name.prefix.label"); //$NON-NLS-1$
			// The name is made unique across the whole document, starting from a localized prefix
			// for a property or a group.
			newName = XspConfigUtil.getUniqueName(_xspConfigDocument, defaultName);

			// A selected group becomes the parent; a selected property gives its own parent; the
			// selected root, or no selection at all, falls back to the composite component
			// element.
			Node currentElement = getSelectedTreeNode();
			if (currentElement != null) {
				// append to a selected group, otherwise to the parent of the selected node
				if (isGroup(currentElement)) {
					parent = currentElement;
				} else {
					parent = currentElement.getParentNode();
					// The root's parent is the Document node, so it is replaced with null to reach
					// the fallback below.
					if (isRootNode(currentElement)) {
						parent = null;
					}
				}
			}
			if (parent == null) {
				parent = XspConfigUtil.getCompositeComponentElement(_xspConfigDocument);
			}

		} catch (XMLException e) {
			String loggingmsg = ResourceHandler.getLoggingString("err.CcDefProperyPanel.Unexpectederrorreadingxspconfigfi"); //$NON-NLS-1$
			DesignerLoggerAdapter.XPAGES_LOG.error(e, loggingmsg, new Object[0]);
			showError(loggingmsg, e);
			return;
		}

		if (!createPropertyItem) {
			// A new group becomes the parent of the property created next, and that property gets
			// its own unique name.
			parent = XspConfigUtil.addPropertyTypeNode(parent, null, newName);

			// a new group also gets a first property with a unique name inside it
			try {
				newName = XspConfigUtil.getUniqueName(_xspConfigDocument, ResourceHandler
						.getString("CcDefProperyPanel.str.cc.property.panel.property.name.prefix.label")); //$NON-NLS-1$
			} catch (XMLException e) {
				String loggingmsg = ResourceHandler.getLoggingString("err.CcDefProperyPanel.Unexpectederrorreadingxspconfigfi"); //$NON-NLS-1$
				DesignerLoggerAdapter.XPAGES_LOG.error(e, loggingmsg, new Object[0]);
				showError(loggingmsg, e);
				return;
			}
		}

		// create default property 
		Node newPropNode = XspConfigUtil.addPropertyNode(parent, null, newName, DEFAULT_PROPERTY_CLASS);

		// After the DOM change the tree is refreshed and the parent expanded one level; the new
		// property is selected, or the new group when a group was created, which also rebuilds the
		// tabs.
		_treeViewer.refresh();
		_treeViewer.expandToLevel(parent, 1);
		_treeViewer.setSelection(new StructuredSelection(createPropertyItem ? newPropNode : parent), true);
	}

	/**
	 * The xsp-config document is fetched once here, before any contents are created.
	 */
	public CcDefProperyPanel(Composite parent, int style) {
		super(parent, style);
		_xspConfigDocument = EditorUtils.getXspConfigDocument(null);
	}

	/**
	 * Outer grid with wide horizontal gaps and no vertical gaps between rows.
	 */
	protected void initLayout() {
		GridLayout layout = new GridLayout(getNumParentColumns(), false);
		layout.marginWidth = 14;
		layout.horizontalSpacing = 40;
		layout.verticalSpacing = 0;
		this.setLayout(layout);
	}

	/**
	 * Builds the button row, then the sash holding the tree and the tab folder; the tree input
	 * must be set before the root can be selected below.
	 */
	protected void createContents(Composite parent) {
		_newPropertyButton = new CustomButton(parent, SWT.PUSH | SWT.CENTER, "new.prop.button.id");
		_newPropertyButton.setLayoutData(new GridData());
		_newPropertyButton
				.setText(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.new.property.button.label")); //$NON-NLS-1$
		_newPropertyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNewProperty(true);
			}
		});

		_newCollectionButton = new CustomButton(parent, SWT.PUSH | SWT.CENTER, "new.group.button.id");
		_newCollectionButton.setLayoutData(new GridData());
		_newCollectionButton
				.setText(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.new.group.button.label")); //$NON-NLS-1$
		_newCollectionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNewProperty(false);
			}
		});

		_deleteButton = new CustomButton(parent, SWT.PUSH | SWT.CENTER, "delete.button.id");
		_deleteButton.setLayoutData(new GridData());
		_deleteButton.setText(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.delete.button.label")); //$NON-NLS-1$
		_deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedTreeNode();
			}
		});

		_moveUpButton = new CustomButton(parent, SWT.PUSH | SWT.CENTER, "up.button.id");
		_moveUpButton.setLayoutData(new GridData());
		_moveUpButton
				.setText(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.move.up.button.label")); //$NON-NLS-1$
		_moveUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveNode(true);
			}
		});
		_moveDownButton = new CustomButton(parent, SWT.PUSH | SWT.CENTER, "down.button.id");
		_moveDownButton.setLayoutData(new GridData());
		_moveDownButton
				.setText(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.move.down.button.label")); //$NON-NLS-1$
		_moveDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveNode(false);
			}
		});

		// The sash spans every column of the outer grid, taking the whole row below the buttons.
		_sash = new SashForm(parent, SWT.NONE);
		GridData gdSash = new GridData(GridData.FILL_BOTH);
		gdSash.horizontalSpan = NUM_COLUMNS;
		_sash.setLayoutData(gdSash);
		_sash.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		Composite treeComposite = new Composite(_sash, SWT.BORDER);
		GridLayout gridLayout = new GridLayout(1, false);
		treeComposite.setLayout(gridLayout);

		Label l = new Label(treeComposite, SWT.NONE);
		l.setText(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.tree.label")); //$NON-NLS-1$
		l.setLayoutData(new GridData());

		_treeViewer = new TreeViewer(treeComposite, SWT.NONE);
		_treeViewer.setContentProvider(new PropertyTreeContentProvider());
		_treeViewer.setLabelProvider(new PropertyTreeLabelProvider());
		_treeViewer.setColumnProperties(_nameProperty);
		// The content provider takes the document here and shows its document element as the only
		// top-level item.
		_treeViewer.setInput(_xspConfigDocument);

		_treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

		// Expand The Root Node
		Node inputNode = null;
		// When the tree has a root item it is selected, its buttons set and its first level
		// expanded; with an empty tree the item buttons are disabled and the tabs are built for a
		// null node.
		if (_treeViewer.getTree().getItemCount() > 0) {
			TreeItem rootNode = _treeViewer.getTree().getItem(0);
			inputNode = (Node) rootNode.getData();
			_treeViewer.setSelection(new StructuredSelection(inputNode), true);
			enableButtons(rootNode);
			_treeViewer.expandToLevel(inputNode, 1);
		} else {
			enableButtons(null);
		}

		// Listeners are hooked after the starting selection, so the tab folder is built once by
		// the call below rather than also by the listener.
		hookTreeListeners();

		initializeTabFolder(_sash, inputNode);

		_sash.setOrientation(SWT.HORIZONTAL);
		// The tree gets one fifth of the width and the tab folder four fifths.
		_sash.setWeights(new int[] { 20, 80 });
	}

	protected int getNumChildColumns() {
		return NUM_COLUMNS;
	}

	/**
	 * Wires tree selection to the button state and the tab folder, and the Delete key to
	 * deleteSelectedTreeNode.
	 */
	private void hookTreeListeners() {
		// A post-selection listener is used, so the tabs are rebuilt after the selection has
		// settled rather than on every intermediate selection event.
		_treeViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection sel = (StructuredSelection) event.getSelection();
				Node currentNode = (Node) sel.getFirstElement();
				Tree tree = _treeViewer.getTree();
				TreeItem[] items = tree.getSelection();
				// The tree is created without SWT.MULTI, so more than one selected item is treated
				// as an error.
				if (items.length > 1) {
					throw new IllegalStateException("Tree must be single selection");
				}
				enableButtons(items.length == 0 ? null : items[0]);
				initializeTabFolder(_sash, currentNode);
			}
		});
		_treeViewer.getTree().addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				// Only an unmodified key press counts; the Delete key arrives as character 127.
				if (e.stateMask != SWT.NONE) {
					return;
				}
				// Delete key is 0x7F; backspace (0x08) is not handled.
				if (e.character == 127) {
					deleteSelectedTreeNode();
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		});
	}

	/**
	 * Rebuilds every tab for inputNode in place, keeping the tab the user had open when the new
	 * node has a tab with the same label.
	 */
	private void initializeTabFolder(final Composite parent, Node inputNode) {
		// Redraw stays off while tabs are disposed and recreated, and is turned back on after the
		// layout below.
		parent.setRedraw(false);
		String tabLabelToSelect = null;

		// remember the selected tab and clear the existing tabs
		if (_tabFolder != null && !_tabFolder.isDisposed()) {
			// The open tab's label is saved before the items and their controls are disposed; the
			// folder itself is created only on the first call and then reused.
			CTabItem selection = _tabFolder.getSelection();
			if (selection != null) {
				tabLabelToSelect = selection.getText();
			}
			CTabItem[] items = _tabFolder.getItems();
			for (int i = 0; i < items.length; i++) {
				if (!items[i].isDisposed()) {
					if (items[i].getControl() != null && !items[i].getControl().isDisposed()) {
						items[i].getControl().dispose();
					}
					items[i].dispose();
				}
			}
		} else {
			_tabFolder = new CTabFolder(parent, SWT.BORDER | SWT.MULTI);
		}

		// A null node has neither the root nor the group case and gets the property tab set, whose
		// panels show only empty labels.
		if (inputNode != null && isRootNode(inputNode)) {
			createRootTabItems(inputNode);
		} else if (isGroup(inputNode)) {
			createCollectionTabItems(inputNode);
		} else {
			createPropertyTabItems(inputNode);
		}

		SWTUtils.setBackgroundColor(_tabFolder);

		// Example: with the Validation tab open, selecting another property reopens Validation;
		// selecting the root, which has only one tab, falls back to index 0.
		boolean foundTab = false;
		if (tabLabelToSelect != null) {
			CTabItem[] items = _tabFolder.getItems();
			for (int i = 0; i < items.length; i++) {
				if (items[i].getText().equals(tabLabelToSelect)) {
					_tabFolder.setSelection(i);
					foundTab = true;
					break;
				}
			}
		}
		if (!foundTab) {
			_tabFolder.setSelection(0);
		}

		parent.layout();
		parent.setRedraw(true);
		// Relayout the parents and refresh the minimum size of the
		// enclosing scrolled composite.
		Display.getCurrent().asyncExec(new Runnable() {
			// Runs after the current event so the new tabs already have sizes; it lays out each
			// ancestor up to the first visible ScrolledComposite, then resets that composite's
			// minimum size while keeping its scroll position.
			public void run() {
				if (parent.isDisposed()) {
					return;
				}
				Composite p = parent.getParent();
				while (p != null) {
					p.layout();
					if (p instanceof ScrolledComposite && p.isVisible()) {
						ScrolledComposite sc = (ScrolledComposite) p;
						Point origin = sc.getOrigin();
						sc.setMinSize(sc.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
						sc.setOrigin(origin);
						return;
					}
					p = p.getParent();
				}
			}
		});
	}

	/**
	 * Same three tabs as a property; only the first tab's label differs.
	 */
	private void createCollectionTabItems(Node inputNode) {
		CTabItem propertyTab = new CTabItem(_tabFolder, SWT.NONE);
		propertyTab.setText(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.group.tab.label"));
		createPropertyTabContents(propertyTab, inputNode);

		CTabItem validationTab = new CTabItem(_tabFolder, SWT.NONE);
		validationTab
				.setText(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.validation.tab.label"));
		createValidationTabContents(validationTab, inputNode);

		CTabItem visibleTab = new CTabItem(_tabFolder, SWT.NONE);
		visibleTab.setText(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.visible.tab.label"));
		createVisibleTabContents(visibleTab, inputNode);
	}

	private void createPropertyTabItems(Node inputNode) {
		CTabItem propertyTab = new CTabItem(_tabFolder, SWT.NONE);
		propertyTab.setText(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.property.tab.label"));
		createPropertyTabContents(propertyTab, inputNode);

		CTabItem validationTab = new CTabItem(_tabFolder, SWT.NONE);
		validationTab
				.setText(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.validation.tab.label"));
		createValidationTabContents(validationTab, inputNode);

		CTabItem visibleTab = new CTabItem(_tabFolder, SWT.NONE);
		visibleTab.setText(ResourceHandler.getString("CcDefProperyPanel.str.cc.property.panel.visible.tab.label"));
		createVisibleTabContents(visibleTab, inputNode);
	}

	private void createRootTabItems(Node inputNode) {
		CTabItem rootTab = new CTabItem(_tabFolder, SWT.NONE);
		rootTab.setText(ResourceHandler.getString("CcDefProperyPanel.Root"));
		createRootPropertyTabContents(rootTab, inputNode);
	}

	private void createRootPropertyTabContents(CTabItem tabItem, Node inputNode) {
		RootPropertyPanel panel = new RootPropertyPanel(_tabFolder, SWT.NONE, inputNode);
		tabItem.setControl(panel);
		panel.createPanel();
	}

	/**
	 * Each panel is created inside the folder, attached to its tab item, and only then asked to
	 * build its controls.
	 */
	private void createPropertyTabContents(CTabItem tabItem, Node inputNode) {
		PropertyBasicPanel basicPanel = new PropertyBasicPanel(_tabFolder, SWT.NONE, inputNode);
		tabItem.setControl(basicPanel);
		basicPanel.createPanel();
	}

	private void createValidationTabContents(CTabItem tabItem, Node inputNode) {
		ValidationPanel validationPanel = new ValidationPanel(_tabFolder, SWT.NONE, inputNode);
		tabItem.setControl(validationPanel);
		validationPanel.createPanel();
	}

	private void createVisibleTabContents(CTabItem tabItem, Node inputNode) {
		VisibilityPanel validationPanel = new VisibilityPanel(_tabFolder, SWT.NONE, inputNode);
		tabItem.setControl(validationPanel);
		validationPanel.createPanel();
	}

	/**
	 * Shows an error dialog whose details hold the exception and its message, or an empty string
	 * when the message is null.
	 */
	private void showError(String msg, Throwable t) {
		String detailed = t.getMessage() != null ? t.getMessage() : "";
		MultiStatus status = new MultiStatus("com.ibm.designer.lcd.xfaces.editor", 0, detailed, t); //$NON-NLS-1$
		LWPDErrorDialog.openError(getShell(), ProductUtil.getProductShortName(), msg, status);
	}

	/**
	 * Binds the panel's data node to a bean wrapping inputNode, so data-bound controls created
	 * after this call read and write the DOM through that bean. A null node throws
	 * NullPointerException.
	 */
	public void initDataNode(DCPanel panel, Node inputNode) {
		if (inputNode == null) {
			throw new NullPointerException();
		}
		DataNode dn = panel.getDataNode();
		XspConfigPropertyBean propertyBean = new XspConfigPropertyBean(inputNode);
		// A new bean loader is registered on each call; its class definition for the bean class
		// becomes the data node's class definition.
		JavaBeanLoader loader = new JavaBeanLoader("");
		LoaderRegistry.getInstance().register(loader);
		Class beanClass = propertyBean.getClass();
		// The data provider is a collection holding the single bean for this node.
		dn.setDataProvider(new SingleCollection(propertyBean));
		dn.setDataChangeNotifier(new DataChangeNotifier());
		// create classInfo
		try {
			// If the class definition cannot be loaded, the error is logged and shown and the data
			// node is left without one.
			dn.setClassDef(loader.loadNativeClass(beanClass));
		} catch (NodeException e) {
			String loggingmsg = ResourceHandler
					.getLoggingString("err.CcDefProperyPanel.Unexpectederrorreadingxspconfigfi"); //$NON-NLS-1$
			DesignerLoggerAdapter.XPAGES_LOG.error(e, loggingmsg, new Object[0]);
			showError(loggingmsg, e);
		}
	}

	/**
	 * Returns the first selected node, or null when nothing is selected.
	 */
	private Node getSelectedTreeNode() {
		IStructuredSelection ss = (IStructuredSelection) _treeViewer.getSelection();
		if (ss != null) {
			return (Node) ss.getFirstElement();
		}
		return null;
	}

	/**
	 * Deletes the selected group or property after confirmation and moves the selection to a
	 * neighbour; the root item has no parent item and only beeps.
	 */
	private void deleteSelectedTreeNode() {
		Node currentElement = getSelectedTreeNode();
		if (currentElement != null) {
			Tree tree = _treeViewer.getTree();
			TreeItem[] items = tree.getSelection();
			// Single selection is required here, as in the selection listener.
			if (items.length != 1) {
				throw new IllegalStateException();
			}

			// At this point, we have a unique selection and cannot delete root node.
			TreeItem parentItem = items[0].getParentItem();
			int parentIndex = 0;
			int parentCount = 0;
			if (parentItem == null) {
				// this is the root node which cannot be deleted
				Display.getCurrent().beep();
				return;
			}

			// Pick the next item as the selected item after the current item is deleted
			int selectedIndex = parentItem.indexOf(items[0]);
			selectedIndex++;
			// Picks the next sibling, or the previous one when the last child is deleted. Example:
			// with 3 children, deleting index 2 gives 3, then 1; deleting the only child gives -1,
			// so nothing is selected afterwards.
			if (selectedIndex == parentItem.getItemCount()) {
				selectedIndex -= 2; // we were at the end
			} 
			Node newSelectedNode = null;
			if (selectedIndex >= 0) {
				newSelectedNode = (Node) parentItem.getItem(selectedIndex).getData();
			}

			// Check property or group and show the name or not
			String name = ""; //$NON-NLS-1$
			boolean isProperty = true;
			// For an element the prompt names the property-name text; the local name "property"
			// tells a property from a group.
			if (currentElement instanceof Element) {
				// property node name
				name = DOMUtil.getChildText((Element) currentElement, "property-name"); //$NON-NLS-1$
				isProperty = StringUtil.equals("property", currentElement.getLocalName()); //$NON-NLS-1$
			}
			String message = ResourceHandler.getString("CcDefProperyPanel.Doyouwanttodeletetheselectedprope"); //$NON-NLS-1$

			if (!isProperty) {
				message = ResourceHandler.getString("CcDefProperyPanel.Doyouwanttodeletetheselectedgroup");
			}
			// A name, when present, replaces the generic question with one that includes it.
			if (StringUtil.isNotEmpty(name)) {
				if (isProperty) {
					message = StringUtil.format(
							ResourceHandler.getString("CcDefProperyPanel.Doyouwanttodeletetheproperty0"),
							new Object[] { name });
				} else {
					message = StringUtil.format(
							ResourceHandler.getString("CcDefProperyPanel.Doyouwanttodeletethegroup0"),
							new Object[] { name });
				}
			}
			boolean flag = LWPDMessageDialog.openConfirm(getShell(), ProductUtil.getProductNameWithoutIBM(), message); //$NON-NLS-1
			if (!flag) {
				return;
			}
			// The node is removed from the DOM before the new selection is set, and the tree is
			// refreshed after it.
			XspConfigUtil.removePropertyNode(currentElement);
			if (newSelectedNode != null) {
				// selections flags this way will trigger the appropriate tabs to come up 
				_treeViewer.setSelection(new StructuredSelection(newSelectedNode), true);
			}
			_treeViewer.refresh();

			// The buttons are set again from whatever item is selected after the refresh.
			items = tree.getSelection();
			if (items.length > 0) {
				enableButtons(items[0]);
			}
		}
	}

	/**
	 * A null item disables delete, move up and move down; the new property and new group buttons
	 * are never changed here.
	 */
	private void enableButtons(TreeItem item) {
		if (item == null) {
			_deleteButton.setEnabled(false);
			_moveUpButton.setEnabled(false);
			_moveDownButton.setEnabled(false);
			return;
		} else {
			_deleteButton.setEnabled(true);
			Node root = (Node) item.getData();
			// The root cannot be deleted, so its delete button is turned off.
			if (isRootNode(root)) {
				_deleteButton.setEnabled(false);
			}
			TreeItem parent = item.getParentItem();
			int index = 0;
			int parentCount = 0;
			// A top-level item is indexed within the tree itself, any other within its parent
			// item.
			if (parent == null) {
				Tree parentTree = item.getParent();
				index = parentTree.indexOf(item);
				parentCount = parentTree.getItemCount();
			} else {
				index = parent.indexOf(item);
				parentCount = parent.getItemCount();
			}
			// Move up is off for the first child and move down for the last; a single child has
			// both off.
			if (index == 0) {
				_moveUpButton.setEnabled(false);
			} else {
				_moveUpButton.setEnabled(true);
			}
			if (index == parentCount - 1) {
				_moveDownButton.setEnabled(false);
			} else {
				_moveDownButton.setEnabled(true);
			}
		}
	}

	/**
	 * Null is not a group; other nodes are judged by XspConfigUtil.
	 */
	private boolean isGroup(Node node) {
		if (node == null) {
			return false;
		}
		return XspConfigUtil.isGroup(node);
	}

	/**
	 * A node is the root when its parent is the Document node, which holds only for the document
	 * element.
	 */
	private boolean isRootNode(Node node) {
		if (node == null) {
			return false;
		}
		Node parent = node.getParentNode();
		if (parent.getNodeType() == Node.DOCUMENT_NODE) {
			return true;
		}
		return false;
	}

	/**
	 * Moves the selected node one place among its siblings using insertBefore, where a null
	 * reference node appends at the end.
	 */
	private void moveNode(boolean up) {
		TreeItem[] items = _treeViewer.getTree().getSelection();
		if (items.length != 1) {
			throw new IllegalStateException();
		}
		Node node = (Node) items[0].getData();
		Node nextNode = null;
		TreeItem parent = items[0].getParentItem();
		if (parent != null) {
			int nodeIndex = parent.indexOf(items[0]);
			if (up) {
				// Moving up inserts before the previous item; index 0 never reaches here because
				// enableButtons disables move up for the first child.
				nodeIndex--;
			} else {
				// Moving down inserts before the item two places on. Example with children [A, B,
				// C]: A gets index 2, so it goes before C, giving [B, A, C]; B gets index 3, past
				// the last index 2, so nextNode is null and B is appended, giving [A, C, B].
				nodeIndex += 2;
			}
			if (nodeIndex <= parent.getItemCount() - 1) {
				nextNode = (Node) parent.getItem(nodeIndex).getData();
			}
		} else {
			Tree tree = _treeViewer.getTree();
			int nodeIndex = tree.indexOf(items[0]);
			if (up) {
				nodeIndex--;
			} else {
				nodeIndex += 2;
			}
			if (nodeIndex <= tree.getItemCount() - 1) {
				nextNode = (Node) tree.getItem(nodeIndex).getData();
			}
		}
		// insertBefore detaches the node from its current place first, so the node is moved rather
		// than copied.
		Node parentNode = node.getParentNode();
		parentNode.insertBefore(node, nextNode);
		_treeViewer.refresh();
		// The selection is read again after the refresh to update the move buttons for the node's
		// new position.
		items = _treeViewer.getTree().getSelection();
		enableButtons(items[0]);
	}

	/**
	 * Supplies tree nodes from the document: the root's children come from the root property
	 * definitions, and any other node's children come from the property definition nodes under it.
	 */
	private class PropertyTreeContentProvider implements ITreeContentProvider {
		private Document _document;
		private Element _root;

		public Object[] getChildren(Object inputElement) {
			Object[] nodeArray = null;
			try {
				// Read errors are logged and shown, and the node is then treated as having no
				// children.
				if (inputElement == _root) {
					nodeArray = XspConfigUtil.getAnyRootPropertyDefs(_document);
				} else {
					nodeArray = XspConfigUtil.getAnyPropertyDefNodes((Node) inputElement);
				}
			} catch (XMLException e) {
				String loggingmsg = ResourceHandler
						.getLoggingString("err.CcDefProperyPanel.Unexpectederrorreadingxspconfigfi"); //$NON-NLS-1$
				DesignerLoggerAdapter.XPAGES_LOG.error(e, loggingmsg, new Object[0]);
				showError(loggingmsg, e);
			}
			if (nodeArray == null) {
				nodeArray = new Object[0];
			}
			return nodeArray;
		}

		public Object getParent(Object inputElement) {
			return ((Node) inputElement).getParentNode();
		}

		/**
		 * Runs the full child lookup just to test whether any children exist.
		 */
		public boolean hasChildren(Object inputElement) {
			boolean hasChildren = false;
			Object[] array = getChildren(inputElement);
			if (array.length > 0) {
				hasChildren = true;
			}
			return hasChildren;
		}

		/**
		 * The document element is the only top-level element, so the tree always starts with the
		 * root item once the input is set.
		 */
		public Object[] getElements(Object inputElement) {
			return new Object[] { _root };
		}

		public void dispose() {
		}

		/**
		 * The document and root are kept only when the new input is a Document; any other input
		 * leaves the previous values.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (newInput instanceof Document) {
				_document = (Document) newInput;
				_root = _document.getDocumentElement();
			}
		}
	}

	/**
	 * Labels tree nodes: the root shows a localized "Root" text, other nodes show their
	 * property-name text; groups and the root share the collection icon.
	 */
	private class PropertyTreeLabelProvider implements ILabelProvider {
		private final String COLLECTION_IMAGE_KEY = "collection";
		private final String PROPERTY_IMAGE_KEY = "property";
		private ImageRegistry _images;

		private PropertyTreeLabelProvider() {
			// Images are created through this registry and released when the provider is disposed.
			_images = new ImageRegistry();
			ImageDescriptor d = XFacesEditorPlugin.getImageDescriptor("icons/propertiesCollection.gif");
			_images.put(COLLECTION_IMAGE_KEY, d);
			d = XFacesEditorPlugin.getImageDescriptor("icons/simpleProperties.gif");
			_images.put(PROPERTY_IMAGE_KEY, d);
		}

		public Image getImage(Object element) {
			if (element instanceof Node) {
				Node node = (Node) element;
				if (isGroup(node) || isRootNode(node)) {
					return _images.get(COLLECTION_IMAGE_KEY);
				} else {
					return _images.get(PROPERTY_IMAGE_KEY);
				}
			}
			return null;
		}

		public String getText(Object element) {
			if (element instanceof Node) {
				Node node = (Node) element;
				if (isRootNode(node)) {
					return ResourceHandler.getString("CcDefProperyPanel.Root.1");
				}
				return DOMUtil.getChildText((Element) node, "property-name");
			}
			return null;
		}

		public void addListener(ILabelProviderListener listener) {

		}

		/**
		 * Disposing the registry frees every image it created.
		 */
		public void dispose() {
			_images.dispose();
		}

		/**
		 * Compares by identity: only the exact string held in _nameProperty, the one passed to
		 * update by the name field's listener, causes a label refresh.
		 */
		public boolean isLabelProperty(Object element, String property) {
			if (_nameProperty[0] == property) {
				return true;
			}
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}
	}

	/**
	 * Receives the extra data that the type browse button uses to reach the designer project.
	 */
	public void setExtraData(IPanelExtraData data) {
		_panelExtraData = data;
	}

	/**
	 * The stored values are the literal strings "true" and "false"; only the labels shown in the
	 * combo are localized.
	 */
	private StringLookup getBooleanTypeLookup() {
		String[] values = new String[] { "true", "false" };
		String[] labels = new String[] { ResourceHandler.getString("CcDefProperyPanel.true") //$NON-NLS-1
				, ResourceHandler.getString("CcDefProperyPanel.false")}; //$NON-NLS-1$
		StringLookup result = new StringLookup(values, labels); //$NON-NLS-1$
		return result;
	}

}
