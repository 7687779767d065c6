/*
 * Keeps one shared map from an XPages tag key to small and large icons. Entries come first from
 * "icons" elements in the plugin registry, then from explicit register calls. Each entry stores
 * image descriptors and builds SWT images only when a getter asks for them. Re-registering a key
 * disposes any images already built for it. Lookups can climb a key's parents through the faces
 * registry until a registered key is found.
 */
package com.ibm.designer.domino.xsp.util;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.swt.util.registry.PluginRegistryReader;
import com.ibm.designer.domino.DominoDesignerPlugin;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.xsp.registry.FacesRegistry;

import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class XSPIconRegistry extends PluginRegistryReader {
	
	// singleton
	private static XSPIconRegistry registry = null;
	
	// ids from the schema
	private static final String ATTR_LARGE_ICON = "largeIcon"; //$NON-NLS-1$
	private static final String ATTR_SMALL_ICON = "smallIcon"; //$NON-NLS-1$
	
	private static final String ATTR_NAMESPACE_URI = "namespaceUri"; //$NON-NLS-1$
	private static final String ATTR_TAG_NAME = "tagName"; //$NON-NLS-1$
		
	private static final String ELT_ICONS = "icons"; //$NON-NLS-1$
	
	private HashMap<XPagesKey, IconHolder> keyToIcons = null;
	private IconHolder defaultIcon = null;
	
	private XSPIconRegistry() {
		super();

		// The map and default icon are set up before the registry is read, because each "icons"
		// element read goes through registerIcons into keyToIcons.
		keyToIcons = new HashMap<XPagesKey, IconHolder>();
		
		ImageDescriptor img = DominoDesignerPlugin.getImageDescriptor("design/genericElement.gif");
		defaultIcon = new IconHolder(img,img);

		readPluginRegistry("com.ibm.designer.domino.icons");  //$NON-NLS-1$
	}
	
	@Override
	protected void readElement(IConfigurationElement element) {
		
		// The element name is matched case-insensitively and other elements are skipped; a missing
		// attribute leaves null in that part of the key.
		if (ELT_ICONS.equalsIgnoreCase(element.getName())) {
			
			String namespace = element.getAttribute(ATTR_NAMESPACE_URI);
			String name = element.getAttribute(ATTR_TAG_NAME);

			registerIcons(new XPagesKey(namespace, name), UIUtils.getImageDescriptor(element,
					ATTR_SMALL_ICON), UIUtils.getImageDescriptor(element, ATTR_LARGE_ICON));
		}
	}
	
	public static XSPIconRegistry getInstance() {
		// The first call builds the instance and reads the plugin registry, and later calls reuse
		// it.
		if (registry == null) {
			registry = new XSPIconRegistry();
		}
		return registry;
	}
	
	public void registerSmallIcon(XPagesKey key, ImageDescriptor smallIcon) {
		if (key != null) {
			IconHolder existingHolder = getIconHolder(key);
			IconHolder holder;
			// Updating an existing holder keeps its large icon, while a new holder has no large
			// icon, so getLargeIcon returns null for it; a null key is ignored.
			if (existingHolder != null) {
				existingHolder.setSmallIcon(smallIcon);
				holder = existingHolder;
			} else {
				holder = new IconHolder(smallIcon, null);
			}
			keyToIcons.put(key, holder);
		}
	}
	

	public void registerLargeIcon(XPagesKey key, ImageDescriptor largeIcon) {
		if (key != null) {
			IconHolder existingHolder = getIconHolder(key);
			IconHolder holder;
			if (existingHolder != null) {
				existingHolder.setLargeIcon(largeIcon);
				holder = existingHolder;
			} else {
				holder = new IconHolder(null, largeIcon);
			}
			keyToIcons.put(key, holder);
		}
	}
	

	public void registerIcons(XPagesKey key, ImageDescriptor smallIcon, ImageDescriptor largeIcon) {		
		if (key != null) {
			IconHolder existingHolder = getIconHolder(key);
			// The whole holder is replaced, and the old one is disposed first so any images it
			// already created are released.
			if (existingHolder != null) {
				existingHolder.dispose();
			}
			IconHolder holder = new IconHolder(smallIcon, largeIcon);
			keyToIcons.put(key, holder);
		}
	}
	
	
	public Image getLargeIcon(XPagesKey key, boolean searchParents, FacesRegistry facesRegistry) {
		if (key != null) {
			IconHolder holder = getIconHolder(key);
			if (holder != null) {
				return holder.getLargeIcon();
			} else if (searchParents && facesRegistry != null) {				
				
				// The recursion stops at a registered key or once getParent yields null; a
				// registered key with no large descriptor returns null rather than a parent's
				// icon.
				key = key.getParent(facesRegistry);
				
				return getLargeIcon(key, searchParents, facesRegistry);
			}
		}
		
		// just return null
		return null;
	}
	
	
	public Image getSmallIcon(XPagesKey key, boolean searchParents, FacesRegistry facesRegistry) {
		if (key != null) {
			IconHolder holder = getIconHolder(key);
			if (holder != null) {
				return holder.getSmallIcon();
			} else if (searchParents && facesRegistry != null) {

				key = key.getParent(facesRegistry);

				return getSmallIcon(key, searchParents, facesRegistry);
			}
		}
			
		// return default icon that is not contributable
		return defaultIcon.getSmallIcon();		
	}	

	private IconHolder getIconHolder(XPagesKey key) {
		return keyToIcons.get(key);
	}
	
	/**
	 * Images are built lazily from the descriptors, and one that was disposed elsewhere is built
	 * again on the next get.
	 */
	private class IconHolder {
		private ImageDescriptor smallIconDescriptor;
		private ImageDescriptor largeIconDescriptor;
		private Image smallIcon;
		private Image largeIcon;
		
		public IconHolder(ImageDescriptor smallIconDescriptor, ImageDescriptor largeIconDescriptor) {
			this.smallIconDescriptor = smallIconDescriptor;
			this.largeIconDescriptor = largeIconDescriptor;
		}
		
		public void dispose() {
			disposeSmallIcon();
			disposeLargeIcon();
		}


		private void disposeLargeIcon() {
			if (largeIcon != null && !largeIcon.isDisposed()) {
				largeIcon.dispose();
				largeIcon = null;
			}	
		}


		private void disposeSmallIcon() {
			if (smallIcon != null && !smallIcon.isDisposed()) {
				smallIcon.dispose();
				smallIcon = null;
			}
		}
		
		
		public Image getLargeIcon() {
			if ((largeIcon == null || largeIcon.isDisposed()) && largeIconDescriptor != null) {
				largeIcon = largeIconDescriptor.createImage();
			}
			
			return largeIcon;			
		}
		
		public Image getSmallIcon() {
			if ((smallIcon == null || smallIcon.isDisposed()) && smallIconDescriptor != null) {
				smallIcon = smallIconDescriptor.createImage();
			}
			
			return smallIcon;			
		}
		
		/**
		 * Disposing first makes the next getSmallIcon build from the new descriptor instead of
		 * returning the old image.
		 */
		public void setSmallIcon(ImageDescriptor smallIcon) {
			disposeSmallIcon();
			smallIconDescriptor = smallIcon;
		}
		
		public void setLargeIcon(ImageDescriptor largeIcon) {
			disposeLargeIcon();
			largeIconDescriptor = largeIcon;
		}
	}
}
