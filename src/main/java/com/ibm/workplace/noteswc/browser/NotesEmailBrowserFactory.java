/*
 * Chooses the EmailBrowser for a message. When the URL asks for EE rendering, its MIME type is
 * matched against descriptors built from extension contributions, and the matching contribution's
 * own factory creates the browser. Otherwise, or when nothing matches, a NotesEmailBrowser is
 * built. The descriptor list is filled in the constructor from the extension registry and kept
 * current by a registry change listener that adds or removes descriptors as extensions change. One
 * shared instance is created on the first getInstance call.
 */
package com.ibm.workplace.noteswc.browser;

import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;

/**
 * The NotesEmailBrowserFactory is responsible for instantiating and returning EmailBrowser implementations
 * specific to a particular type of MIME document.
 *
 */

public class NotesEmailBrowserFactory implements EmailBrowserFactory {
	
	private static final String EXTENSION_ID = "com.ibm.notes.client.emailBrowser";
	private IRegistryChangeListener registryChangeListener = new IRegistryChangeListener() {
		
		private static final String EXT_POINT = "emailBrowser";
				
		// Any delta that is not ADDED is treated as a removal. Removed descriptors are found
		// through EmailBrowserDescriptor.equals, which compares ids.
		public void registryChanged(IRegistryChangeEvent event) {
			IExtensionDelta[] deltas = event.getExtensionDeltas(NoteswcPlugin.PLUGIN_ID, EXT_POINT);
			for (int i = 0; i < deltas.length; i++) {
				if (deltas[i].getKind() == IExtensionDelta.ADDED) {
					IExtension ext = deltas[i].getExtension();
					IConfigurationElement[] elements = ext.getConfigurationElements();
					buildDescriptors(elements, true);		
				} else {
					IExtension ext = deltas[i].getExtension();
					IConfigurationElement[] elements = ext.getConfigurationElements();
					buildDescriptors(elements, false);
				}
			}
		}
	};

	private static Logger logger = NotesWcLogger.get();

	private static EmailBrowserFactory instance;
	private List<EmailBrowserDescriptor> descriptors;
	
	NotesEmailBrowserFactory() {
		descriptors = new ArrayList<EmailBrowserDescriptor>();
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		registry.addRegistryChangeListener(registryChangeListener, NoteswcPlugin.PLUGIN_ID);

		IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_ID);
			
		buildDescriptors(elements, true);
	}
	
	public static EmailBrowserFactory getInstance() {
		// The factory is created lazily, and later calls return the same factory and its
		// descriptor list.
		if (instance == null) {
			instance = new NotesEmailBrowserFactory();
		}
		return instance;
	}
	
	public EmailBrowser getBrowser(NotesEmailBrowserURL url, Composite parent,
			AbstractNotesControl control) {
		boolean eeData = url.shouldRenderEE();
		
		// Falls back to NotesEmailBrowser when EE rendering is off, when no descriptor lists the
		// MIME type, or when the contributed class was not an EmailBrowserFactory and left the
		// descriptor's factory null.
		if (eeData) {
			EmailBrowserDescriptor descriptor = getDescriptorForFile(url.getEEMimeType());
			if (descriptor != null) {
				EmailBrowserFactory factory = descriptor.getBrowserFactory();
				if (factory != null) {
					EmailBrowser browser = factory.getBrowser(url, parent, control);
					return browser;
				}
			}
		}
		
		EmailBrowser b = new NotesEmailBrowser(parent, control, 
                url.isTabMove(), url.isRightDoubleClickEnabled());
		return b;
	}

	/**
	 * Matching ignores case and does not stop at the first hit, so if two contributions list the
	 * same type, the one later in the list wins. A null MIME type returns null.
	 */
	private EmailBrowserDescriptor getDescriptorForFile(String mimeType) {
		EmailBrowserDescriptor returnDescriptor = null;
		if (mimeType != null) {		
			for (EmailBrowserDescriptor descriptor : descriptors) {
				for (String type : descriptor.getMimeTypes()) {
					if (type.equalsIgnoreCase(mimeType.toLowerCase())) {
						returnDescriptor = descriptor;
					}
				}				
			}			
		}		
		return returnDescriptor;
	}
	
	/**
	 * Each element becomes a descriptor, whose constructor instantiates the element's class
	 * attribute even on removal. Removal drops the first list entry whose id equals the new
	 * descriptor's id, ignoring case. An element whose descriptor throws CoreException is logged
	 * as a warning and skipped, and the rest of the array is still processed.
	 */
	private void buildDescriptors(IConfigurationElement[] elements, boolean add) {
		for (int i = 0; i < elements.length; i++) {
			try {
				EmailBrowserDescriptor descriptor = new EmailBrowserDescriptor(elements[i]);
				if (add) {
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, "Adding contribution from " + elements[i].getContributor().getName());
					}
					descriptors.add(descriptor);
				} else {
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, "Removing contribution from " + elements[i].getContributor().getName());
					}
					descriptors.remove(descriptor);
				}
			} catch (CoreException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "Exception in Notes Email Browser Factory", e);
				}
			}			
		}
	}
	
	/**
	 * Holds one contribution: its id, the factory created from its class attribute, and the MIME
	 * types taken from its mimeType children.
	 */
	private class EmailBrowserDescriptor {
		
		private static final String ATT_ID = "id";
		private static final String ATT_CLASS = "class";
		private static final String MIME_TYPE = "mimeType";
		private static final String TYPE = "type";

		private List<String> mimeTypes;
		private EmailBrowserFactory factory;
		private String id;
		
		public EmailBrowserDescriptor(IConfigurationElement element) throws CoreException {
			
			Object obj = element.createExecutableExtension(ATT_CLASS);
			// A class that is not an EmailBrowserFactory leaves factory null, and getBrowser then
			// uses the default browser for this type.
			if (obj instanceof EmailBrowserFactory) {
				factory = (EmailBrowserFactory) obj;
			}
			
			id = element.getAttribute(ATT_ID);
			mimeTypes = new ArrayList<String>();
			parseMimeTypes(element.getChildren(MIME_TYPE));

			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "The contribution from " 
						+ element.getContributor().getName()
						+ " supports the MIME types " + mimeTypes);
			}
		}

		public EmailBrowserFactory getBrowserFactory() {
			return factory;
		}
		
		private void parseMimeTypes(IConfigurationElement[] elements) {
			for (int i = 0; i < elements.length; i++) {
				IConfigurationElement element = elements[i];
				// A mimeType child without a type attribute is skipped, so the lookup never
				// calls equalsIgnoreCase on null.
				String type = element.getAttribute(TYPE);
				if (type != null) {
					mimeTypes.add(type);
				}
			}
		}
		
		public List<String> getMimeTypes() {
			return mimeTypes;
		}

		@Override
		public boolean equals(Object obj) {
			// Equality is by id alone, ignoring case, which lets buildDescriptors remove a list
			// entry by using a descriptor freshly built from the same element.
			if (obj instanceof EmailBrowserDescriptor) {
				return ((EmailBrowserDescriptor) obj).id.equalsIgnoreCase(id);
			}
			return false;
		}		
		
	}
	
}
