/*
 * Lazily created singleton that collects the palette categories of the XPages editor, keeping them
 * both in a map keyed by category id and in a list. On the first getInstance call, init reads the
 * component extension point, where each "components" element is merged into an
 * XFacesComponentsExtension and its tags are recorded in _controlsAlreadyAdded. Next it groups the
 * standard registry's tags outside the core namespace into categories, skipping every recorded
 * tag. Finally it registers the core "br" small icon. The static initCustomControls registers
 * palette icons for a project's own tag definitions and does nothing without a project.
 */
package com.ibm.designer.domino.xsp.internal;

import com.ibm.commons.swt.util.registry.PluginRegistryReader;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.internal.api.controls.CategoryDescriptor;
import com.ibm.designer.domino.xsp.internal.javacontrols.JavaControlsCategoryDescriptor;
import com.ibm.designer.domino.xsp.registry.ComponentDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.resolver.DesignIconPathResolver;
import com.ibm.designer.domino.xsp.util.XSPIconRegistry;
import com.ibm.xsp.library.StandardRegistryMaintainer;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesSharableRegistry;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

@SuppressWarnings("unchecked")
public class XFacesComponentsRegistry extends PluginRegistryReader implements IComponentsConstants {  
	/**
	 * The single instance. It is created and initialized by getInstance.
	 */
	private static XFacesComponentsRegistry _xfacesComponentsRegistry = null;
	
	//CategoryDescriptor by category id
	private Map<String,CategoryDescriptor> _componentsMap = new HashMap<String, CategoryDescriptor>();
	
	//The same CategoryDescriptors as a list
	private List<CategoryDescriptor> _componentsExtensions = new ArrayList<CategoryDescriptor>(); //just for quick Iterate
	
	/**
	 * Stays null until the first "components" element is read. It is passed to every extension's
	 * loadConfigurationElement, and initExternalControls skips any key it holds.
	 */
	private List<XPagesKey> _controlsAlreadyAdded = null; 
	
	/**
	 * Fallback icons that initCustomControls uses when a custom control supplies none.
	 */
	private static final String CC_SM_IMG = "icons/customControl_16.gif";  //$NON-NLS-1$
	private static final String CC_LG_IMG = "icons/customControl_24.gif";  //$NON-NLS-1$
	
	/**
	 * Private, so instances only come from getInstance, which also runs init.
	 */
	private XFacesComponentsRegistry() { super(); }

	protected void init() {
		// Must run first: readElement fills _controlsAlreadyAdded, which initExternalControls
		// needs in order to skip tags that are already declared by an extension.
		readPluginRegistry("com.ibm.designer.domino.xsp.editor.component");	 //$NON-NLS-1$
		
		//Initialize with the list of know Java controls
		initExternalControls();		
		
		//Initialize with custom controls and their images
		initCustomControls(null);

		initControlsWithoutProps();		
	}

	/**
	 * Registers the small icon of the core "br" tag, taken from the XVE viewer bundle when it is available.
	 */
	private void initControlsWithoutProps() {
		Bundle bundle = Platform.getBundle("com.ibm.etools.xve.viewer"); //$NON-NLS-1$
		if (bundle != null) {
			URL url =  bundle.getResource("icons/full/obj16/br_ltr.gif"); //$NON-NLS-1$
			if (url != null) {
				XPagesKey key = new XPagesKey("http://www.ibm.com/xsp/core", "br"); //$NON-NLS-1$ //$NON-NLS-2$
				XSPIconRegistry.getInstance().registerSmallIcon(key, ImageDescriptor.createFromURL(url));
			}
		}
	}

	/**
	 * Returns an empty list when there is no standard registry. Definitions that are not tags, and
	 * those in the core namespace, are left out.
	 */
	private List<FacesComponentDefinition> getMissingDefinitions() {
		List<FacesComponentDefinition> missing = new ArrayList<FacesComponentDefinition>();
		FacesSharableRegistry stdRegistry = StandardRegistryMaintainer.getStandardRegistry();
		if( null != stdRegistry ) {
			List<FacesComponentDefinition> defs = (List<FacesComponentDefinition>) (List<?>) stdRegistry.findComponentDefs();
			for( FacesComponentDefinition comp : defs ) {	
				if(comp.isTag() && (!StringUtil.equals(comp.getNamespaceUri(),"http://www.ibm.com/xsp/core"))) { //$NON-NLS-1$
					missing.add(comp);
				}
			}
		}
		return missing;
	}
	
