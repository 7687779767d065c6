/*
 * Builds the dialogs that edit simple actions and simple action groups, on top of the general
 * complex property dialog. The constructor prepares action-group metadata, a customized metadata
 * object for the action list, and a customizer with group-specific texts. Each public create
 * method passes one metadata and customizer pair to a shared private createDialog. That method
 * records the client-side flag in a field, wraps the root and selection in a SimpleActionModel and
 * opens a ComplexPropertyDialog. The anonymous metadata reads that field when listing properties,
 * so the list follows the flag from the latest createDialog call.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.preferences.PageEditorPreferencePage;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.editors.complex.ComplexPropertiesMetaData;
import com.ibm.designer.domino.xsp.internal.editors.complex.ComplexPropertyCategory;
import com.ibm.designer.domino.xsp.internal.editors.complex.ComplexPropertyDialog;
import com.ibm.designer.domino.xsp.internal.editors.complex.ComplexPropertyDialogBuilder;
import com.ibm.designer.domino.xsp.internal.editors.complex.ComplexPropertyDialogCustomizer;
import com.ibm.designer.domino.xsp.internal.editors.complex.ComplexPropertyMetaData;
import com.ibm.designer.domino.xsp.internal.editors.complex.IComplexPropertiesMetaData;
import com.ibm.designer.domino.xsp.internal.editors.complex.IComplexPropertyDialogCustomizer;
import com.ibm.designer.domino.xsp.internal.editors.complex.IComplexPropertyMetaData;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel.SimpleActionElement;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

/**
 * Used to build the simple action dialog
 * 
 */
public class SimpleActionDialogBuilder extends ComplexPropertyDialogBuilder {

	private IComplexPropertiesMetaData _groupMetaData;
	private IComplexPropertyDialogCustomizer _groupCustomizer;
	private IComplexPropertiesMetaData _metaData;
	/**
	 * Set on every createDialog call, and read by the anonymous metadata in getProperties to
	 * filter actions for client or server use.
	 */
	private boolean isClientSideSimpleAction = false;

	public static final String BASIC_CATEGORY_ID = "complex-category.basic";
	public static final String DOCUMENT_CATEGORY_ID = "complex-category.document";
	private static final String DEFAULT_CATEGORY_ID = BASIC_CATEGORY_ID;
	private static final String DEFAULT_PROPERTY_ID = "openPage";

	public SimpleActionDialogBuilder(final FacesDefinition definition,
			IDominoDesignerProject project, CommandStack cmdStack) {
		super(definition, project, cmdStack);

		// Handle the action group dialog
		FacesComplexDefinition complex = project.getFacesRegistry()
				.findComplex("http://www.ibm.com/xsp/core",
						SimpleActionXSPDefinitions.ACTION_GROUP_NAME);
		ComplexPropertyMetaData complexMetaData = new ComplexPropertyMetaData(
				complex);

		// getGroupMetaData replaces this each time a group dialog is created, so the value built
		// here lasts only until the first group dialog.
		_groupMetaData = new ComplexPropertiesMetaData(complexMetaData);

		// Handle the action dialog
		this._metaData = new ComplexPropertiesMetaData(definition,
				project.getFacesRegistry()) {

			@Override
			public String getDefaultCategoryId() {
				return PageEditorPreferencePage.VIRTUAL_ALL_CATEGORY_ID;
			}

			/**
			 * Do override the getProperties to reference to a common category
			 * that includes all existing simple actions
			 */
			@Override
			public List<IComplexPropertyMetaData> getProperties(String category) {
				List properties;
				// The "All" id must match the category added in getCategories. Its list is every
				// property minus the first entry tagged actionGroup, so the group itself is not
				// offered as an action.
				if ("All".equals(category)) {
					properties = getAllProperties();
					// removal of action group
					for (Iterator iter = properties.iterator(); iter.hasNext();) {
						IComplexPropertyMetaData element = (IComplexPropertyMetaData) iter
								.next();
						if (StringUtil.equals(element.getTagName(),
								SimpleActionXSPDefinitions.ACTION_GROUP_NAME)) {
							iter.remove();
							break;
						}
					}

				} else if (category != null) { // It should never be null, but
					// just in case
					properties = super.getProperties(category);
				} else {
					properties = Collections.emptyList();
				}
				// Filtering by the client-side flag applies to every branch, and sorting is
				// skipped when nothing remains.
				List<IComplexPropertyMetaData> filtered = getFilteredProperties(
						properties, isClientSideSimpleAction);
				if (!filtered.isEmpty()) {
					Collections.sort(filtered);
				}
				return filtered;
			}

			@Override
			public List<ComplexPropertyCategory> getCategories() {
				// Copies the base categories so the extra "All" category can be added, then sorts
				// the combined list.
				List list = new ArrayList(super.getCategories());
				list.add(new ComplexPropertyCategory("All",ResourceHandler.getString("SimpleActionDialogBuilder.All")));
				Collections.sort(list);
				return list;
			}
			

			@Override
			public String getDefaultPropertyId(String category) {
				if (DEFAULT_CATEGORY_ID.equals(DEFAULT_CATEGORY_ID)) {
					return DEFAULT_PROPERTY_ID;
				} else {
					return super.getDefaultPropertyId(category);
				}
			}

			@Override
			public void setLastCategoryId(String category) {
				// Only non-null categories are stored, under a fixed preference key; a null
				// category leaves the stored value as it was.
				if (category != null) {
					DominoPreferenceManager
							.getInstance().setValue(
									"domino.prefs.simple.actions.last.used",
									category);
				}
			}
		};

		// The dialog title and group-specific texts come from resources, while the category,
		// property name, group title and no-properties texts are reused from the base customizer.
		_groupCustomizer = new ComplexPropertyDialogCustomizer(ResourceHandler.getString("SimpleActionDialogBuilder.str.simpleactions.panels.actiongroup.dialog.title"), ResourceHandler.getString("SimpleActionDialogBuilder.EditSimpleActionGroup"),
				super.getCustomizer().getCategoryText(), super
						.getCustomizer().getPropertyNameText(), super
						.getCustomizer().getGroupTitleText(), super
						.getCustomizer().getNoPropertiesText(), ResourceHandler.getString("SimpleActionDialogBuilder.Optionallyenteranexpressiontoretu"));
	}

