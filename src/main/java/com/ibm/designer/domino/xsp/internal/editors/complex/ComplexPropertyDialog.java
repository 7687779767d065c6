/*
 * Shows a modal dialog where the user picks one property, optionally within a category, from
 * complex-property metadata and edits its arguments in a panel supplied by ComplexPanelComposite.
 * A selection in either combo is mapped from its display name back to a metadata entry and pushed
 * into the model. The argument panel inside the scrolled composite is then disposed and rebuilt
 * for that entry. A read-only hint area below shows the description of the selected property, or
 * of the focused argument control, and stays out of the tab order except while it has focus. On OK
 * the panel's validate result can keep the dialog open; otherwise the model is updated and the
 * chosen category is recorded on the metadata.
 */
package com.ibm.designer.domino.xsp.internal.editors.complex;

import com.ibm.commons.iloader.node.validators.support.Message;
import com.ibm.commons.iloader.node.validators.support.MessageStatus;
import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.controls.LookupComboBox;
import com.ibm.commons.swt.controls.custom.CustomCombo;
import com.ibm.commons.swt.data.controls.DCPanel;
import com.ibm.commons.swt.data.dialog.SimpleDialog;
import com.ibm.commons.swt.dialog.LWPDErrorDialog;
import com.ibm.commons.swt.dialog.LWPDMessageDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.xsp.api.panels.PanelExtraData;
import com.ibm.designer.domino.xsp.api.panels.complex.ComplexPanelComposite;
import com.ibm.designer.domino.xsp.api.panels.complex.IComplexPropertiesPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.loaders.XFacesDOMLoader;
import com.ibm.designer.domino.xsp.util.ChildFocusListener;
import com.ibm.designer.domino.xsp.utils.DataNodeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This dialog is the UI to display a set of arguments for a property
 * 
 * 
 */
public class ComplexPropertyDialog extends SimpleDialog {

	/**
	 * Replaced on every rebuild of the argument panel; handlePropertyChange detaches it from the
	 * old controls before they are disposed.
	 */
	private ArgFocusListener _argFocusListener;

	/**
	 * Null until fillClientArea runs, which is why both focus listeners test it before writing.
	 */
	private Text _hint;

	/**
	 * Holds the ComplexPanelComposite; it is disposed and recreated whenever the selected property
	 * changes, so any reference kept to an older instance points at disposed widgets.
	 */
	private DCPanel _propsComposite;
	private ScrolledComposite _propsScrolledComposite;

	// the UI
	private LookupComboBox _categoryCombo;
	/**
	 * Its items are display names, not ids; updateSelectedProperty matches the current text back
	 * to a metadata id.
	 */
	private CustomCombo _properties;

	/**
	 * Supplies categories and properties for both combos; performDialogOperation also records the
	 * chosen category on it.
	 */
	private IComplexPropertiesMetaData _metaData;
	/**
	 * Its metadata is replaced by updateSelectedProperty, and its node is handed to each new
	 * argument panel.
	 */
	private IComplexPropertyModel _model;
	// this allows clients to customize the UI
	private IComplexPropertyDialogCustomizer _customizer;
	/**
	 * The designer project is set once in the constructor; the workbench parts, node and document
	 * are set again on every panel rebuild.
	 */
	private PanelExtraData _data;

	/**
	 * Puts the description of the argument whose control gained focus into the hint area, using
	 * the panel to map the control to a property name.
	 */
	class ArgFocusListener extends ChildFocusListener {

		private IComplexPropertiesPanel _panel;

