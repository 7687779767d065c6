/*
 * Builds the tree of palette drawers and controls for a JFace tree viewer. inputChanged rebuilds
 * everything from a non-null input. It first fills drawers from the controls registry's categories
 * and records the keys they cover. It then files the remaining tag definitions by
 * designer-extension category or under an other-controls drawer, adds the project's composite
 * components, and drops empty drawers. The other methods only read this tree, so inputChanged must
 * run before getElements.
 */
package com.ibm.designer.domino.xsp.internal;

import com.ibm.commons.icu.StringSorter;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.project.DominoDesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.api.controls.CategoryDescriptor;
import com.ibm.designer.domino.xsp.internal.api.controls.ControlDescriptor;
import com.ibm.designer.domino.xsp.internal.api.controls.ControlsRegistry;
import com.ibm.designer.domino.xsp.registry.ComponentDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.palette.PaletteDrawerInfo;
import com.ibm.etools.xve.palette.PaletteItemInfo;
import com.ibm.xsp.library.StandardRegistryMaintainer;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesSharableRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

@SuppressWarnings("nls")
public class XSPControlsTreeContentProvider implements ITreeContentProvider {

	/**
	 * Top-level drawers in display order. Created in inputChanged; createCategory and
	 * getCategoryForPaletteCategoryId append to it.
	 */
	private List<XSPControlPaletteItem>	_paletteDrawerWrappers;
	/**
	 * Maps a registry category id to its drawer, so all controls of one category share a single
	 * drawer.
	 */
	private Map<String, XSPControlPaletteItem>	_paletteDrawerIdToCategory;
	private XSPControlPaletteItem _allCategoryDrawerWrapper;
	/**
	 * Namespace and tag keys already covered by registry control descriptors, including alternate
	 * tags and hidden controls; getMissingDefinitions skips them.
	 */
	private Set<XPagesKey> _extensionKeys;
	private FacesSharableRegistry _registry;
	private IDominoDesignerProject _project;
	/**
	 * Resolved once when the class loads, so every instance shares this label.
	 */
	private static String ALL_LABEL = ResourceHandler.getString("XSPControlsTreeContentProvider.OtherControlsAllClients");
	
