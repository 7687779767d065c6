/*
 * A lazily created singleton that reads the "com.ibm.designer.domino.xsp.editor.propprovider"
 * extension point when it is first built. The class of each "provider" element is instantiated
 * once. That instance is stored under an XPagesKey made from the uri and localName of each child
 * "tag" element. getProvider returns a new instance of the registered class, or a plain
 * XPagesAttributesProvider when the key has none.
 */
package com.ibm.designer.domino.xsp.internal.panels.provider;

import com.ibm.commons.swt.util.registry.PluginRegistryReader;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.api.panels.XPagesAttributesProvider;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class XPAttrPropertiesProviderRegistry extends PluginRegistryReader {

	private static XPAttrPropertiesProviderRegistry instance;
	private HashMap<XPagesKey, XPagesAttributesProvider> classes = new HashMap<XPagesKey, XPagesAttributesProvider>();
	private static final String EXT_PT = "com.ibm.designer.domino.xsp.editor.propprovider"; //$NON-NLS-1$
	
	private XPAttrPropertiesProviderRegistry(){
		super();
		// The extension point is read in the constructor, so it is read once for the single
		// instance getInstance creates.
		this.readPluginRegistry(EXT_PT);
	}
	
	protected void readElement(IConfigurationElement elem) {
		if( elem == null )
			return;
		String elemName = elem.getName();
		if( !StringUtil.equals("provider", elemName) )  //$NON-NLS-1$
			return;
		IConfigurationElement[] tags = elem.getChildren("tag"); //$NON-NLS-1$
		// A provider element with no tag children registers nothing.
		if( tags == null )
			return;
		Object extClass = null;
		try {
			// If the class cannot be created, the error is printed and extClass stays null, so the
			// instanceof check below skips every tag.
			extClass = elem.createExecutableExtension("class"); //$NON-NLS-1$
		} catch (CoreException e) {
			e.printStackTrace();
		}
		for( IConfigurationElement tag : tags ) {
			if( extClass instanceof XPagesAttributesProvider ) {
				String uri = tag.getAttribute("uri"); //$NON-NLS-1$
				String localName = tag.getAttribute("localName"); //$NON-NLS-1$
	
				// A later provider for the same uri and localName replaces an earlier one.
				classes.put( new XPagesKey(uri, localName), (XPagesAttributesProvider) extClass );
			}
		}
		return;
	}

	public static XPAttrPropertiesProviderRegistry getInstance() {
		if (instance == null)
			instance = new XPAttrPropertiesProviderRegistry();
		return instance;
	}
	
	public XPagesAttributesProvider getProvider(XPagesKey key) {
		XPagesAttributesProvider provider = classes.get(key);
		if (provider == null) {
			return new XPagesAttributesProvider();
		}
		else {
			// Each call builds its own object by reflection, so the setters that
			// XFacesProviderFinder calls don't change the stored instance. If instantiation fails,
			// the shared stored instance is returned instead.
			Class clozz = provider.getClass();
			try {
				return (XPagesAttributesProvider) clozz.newInstance();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			return provider;
		}
	}
}