		public ArgFocusListener(Composite comp, IComplexPropertiesPanel panel) {
			super(comp);
			_panel = panel;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ibm.designer.domino.xsp.util.ChildFocusListener#focusGainedNotification(org.eclipse.swt.events.FocusEvent)
		 */
		protected void focusGainedNotification(FocusEvent e) {
			if (e.widget instanceof Control && _hint != null && _panel != null) {
				String propertyName = _panel
						.getPropertyName((Control) e.widget);
				// Without categories, the very first argument focus in the dialog's life is
				// skipped, so the hint set by updatePropertyHint for the selected property stays
				// visible when the dialog opens.
				if (_metaData != null && !_metaData.hasCategories()
						&& firstTime) {
					firstTime = false;
					return;
				}
				// The description is looked up on the model's current metadata, then stripped of
				// HTML and line breaks by getDescription.
				String hint = _model.getMetaData().getPropertyDescription(
						propertyName);
				hint = StringUtil.getNonNullString(hint);
				_hint.setText(getDescription(hint));
			}
		}

		protected void focusLostNotification(FocusEvent event) {
			super.focusLostNotification(event);
		}

	}

	/**
	 * Clears the hint when a button-bar control gains focus, so an argument description is not
	 * left showing next to the dialog buttons.
	 */
	class BbFocusListener extends ChildFocusListener {

		public BbFocusListener(Composite comp) {
			super(comp);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ibm.designer.domino.xsp.util.ChildFocusListener#focusGainedNotification(org.eclipse.swt.events.FocusEvent)
		 */
		protected void focusGainedNotification(FocusEvent e) {
			if (e.widget instanceof Control && _hint != null) {
				_hint.setText("");
			}
		}
	}

	/**
	 * Cleared by the first qualifying argument focus event and never set back, so it affects at
	 * most one event per dialog instance.
	 */
	private boolean firstTime = true;
	/**
	 * When true, only entries whose metadata reports isClientAction are listed; when false, only
	 * the others.
	 */
	private boolean isClientSideSimpleAction = false;
	private ComplexPanelComposite _composite;