	protected void initExternalControls() {
		Map<String,JavaControlsCategoryDescriptor> descriptorsByCategory =  new HashMap<String, JavaControlsCategoryDescriptor>();
		Map<String,XSPControlPaletteItem> paletteItemsByCategory =  new HashMap<String,XSPControlPaletteItem>();		
		List<FacesComponentDefinition> defs = getMissingDefinitions();
		
		for( FacesComponentDefinition definition : defs ) {
			if( null == definition ) continue;
			// Namespace and tag name together identify the control, both for the skip list and for
			// the icon registry.
			XPagesKey key = new XPagesKey(definition.getNamespaceUri(), definition.getTagName());
		
			//Check already added	
			if (_controlsAlreadyAdded != null && _controlsAlreadyAdded.contains(key)) continue;  //skip 		
			
			String categoryId = null;
			ComponentDesignerExtension ext = DesignerExtensionUtil.getComponentExtension(definition);
			if( null != ext ) {
				categoryId = ext.getCategoryId();
			}
			// Tags without an extension, or with an empty category id, all fall into one shared
			// localized category.
			if( StringUtil.isEmpty(categoryId) ) {
				categoryId = ResourceHandler.getString("XFacesComponentsRegistry.ExtendedControls"); // NLS1 //$NON-NLS-1$
			}
			ImageDescriptor smIcon = null;
			ImageDescriptor lgIcon = null;
			
			if( null != ext && null != ext.getIcon() ) {
				URL icon = ext.getIcon().getSmallIconUrl();
				if( null != icon ) {
					smIcon = ImageDescriptor.createFromURL(icon);
				}
				icon = ext.getIcon().getLargeIconUrl();
				if( null != icon ) {
					lgIcon = ImageDescriptor.createFromURL(icon);
				}
			}
			// Icons are only registered when the extension provides at least one URL, so tags
			// without icon URLs do not get an entry holding two nulls.
			if (smIcon != null || lgIcon != null) {
				XSPIconRegistry.getInstance().registerIcons(key, smIcon, lgIcon);
			}
					
			
			JavaControlsCategoryDescriptor categoryDescriptor = descriptorsByCategory.get(categoryId);
			XSPControlPaletteItem paletteCategory = null;
			
			// The first tag seen in a category creates both the descriptor and its palette item,
			// and the palette item takes that tag's namespace. Later tags reuse the item already
			// stored in paletteItemsByCategory.
			if(categoryDescriptor == null ) {
				categoryDescriptor = new JavaControlsCategoryDescriptor(categoryId);
				descriptorsByCategory.put(categoryId, categoryDescriptor);
				paletteCategory = new XSPControlPaletteItem(definition.getNamespaceUri(), categoryId);
				paletteItemsByCategory.put(categoryId, paletteCategory);
			}
			else paletteCategory = paletteItemsByCategory.get(categoryId);
			
			// The extension's display name is preferred. For example, a tag with no extension, or
			// with an empty display name, is listed under its tag name.
			String name = null != ext ? ext.getDisplayName() : null;
			if( StringUtil.isEmpty(name) ) {
				name = definition.getTagName();
			}
			paletteCategory.addChild( new XSPControlPaletteControl(name, definition) );			
		}
		
		// Runs once every tag has been grouped. Each category is configured from its palette item
		// and added to both collections, in HashMap key order, so the order of these categories in
		// the list is not fixed.
		Iterator<String> itk = descriptorsByCategory.keySet().iterator();
		while( itk.hasNext() ) {
			String categoryId = itk.next();
			JavaControlsCategoryDescriptor categoryDescriptor = descriptorsByCategory.get(categoryId);
			XSPControlPaletteItem paletteItem = paletteItemsByCategory.get(categoryId);
			categoryDescriptor.loadConfiguration(paletteItem);
			_componentsMap.put(categoryId, categoryDescriptor);
			_componentsExtensions.add(categoryDescriptor);
		}
	}
	
	public static XFacesComponentsRegistry getInstance() {
		// The first call creates and initializes the instance. Later calls return it unchanged.
		if (_xfacesComponentsRegistry == null) {
			_xfacesComponentsRegistry = new XFacesComponentsRegistry();
			_xfacesComponentsRegistry.init();
		}
		return _xfacesComponentsRegistry;
	}

