/*
 * Builds the three-tab editor for a send-mail simple action. The tabs hold basic addressing and
 * body fields, delivery options, and embedded-experience settings, each bound to attributes of the
 * action's element through the inherited create helpers. The embedded-experience tab has a format
 * combo above a stack of three pages. The combo is bound to a computed field rather than the
 * stored attribute. Reading the field derives one of four choices from the element, and writing it
 * switches the visible page and stores plain json or xml. The field uses the outer panel's
 * stacklayout and slParent, so both must exist before it is first written.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.commons.iloader.node.validators.UrlValidator;
import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.data.controls.DCCommandButton;
import com.ibm.commons.swt.data.controls.DCCompositeCombo;
import com.ibm.commons.swt.data.controls.DCCompositeText;
import com.ibm.commons.swt.data.controls.DCPanel;
import com.ibm.commons.swt.data.controls.DCTable;
import com.ibm.commons.swt.data.controls.DCTableColumn;
import com.ibm.commons.swt.data.editors.StringEditor;
import com.ibm.commons.swt.data.editors.api.PropertyEditor;
import com.ibm.commons.swt.data.editors.support.EditorRegistry;
import com.ibm.commons.swt.layouts.ResizingStackLayout;
import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.api.util.XPagesDOMUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.xsp.util.ValueBindingUtil;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SendMailPanel extends SimpleActionPanel {

	/**
	 * Computed field behind the format combo. It maps the stored embeddedFormat, plus the presence
	 * of embedded content, onto four choices and back, and it keeps the three stack pages so that
	 * a write can show the matching one.
	 */
	private class FormatComputedField extends DataNode.ComputedField {

		private Composite xmlAndJson;
		private Composite embeddedXml;
		private Composite embeddedJson;
		
		public FormatComputedField(Composite xmlAndJson, Composite embeddedXml, Composite embeddedJson) {
			// Registers under EMBEDDED_ATTR, the name the combo is switched to in
			// createEEContents.
			super(EMBEDDED_ATTR, 0); //$NON-NLS-1$
			this.xmlAndJson=xmlAndJson;
			this.embeddedXml=embeddedXml;
			this.embeddedJson=embeddedJson;
		}

		@Override
		public String getValue(Object node) throws NodeException {
			// A node that is not an element, or an element with no embeddedFormat, reads as plain
			// json.
			if(node instanceof Element) {
				Element e = (Element)node;
				String embeddedFormat = XPagesDOMUtil.getAttribute(e, "embeddedFormat"); //$NON-NLS-1$
				if(StringUtil.isNotEmpty(embeddedFormat)) {
					// Starting at json means an embeddedFormat that is neither json, xml nor a
					// binding expression also reads as json.
					String value = VAL_JSON;
					// the advanced variants are recognized by the presence of embedded content
					if(StringUtil.equalsIgnoreCase(embeddedFormat, VAL_JSON)) {
						// For example, embeddedFormat "JSON" with a non-empty embeddedJson
						// attribute reads as json_advanced, and with an empty one it reads as
						// json; the comparison ignores case.
						String embeddedJson = XPagesDOMUtil.getAttribute(e, "embeddedJson"); //$NON-NLS-1$
						if(StringUtil.isNotEmpty(embeddedJson)) {
							value = VAL_ADV_JSON;
						}else {
							value = VAL_JSON;
						}
						
					}else if(StringUtil.equalsIgnoreCase(embeddedFormat, VAL_XML)) {
						String embeddedXml = XPagesDOMUtil.getAttribute(e, "embeddedXml"); //$NON-NLS-1$
						if(StringUtil.isNotEmpty(embeddedXml)) {
							value = VAL_ADV_XML;
						}else {
							value = VAL_XML;
						}
					}else if(ValueBindingUtil.isValueBindingExpression(embeddedFormat)){
						  	// A value binding expression in embeddedFormat is handed back
						  	// unchanged.
						  	value = embeddedFormat;
					}
					return value;
				}else {
					return VAL_JSON;
				}
			}
			return VAL_JSON;
		}

		@Override
		public boolean isReadOnly() {
			// Writable, so the combo can store choices through setValue.
			return false;
		}

		@Override
		public void setValue(Object node, String value,
				DataChangeNotifier notifier) throws NodeException {
			// Plain json and xml share the URL page. The advanced choices show their own page but
			// are stored as plain json or xml, because on read they are recognized by embedded
			// content, not by the attribute. Any other value, such as a binding expression, leaves
			// the page unchanged and is stored verbatim.
			String toSet = value;
			if(StringUtil.equals(value, VAL_XML)) {
				stacklayout.topControl=xmlAndJson;
				slParent.layout();
			}else if(StringUtil.equals(value, VAL_JSON)) {
				stacklayout.topControl=xmlAndJson;
				slParent.layout();
			}else if(StringUtil.equals(value, VAL_ADV_JSON)) {
				stacklayout.topControl=embeddedJson;
				slParent.layout();
				toSet=VAL_JSON;
			}else if(StringUtil.equals(value, VAL_ADV_XML)) {
				stacklayout.topControl=embeddedXml;
				slParent.layout();
				toSet=VAL_XML;
			}
			
			// Only elements get the attribute; for other nodes the page may change but nothing is
			// stored.
			if(node instanceof Element) {
				XPagesDOMUtil.setAttribute((Element)node, "embeddedFormat", toSet);  //$NON-NLS-1$
			}
		}

	}

	
	/**
	 * Display labels for the four format choices, paired by position with the VAL_ values in the
	 * lookup built in createEEContents.
	 */
	private String DSPLY_JSON = ResourceHandler.getString("SendMailPanel.JSON");
	private String DSPLY_JSON_ADVANCED = ResourceHandler.getString("SendMailPanel.JSONAdvanced");
	private String DSPLY_XML = ResourceHandler.getString("SendMailPanel.XML");
	private String DSPLY_XML_ADVANCED = ResourceHandler.getString("SendMailPanel.XMLAdvanced");
	
	/**
	 * Name of the computed field that the format combo reads and writes instead of the
	 * embeddedFormat attribute.
	 */
	private final String EMBEDDED_ATTR = "embeddedFormatComputed"; 

	/**
	 * Holds the three stacked embedded-experience pages. It is set in createEEContents, and
	 * FormatComputedField re-lays it out after switching pages.
	 */
	private Composite slParent;
	private ResizingStackLayout stacklayout = new ResizingStackLayout();
	/**
	 * These two choices exist only in the combo; FormatComputedField stores them as plain json or
	 * xml.
	 */
	private final String VAL_ADV_JSON = "json_advanced";  //$NON-NLS-1$
	private final String VAL_ADV_XML = "xml_advanced";  //$NON-NLS-1$

	private final String VAL_JSON = "json";  //$NON-NLS-1$
	private final String VAL_XML = "xml";  //$NON-NLS-1$

	public SendMailPanel(Composite parent) {
		super(parent);
	}

	/**
	 * Builds seven label and text pairs in a two-column grid, each text bound to the attribute
	 * named in its call, then makes the composite the tab's control.
	 */
	private void createBasicsContents(Composite parent, TabItem basicItem) {
		Composite control = createChild(parent, false);
		// Every tab builder sets the current parent before calling the create helpers.
		setCurrentParent(control);

		createLabel(ResourceHandler.getString("SendMailPanel.From"), //$NON-NLS-1$
				createControlGDFill(1));
		createDCCompositeText("from"); //$NON-NLS-1$

		createLabel(ResourceHandler.getString("SendMailPanel.To"), //$NON-NLS-1$
				createControlGDFill(1));
		createDCCompositeText("to"); //$NON-NLS-1$

		createLabel(ResourceHandler.getString("SendMailPanel.Cc"), //$NON-NLS-1$
				createControlGDFill(1));
		createDCCompositeText("cc"); //$NON-NLS-1$

		createLabel(ResourceHandler.getString("SendMailPanel.Bcc"), //$NON-NLS-1$
				createControlGDFill(1));
		createDCCompositeText("bcc"); //$NON-NLS-1$

		createLabel(ResourceHandler.getString("SendMailPanel.Subject"), //$NON-NLS-1$
				createControlGDFill(1));
		createDCCompositeText("subject"); //$NON-NLS-1$

		createLabel(ResourceHandler.getString("SendMailPanel.BodyHTML"), //$NON-NLS-1$
				createControlGDFill(1));
		createDCCompositeText("bodyHtml"); //$NON-NLS-1$

		createLabel(ResourceHandler.getString("SendMailPanel.BodyPlaintext"), //$NON-NLS-1$
				createControlGDFill(1));
		createDCCompositeText("bodyPlain"); //$NON-NLS-1$

		basicItem.setControl(control);
	}

	private Composite createChild(Composite parent, boolean margin) {
		Composite control = new Composite(parent, SWT.NONE);
		// Passing true selects the no-margin two-column layout and false the default one; the
		// stacked pages use true, the tab composites false.
		control.setLayout(margin?SWTLayoutUtils.createLayoutNoMarginDefaultSpacing(2):SWTLayoutUtils.createLayoutDefaultSpacing(2));
		control.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
		return control;
	}

	@Override
	protected void createContents(Composite parent) {
		// Tab order follows creation order: Basics, Delivery options, then Embedded experience.
		// Each builder fills one item.
		TabFolder folder = new TabFolder(parent, SWT.NONE);
		folder.setLayoutData(SWTLayoutUtils.createGDFill());
		
		TabItem basicItem = new TabItem(folder, SWT.NONE);
		basicItem.setText(ResourceHandler.getString("SendMailPanel.Basics")); //$NON-NLS-1$

		TabItem optionsItem = new TabItem(folder, SWT.NONE);
		optionsItem.setText(ResourceHandler.getString("SendMailPanel.DeliverOptions")); //$NON-NLS-1$
		
		TabItem eeItem = new TabItem(folder, SWT.NONE);
		eeItem.setText(ResourceHandler.getString("SendMailPanel.EmbeddedExperience")); //$NON-NLS-1$
		
		
		createBasicsContents(folder, basicItem);
		createOptionsContents(folder, optionsItem);
		createEEContents(folder, eeItem);

		SWTUtils.setBackgroundColor(folder);
		UIUtils.setInfoHelp(parent,
				"com.ibm.designer.domino.ui.doc.simpleActions"); //$NON-NLS-1$
		
		folder.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// re-layout the contents of the selected tab
				if(e.item instanceof TabItem) {
					TabItem item = (TabItem)e.item;
					// Each builder sets a composite as its tab's control, so all three tabs take
					// this branch.
					if(item.getControl() instanceof Composite) {
						((Composite)item.getControl()).layout();
					}
				}
			}
			
			
		});
	}

	/**
	 * Builds the embedded-experience tab: the format combo above a stacked area whose pages are
	 * the URL and gadget page shared by json and xml, the embedded JSON page and the embedded XML
	 * page. Order matters here. The pages must exist before the computed field is registered, and
	 * the combo must be rebound to the field before its value picks the first page.
	 */
	private void createEEContents(Composite parent, TabItem eeItem) {
		Composite control = createChild(parent, false);
		setCurrentParent(control);
		
		// Collects labels from the format row and from every page so that one alignment call
		// covers them all.
		ArrayList<Control> labels = new ArrayList<Control>();
		Control formatLabel = createLabel(ResourceHandler.getString("SendMailPanel.Format"), //$NON-NLS-1$
				createControlGDFill(1));
		labels.add(formatLabel);
		
		StringLookup defaultLookup = new StringLookup(new String[]{VAL_JSON, VAL_XML, VAL_ADV_JSON, VAL_ADV_XML},
				new String[]{DSPLY_JSON, DSPLY_XML, DSPLY_JSON_ADVANCED, DSPLY_XML_ADVANCED});
		// Created bound to embeddedFormat, then rebound further down to the computed field once
		// that field is registered.
		DCCompositeCombo format = createDCCompositeCombo("embeddedFormat", defaultLookup, false, false); //$NON-NLS-1$
		
		// Spans both grid columns of the tab; its pages are stacked rather than laid side by side.
		slParent = new Composite(getCurrentParent(), SWT.NONE);
		slParent.setLayout(stacklayout);
		GridData gdFill = SWTLayoutUtils.createGDFill();
		gdFill.horizontalSpan=2;
		slParent.setLayoutData(gdFill);

		
		Composite xmlAndJson = createChild(slParent, true);
		// Each page is made the current parent before its builder runs, and that builder's
		// controls are created in the same way.
		setCurrentParent(xmlAndJson);
		
		createXMLAndJSONUI(xmlAndJson, labels);
		
		Composite embeddedJson = createChild(slParent, true);
		setCurrentParent(embeddedJson);
		createEmbeddedJsonUI(embeddedJson,labels);
		
		Composite embeddedXml = createChild(slParent, true);
		setCurrentParent(embeddedXml);
		createEmbeddedXmlUI(embeddedXml,labels);
		
		// From here on, combo reads and writes go through FormatComputedField, which needs
		// slParent and the three pages built above.
		getDataNode().addComputedField(new FormatComputedField(xmlAndJson, embeddedXml, embeddedJson));
		format.setAttributeName(EMBEDDED_ATTR);
		
		// The first page shown follows the derived value. Any other value, such as a binding
		// expression, shows the shared URL page.
		String value = format.getValue();
		if(StringUtil.equals(value, VAL_JSON)) {
			stacklayout.topControl=xmlAndJson;	
		}else if(StringUtil.equals(value, VAL_XML)) {
			stacklayout.topControl=xmlAndJson;
		}else if(StringUtil.equals(value, VAL_ADV_JSON)) {
			stacklayout.topControl=embeddedJson;
		}else if(StringUtil.equals(value, VAL_ADV_XML)) {
			stacklayout.topControl=embeddedXml;
		}else {
			stacklayout.topControl=xmlAndJson;
		}
		
		// Aligning across all pages gives the labels on every page one common width.
		SWTLayoutUtils.alignControls(labels);
		slParent.layout();
		eeItem.setControl(control);
	}

	/**
	 * Builds one multi-line text spanning both columns and twelve rows, bound to embeddedJson. A
	 * non-empty value there is what makes the format read as json_advanced.
	 */
	private void createEmbeddedJsonUI(Composite parent,ArrayList<Control> labels) {
		GridData labelData=createControlGDFill(2);
		labelData.verticalIndent=15;
		labels.add(createLabel(ResourceHandler.getString("SendMailPanel.EmbeddedJSON"), labelData)); //$NON-NLS-1$
		
		GridData textData = createControlGDFill(2);
		textData.grabExcessHorizontalSpace=true;
		textData.horizontalAlignment=SWT.FILL;
		DCCompositeText text = createDCTextComputed("embeddedJson", textData, SWT.MULTI | SWT.BORDER); //$NON-NLS-1$
		
		registerControl(text, "embeddedJson"); //$NON-NLS-1$
		text.setRows(12);
		
	}

	/**
	 * Same as the JSON page but bound to embeddedXml, whose non-empty value makes the format read
	 * as xml_advanced.
	 */
	private void createEmbeddedXmlUI(Composite parent,ArrayList<Control> labels) {
		GridData xmlLabelData=createControlGDFill(2);
		xmlLabelData.verticalIndent=15;
		labels.add(createLabel(ResourceHandler.getString("SendMailPanel.EmbeddedXML"), xmlLabelData)); //$NON-NLS-1$
		
		GridData textData = createControlGDFill(2);
		textData.grabExcessHorizontalSpace=true;
		textData.horizontalAlignment=SWT.FILL;
		DCCompositeText text = createDCTextComputed("embeddedXml", textData, SWT.MULTI | SWT.BORDER); //$NON-NLS-1$
		
		registerControl(text, "embeddedXml"); //$NON-NLS-1$
		text.setRows(12);
	}

	/**
	 * Creates a parameter element in the action's document. It uses the namespace URI and the
	 * prefix that document maps to it, plus a default name from the resources. The element is only
	 * created here and is returned to the Add button's factory.
	 */
	private Object createNewParam() {
		Node node = getExtraData().getNode();
		Element clientScriptObj = node.getOwnerDocument().createElementNS(
				FormModelUtil.getNamespaceUri(),
				FormModelUtil.createQualifiedTagName(FormModelUtil
						.getNamespacePrefix(node.getOwnerDocument(),
								FormModelUtil.getNamespaceUri()), "parameter")); //$NON-NLS-1$
		clientScriptObj.setAttribute("name", //$NON-NLS-1$
				ResourceHandler.getString("SendMailPanel.name")); //$NON-NLS-1$

		return clientScriptObj;
	}

	/**
	 * Builds two combos that share one low, medium and high lookup, then two checkboxes that each
	 * span both columns.
	 */
	private void createOptionsContents(Composite parent, TabItem optionsItem) {
		Composite control = createChild(parent, false);
		setCurrentParent(control);

		// One lookup instance backs importance and deliveryPriority, so both store the same three
		// values.
		StringLookup priorityLooup = new StringLookup(new String[] { "low", //$NON-NLS-1$
				"medium", "high" }, new String[] { //$NON-NLS-1$ //$NON-NLS-2$
				ResourceHandler.getString("SendMailPanel.Low"), //$NON-NLS-1$
						ResourceHandler.getString("SendMailPanel.Medium"), //$NON-NLS-1$
						ResourceHandler.getString("SendMailPanel.High") }); //$NON-NLS-1$

		createLabel(ResourceHandler.getString("SendMailPanel.Importance"), //$NON-NLS-1$
				createControlGDFill(1));
		createDCCompositeCombo("importance", priorityLooup, true, false); //$NON-NLS-1$

		createLabel(
				ResourceHandler.getString("SendMailPanel.Deliverypriority"), //$NON-NLS-1$
				createControlGDFill(1));
		createDCCompositeCombo("deliveryPriority", priorityLooup, true, false); //$NON-NLS-1$

		registerControl(createDCCheckboxComputed("preventCopying", //$NON-NLS-1$
				String.valueOf(true), ResourceHandler
						.getString("SendMailPanel.Preventcopying"), //$NON-NLS-1$
				createControlGDNoWidth(2)), "preventCopying"); //$NON-NLS-1$

		registerControl(createDCCheckboxComputed(
				"markSubjectConfidential", String.valueOf(true), //$NON-NLS-1$
				ResourceHandler
						.getString("SendMailPanel.Makesubjectconfidential"), //$NON-NLS-1$
				createControlGDNoWidth(2)), "markSubjectConfidential"); //$NON-NLS-1$

		optionsItem.setControl(control);
	}

	/**
	 * Fills the shared json and xml page with three parts. The first is an HTML URL field with an
	 * optional page picker and a URL validator. The second is a gadget URL field, and the third is
	 * a name and value table of gadget context entries with Add and Remove buttons.
	 */
	private void createXMLAndJSONUI(Composite parent, ArrayList<Control> labels) {
		labels.add(createLabel(ResourceHandler.getString("SendMailPanel.HTMLURL"), //$NON-NLS-1$
				createControlGDFill(1)));
		DCCompositeText htmlUrlText = createDCCompositeText("htmlUrl"); //$NON-NLS-1$

		PropertyEditor editor = null;
		// If the page picker cannot be created, the error is logged and the HTML URL field keeps
		// working as plain text without a picker.
		try {

			editor = EditorRegistry
					.getInstance()
					.createEditor(
							"com.ibm.workplace.designer.property.editors.PagePicker", null); //$NON-NLS-1$
			initPropertyEditor(editor, null);
		} catch (NodeException e) {
			if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
				DesignerLoggerAdapter.XPAGES_LOG
						.errorp(
								this,
								"createEEContents", //$NON-NLS-1$
								e,
								ResourceHandler
										.getLoggingString("err.SendMailPanel.FailedtoinitializetheXPagepickere"), //$NON-NLS-1$
								new Object[] {});
			}

		}
		if (editor != null) {
			htmlUrlText.setPropertyEditor(editor);
		}

		createLabel(ResourceHandler.getString("SendMailPanel.GadgetURL"), //$NON-NLS-1$
				createControlGDFill(1));
		createDCCompositeText("gadgetUrl"); //$NON-NLS-1$

		htmlUrlText.setValidator(UrlValidator.instance);

		createLabel(
				ResourceHandler
						.getString("SendMailPanel.Gadgetcontextproperties"), //$NON-NLS-1$
				createControlGDFill(2));
		DCPanel contextEntries = new DCPanel(parent, SWT.NONE);
		contextEntries.setLayout(SWTLayoutUtils
				.createLayoutNoMarginDefaultSpacing(2));
		GridData gdFill = SWTLayoutUtils.createGDFill();
		gdFill.horizontalSpan=2;
		contextEntries.setLayoutData(gdFill);
		// The table and buttons inside this panel work on the entries of the eeContext property.
		contextEntries.setParentPropertyName("eeContext"); //$NON-NLS-1$

		DCTable table = new DCTable(contextEntries, SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setNavigation(true);

		GridData gdTable = createControlGDFill(1);
		gdTable.verticalAlignment = GridData.FILL;
		gdTable.grabExcessVerticalSpace = false;
		gdTable.grabExcessHorizontalSpace = true;
		table.setLayoutData(gdTable);
		table.setRows(6);
		table.setCols(30);
		registerControl(table, "eeContext"); //$NON-NLS-1$

		DCTableColumn column = new DCTableColumn(table, SWT.LEFT);
		column.setText(ResourceHandler.getString("PageNavigationRulesPanel.Alias")); //$NON-NLS-1$
		column.setAttributeName("name"); //$NON-NLS-1$
		column.setWidthUnit(2);
		column.setColWidth(35);
		StringEditor stringEdit = new StringEditor();
		column.setPropertyEditor(stringEdit);
		column.setEditable(true);
		
		// Computed names are shortened by parseValueForTable. Plain names are shown as they are,
		// and rows that are not elements show nothing.
		column.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				if(element instanceof Element) {
					String attr = FormModelUtil.getAttribute(((Element)element), "name");  //$NON-NLS-1$
					if(ComputedValueUtils.isStringComputed(attr)) {
						return parseValueForTable(attr);
					}else {
						return attr;
					}
				}
				return null;
			}
		});

		// The value column is editable, gets three width units against the name column's two, and
		// shortens computed values the same way.
		DCTableColumn column1 = new DCTableColumn(table, SWT.LEFT);
		column1.setText(ResourceHandler.getString("PageNavigationRulesPanel.Location")); //$NON-NLS-1$
		column1.setAttributeName("value"); //$NON-NLS-1$
		column1.setWidthUnit(3);
		column1.setEditable(true);
		
		column1.setLabelProvider(new ColumnLabelProvider(){

			@Override
			public String getText(Object element) {
				if(element instanceof Element) {
					String attr = FormModelUtil.getAttribute(((Element)element), "value");  //$NON-NLS-1$
					if(ComputedValueUtils.isStringComputed(attr)) {
						return parseValueForTable(attr);
					}else {
						return attr;
					}
				}
				return null;
			}
			
		});

		Composite contextButtonContainer = new Composite(contextEntries,
				SWT.NONE);
		contextButtonContainer.setLayoutData(SWTLayoutUtils
				.createGDFillVertical());
		contextButtonContainer.setLayout(SWTLayoutUtils
				.createLayoutNoMarginDefaultSpacing(1));

		DCCommandButton addParameter = new DCCommandButton(
				contextButtonContainer, SWT.PUSH);
		addParameter.setText(ResourceHandler.getString("PageNavigationRulesPanel.Add")); //$NON-NLS-1$
		addParameter.setActionType(1);
		// Add builds each new row through createNewParam; Remove uses action type 3 with no
		// factory.
		addParameter.setFactory(new DCCommandButton.Factory() {

			@Override
			public Object newInstance() {
				return createNewParam();
			}
		});

		DCCommandButton removeParam = new DCCommandButton(
				contextButtonContainer, SWT.PUSH);
		removeParam.setText(ResourceHandler.getString("PageNavigationRulesPanel.Remove")); //$NON-NLS-1$
		removeParam.setActionType(3);
	}
	
	/**
	 * Shortens a value for a table cell. Null or empty gives null. Whitespace among the first 28
	 * characters becomes a blank, and a value longer than 25 characters keeps its first 25 with
	 * "...}" appended. For example, a 40-character computed value becomes 29 characters, while a
	 * 20-character one only has its whitespace replaced.
	 */
	private String parseValueForTable(String val){
		if(StringUtil.isEmpty(val)) {
			return null;
		}else {
			char[] chars = val.toCharArray();
			if(chars!=null && chars.length>0){
				// This is the smaller of the length and 28: a 10-character value scans all 10
				// characters, a 40-character one only the first 28.
				int maxCharsToSearch = chars.length<29?chars.length:28;
				for(int i=0; i<maxCharsToSearch; i++){
					if(Character.isWhitespace(chars[i])){
						//replace this whitespace with a regular BLANK
						chars[i]=' ';
					}
				}
				val = new String(chars);
			}
			if(val.length()>25){
				val=val.substring(0, 25);
				val = val+"..."+"}";  //$NON-NLS-1$  //$NON-NLS-2$
			}
		}
		return val;
	}

}