	/**
	 * Create the dialog box
	 * 
	 * @param shell
	 *            The parent shell
	 * @param metaData
	 *            the metadata for the arg we want to construct
	 * @param propertyModel
	 *            the model for the arg we want to construct
	 */
	public ComplexPropertyDialog(Shell shell,
			IComplexPropertiesMetaData metaData,
			IComplexPropertyModel propertyModel,
			IComplexPropertyDialogCustomizer customizer,
			boolean simpleAction) {
		super(shell);
		setShellStyle(SWT.CLOSE | SWT.RESIZE | SWT.TITLE | SWT.BORDER
				| SWT.APPLICATION_MODAL);
		_metaData = metaData;
		_customizer = customizer;
		_model = propertyModel;
		_data = new PanelExtraData();
		// The model must return a DesignerProject here; it is cast directly, so any other type
		// fails with ClassCastException.
		_data.setDesignerProject(((DesignerProject) _model.getDesignerProject()));

		if (simpleAction) {
			isClientSideSimpleAction = true;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// A model that already has a node means an existing property is being edited, so the edit
		// title is used; otherwise the plain title is used.
		if(_model != null && _model.getNode() != null) {
			newShell.setText(_customizer.getEditTitleText());
		}else {
			newShell.setText(_customizer.getTitleText());
		}
	}

	private void createArgControls(ScrolledComposite parent) {
		// Creates a fresh DCPanel each time; callers that rebuild must first dispose the previous
		// one, as handlePropertyChange does through removeArgControls.
		_propsComposite = new DCPanel(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		_propsComposite.setLayout(layout);
		_propsComposite.setLayoutData(createFillHorizGD());

		_composite = new ComplexPanelComposite(_propsComposite, SWT.NONE);
		_composite.setLayoutData(SWTLayoutUtils.createGDFill());
		// The active editor and active part are read each time the panel is built, so they reflect
		// the workbench at that moment.
		_data.setWorkbenchPart(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor());
		_data.setHostWorkbenchPart(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActivePart());
		_data.setNode(_model.getParentNode());

		// The model's parent node must be non-null here, because its owner document is read
		// directly.
		_data.setDocument((_model.getParentNode().getOwnerDocument()));
		// Panel data is pushed before the panel is chosen, so the chosen panel sees the current
		// node and document; the loader returned by initLoader is not kept.
		_composite.updatePanelData(_data);
		initLoader();

		// The panel is chosen by the namespace URI and tag name of the model's current metadata.
		_composite.updatePanel(_model.getMetaData().getNamespaceUri(), _model
				.getMetaData().getTagName());
		IComplexPropertiesPanel panel = (IComplexPropertiesPanel) _composite
				.getCurrentPanel();
		// If no panel matches, no node is attached and no argument focus listener is created.
		if (panel != null) {
			panel.setPropertyNode(_model.getNode());
			hookArgControls(panel);
		}
		parent.setExpandHorizontal(true);
		parent.setExpandVertical(true);
		// Using the panel's preferred size as the minimum makes the scrolled composite show
		// scrollbars instead of squeezing the panel.
		parent.setMinSize(_propsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		parent.setContent(_propsComposite);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBar(Composite parent) {
		Control c = super.createButtonBar(parent);
		// Hooked so that focusing a dialog button clears the hint.
		hookDialogButtonBar(c);
		return c;
	}

	private void createChooserCombos(Composite propsParent) {
		Composite chooserComp = new Composite(propsParent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		chooserComp.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
		chooserComp.setLayout(layout);

		List categories = null;
		GridData ld = SWTLayoutUtils.createGDFillHorizontal();
		// The category combo and its label are created only when the metadata has categories; the
		// property combo below is always created.
		if (_metaData.hasCategories()) {
			new Label(chooserComp, SWT.NONE).setText(_customizer
					.getCategoryText());
			_categoryCombo = new LookupComboBox(chooserComp, SWT.READ_ONLY
					| SWT.DROP_DOWN, "cplxDlg.category");
			_categoryCombo.setFirstBlankLine(false);
			_categoryCombo.setEditableLabels(false);
			// Categories with no listable properties after client-action filtering are left out of
			// the lookup.
			categories = _metaData.getCategories();
			CategoryLookup lookup;

			if (isClientSideSimpleAction) {
				lookup = new CategoryLookup(excludeEmptyCategories(categories));
			} else {
				lookup = new CategoryLookup(
						excludeEmptyCategories(categories));
			}

			_categoryCombo.setLookup(lookup);
			_categoryCombo.setLayoutData(ld);

			String val = null;
			if (_model.getMetaData() != null) {
				val = _model.getMetaData().getCategoryId();
			}
			// The category is chosen in this order: the model's own category if the filtered
			// lookup has it; otherwise the metadata is told via categoryNotFound and the
			// unfiltered list is tried again; if that still fails, the first category whose index
			// lookup finds the model's property id is used.
			if (val != null) {
				if (lookup.hasCategory(val)) {
					_categoryCombo.setValue(val);
				} else {
					// category not found - need to look for a category that
					// _does_ have it
					_metaData.categoryNotFound(val);
					// need to reset the categories and try again
					categories = _metaData.getCategories();
					// This retry uses the unfiltered category list, so categories with no listable
					// properties can appear here.
					lookup = new CategoryLookup(categories);
					_categoryCombo.setLookup(lookup);
					if (!lookup.hasCategory(val)) {
						// didn't find a category that works - all we can do is
						// look for the property in the metadata in the list of
						// categories we have
						for (int i = 0; i < categories.size(); i++) {
							ComplexPropertyCategory cat = (ComplexPropertyCategory) categories
									.get(i);
							if (_metaData.getPropertyNameIndex(cat.getId(),
									_model.getMetaData().getId(), isClientSideSimpleAction) != -1) {
								_categoryCombo.setValue(cat.getId());
								break;
							}
						}
					} else {
						// found a category that works - that means that the
						// property was moved from one category to the other
						// (this would mean that parts of the framework need to
						// be fixed, but for now we allow it)
						_categoryCombo.setValue(val);
					}
				}
			} else if (_metaData != null) {
				// For a new property, client-side mode prefers the category with id "All" and
				// other modes prefer the metadata default; if the lookup lacks it, the first code
				// is used, so with codes [core, extra] and a default of misc, core is selected.
				String defaultCategory;
				if (isClientSideSimpleAction) {
					defaultCategory = "All";
				} else {
					defaultCategory = _metaData.getDefaultCategoryId();
				}

				if (lookup.hasCategory(defaultCategory)) {
					_categoryCombo.setValue(defaultCategory);
				} else {
					_categoryCombo.setValue(lookup.getCode(0));
				}
			}
			// Rolls back the category text when the new selection has no usable metadata; the
			// property list has already been refreshed for the new category by then.
			_categoryCombo.addSelectionListener(new SelectionAdapter() {
				private String oldVal;

				{
					// Captured when the listener is added, which is after the initial category
					// value has been set.
					oldVal = _categoryCombo.getText();
				}

				public void widgetSelected(SelectionEvent event) {
					// refresh the property list for the new category
					updateProperties();

					if (handlePropertyChange()) {
						// restore the category so that the UI will reflect the
						// current state of things
						if (!StringUtil.equals(oldVal, ((CustomCombo) event.widget)
								.getText())) {
							int oldIndex = Arrays.asList(
									((CustomCombo) event.widget).getItems())
									.indexOf(oldVal);
							if (oldIndex != -1) {
								((CustomCombo) event.widget).select(oldIndex);
							}
						}
					}
					oldVal = ((CustomCombo) event.widget).getText();

					resetValidation();
				}
			});
		}

		new Label(chooserComp, SWT.NONE).setText(_customizer
				.getPropertyNameText());
		_properties = new CustomCombo(chooserComp, SWT.READ_ONLY | SWT.DROP_DOWN, "cmpxdlg.props");
		ld = SWTLayoutUtils.createGDFillHorizontal();
		_properties.setLayoutData(ld);

		// Fills and selects the property list, then syncs the model's metadata to that selection;
		// if no metadata is found, the exception is only printed and the dialog is still built.
		updateProperties();
		try {
			updateSelectedProperty();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps, in their original order, the categories whose filtered property list is non-null and
	 * non-empty; for [A with two properties, B with none] the result is [A].
	 */
	private List<ComplexPropertyCategory> excludeEmptyCategories(
			List<ComplexPropertyCategory> categories) {
		ArrayList<ComplexPropertyCategory> arrayList = new ArrayList<ComplexPropertyCategory>();
		for (ComplexPropertyCategory category : categories) {
			List propNames = _metaData.getProperties(category.getId());
			propNames = _metaData.getFilteredProperties(propNames,
					isClientSideSimpleAction);
			if (propNames != null && !propNames.isEmpty()) {
				arrayList.add(category);
			}
		}
		return arrayList;
	}

	public int open() {
		// Without selectable properties no combos exist, so updateSelectedProperty takes index 0
		// in a null category; if that yields no metadata it throws, an info error dialog is shown
		// and CANCEL is returned without creating the shell.
		if (!_metaData.hasProperties()) {
			// just force the property - if it can't find it it will throw
			// an exception, and the dialog is not opened
			try {
				updateSelectedProperty();
			} catch (Exception e) {
				// no available properties
				new LWPDErrorDialog(
						getParentShell(),
						ResourceHandler
								.getString("ComplexPropertyDialog.Noavailableproperties"), //$NON-NLS-1$
						null,
						new MessageStatus(
								new Message(
										IStatus.INFO, _customizer
												.getNoPropertiesText())),
						2).open();
				return CANCEL;
			}
		}
		return super.open();
	}

	private GridData createFillGD() {
		return new GridData(SWT.FILL, SWT.FILL, true, true);
	}

	private GridData createFillHorizGD() {
		return new GridData(SWT.FILL, SWT.BEGINNING, true, false);
	}

	// Override to create you dialog content
	protected void fillClientArea(final Composite parent) {
		// The parent's layout must be a GridLayout; one column stacks the property area above the
		// hint area.
		final GridLayout parentGridLayout = (GridLayout) parent.getLayout();
		parentGridLayout.numColumns = 1;
		Composite propsParent = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 7;
		propsParent.setLayout(layout);
		propsParent.setLayoutData(createFillGD());

		// now, build the main contents of the dialog
		if (_metaData.hasProperties()) {
			// paint the category/property chooser combos
			createChooserCombos(propsParent);
			// With properties, the argument area goes into a titled group under the combos;
			// reassigning propsParent places the scrolled composite inside that group.
			Group group = new Group(propsParent, SWT.NONE);
			group.setLayout(new GridLayout());
			group.setLayoutData(createFillGD());
			group.setText(_customizer.getGroupTitleText());
			propsParent = group;

		} else {
			// Without properties, an empty composite is added and the scrolled composite still
			// goes into the outer propsParent.
			Composite comp = new Composite(propsParent, SWT.NONE);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.marginWidth = 0;
			comp.setLayout(gridLayout);
			// the property was forced in open()
		}

		_propsScrolledComposite = new ScrolledComposite(propsParent,
				SWT.H_SCROLL | SWT.V_SCROLL);
		_propsScrolledComposite.setLayout(new GridLayout(1, false));
		_propsScrolledComposite.setLayoutData(createFillGD());
		createArgControls(_propsScrolledComposite);

		// now, add the hint area at the bottom
		Composite hintComposite = new Composite(parent, SWT.NONE);

		_hint = SWTLayoutUtils.createTextForWrappingInADialog(hintComposite,
				SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		// Background color from Propsheet help
		Color background = Display.getCurrent().getSystemColor(
				SWT.COLOR_INFO_BACKGROUND);
		_hint.setBackground(background);

		GridLayout gd = new GridLayout();
		gd.numColumns = 1;
		gd.marginHeight = 2;
		gd.horizontalSpacing = 7; // to align with the marginWidth used on the
		// scrolling composite in the dialog. Theirs (3 pixels) is giving the
		// groups a margin width of 5. Then the margin width of the composite
		// above me pushes it in to 7. So, align the hint's margin with Group's.
		gd.marginWidth = 2;
		hintComposite.setLayout(gd);
		hintComposite.setLayoutData(createFillHorizGD());

		// The hint is in the tab list only while it has focus; losing focus takes a new snapshot
		// and removes it again.
		_hint.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				addHintToTabList(parent);
			}

			public void focusLost(FocusEvent e) {
				removeHintFromTabList(parent);
			}
		});
		_hint.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Setting doit lets Tab and Shift+Tab move focus out of the multi-line read-only
				// text.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT
						|| e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}
			}
		});

		GridData ld = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		// The hint is sized to three text lines in the dialog font.
		int lines = 3;
		ld.heightHint = convertHeightInCharsToPixels(lines);
		_hint.setLayoutData(ld);

		Dialog.applyDialogFont(parent);
		if (_metaData.hasProperties()) {
			hookPropertyControl();
		}
		// Runs after every control exists, so the tab list snapshot covers the whole dialog.
		removeHintFromTabList(parent);
		updatePropertyHint();

	}

	/**
	 * Returns null when there is no category combo; the metadata calls then receive a null
	 * category id.
	 */
	private String getCategory() {
		String ret = null;
		if (_categoryCombo != null) {
			ret = _categoryCombo.getValue();
		}
		return ret;
	}

	/**
	 * Callers pass a non-null string; HTML is parsed first, then the text is trimmed and line
	 * breaks removed.
	 */
	private String getDescription(String desc) {
		desc = StringUtil.parseHtml(desc);
		desc = desc.trim();
		desc = StringUtil.removeLineBreaks(desc);
		return desc;
	}

	protected Point getInitialSize() {
		// The shell's minimum of 75 characters by 27 lines is set before the base class computes
		// the initial size.
		Point p = getMinimumSize();
		getShell().setMinimumSize(p);
		return super.getInitialSize();
	}

	private Point getMinimumSize() {
		int w = convertWidthInCharsToPixels(75);
		int h = convertHeightInCharsToPixels(27);
		return new Point(w, h);
	}

	public Object getModelObject() {
		return _model.getObject();
	}

	/**
	 * Updates the arg controls to match the current properties
	 */
	private boolean handlePropertyChange() {
		boolean ret = false;
		try {
			if (updateSelectedProperty()) {
				// Redraw is off while the old panel is removed and the new one built, and the
				// scrolled composite's content is cleared before the old content is disposed.
				_propsScrolledComposite.setRedraw(false);
				_propsScrolledComposite.setContent(null);

				if (_argFocusListener != null) {
					// Focus listeners are removed from the old controls before they are disposed.
					_argFocusListener.removeFocusListeners(_propsComposite);
				}
				// the controls have changed - set up the
				// dialog again
				removeArgControls(_propsComposite);
				createArgControls(_propsScrolledComposite);
				_propsScrolledComposite.setRedraw(true);
				_propsScrolledComposite.layout();
				updatePropertyHint();
				// The dialog only grows to fit the new panel, never shrinks.
				updateDialogSize();
			}
		} catch (Exception e) {
			ret = true;
		}
		return ret;
	}

	private void hookArgControls(IComplexPropertiesPanel panel) {
		_argFocusListener = new ArgFocusListener(_propsComposite, panel);
	}

	private void hookDialogButtonBar(Control bb) {
		// The listener is created on the button bar and not kept in a field.
		new BbFocusListener((Composite) bb);
	}

	/**
	 * Clears the error, reruns the base validation, clears any warning, reshows the current
	 * message as information and marks the dialog clean.
	 */
	private void resetValidation() {
		setErrorMessage(null);
		super.validateDialog();
		setMessage(null, IMessageProvider.WARNING);
		setMessage(getMessage(), IMessageProvider.INFORMATION);
		setDirty(false);
	}

	/**
	 * The property combo gets the same rollback as the category combo, and focusing it brings back
	 * the selected property's description.
	 */
	private void hookPropertyControl() {
		_properties.addSelectionListener(new SelectionAdapter() {
			private String oldVal;

			{
				oldVal = _properties.getText();
			}

			public void widgetSelected(SelectionEvent event) {
				if (handlePropertyChange()) {
					// restore the property so that the UI will reflect the
					// current state of things
					if (!StringUtil.equals(oldVal, ((CustomCombo) event.widget)
							.getText())) {
						int oldIndex = Arrays.asList(
								((CustomCombo) event.widget).getItems())
								.indexOf(oldVal);
						if (oldIndex != -1) {
							((CustomCombo) event.widget).select(oldIndex);
						}
					}
				}
				oldVal = ((CustomCombo) event.widget).getText();

				resetValidation();
			}
		});
		_properties.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (e.widget == _properties) {
					updatePropertyHint();
					resetValidation();
				}
			}
		});
	}