	public XSPControlsTreeContentProvider(FacesSharableRegistry registry, DominoDesignerProject project) {
		_registry = registry;
		_project = project;
	}
	
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof XSPControlPaletteItem) {
			XSPControlPaletteItem item = (XSPControlPaletteItem)parentElement;
			// A node whose child list is null yields null, not an empty array.
			if (item.getChildren() != null) {
				String namespaceURI = item.getNameSpaceURI();
				// Children of a drawer with a third-party namespace come back sorted by label.
				// Drawers in the core or custom namespace, or with an empty namespace, keep
				// insertion order.
				if (StringUtil.isNotEmpty(namespaceURI) && 
						!StringUtil.equals(namespaceURI, "http://www.ibm.com/xsp/core") &&
						!StringUtil.equals(namespaceURI, "http://www.ibm.com/xsp/custom")) {
					List ch = item.getChildren();
					//we want to sort only for those 3rd party controls but not core or custom
					Collections.sort(ch, new Comparator<XSPControlPaletteControl>() {
						public int compare(XSPControlPaletteControl o1, XSPControlPaletteControl o2) {
							if (o1 != null && o2 != null){
								return StringSorter.compare(o1.getLabel(), o2.getLabel());
							}else
								return 0;								
						}				
					});
					return ch.toArray(new XSPControlPaletteControl[0]);					
				}else {
					return  item.getChildren().toArray();
				}
			}
		}
		
		return null;
	}

	public Object getParent(Object element) {
		if (element instanceof XSPControlPaletteItem) {
			return ((XSPControlPaletteItem)element).getParent();
		}
		
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof XSPControlPaletteItem) {
			XSPControlPaletteItem item = (XSPControlPaletteItem)element;
			if (item.getChildren() != null) {
				return !item.getChildren().isEmpty();
			}
		}
		
		return false;
	}

	/**
	 * Returns the drawers from the last non-null inputChanged; the argument is not consulted.
	 */
	public Object[] getElements(Object inputElement) {
		return _paletteDrawerWrappers.toArray();
	}

	public void dispose() {

	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A null input leaves the previous tree as it was.
		if (newInput != null) {
			// All three collections are replaced, so a rebuild never mixes entries from an earlier
			// input. The extension keys must be filled before getMissingDefinitions reads them.
			_paletteDrawerWrappers = new ArrayList<XSPControlPaletteItem>();
			_paletteDrawerIdToCategory = new HashMap<String, XSPControlPaletteItem>();
			_extensionKeys = new HashSet<XPagesKey>();
			
			//add first any known controls that have extensions.
			fillExtensionCategories();
			
			//now add controls that have no extensions
			//first create a category called other controls
			_allCategoryDrawerWrapper = new XSPControlPaletteItem(
					FormModelUtil.getNamespaceUri(), ALL_LABEL);
			
			// The other-controls drawer follows every registry drawer, so drawers that
			// createCategory makes later come after it.
			_paletteDrawerWrappers.add(_allCategoryDrawerWrapper);
			
			//Fill the category with controls that has no extensions.
			for (FacesComponentDefinition def : getMissingDefinitions()) {
				//place the control in the category named by its designer extension, if any
				boolean added = false;
				// A definition whose designer extension names a category goes into the drawer with
				// that label, which is created if absent. Otherwise, including when the category
				// id is empty, it goes to other controls.
				ComponentDesignerExtension designerExtension = DesignerExtensionUtil
						.getComponentExtension(def);
				if (designerExtension != null) {
					String categoryId = designerExtension.getCategoryId();
					if (StringUtil.isNotEmpty(categoryId)) {
						XSPControlPaletteItem category = createCategory(
								def.getNamespaceUri(), categoryId);
						if (category != null) {
							category.addChild(new XSPControlPaletteControl(
									getDisplayString(def), def));
							added = true;
						}
					}
				}

				if (!added) {
					// otherwise -> other controls
					_allCategoryDrawerWrapper.addChild(new XSPControlPaletteControl(
							getDisplayString(def), def));
				}
			}
			
			// This drawer holds the project's composite components. Without a project it stays
			// empty and is removed below.
			XSPControlPaletteItem customContainer = new XSPControlPaletteItem(FormModelUtil.getNamespaceUri(), 
					ResourceHandler.getString("XSPControlsTreeContentProvider.CustomControls"));
			if (_project != null){
				XSPControlPaletteItem cusomControlCategory = new XSPControlPaletteItem(FormModelUtil.getNamespaceUri(), _project.getProject().getName());
				fillCategory(cusomControlCategory,_project);				
				// If reading the project's composite definitions fails, the error is logged and
				// the drawer keeps whatever was added before the failure.
				try{
					fillCategory(customContainer,_project);			
				}catch (Exception e){
					if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
						DesignerLoggerAdapter.XPAGES_LOG.errorp(this, "inputChanged", ResourceHandler.getLoggingString("err.XSPControlsTreeContentProvider.Failedtoadditemtopalettecategory")); //$NON-NLS-1$
					}
				}							
			}
			_paletteDrawerWrappers.add(customContainer);	
			
			// Drops drawers that ended up empty, using the iterator's remove so the list can
			// change while it is walked. Examples are a registry category whose controls were all
			// hidden or unknown, or other controls when every definition had a category.
			Iterator<XSPControlPaletteItem> currentItemsIterator = _paletteDrawerWrappers.iterator();
			while (currentItemsIterator.hasNext()) {
				XSPControlPaletteItem paletteItem = currentItemsIterator.next();
				List itemChildren = paletteItem.getChildren();
				if (itemChildren == null || itemChildren.isEmpty())
					currentItemsIterator.remove();
			}					
		}
	}
	
	/**
	 * Matches an existing drawer by its label, not its id. If a registry drawer's label equals the
	 * category id, the control joins that drawer. Otherwise a new drawer is appended at the end,
	 * labelled with the id and carrying the control's namespace.
	 */
	private XSPControlPaletteItem createCategory(String namespaceURI, String label) {
		for (Iterator<XSPControlPaletteItem> itr = _paletteDrawerWrappers
				.iterator(); itr.hasNext();) {
			XSPControlPaletteItem wrapper = itr.next();
			String wrapperLabel = wrapper.getLabel();
			if (StringUtil.isNotEmpty(wrapperLabel)) {
				if (wrapperLabel.equals(label)) {
					return wrapper;
				}
			}
		}

		XSPControlPaletteItem newWrapper = new XSPControlPaletteItem(
				namespaceURI, label);
		_paletteDrawerWrappers.add(newWrapper);
		return newWrapper;
	}
	
	/**
	 * Walks every registry category and its control descriptors in registry order; a descriptor
	 * without a key is skipped entirely.
	 */
	private void fillExtensionCategories() {
		ControlsRegistry registry = ControlsRegistry.getInstance();

		List<CategoryDescriptor> categoryDescriptors = registry
				.getCategoryDescriptors();

		for (CategoryDescriptor catDesc : categoryDescriptors) {
			Iterator<ControlDescriptor> ctlIterator = catDesc.getControlDescriptors().iterator();
			String paletteId = catDesc.getId();
			while (ctlIterator.hasNext()) {
				ControlDescriptor cd = ctlIterator.next();
				XPagesKey key = cd.getKey();
				if (key != null) {
					// The drawer is created before visibility is checked, so a category holding
					// only hidden controls still gets a drawer, which is removed later if empty.
					XSPControlPaletteItem cattlPItem = getCategoryForPaletteCategoryId(paletteId);
					String controlItemName = null;
					PaletteItemInfo itemInfo = cd.getPaletteItemInfo();
					if (itemInfo != null)
						controlItemName = itemInfo.getLabel();
					// The control is hidden when neverShowInPalette is set. Otherwise the palette
					// item info decides, and a control with no item info is shown.
					boolean isVisible = cd.neverShowInPalette() == true ? false
							: true;
					if (isVisible && itemInfo != null)
						isVisible = itemInfo.isVisible();

					if (isVisible)
						addControl(cattlPItem, controlItemName,
								key.getNamespaceUri(), key.getTagName());

					// The key is recorded even for hidden controls, so they do not reappear under
					// other controls.
					_extensionKeys.add(key);
					Iterator<XPagesKey> altKeys = cd.getAlternateTagKeys()
							.iterator();
					while (altKeys.hasNext()) {
						_extensionKeys.add(altKeys.next());
					}
				}
			}
		}
	}

	/**
	 * The label comes from the controls registry, resolved against this provider's registry; a
	 * null definition yields null.
	 */
	private String getDisplayString(FacesDefinition def) {
		if (def != null) {
			XPagesKey key = new XPagesKey(def.getNamespaceUri(), def.getTagName());
			ControlsRegistry registry = ControlsRegistry.getInstance();
			return registry.getDisplayName(key,_registry);
		}
		
		return null;
	}	
		
		
	/**
	 * One drawer per category id. On first use its label comes from the category's drawer info, or
	 * is the id itself when that info is absent, and its drawer id comes from that info or is
	 * null.
	 */
	private XSPControlPaletteItem getCategoryForPaletteCategoryId(String catId) {
		XSPControlPaletteItem drawerWrapper = _paletteDrawerIdToCategory
				.get(catId);
		if (drawerWrapper == null) {

			ControlsRegistry registry = ControlsRegistry.getInstance();
			CategoryDescriptor categoryDescriptor = registry
					.getCategory(catId);
			PaletteDrawerInfo pdInfo = categoryDescriptor.getPaletteDrawerInfo();
			String label = null;
			if (pdInfo != null) {
				label = pdInfo.getLabel();
			}else {
				label = catId;
			} 
			
			String nameSpaceUri = null;
			String id = null;
			nameSpaceUri = categoryDescriptor.getNamespaceUri();
			if (!(categoryDescriptor instanceof XFacesComponentsExtension)) {
				nameSpaceUri = categoryDescriptor.getNamespaceUri();		
			} 
			id = pdInfo != null ? pdInfo.getId() : null;
			drawerWrapper = new XSPControlPaletteItem(nameSpaceUri, label, id);
			_paletteDrawerIdToCategory.put(catId, drawerWrapper);
			_paletteDrawerWrappers.add(drawerWrapper);
	
		}
		return drawerWrapper;
	}
	
    /**
     * Adds only controls the standard registry defines; an unknown namespace and tag pair is
     * dropped without notice. An empty label falls back to the registry display name.
     */
    private void addControl(XSPControlPaletteItem drawerWrapper, String label, String nsUri, String tagName) {
		FacesSharableRegistry staticReg = StandardRegistryMaintainer.getStandardRegistry();
		FacesComponentDefinition def = staticReg.findComponent(nsUri, tagName);
		if(def!=null) {
			//use the definitions localization info when paletteItemInfo does not
			//define one
			if (StringUtil.isEmpty(label)) {
				label =getDisplayString(def);
			}
			drawerWrapper.addChild(new XSPControlPaletteControl(label, def));
		}
	}
    
	/**
	 * Collects the tag components that were not already added to the
	 * palette through extensions.
	 * */
	private List<FacesComponentDefinition> getMissingDefinitions() {
		// With no registry the list stays empty, leaving only registry drawers and custom
		// controls.
		List<FacesComponentDefinition> missingDefinitions = new ArrayList<FacesComponentDefinition>();
		if (_registry != null) {

			FacesSharableRegistry staticReg = StandardRegistryMaintainer.getStandardRegistry();
			
			// Takes every tag definition of the standard registry that no extension key covers.
			List<FacesDefinition> staticRegDefs = (List) staticReg.findComponentDefs();
			if(!staticRegDefs.isEmpty()) {
				Iterator<FacesDefinition> itr = staticRegDefs.iterator();
				while(itr.hasNext()) {
					FacesDefinition def = itr.next();
						
					if (def.isTag()) {
						XPagesKey key = new XPagesKey(def.getNamespaceUri(), def
								.getTagName());
						if (!_extensionKeys.contains(key))
								missingDefinitions.add((FacesComponentDefinition) def);
					}
				}
			}

			// Scans the given registry's local definitions only when it is a different object from
			// the standard registry, so no definition is added twice. Composites are skipped
			// because fillCategory shows them under custom controls.
			if (_registry != staticReg) {
				List<FacesComponentDefinition> objects = _registry.findComponentLocalDefs();
				
				Iterator<FacesComponentDefinition> itr = objects.iterator();
				while(itr.hasNext()) {
					FacesComponentDefinition def = itr.next();
					if (def.isTag()) {
						if (!(def instanceof FacesCompositeComponentDefinition)) {// Filters
							// out
							// composites
							XPagesKey key = new XPagesKey(def
									.getNamespaceUri(), def.getTagName());
							if (!_extensionKeys.contains(key))
								missingDefinitions.add(def);
						}
					}
				}
			}
		}
		
		return missingDefinitions;
	}
	
	//adds the project's custom controls to the category
	private void fillCategory(XSPControlPaletteItem categoryItem, IDominoDesignerProject dp) {
		// Each composite local definition in the project's registry becomes a child, in registry
		// order, labelled through getDisplayString.
		List componentsDef = dp.getFacesRegistry().findCompositeLocalDefs();
		Iterator iter = componentsDef.iterator();
		while (iter.hasNext())
		{
			FacesCompositeComponentDefinition def =(FacesCompositeComponentDefinition)iter.next();	
			categoryItem.addChild(new XSPControlPaletteControl(getDisplayString(def), def));		
		}				
	}
}
