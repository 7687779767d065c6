/*
 * Builds the XPages editor palette for one editor and rebuilds it on request. initializePalette
 * adds a tool group, then drawers of registry controls chosen by the active palette profile, then
 * composite custom controls, then project-local controls, and optionally sorts drawer contents by
 * label. Drawers are found or created through getDrawerEntry, which keys them by the drawer info
 * id. Entries for profile and local controls are recorded in _entryMap, and the custom and local
 * drawer infos are cached in fields. refresh uses these to strip the palette and repopulate it
 * without adding the tool group again.
 */
package com.ibm.designer.domino.xsp.palette;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditor;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.editor.XFacesMultiPageEditor;
import com.ibm.designer.domino.xsp.ide.imagePalette.DesignerDefaultEditDomain;
import com.ibm.designer.domino.xsp.internal.ChoosePaletteItemInfo;
import com.ibm.designer.domino.xsp.internal.XFacesPaletteItem;
import com.ibm.designer.domino.xsp.internal.XFacesUndefinedPaletteDrawerInfo;
import com.ibm.designer.domino.xsp.internal.XFacesUndefinedPaletteItem;
import com.ibm.designer.domino.xsp.internal.XSPControlPaletteControl;
import com.ibm.designer.domino.xsp.internal.XSPControlPaletteItem;
import com.ibm.designer.domino.xsp.internal.XSPPaletteDrawerInfo;
import com.ibm.designer.domino.xsp.internal.api.controls.CategoryDescriptor;
import com.ibm.designer.domino.xsp.internal.api.controls.ControlDescriptor;
import com.ibm.designer.domino.xsp.internal.api.controls.ControlsRegistry;
import com.ibm.designer.domino.xsp.registry.ComponentDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.resolver.DesignIconPathResolver;
import com.ibm.designer.domino.xsp.tools.XSPSelectionToolEntry;
import com.ibm.etools.xve.palette.PaletteAccess;
import com.ibm.etools.xve.palette.PaletteDrawerInfo;
import com.ibm.etools.xve.palette.PaletteItemInfo;
import com.ibm.etools.xve.palette.internal.RegistryLoader;
import com.ibm.etools.xve.palette.internal.model.XVEPaletteDrawer;
import com.ibm.etools.xve.palette.internal.model.XVEPaletteEntry;
import com.ibm.etools.xve.palette.internal.model.core.XVEPaletteItemData;
import com.ibm.xsp.library.LibraryServiceLoader;
import com.ibm.xsp.library.StandardRegistryMaintainer;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesSharableRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;

public class PalettePopulator {
	public static final String CORE_CONTROLS_CATEGORY_ID = "com.ibm.workplace.designer.xfaces.core";
	private static final String CUSTOM_CONTROLS_LARGE_ICON = "icons/customControls_24.gif";
	private static final String CUSTOM_CONTROLS_SMALL_ICON = "icons/customControls_16.gif"; 
	public static final String USER_ADDED_ID = "USER_ADDED_DRAWER";

	/**
	 * Drawer ids used as palette entry ids, so getDrawerEntry and findEntry locate the same drawer
	 * on each pass.
	 */
	public static final String TEMPLATE_CONTROLS_ID = "TEMPLATE_CONTROLS_DRAWER";
	public static final String CUSTOM_CONTROLS_ID = "CUSTOM_CONTROLS_DRAWER";
	public static final String LOCAL_CONTROLS_ID = "LOCAL_CONTROLS_DRAWER";

	
	/**
	 * Wraps a component definition so Collections.sort can order custom and local controls by
	 * their designer display name.
	 */
	private class ComparableCustomControlComponent implements Comparable<ComparableCustomControlComponent>{
    	private FacesComponentDefinition _component;
    	public ComparableCustomControlComponent(FacesComponentDefinition component){
    		_component = component;
    	}

        public FacesComponentDefinition getComponent(){
        	return _component;
        }
        
    	/**
    	 * Returns other.compareTo(this) on the two names, so the sort runs in descending order:
    	 * for this "Alpha" and other "Beta", "Beta".compareTo("Alpha") is positive and Alpha is
    	 * placed after Beta. An empty name on one side falls back to the other side's component
    	 * id. A null definition or a missing extension gives 0, and Collections.sort is stable, so
    	 * such items keep their relative order.
    	 */
    	public int compareTo(ComparableCustomControlComponent o) {
    		FacesComponentDefinition tmp_component = o.getComponent();
    		if (_component != null){
    			DesignerExtension thisExt = DesignerExtensionUtil.getExtension(_component); 
    			DesignerExtension objExt = DesignerExtensionUtil.getExtension(tmp_component);
    			if (thisExt != null && objExt != null){
    				String displayName1 = thisExt.getDisplayName();
    				if (StringUtil.isEmpty(displayName1))
    					displayName1 = tmp_component.getId();
    				String displayName2 = objExt.getDisplayName();
    				if (StringUtil.isEmpty(displayName2))
    					displayName2 = _component.getId();
    				if (StringUtil.isNotEmpty(displayName1) && StringUtil.isNotEmpty(displayName2)){
    					return displayName2.compareTo(displayName1);	
    				}
    			}
    		}
    		return 0;
    	}
    }