	/**
	 * Requires _propsComposite to exist, which is why createArgControls calls it right after
	 * creating the panel.
	 */
	public XFacesDOMLoader initLoader() {
		return DataNodeUtils.getXFacesDomLoader(_model.getDesignerProject(),
				_propsComposite.getDataNode(), _model.getNode());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.commons.swt.dialog.LWPDDialog#needsProgressMonitor()
	 */
	protected boolean needsProgressMonitor() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.commons.swt.dialog.LWPDDialog#performDialogOperation(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected boolean performDialogOperation(
			IProgressMonitor monitor) {
		// The panel's validate result is read as {severity, message}; only an ERROR severity (3 in
		// JFace) with a non-empty message, such as {"3", "Name required"}, shows an error box and
		// keeps the dialog open.
		if (_composite.getCurrentPanel() != null) {
			String[] validStrings = ((IComplexPropertiesPanel) _composite
					.getCurrentPanel()).validate();
			if (validStrings != null
					&& validStrings.length == 2
					&& StringUtil.isNotEmpty(validStrings[0])
					&& (Integer.valueOf(validStrings[0])) == IMessageProvider.ERROR
					&& StringUtil.isNotEmpty(validStrings[1])) {
				LWPDMessageDialog
						.openError(
								getShell(),
								ResourceHandler
										.getString("ComplexPropertyDialog.str.complex.property.editor.validate.error"),
								validStrings[1]);
				return false;
			}
		}
		// The model is written before the category is recorded; without a category combo a null
		// category is recorded.
		_model.updateModel();
		_metaData.setLastCategoryId(getCategory());
		return true;
	}