	/**
	 * Returns the dialog for editing a Simple Actions Group
	 * 
	 * @param shell
	 * @param rootElement
	 * @param selection
	 * @param isClientSideSimpleAction
	 * @return the group dialog
	 */
	public ComplexPropertyDialog createGroupDialog(Shell shell,
			SimpleActionElement rootElement, SimpleActionElement selection, boolean isClientSideSimpleAction) {
		// Group dialogs use the group customizer together with the script or action group metadata
		// chosen by the flag.
		return createDialog(shell, rootElement, selection, getGroupMetaData(isClientSideSimpleAction),
				getGroupCustomizer(), isClientSideSimpleAction);
	}

	private IComplexPropertiesMetaData getGroupMetaData(boolean isClientSideSimpleAction) {
		FacesComplexDefinition complex = null;
		String defaultNS = "http://www.ibm.com/xsp/core";
		// Client-side groups are looked up as scriptGroup and server-side ones as actionGroup in
		// the core namespace. The result is stored in _groupMetaData, replacing any earlier value.
		if (isClientSideSimpleAction) {
			complex = getProject().getFacesRegistry().findComplex(defaultNS,
					SimpleActionXSPDefinitions.SCRIPT_GROUP_NAME);
		} else {
			complex = getProject().getFacesRegistry().findComplex(defaultNS,
					SimpleActionXSPDefinitions.ACTION_GROUP_NAME);
		}
		ComplexPropertyMetaData complexMetaData = new ComplexPropertyMetaData(
				complex);

		_groupMetaData = new ComplexPropertiesMetaData(complexMetaData);

		return _groupMetaData;
	}

	private IComplexPropertyDialogCustomizer getGroupCustomizer() {
		return _groupCustomizer;
	}

	protected IComplexPropertiesMetaData getMetaData() {
		return _metaData;
	}

	/**
	 * Method called to create the actions dialog
	 * 
	 * @param shell
	 * @param rootElement
	 * @param selection
	 * @param isClientSideSimpleAction
	 * @return the actions dialog
	 */
	public ComplexPropertyDialog createDialog(Shell shell,
			SimpleActionElement rootElement, SimpleActionElement selection, boolean isClientSideSimpleAction) {
		// Action dialogs use the anonymous metadata built in the constructor and the base
		// customizer.
		return createDialog(shell, rootElement, selection, getMetaData(),
				getCustomizer(), isClientSideSimpleAction);
	}

	/**
	 * Method used to share the code for the action/group dialogs
	 * 
	 * @param shell
	 * @param rootElement
	 * @param selection
	 * @param meta
	 * @param customizer
	 * @param isClientSideSimpleAction
	 * @return the dialog
	 */
	private ComplexPropertyDialog createDialog(Shell shell,
			SimpleActionElement rootElement, SimpleActionElement selection,
			IComplexPropertiesMetaData meta,
			IComplexPropertyDialogCustomizer customizer, boolean isClientSideSimpleAction) {
		// Set first so that any later getProperties call on the metadata filters by this flag.
		this.isClientSideSimpleAction = isClientSideSimpleAction;
		Element oldNode = null;
		// With no selection the model gets a null old node; otherwise the selected element's DOM
		// node is passed as the node being edited.
		if (selection != null) {
			oldNode = selection.getElement();
		}
		SimpleActionModel model = new SimpleActionModel(getProject(),
				rootElement, selection, getModelData(meta, oldNode),
				getCmdStack());
		// Attaches the simple-actions help context to the shell before the dialog is created on
		// it.
		UIUtils.setInfoHelp(shell, "com.ibm.designer.domino.ui.doc.simpleActions");
		return new ComplexPropertyDialog(shell, meta, model, customizer, isClientSideSimpleAction);
	}

}