	private IEditorPart _editor = null;
	/**
	 * Entries added by populatePaletteWithControls and populateLocalControls, keyed by namespace
	 * URI and tag name. removeEntries detaches them and clears the map on refresh. Custom-control
	 * entries are not recorded here and leave the palette only when their drawers are removed.
	 */
	private HashMap<XPagesKey, PaletteEntry> _entryMap = null;
	
	/**
	 * Lazily built info for the default custom-controls drawer. It is reset to null when that
	 * drawer is removed, so the next lookup builds a fresh one.
	 */
	private XFacesUndefinedPaletteDrawerInfo _customControlsDrawer = null;
	private XFacesUndefinedPaletteDrawerInfo _localControlsDrawer = null;
	/**
	 * Per-category custom-control drawer infos keyed by category id. getCustomControlsDrawer fills
	 * this map and removeCustomCustomControlDrawers empties it.
	 */
	private Map<String, PaletteDrawerInfo> customDrawers = new HashMap();
	
	/**
	 * Makes sure a palette profile is active before populatePaletteWithControls reads it, creating
	 * and activating the default profile if there is none.
	 */
	public PalettePopulator(IEditorPart editor){
		_editor = editor; 
		_entryMap = new HashMap<XPagesKey, PaletteEntry>();
		
		//set up the default palette profile
		if (PaletteProfileUtils.getActiveProfile() == null)
			PaletteProfileUtils.setupDefaultProfileAndActivate();
	}
	
	/**
	 * The order matters: the tool group comes first, the drawers follow, and the sort runs last so
	 * it sees every drawer. Without an editor there is no adapter to reach the palette, so nothing
	 * is built.
	 */
	public void initializePalette(){
		if (_editor == null)
			return;
	
		populateTools();
		populatePaletteWithControls();
		populateCustomControls();
		populateLocalControls();
		sortPaletteDrawers();
	}
	
	/**
	 * Does nothing unless the drawer-sorting preference is on (it defaults to off). Only the
	 * direct children of top-level XVEPaletteDrawer drawers are reordered; the order of the
	 * drawers themselves is untouched.
	 */
	private void sortPaletteDrawers(){
		boolean gSettingSorting = DominoPreferenceManager.getInstance().getBooleanValue("domino.prefs.palette.sort.drawers", false);
		if (!gSettingSorting)
			return;

		PaletteEntry rootEntry = getPaletteRoot();
		if (rootEntry instanceof PaletteContainer){
			for (Object child : ((PaletteContainer)rootEntry).getChildren()){
				if (child instanceof XVEPaletteDrawer){
					List subDrawerChildren = ((XVEPaletteDrawer)child).getChildren();
					// XVEPaletteEntry items are compared by label, ignoring case. They go before
					// any other kind of entry, and two non-XVEPaletteEntry children compare equal,
					// so they keep their order.
					Collections.sort(subDrawerChildren, new Comparator<Object>() {
						@Override
						public int compare(Object arg0, Object arg1) {
							if (arg0 instanceof XVEPaletteEntry && arg1 instanceof XVEPaletteEntry){
								return StringUtil.compareToIgnoreCase(((XVEPaletteEntry)arg0).getLabel(), ((XVEPaletteEntry)arg1).getLabel());
							}else{
								if (arg0 instanceof XVEPaletteEntry){
									return -1;
								}else if (arg1 instanceof XVEPaletteEntry){
									return 1;
								}
							}
							return 0;
						}
					});
					((XVEPaletteDrawer)child).setChildren(new ArrayList());
					((XVEPaletteDrawer)child).setChildren(subDrawerChildren);
				}
			}
		}
	}
	