	/**
	 * Only the null check uses the argument; the field _propsComposite is what is disposed and
	 * cleared.
	 */
	private void removeArgControls(Composite comp) {
		if (comp == null) {
			return;
		}
		_propsComposite.dispose();
		_propsComposite = null;
	}

	/**
	 * Manages the hint text tab behaviour
	 */
	private Control[] fullTabList = null;

	private void addHintToTabList(Composite parent) {
		if (fullTabList != null) {
			parent.setTabList(fullTabList);
		}
	}

	private void removeHintFromTabList(Composite parent) {
		fullTabList = parent.getTabList();
		if (fullTabList.length == 0) {
			return;
		}
		// The copy is one entry shorter and skips _hint; copying stops once the shorter array is
		// full.
		Control[] newTabList = new Control[fullTabList.length - 1];
		for (int i = 0, j = 0; i < fullTabList.length
				&& j < newTabList.length; i++) {
			if (fullTabList[i] != _hint) {
				newTabList[j++] = fullTabList[i];
			}
		}
		parent.setTabList(newTabList);

	}

	private void updateDialogSize() {
		Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		Point currentSize = getShell().getSize();
		// Each side grows to the larger of its current and preferred value, so 600x500 with a
		// preferred 650x480 becomes 650x500.
		if (currentSize.x < newSize.x || currentSize.y < newSize.y) {
			getShell()
					.setSize(
							new Point(Math.max(newSize.x, currentSize.x), Math
									.max(newSize.y, currentSize.y)));
		}
	}

