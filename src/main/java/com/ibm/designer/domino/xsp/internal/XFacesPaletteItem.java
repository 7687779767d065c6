/*
 * Palette entry for one tag, built either from an extension configuration element or from a faces
 * definition. The element form reads the label, description, icon names, visibility and
 * default-palette flag directly from attributes. The definition form takes the label and
 * description from the designer extension, is always visible, and leaves the bundle and icon names
 * null. Icon URLs only come from the definition's extension, are looked up on first request, and
 * are then cached.
 */
package com.ibm.designer.domino.xsp.internal;

import com.ibm.commons.swt.util.registry.RegistryUtil;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.registry.DefinitionDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.etools.xve.palette.PaletteItemInfo;
import com.ibm.xsp.registry.FacesDefinition;

import java.net.URL;

import org.eclipse.core.runtime.IConfigurationElement;

public class XFacesPaletteItem extends AbstractXSPPaletteActionProvider implements IComponentsConstants, PaletteItemInfo {
	private String namespaceUri, bundleName, tagName, label, description;
	private String largeIconName, smallIconName;
	private boolean visible;
	private FacesDefinition definition;	
	/**
	 * Cached icon URLs. They stay null for items built from a configuration element.
	 */
	private URL smallURL, largeURL;
	/**
	 * True unless an "inDefaultPalette" attribute is present and evaluates to false.
	 */
	private boolean inDefaultPalette = true;

	public XFacesPaletteItem(IConfigurationElement configElement, String bundleName, String namespaceUri, String tagName) {
		this.namespaceUri = namespaceUri;
		this.bundleName = bundleName;
		this.tagName = tagName;
		
		label = configElement.getAttribute("label"); //$NON-NLS-1$
		description = configElement.getAttribute("description"); //$NON-NLS-1$
		largeIconName = configElement.getAttribute("iconLarge"); //$NON-NLS-1$
		smallIconName = configElement.getAttribute("iconSmall"); //$NON-NLS-1$
		// Visibility is read even when the attribute is absent, whereas inDefaultPalette is only
		// read when the attribute is present.
		visible = RegistryUtil.getBooleanAttribute(configElement, "visible"); //$NON-NLS-1$
		if( configElement.getAttribute("inDefaultPalette") != null ) { //$NON-NLS-1$
			inDefaultPalette = RegistryUtil.getBooleanAttribute(configElement, "inDefaultPalette"); //$NON-NLS-1$
		}
	}
	
	/**
	 * bundleName and the icon names stay null here, and the item is always visible.
	 */
	public XFacesPaletteItem(FacesDefinition definition) {
		namespaceUri = definition.getNamespaceUri();
		tagName = definition.getTagName();	
		
		DefinitionDesignerExtension ext = DesignerExtensionUtil.getDefinitionExtension(definition);
		if( null != ext ) {
			label = ext.getDisplayName();
			description = ext.getDescription();
		}
		
		this.definition = definition;	
		
		visible = true;
	}
	public String getBundleName() {
		return bundleName;
	}
	
		
	public String getNamespaceUri() {
		return namespaceUri;
	}

	public String getLabel() {
		// The tag name is the fallback only for definition-built items. An element-built item with
		// no label returns its raw label value.
		if(StringUtil.isEmpty(label) && definition != null){
			return definition.getTagName();
		}
		return label;
	}

	public String getDescription() {
		return description;
	}

	public String getLargeIconName() {
		return largeIconName;
	}

	public String getSmallIconName() {
		return smallIconName;
	}

	public boolean isVisible() {
		return visible;
	}
	
	public String getTagName() {
		return tagName; 
	}
	
	public URL getSmallIconUrl(){
		// A non-null URL is cached. If the extension yields none, the lookup is repeated on every
		// call.
		if( null == smallURL && null != definition  ) {
			DefinitionDesignerExtension ext = DesignerExtensionUtil.getDefinitionExtension(definition);
			if( null != ext && null != ext.getIcon() ) {
				smallURL = ext.getIcon().getSmallIconUrl();
			}
		}
		return smallURL;
	}
	
	public URL getLargeIconUrl(){
		if( null == largeURL && null != definition  ) {
			DefinitionDesignerExtension ext = DesignerExtensionUtil.getDefinitionExtension(definition);
			if( null != ext && null != ext.getIcon() ) {
				largeURL = ext.getIcon().getLargeIconUrl();
			}
		}
		return largeURL;
	}	
	
	public FacesDefinition getFacesDefinition(){
		return this.definition;
	}
	
	public boolean isInDefaultPalette() {
		return inDefaultPalette;
	}
}