	/**
	 * Walks the drawer nodes that the profile tree content provider builds for the active profile
	 * and puts each visible control in its drawer. Nothing happens when no profile id is set.
	 */
	public void populatePaletteWithControls(){
		PaletteAccess access = getPaletteAccess();
		
		String profileID = PaletteProfileUtils.getActiveProfile();
		
		DominoPreferenceManager dpm = DominoPreferenceManager.getInstance();
		
		if (StringUtil.isNotEmpty(profileID)){
			HashMap profileItemList = PaletteProfileUtils.getProfileControlList(profileID);
			
			FacesSharableRegistry registry = StandardRegistryMaintainer.getStandardRegistry();
			PaletteProfilesTreeContentProvider contentProvider  = new PaletteProfilesTreeContentProvider(registry);
			contentProvider.inputChanged(null, null, profileID);
			Object paletteNodes[] = contentProvider.getElements(null);
			for (int i = 0; i < paletteNodes.length; i++){
				// The drawer is matched to a registered category by namespace and label. If no
				// category matches, a new undefined drawer is used with an id such as "ns - Core".
				XSPControlPaletteItem nextDrawerItem = (XSPControlPaletteItem)paletteNodes[i];
				
				// get the drawer and populate it with the entries
				PaletteDrawerInfo drawerInfo = getPaletteDrawerInfo(nextDrawerItem.getNameSpaceURI(), nextDrawerItem.getLabel()); 
				PaletteEntry drawerEntry = getDrawerEntry(getPaletteAccess(), drawerInfo);
				drawerEntry.setLabel(nextDrawerItem.getLabel());
				
				Object drawerChildren[] = contentProvider.getChildren(nextDrawerItem);
				boolean _hasChildren = false;
				for (Object nextChild : drawerChildren){
					XSPControlPaletteControl control = (XSPControlPaletteControl)nextChild;
					
					String controlKey = PaletteProfileUtils.getPreferenceKey(control);
					
					ProfileTreeControlInfo _profileControlInfo = (ProfileTreeControlInfo) profileItemList.get(controlKey);
					
					// The profile's own setting wins; a control the profile does not list falls
					// back to the preference stored under the same key, defaulting to visible.
					boolean _controlVisibility = false;
					
					if (_profileControlInfo != null){
						_controlVisibility = _profileControlInfo.is_controlVisibility();
					}else{
						_controlVisibility = dpm.getBooleanValue(controlKey, true);
					}

					FacesDefinition definition = control.getDefinition();
					// The core callback tag is hidden unless the active editor is editing a custom
					// control, whatever the profile says.
					if (definition != null && StringUtil.equals(definition.getNamespaceUri(), "http://www.ibm.com/xsp/core") 
										   && StringUtil.equals(definition.getTagName(), "callback")){
						if (!EditorUtils.isEditingCustomControl(EditorUtils.getActiveEditor())){
							_controlVisibility = false;
						}
					}

					if (_controlVisibility){
						ControlsRegistry controlsRegistry = ControlsRegistry.getInstance();
						XPagesKey controlKey2 = new XPagesKey(control.getNameSpaceURI(),control.getDefinition().getTagName() );
						ControlDescriptor controlDescriptor =  controlsRegistry.getControlDescriptor(controlKey2);
						PaletteItemInfo itemInfo = null;
						if (controlDescriptor != null){
							itemInfo = controlDescriptor.getPaletteItemInfo();
						}
						
						// A registered XFacesPaletteItem with a faces definition becomes an entry
						// built directly and added to the drawer container. One without a
						// definition is added through PaletteAccess. Item infos of other types are
						// not added. A control with no palette item info gets an undefined item
						// with resolved icons.
						if (itemInfo != null){
							if (itemInfo instanceof XFacesPaletteItem){
								if (((XFacesPaletteItem)itemInfo).getFacesDefinition() != null){
									PaletteEntry xfacesEntry = createPaletteEntry((XFacesPaletteItem)itemInfo);
									if (drawerEntry instanceof PaletteContainer){
										((PaletteContainer)drawerEntry).add(xfacesEntry);
										_hasChildren = true;
										_entryMap.put(controlKey2, xfacesEntry);
									}

								}else{
									PaletteEntry xfacesEntry = access.addLocalItem(itemInfo, drawerEntry);
									_hasChildren = true;
									_entryMap.put(controlKey2, xfacesEntry);
								}
							}
						}else{
							XFacesUndefinedPaletteItem item = new XFacesUndefinedPaletteItem(control.getDefinition(), _editor, false);
							PaletteEntry entry = access.addLocalItem(item, drawerEntry);
							fixupEntry(entry, item);
							_hasChildren = true;
							_entryMap.put(controlKey2, entry);
						}
					}
				}
				
				// A drawer that received no entries in this pass is detached from its parent, so
				// the profile cannot leave empty drawers behind.
				if (!_hasChildren){
					PaletteContainer parentContainer = drawerEntry.getParent();
					parentContainer.remove(drawerEntry);
				}
			}
		}
	}
	