	/**
	 * Lists the filtered display names for the current category and selects the model's property,
	 * else the category default, else the first item.
	 */
	private void updateProperties() {
		String categoryId = getCategory();
		String[] propertyNames = _metaData.getPropertyNames(categoryId);
		_properties.setItems(getSimpleActions(propertyNames, categoryId));
		int propertyIndex = -1;

		String val = null;
		if (_model.getMetaData() != null) {
			val = _model.getMetaData().getId();
		}
		if (val != null) {
			propertyIndex = _metaData.getPropertyNameIndex(categoryId, val,
					isClientSideSimpleAction);
		}
		// if there was no property index then we have to look for a default
		if (propertyIndex == -1 && _metaData != null) {
			String defaultId = _metaData.getDefaultPropertyId(categoryId);
			propertyIndex = _metaData.getPropertyNameIndex(categoryId, defaultId, isClientSideSimpleAction); 
		}
		// The index comes from metadata, so it is checked against the item count before selecting.
		if (propertyIndex != -1 && propertyIndex < _properties.getItemCount()) {
			_properties.select(propertyIndex);
		} else if (_properties.getItemCount() > 0) {
			_properties.select(0);
		}
	}

	/**
	 * Looks up metadata by position for each name and keeps the display names of entries matching
	 * the client-action mode, in order.
	 */
	private String[] getSimpleActions(String[] propertyNames, String category) {
		List result = new ArrayList();
		for (int i = 0; i < propertyNames.length; i++) {
			IComplexPropertyMetaData data = _metaData.getMetaDataByIndex(
					category, i, isClientSideSimpleAction);
			if (data != null) {
				if (isClientSideSimpleAction) {

					if (data.isClientAction()) {
						result.add(data.getDisplayName());
					}

				} else if (!data.isClientAction()) {
					result.add(data.getDisplayName());
				}
			}
		}
		String[] resultArr = (String[]) result.toArray(new String[] {});
		return resultArr;
	}