	/**
	 * Called by PluginRegistryReader for each configuration element. Only "components" elements
	 * are handled, and the name match ignores case.
	 */
	protected void readElement(IConfigurationElement element) {		
		if ("components".equalsIgnoreCase(element.getName())) { //$NON-NLS-1$
			//Loop on element in this extension and collect them					
			String id = element.getAttribute("id"); //$NON-NLS-1$
			CategoryDescriptor category = null;
			category = _componentsMap.get(id);
			// Several elements with the same id merge into one category. The cast below holds
			// because only XFacesComponentsExtension entries exist in the map while the plugin
			// registry is being read.
			if(category == null ) {
				category = new XFacesComponentsExtension(id);
				_componentsMap.put(id,category);
				_componentsExtensions.add(category);
			}	
			
			if (_controlsAlreadyAdded == null) _controlsAlreadyAdded = new ArrayList<XPagesKey>();
			((XFacesComponentsExtension)category).loadConfigurationElement(element, _controlsAlreadyAdded);
		}
	}

	/**
	 * Returns the internal list itself, so changes made by a caller affect the registry.
	 */
	public List<CategoryDescriptor> getComponentsExtensions() {
		return _componentsExtensions;
	}
	
	/**
	 * Registers the custom controls of the project and their images for the palette
	 */
	public static void initCustomControls(IDominoDesignerProject dominoProject) {
		// init passes null, so at startup this registers nothing.
		if (dominoProject == null)
			return;

		FacesSharableRegistry registry = dominoProject.getFacesRegistry();
		// Only the project's local definitions are processed, not those from libraries.
		List<FacesComponentDefinition> defs = (List<FacesComponentDefinition>) (List<?>) registry.findComponentLocalDefs();
		
		XSPIconRegistry xspIconRegistry = XSPIconRegistry.getInstance();
		for (FacesComponentDefinition definition : defs) {
			if(definition.isTag()== false) {
				continue;
			}
			XPagesKey key = new XPagesKey(definition.getNamespaceUri(), definition.getTagName());
			// A tag that already has a small icon keeps its existing icons and is skipped
			// entirely.
			Image registeredIcon = xspIconRegistry.getSmallIcon(key, false, registry);
			if( null != registeredIcon ) {
				// There is an icon registered, don't override that
				continue;
			}

			ImageDescriptor smIcon = null; // reset smIcon
			ImageDescriptor lgIcon = null;
			
			ComponentDesignerExtension ext = DesignerExtensionUtil.getComponentExtension(definition);
			if( null != ext && null != ext.getIcon() ) {
				// An icon URL wins. Otherwise, a name that starts with "/" or "\" is appended to
				// the project's location on disk: for example, "/icons/a.gif" under "C:\ws\p"
				// gives "C:\ws\p/icons/a.gif". Names without a leading separator are ignored.
				if( null != ext.getIcon().getSmallIconUrl() ) {
					smIcon = ImageDescriptor.createFromURL(ext.getIcon().getSmallIconUrl());
				} else {
					String iconName = ext.getIcon().getSmallIcon();
					if (iconName != null && (iconName.startsWith("\\") || iconName.startsWith("/"))) { //$NON-NLS-1$ //$NON-NLS-2$
						StringBuilder iconPath = new StringBuilder(dominoProject.getProject().getLocation().toOSString());
						iconPath.append(iconName);
						smIcon = DesignIconPathResolver.getDesciptorForImageInDb(dominoProject, iconPath.toString());
					}
				}
				
				if( null != ext.getIcon().getLargeIconUrl() ) {
					lgIcon = ImageDescriptor.createFromURL(ext.getIcon().getLargeIconUrl());
				} else {
					String iconName = ext.getIcon().getLargeIcon();
					if (iconName != null && (iconName.startsWith("\\") || iconName.startsWith("/"))) { //$NON-NLS-1$ //$NON-NLS-2$
						StringBuilder iconPath = new StringBuilder(dominoProject.getProject().getLocation().toOSString());
						iconPath.append(iconName);
						lgIcon = DesignIconPathResolver.getDesciptorForImageInDb(dominoProject, iconPath.toString());
					}
				}
			}
			
			// Any icon still missing falls back to the generic custom control image, so both sizes
			// are always registered.
			if( null == smIcon ) {
				smIcon = XFacesEditorPlugin.getImageDescriptor(CC_SM_IMG);
			}
			if( null == lgIcon ) {
				lgIcon = XFacesEditorPlugin.getImageDescriptor(CC_LG_IMG);
			}
			
			xspIconRegistry.registerIcons(key, smIcon, lgIcon);
		}
	}
}