	/**
	 * Decides whether a drawer starts expanded (setFor("xsp")) or collapsed (setFor(null)). The
	 * decision uses the state-saving preference (off by default) and whether the editor's palette
	 * was already initialized. It takes effect only for XFacesEditor instances, directly or inside
	 * the multi-page editor.
	 */
	private void setUpPaletteDrawerState(PaletteDrawerInfo drawerInfo){
		boolean gSettingSaving = DominoPreferenceManager.getInstance().getBooleanValue("domino.prefs.palette.state.saving", false);
		XFacesEditor xfEditor = null;
		if (_editor instanceof XFacesMultiPageEditor) {
			XFacesMultiPageEditor xfmpEditor = (XFacesMultiPageEditor)_editor;
			xfEditor = xfmpEditor.getXFacesEditor();
		}else if (_editor instanceof XFacesEditor){
			xfEditor = (XFacesEditor)_editor;
		}

		if (xfEditor != null){
			// With state saving off, a palette that is already built has its current drawer states
			// saved in the edit domain. On a first build the drawers get defaults: the
			// custom-controls drawer collapses when extra libraries are installed, and the others
			// restore their own default.
			if (!gSettingSaving){
				if (xfEditor.isPaletteInitialized()){
					xfEditor.getDesignerEditDomain().savePaletteState();
				}else{
					if (StringUtil.equals(CUSTOM_CONTROLS_ID,drawerInfo.getId())){
						String[] palLibs = LibraryServiceLoader.getExtraLibraryIds();
						if (null != palLibs && palLibs.length != 0) {
							//extra libraries are installed, so start collapsed
							((XSPPaletteDrawerInfo)drawerInfo).setFor(null);
						}else{
							((XSPPaletteDrawerInfo)drawerInfo).setFor("xsp");
						}
					}else{
						if (drawerInfo instanceof XSPPaletteDrawerInfo)
							((XSPPaletteDrawerInfo)drawerInfo).restoreForDefault();
					}
				}
			}
			
			// Saved state is looked up by drawer id plus label, for example
			// "CUSTOM_CONTROLS_DRAWER" followed by its label. Without saved state, only the
			// custom-controls drawer gets the same collapse-if-extra-libraries rule.
			if (gSettingSaving || xfEditor.isPaletteInitialized()){
				DesignerDefaultEditDomain domain = xfEditor.getDesignerEditDomain();
				String _key = drawerInfo.getId() + drawerInfo.getLabel();
				if (domain.haveExpandedStateForDrawer(_key)){
					if (domain.shouldBeExpaneded(_key)){
						if (drawerInfo instanceof XSPPaletteDrawerInfo)
							((XSPPaletteDrawerInfo)drawerInfo).setFor("xsp");
					}else{
						if (drawerInfo instanceof XSPPaletteDrawerInfo)
							((XSPPaletteDrawerInfo)drawerInfo).setFor(null);
					}
				}else{
					if (StringUtil.equals(CUSTOM_CONTROLS_ID,drawerInfo.getId())){
						String[] palLibs = LibraryServiceLoader.getExtraLibraryIds();
						if (null != palLibs && palLibs.length != 0) {
							//extra libraries are installed, so start collapsed
							((XSPPaletteDrawerInfo)drawerInfo).setFor(null);
						}else{
							((XSPPaletteDrawerInfo)drawerInfo).setFor("xsp");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Replaces the entry's icons with the item's icons when they resolve, and keeps the current
	 * icons for any name that does not resolve. Callers ignore the returned entry.
	 */
	private PaletteEntry fixupEntry(PaletteEntry entry, XFacesUndefinedPaletteItem item){
		  if (entry != null && item != null){
			  ImageDescriptor desc = getDescriptorForURL(item.getSmallIconName());
			  if (desc != null){
				  entry.setSmallIcon(desc);
			  }
			  desc = getDescriptorForURL(item.getLargeIconName());
			  if (desc != null){
				  entry.setLargeIcon(desc);
			  }
			 
		  }
		  return entry;
	}
	
	/**
	 * Linear scan of the registered categories. A category matches only when both its namespace
	 * and its drawer label are non-empty and equal to the arguments.
	 */
	private PaletteDrawerInfo getPaletteDrawerInfo(String namespace, String categoryName){
		ControlsRegistry registry = ControlsRegistry.getInstance();
		List descList = registry.getCategoryDescriptors();
		for (int i = 0; i < descList.size(); i++){
			CategoryDescriptor desc = (CategoryDescriptor)descList.get(i);
			if (null != desc){
				String nsu = desc.getNamespaceUri();
				PaletteDrawerInfo drawerInfo = desc.getPaletteDrawerInfo();
				if (drawerInfo != null){
					String label = drawerInfo.getLabel();
					if (StringUtil.isNotEmpty(label) && StringUtil.isNotEmpty(nsu)){
						if (StringUtil.equals(nsu, namespace) && StringUtil.equals(label, categoryName))
							return drawerInfo;
					}
				}
			}
		}
		
		return new XFacesUndefinedPaletteDrawerInfo(getDrawerId(namespace,categoryName));
	}
	
	private ImageDescriptor getDescriptorForURL(String url){
		   /*
		    * Icon URLs come in three forms:
		    * 
		    * 1) They may start with "file:" - these are not resolved here.
		    * 2) They may have a leading "/" or "\" - these are resolved as images
		    *    in the database.
		    * 3) Anything else is treated as a name relative to this plugin.
		    */
		
		if (StringUtil.isNotEmpty(url)){
		   // A database image that cannot be found falls through to the final null, so the caller
		   // keeps its default icon. The file prefix is checked after lowercasing, so "FILE:" is
		   // skipped as well.
		   if (url.startsWith("\\") || url.startsWith("/")){
			   ImageDescriptor desc = DesignIconPathResolver.getDesciptorForImageInDb(getDesignerProject(), url);
			   if (desc != null)
				   return desc;
		   }else{
			   if (url.toLowerCase().startsWith("file:")){
				   return null;
			   }
			   return XFacesEditorPlugin.getImageDescriptor(url);
		   }
		}
		return null;
	}

	public void dispose(){}
	
	/**
	 * A null or empty category gives the shared default drawer with the fixed CUSTOM_CONTROLS_ID.
	 * Any other category gives a cached drawer whose id and label are both the category id, so
	 * "Forms" yields a drawer with id and label "Forms".
	 */
	private PaletteDrawerInfo getCustomControlsDrawer(String categoryId){
		if (StringUtil.isEmpty(categoryId)){
			if (_customControlsDrawer == null){
				_customControlsDrawer = new XFacesUndefinedPaletteDrawerInfo (CUSTOM_CONTROLS_ID); 
				String label = ResourceHandler.getString("PalettePopulator.str.palette.undefined.category.drawer.name"); // $NON-NLS-1$
				_customControlsDrawer.setLabel(label); 
				_customControlsDrawer.setDesc(ResourceHandler.getString("PalettePopulator.Reusablecontrolsdefinedbytheuser")); 
				_customControlsDrawer.setSmallIcon(CUSTOM_CONTROLS_SMALL_ICON); 
				_customControlsDrawer.setLargeIcon(CUSTOM_CONTROLS_LARGE_ICON); 
			}
			return _customControlsDrawer;
		}else if(customDrawers.containsKey(categoryId)){
			return customDrawers.get(categoryId);
		}else{
			XFacesUndefinedPaletteDrawerInfo _drawer = new XFacesUndefinedPaletteDrawerInfo(categoryId);
			_drawer.setLabel(categoryId);
			_drawer.setDesc(ResourceHandler.getString("PalettePopulator.Reusablecontrolsdefinedbytheuser")); 
			_drawer.setSmallIcon(CUSTOM_CONTROLS_SMALL_ICON); 
			_drawer.setLargeIcon(CUSTOM_CONTROLS_LARGE_ICON); 
			customDrawers.put(categoryId, _drawer);
			return _drawer;
		}
	}
	
	/**
	 * Lazily built; removeLocalControlsDrawer sets the field to null so the next call makes a
	 * fresh info object.
	 */
	private PaletteDrawerInfo getLocalControlsDrawer(){
		if (_localControlsDrawer == null){
			_localControlsDrawer = new XFacesUndefinedPaletteDrawerInfo (LOCAL_CONTROLS_ID); 
			String label = ResourceHandler.getString("PalettePopulator.LocalControls"); // $NON-NLS-1$
			_localControlsDrawer.setLabel(label); 
			_localControlsDrawer.setDesc(ResourceHandler.getString("PalettePopulator.Reusablenativecontrolsdefinedbyth"));
			_localControlsDrawer.setSmallIcon(CUSTOM_CONTROLS_SMALL_ICON); 
			_localControlsDrawer.setLargeIcon(CUSTOM_CONTROLS_LARGE_ICON); 
		}
		return _localControlsDrawer;
	}
	
	/**
	 * Can be null when the editor does not adapt to a designer project; every caller checks before
	 * using the result.
	 */
	private IDominoDesignerProject getDesignerProject(){
		return (IDominoDesignerProject)_editor.getAdapter(IDominoDesignerProject.class);
	}

	/**
	 * Finds the drawer entry with the drawer info's id, adding the drawer
	 * to the palette root if it does not exist yet.
	 */
	private PaletteEntry getDrawerEntry(PaletteAccess access, PaletteDrawerInfo info) {
		
		// Returns null for a drawer info without an id. Drawer state is set up only when the
		// drawer is created, so finding an existing drawer keeps its expansion. The remove methods
		// also go through this path, so a drawer that is absent is added and then removed at once.
		String id = info.getId();
		PaletteEntry theEntry = null;
		if (id != null) {
			theEntry = access.findEntry(id);
			if (theEntry == null) {
				setUpPaletteDrawerState(info);
				theEntry = access.addLocalDrawer(info, getPaletteRoot());
			}
		}
		return theEntry;
	}
	
	/**
	 * Null when the editor offers no palette access; most populate and remove methods return early
	 * in that case.
	 */
	private PaletteAccess getPaletteAccess(){
		return (PaletteAccess)_editor.getAdapter(PaletteAccess.class);

	}
	
	/**
	 * Finds the entry with the item's id inside the drawer with the given id, creating that drawer
	 * if it does not exist. If no entry matches and the drawer is empty, the drawer is removed
	 * again, so a failed lookup does not leave an empty drawer. A null item throws at once, while
	 * a null item id or missing palette access returns null.
	 */
	public PaletteEntry getPaletteEntry(XFacesUndefinedPaletteItem item, String drawerId) {
		if (item == null) {
			throw new NullPointerException(
					"item must be non-null"); // $NON-NLS-1$
		}
		String itemId = item.getId();
		if (itemId == null) {
			return null;
		}
		
		PaletteAccess paletteAccess = getPaletteAccess();
		if (paletteAccess == null) {
			return null;
		}
		PaletteDrawerInfo drawerInfo = new XFacesUndefinedPaletteDrawerInfo(drawerId);
		PaletteEntry drawerEntry = getDrawerEntry(paletteAccess, drawerInfo);
		if (!(drawerEntry instanceof PaletteContainer)) {
			return null;
		}
		PaletteContainer drawer = (PaletteContainer) drawerEntry;
		for (Iterator i = drawer.getChildren().iterator(); i.hasNext();) {
			PaletteEntry oneEntry = (PaletteEntry) i.next();
			if (itemId.equals(oneEntry.getId())) {
				return oneEntry;
			}
		}
		if (drawer.getChildren().isEmpty()) {
			PaletteContainer parent = drawer.getParent();
			if (parent != null) {
				parent.remove(drawer);
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Null when there is no editor or it has no palette viewer, which makes sortPaletteDrawers
	 * skip its work.
	 */
	private PaletteEntry getPaletteRoot(){
		if (_editor == null)
			return null;
		
		PaletteViewer pv = (PaletteViewer)_editor.getAdapter(PaletteViewer.class);
		if (pv == null)
			return null;
		
		return pv.getPaletteRoot();
	}
	
	/**
	 * Copies the palette item's descriptive fields into a new item-data record backed by a fresh
	 * registry element. The entry's label, description and visibility come from that record. An
	 * icon without a URL stays null.
	 */
	private PaletteEntry createPaletteEntry(XFacesPaletteItem pi){
		XVEPaletteItemData tmp = new XVEPaletteItemData();
		tmp.setElement(RegistryLoader.getInstance().createItemElement());
		tmp.setBundleName(pi.getBundleName());
		tmp.setId(pi.getId());
		tmp.setLabel(pi.getLabel());
		tmp.setDescription(pi.getDescription());
		tmp.setLargeIconName(pi.getLargeIconName());
		tmp.setSmallIconName(pi.getSmallIconName());
		tmp.setVisible(pi.isVisible());
		tmp.setActionClassName(pi.getActionClassName());
		tmp.setContributor(pi.getContributor());
		tmp.setActionId(pi.getActionId());
		tmp.setTagName(pi.getTagName());
			
		ImageDescriptor tmp_small = null;
		ImageDescriptor tmp_large = null;
			
		if (pi.getSmallIconUrl() != null){
			tmp_small = ImageDescriptor.createFromURL(pi.getSmallIconUrl());
		}
	
		if (pi.getLargeIconUrl() != null){
			tmp_large = ImageDescriptor.createFromURL(pi.getLargeIconUrl());
		}
		String tmpLabel = tmp.getLabel();
		String tmpDesc = tmp.getDescription();
		XVEPaletteEntry xfp = new XVEPaletteEntry(tmpLabel,tmpDesc,tmp,null,tmp_small,tmp_large);
		xfp.setVisible(tmp.isVisible());
		return xfp;
	}
	
	/**
	 * Collects the composite component definitions from the standard registry and the project's
	 * local registry that their designer extension puts in the palette. Controls without a
	 * category go to the shared default drawer; the others go to one drawer per category id.
	 */
	private void populateCustomControls(){
		PaletteAccess access = getPaletteAccess();
		if (access == null){
			return;
		}
		
		List cc = StandardRegistryMaintainer.getStandardRegistry().findComponentDefs();
		IDominoDesignerProject proj = getDesignerProject();
		if (proj != null){
	        FacesSharableRegistry registry = proj.getFacesRegistry();
	        if (registry != null){
	        	cc.addAll(registry.findComponentLocalDefs());
	        }
		}

		ArrayList compList = new ArrayList();
		boolean hasCustomControls = false;
		boolean hasDefaultCategory = false;
		Iterator it = cc.iterator();
		while (it.hasNext()) {
			final FacesComponentDefinition componentDef = (FacesComponentDefinition) it.next();
			if (componentDef instanceof FacesCompositeComponentDefinition){
				ComponentDesignerExtension componentExt = DesignerExtensionUtil.getComponentExtension(componentDef);
				if (componentExt != null){
					if (componentExt.isInPalette()){
						String categoryId = componentExt.getCategoryId();
						if (StringUtil.isEmpty(categoryId))
							hasDefaultCategory = true;
						
						compList.add(new ComparableCustomControlComponent(componentDef));
						hasCustomControls = true;
					}
				}
			}
		}
		
		PaletteDrawerInfo customControlsDrawer = null;
		PaletteEntry customControlsDrawerEntry = null;

		// When no palette control lacks a category, the default custom-controls drawer is removed
		// instead of being left empty.
		if (!hasDefaultCategory){
			removeCustomControlsDrawer();
		}else{
			customControlsDrawer = getCustomControlsDrawer(null);
			if (customControlsDrawer != null){
				setUpPaletteDrawerState(customControlsDrawer);
				customControlsDrawerEntry = getDrawerEntry(access, customControlsDrawer);
			}
		}
		
		if (hasCustomControls){
			// Sorting before the split keeps each drawer's controls in the comparator's order,
			// because the category lists are filled in sorted order below.
			Collections.sort(compList);
			ArrayList tmpCompList = new ArrayList();
			for (int i = 0; i < compList.size(); i++){
				FacesComponentDefinition componentDef = ((ComparableCustomControlComponent)compList.get(i)).getComponent();	
				ComponentDesignerExtension componentExt = DesignerExtensionUtil.getComponentExtension(componentDef);
				if (componentExt != null && StringUtil.isNotEmpty(componentExt.getCategoryId())){
					tmpCompList.add(componentDef);
				}else{
					if (customControlsDrawer != null && customControlsDrawerEntry != null){
						XFacesUndefinedPaletteItem customControl = new XFacesUndefinedPaletteItem(((ComparableCustomControlComponent)compList.get(i)).getComponent(), _editor, true);
						PaletteEntry entry = access.addLocalItem(customControl, customControlsDrawerEntry);
						fixupEntry(entry, customControl);
					}					
				}
			}
			
			// Every remaining control has a category here; returns early when there are none.
			if (tmpCompList.isEmpty())
				return;
			
			HashMap categorizedList = new HashMap();
			
			for (int i = 0; i < tmpCompList.size(); i++){
				FacesComponentDefinition definition = (FacesComponentDefinition)tmpCompList.get(i);
				String categoryId = DesignerExtensionUtil.getComponentExtension(definition).getCategoryId();
				ArrayList controlList  = (ArrayList)categorizedList.get(categoryId);
				if (controlList == null){
					controlList = new ArrayList();
					categorizedList.put(categoryId, controlList);
				}
				
				controlList.add(definition);
			}

			// The drawers are created in HashMap key order, which is unspecified. Each category id
			// appears once, so each category's drawer is set up once.
			Set set = categorizedList.keySet();
			Iterator _iter = set.iterator();
			
			HashMap drawerEntries = new HashMap();
			
			while(_iter.hasNext()){
				PaletteDrawerInfo drawerInfo = null;
				PaletteEntry drawerEntry = null;
				
				String category = (String)_iter.next();
				
				if (!drawerEntries.containsKey(category)){
					drawerInfo = this.getCustomControlsDrawer(category);
					if (drawerInfo != null){
						setUpPaletteDrawerState(drawerInfo);
						drawerEntry = getDrawerEntry(access, drawerInfo);
						drawerEntries.put(category, drawerEntry);
					}									
				}
				
				ArrayList compDefList = (ArrayList)categorizedList.get(category);
				
				for (int i = 0; i < compDefList.size(); i++){
					FacesComponentDefinition definition = (FacesComponentDefinition)compDefList.get(i);
					XFacesUndefinedPaletteItem customControl = new XFacesUndefinedPaletteItem(definition, _editor, true);
					PaletteEntry entry = access.addLocalItem(customControl, drawerEntry);
					fixupEntry(entry, customControl);
				}
			}
		}
	}
	
	/**
	 * Adds local controls to the palette
	 */
	private void populateLocalControls(){
		PaletteAccess access = getPaletteAccess();
		if (access == null){
			return;
		}
		
        FacesSharableRegistry facesRegistry = null;
        List localCompList = null;
        
        IDominoDesignerProject proj = getDesignerProject();
        if (proj != null){
            facesRegistry = proj.getFacesRegistry();
            if (facesRegistry != null){
                localCompList = facesRegistry.findComponentLocalDefs();
            }
        }


        if (localCompList == null){
            removeLocalControlsDrawer();
            return;
        }

        boolean foundLocalControls = false;

        ArrayList tmpCompList = new ArrayList();
        Iterator compIt = localCompList.iterator();
        while (compIt.hasNext()){
            final FacesComponentDefinition componentDef = (FacesComponentDefinition) compIt.next();
            if (!(componentDef instanceof FacesCompositeComponentDefinition)){
                 tmpCompList.add(new ComparableCustomControlComponent(componentDef));
                 foundLocalControls = true;
            }
        }
        
        if (foundLocalControls){
        	boolean hasNonCategorizedControls = false;
        	// The local drawer is created up front so uncategorized controls have a target. It is
        	// removed at the end if no control landed in it.
        	PaletteDrawerInfo customDrawerInfo = getLocalControlsDrawer();
        	
        	PaletteEntry customControlsDrawerEntry = null;
        	
        	if (customDrawerInfo != null){
        		customControlsDrawerEntry = getDrawerEntry(access, customDrawerInfo);
        	}
        	
        	Collections.sort(tmpCompList);
        	
        	for (int i = 0; i < tmpCompList.size(); i++){
        		FacesComponentDefinition def = ((ComparableCustomControlComponent)tmpCompList.get(i)).getComponent();
        		
        		ComponentDesignerExtension componentExt = DesignerExtensionUtil.getComponentExtension(def);
        		
        		PaletteEntry drawerEntry = null;
        		
        		// Each local entry is recorded under its namespace and tag, so refresh can detach
        		// it through removeEntries.
        		XPagesKey key = new XPagesKey(def.getNamespaceUri(),def.getTagName());
        		
        		if (componentExt != null){
        			// A control whose extension names a category goes to that category's
        			// "namespace - category" drawer. Otherwise it goes to the local drawer and
        			// marks that drawer as used.
        			PaletteEntry categoryEntry = getDrawer(componentExt, def.getNamespaceUri());
        			if (categoryEntry != null){
        				drawerEntry = categoryEntry;
        			}else{
        				hasNonCategorizedControls = true;
        				drawerEntry = customControlsDrawerEntry;
        			}
        			
        			XFacesUndefinedPaletteItem customControl = new XFacesUndefinedPaletteItem(def, _editor, false);
        			PaletteEntry entry = access.addLocalItem(customControl, drawerEntry);
            		fixupEntry(entry, customControl);
        			_entryMap.put(key, entry);
        			
        		}else{
        			hasNonCategorizedControls = true;
        			drawerEntry = customControlsDrawerEntry;
        			XFacesUndefinedPaletteItem customControl = new XFacesUndefinedPaletteItem(def, _editor, false);
        			PaletteEntry entry = access.addLocalItem(customControl, drawerEntry);
        			fixupEntry(entry, customControl);
        			_entryMap.put(key, entry);
        		}
        	}
        	
        	if (!hasNonCategorizedControls){
        		removeLocalControlsDrawer();
        	}
        }else{
            removeLocalControlsDrawer();
        }    
	}
	
	/**
	 * Joins the two parts with " - ", so "ns" and "Core" give "ns - Core".
	 */
	public String getDrawerId(String namespaceURI, String categoryId){
		return namespaceURI + " - " + categoryId; //$NON-NLS-1$
	}
	
	
	/**
	 * Returns null when there is no palette access, no extension or no category id, and the caller
	 * then falls back to the local drawer. The new drawer info carries only the id, so the label
	 * is set on the entry itself.
	 */
	private PaletteEntry getDrawer(ComponentDesignerExtension ext, String namespace){
		PaletteAccess access = getPaletteAccess();
		if (access == null)
			return null;
		
		PaletteEntry eentry = null;
		
		if (ext != null){
			String catId = ext.getCategoryId();
			if (!StringUtil.isEmpty(catId)){
				String id = getDrawerId(namespace, catId);
				PaletteDrawerInfo categoryDrawerInfo = new XFacesUndefinedPaletteDrawerInfo(id);
				PaletteEntry entry = getDrawerEntry(access, categoryDrawerInfo);
				entry.setLabel(catId);
				eentry = entry;
			}
		}
		return eentry;
	}
	
	/**
	 * Adds a group holding the selection tool and the chooser item, and makes that selection tool
	 * the edit domain's default tool. Each call adds another group, which is why refresh does not
	 * call this method.
	 */
	private void populateTools(){
		PaletteAccess access = getPaletteAccess();
		
		if (access == null){
			return;
		}
	
		PaletteRoot pr = (PaletteRoot)access.getPaletteRoot();
	
		PaletteGroup pg = new PaletteGroup(null);
		pr.add(pg);					
		
		XSPSelectionToolEntry xspSTE = new XSPSelectionToolEntry();
		
		pg.add(xspSTE);
		
		XFacesEditor xfEditor = null;
		if (_editor instanceof XFacesMultiPageEditor) {
			XFacesMultiPageEditor xfmpEditor = (XFacesMultiPageEditor)_editor;
			xfEditor = xfmpEditor.getXFacesEditor();
		}else if (_editor instanceof XFacesEditor){
			xfEditor = (XFacesEditor)_editor;
		}

		if (xfEditor != null){
			DesignerDefaultEditDomain domain = xfEditor.getDesignerEditDomain();
			if (domain != null){
				domain.setDefaultToolEntry(xspSTE);
			}
		}
		
		access.addLocalItem(new ChoosePaletteItemInfo(), pg);
		
	}
	
	/**
	 * Detaches the recorded control entries and the custom-control drawers, then repeats the
	 * population steps of initializePalette except the tool group. The local drawer is not removed
	 * here; populateLocalControls reuses or removes it.
	 */
	public void refresh(){
		//remove entries from the palette
		if (_entryMap != null){
			removeEntries(_entryMap);
		}
		
		removeCustomControlsDrawer();
		removeCustomCustomControlDrawers();
		
		populatePaletteWithControls();
		populateCustomControls();
		populateLocalControls();
		sortPaletteDrawers();
	}
		
	/**
	 * Hands the saved memento to the editor's palette viewer to restore its state.
	 */
	public void applyState(IMemento memento) {
	    PaletteViewer viewer=(PaletteViewer) _editor.getAdapter(PaletteViewer.class);          
	    viewer.restoreState(memento);
	}
	
	/**
	 * Detaches each recorded entry. When that leaves its drawer with no children, the drawer is
	 * removed from its own parent too: a drawer holding one recorded control disappears with it.
	 * The map is cleared afterwards.
	 */
	private void removeEntries(HashMap<XPagesKey, PaletteEntry> hashMapEntries){
		Collection entries = hashMapEntries.values();
		Iterator it = entries.iterator();
		while(it.hasNext()){
			PaletteEntry entry = (PaletteEntry)it.next();
			PaletteContainer container = entry.getParent();
			if (container != null){
				container.remove(entry);
				if (container.getChildren().size() == 0){
					PaletteContainer drawer = container.getParent();
					if (drawer != null)
						drawer.remove(container);
				}
			}
		}
		hashMapEntries.clear();
	}


	/**
	 * getDrawerEntry adds the drawer if it is absent, so an entry with a parent exists to remove.
	 * Clearing the cached info makes the next getCustomControlsDrawer call build a new one.
	 */
	private void removeCustomControlsDrawer(){
		PaletteAccess access = getPaletteAccess();
		if (access == null){
			return;
		}
		
		PaletteEntry entry = getDrawerEntry(access, getCustomControlsDrawer(null));
		entry.getParent().remove(entry);
		_customControlsDrawer = null;
	}
	
	/**
	 * Removes every per-category custom drawer recorded so far and empties the cache, so the next
	 * population creates them again from scratch.
	 */
	private void removeCustomCustomControlDrawers(){
		PaletteAccess access = getPaletteAccess();
		if (access == null){
			return;
		}
		Iterator<PaletteDrawerInfo> _iter = customDrawers.values().iterator();
		while(_iter.hasNext()){
			PaletteDrawerInfo info = _iter.next();
			PaletteEntry entry = getDrawerEntry(access, info);
			entry.getParent().remove(entry);
		}
		
		customDrawers.clear();
	}

	/**
	 * Removes the local controls drawer in the same way and drops its cached info.
	 */
	private void removeLocalControlsDrawer(){
		PaletteAccess access = getPaletteAccess();
		if (access == null){
			return;
		}
		
		PaletteEntry entry = getDrawerEntry(access, getLocalControlsDrawer());
		entry.getParent().remove(entry);
		_localControlsDrawer = null;
	}
	
}