	private void updatePropertyHint() {
		String hint = null;
		if (_model.getMetaData() != null) {
			hint = _model.getMetaData().getDescription();
			if (hint != null && _hint != null) {
				ScrollBar bar = _hint.getVerticalBar();
				// The scrollbar shows only for descriptions of 200 or more characters, counted
				// before HTML is stripped.
				if (hint.length() < 200) {
					if (bar != null) {
						bar.setVisible(false);
					}
				} else {
					if (bar != null) {
						bar.setVisible(true);
					}
				}
				hint = getDescription(hint);
				_hint.setText(hint);
			}
		}
	}

	/**
	 * Maps the combo text to a property id by scanning metadata in order, where the first matching
	 * display name wins; without a combo, index 0 is used; it returns true only when the model
	 * accepts a different metadata entry.
	 */
	private boolean updateSelectedProperty() throws Exception {
		int index = 0;
		// get the selected property name
		String val = null;
		if (_properties != null) {
			String[] items = _metaData.getPropertyNames(getCategory());
			for (int i = 0; i < items.length; i++) {
				IComplexPropertyMetaData data = _metaData.getMetaDataByIndex(
						getCategory(), i, isClientSideSimpleAction);
				if (data != null) {
					if (StringUtil.equals(_properties.getText(), data
							.getDisplayName())) {
						val = data.getId();
						break;
					}
				}
			}

			index = _metaData.getPropertyNameIndex(getCategory(), val, isClientSideSimpleAction);
		}
		// now get the metadata
		IComplexPropertyMetaData metaData = _metaData.getMetaDataByIndex(
				getCategory(), index, isClientSideSimpleAction);

		// update the model
		if(metaData == null) {
			// Signals that no property is available; open() then does not open the dialog, and
			// handlePropertyChange treats it as a rollback request.
			throw new Exception();
		}
		// Reselecting the current property returns false, so the panel is not rebuilt.
		if (_model.getMetaData() != null
				&& _model.getMetaData().equals(metaData)) {
			return false;
		}
		try {
			_model.setMetaData(metaData);
			return true;
		} catch (IllegalArgumentException iae) {
			// A rejected metadata entry counts as no change rather than an error, so no rollback
			// happens.
			return false;
		}

	}

