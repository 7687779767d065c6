package com.ibm.workplace.notes.sync;

import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.osgi.framework.Bundle;

/**
 * Answers any IPC event by sending Notes the list of sync extensions with label, icon path and id.
 */
public class SyncQueryHandler implements IpcListener {

	private static final String EXTENSION_ID = "com.ibm.notes.client.notesSync";
	
	/* (non-Javadoc)
	 * @see com.ibm.workplace.notes.ipc.listener.IpcListener#handleEvent(com.ibm.workplace.notes.ipc.listener.IpcEvent)
	 */
	public void handleEvent(IpcEvent event) {
		sendExtensionPointsToNotes();
	}
	
	private static String escapeXml(String s) {
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
		/**
	 * Gets all the SYNC extension points and sends them to Notes
	 */
	private void sendExtensionPointsToNotes() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_ID);
		StringBuffer reqXml = new StringBuffer("<request><syncExtensionPointsUpdate>");
		// With no extensions an empty syncExtensionPointsUpdate element is still sent, so Notes
		// gets a cleared list.
		if (elements.length > 0) {
			for (int i = 0; i < elements.length; i++ ) {
				// Label and id values are escaped and go between single quotes.
				reqXml.append("<unit label='");
				reqXml.append(escapeXml(elements[i].getAttribute("label")));
				reqXml.append("' ");
				reqXml.append("image='");
				reqXml.append(getImageFileNameFromName(elements[i].getContributor().getName(), elements[i].getAttribute("image")));
				reqXml.append("' ");
				reqXml.append("id='");
				reqXml.append(escapeXml(elements[i].getAttribute("id")));
				reqXml.append("' ");
				reqXml.append(">");
				reqXml.append("</unit>");
			}
		}
		reqXml.append("</syncExtensionPointsUpdate></request>");
		NotesDispatcherService.getInstance().postMessage(reqXml.toString());
	}
	
	/**
	 * Returns full path and file name of icon file
	 * @param contributor name of the contributing bundle
	 * @param name bundle-relative path of the image
	 * @return absolute path of the written icon file, or name if it could not be written
	 */
	private String getImageFileNameFromName(String contributor, String name) {
		Bundle bundle = Platform.getBundle(contributor);
		ImageDescriptor imageDesc = null;
		
		IPath path = Path.fromPortableString(name);
		URL url = FileLocator.find(bundle, path, null);
		if (url != null) {
			imageDesc = ImageDescriptor.createFromURL(url);
		}
		
		// Falls back to the missing-image descriptor, so the branch below always runs when no icon
		// is found.
		if (imageDesc == null)
			imageDesc = ImageDescriptor.getMissingImageDescriptor();
			
		if (imageDesc != null) {
			// The icon is copied under the bundle's state location at the same relative path, so
			// Notes can read it as a plain file.
			File file = new File(Platform.getStateLocation(bundle).toFile(), name);
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { imageDesc.getImageData() };
			
			// Create empty file if need be
			if (!file.exists()) {
				try {
					File parentDirs = new File(file.getParent());
					parentDirs.mkdirs();
					file.createNewFile();
				} catch (IOException e) {
					// On any write failure the bundle-relative name is returned instead of an
					// absolute path.
					return name;
				}
			}
			
			// Write icon to file
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Format 2 is passed to ImageLoader.save as the output image type.
			loader.save(bos, 2);
			
			try (FileOutputStream fos = new FileOutputStream(file)) {
				bos.writeTo(fos);
			} catch (FileNotFoundException e) {
				return name;
			} catch (IOException e) {
				return name;
			}
			return file.getAbsolutePath();
		}
			
		return name;
	}
}