	public String getDefaultMessage() {
		return _customizer.getMessage();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.commons.swt.dialog.LWPDDialog#validateDialog()
	 */
	protected void validateDialog() {
		// ERROR severity invalidates the dialog; other severities are shown only once widgets are
		// initialized and the dialog is dirty; a result that is not a pair enables OK in that same
		// state; every other case falls through to base validation.
		if (_composite.getCurrentPanel() != null) {
			String[] validStrings = ((IComplexPropertiesPanel) _composite
					.getCurrentPanel()).validate();
			if (validStrings != null && validStrings.length == 2) {
				// A severity that is not numeric makes Integer.valueOf throw
				// NumberFormatException.
				int errorSeverity = Integer.valueOf(validStrings[0]);
				if (errorSeverity == IMessageProvider.ERROR) {
					invalidateDialog(validStrings[1]);
					return;
				} else if (_bDialogWidgetInitialized && isDirty()) // Do not
				// reset the
				// status when
				// not yet
				// initialized.
				{
					setMessage(validStrings[1], errorSeverity);
				}
			} else {
				if (_bDialogWidgetInitialized && isDirty()) {
					// Allow the dialog to depend on dialog fields currently not
					// contacted by the
					// general code.
					Button okButton = getButton(IDialogConstants.OK_ID);
					if (okButton != null) {
						okButton.setEnabled(true);
					}

					setMessage(getMessage(), IMessageProvider.INFORMATION);
					return;
				}
			}

		}
		super.validateDialog();
	}
}
