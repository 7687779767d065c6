/*
 * Keeps an in-memory DOM of the project's provisioning file and writes it back on request. The
 * constructor parses the file, or starts a document with an empty "provisioning" root when there
 * is nothing usable. addInstallMarkup copies "installfeature" elements taken from a library's
 * document into that root, skipping ids already present. save serializes the whole document and
 * replaces or creates the file.
 */
package com.ibm.designer.domino.ide.resources.dbproperties;

import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The features an application needs installed with it (WEB-INF/provisioning.xml of the project:
 * "installfeature" elements under a "provisioning" root), as a library names them.
 */
public class ProvisioningFileBean {

	public static final String PROVISIONING_FILE = "WebContent/WEB-INF/provisioning.xml"; //$NON-NLS-1$
	private static final String FEATURE = "installfeature"; //$NON-NLS-1$

	/** One "installfeature" element (its id identifies it). */
	public static class InstallFeatureDescriptor {
		/**
		 * This element still belongs to the library's document, which is why addInstallMarkup
		 * imports a copy of it instead of appending it directly.
		 */
		private final Element element;

		InstallFeatureDescriptor(Element element) {
			this.element = element;
		}

		public String getId() {
			return element.getAttribute("id"); //$NON-NLS-1$
		}

		/** The install features of a library's provisioning document (null when it has none). */
		public static InstallFeatureDescriptor[] parseDocumentForFeatures(Document doc) {
			NodeList nl = doc.getElementsByTagName(FEATURE);
			// Callers get null, not an empty array, when the document lists no feature.
			if (nl.getLength() == 0) {
				return null;
			}
			InstallFeatureDescriptor[] result = new InstallFeatureDescriptor[nl.getLength()];
			for (int i = 0; i < result.length; i++) {
				result[i] = new InstallFeatureDescriptor((Element) nl.item(i));
			}
			return result;
		}
	}

	private final IFile file;
	private final Document document;

	public ProvisioningFileBean(IDominoDesignerProject project) throws XMLException {
		file = project.getProject().getFile(PROVISIONING_FILE);
		Document doc = null;
		if (file.exists()) {
			// The read is forced, so a file that is out of sync with the disk is still read.
			try (InputStream in = file.getContents(true)) {
				doc = DOMUtil.createDocument(in);
			} catch (Exception e) {
				throw new XMLException(e, "Cannot read " + file.getFullPath()); //$NON-NLS-1$
			}
		}
		// Covers both a missing file and a parse that yields no root, so addInstallMarkup always
		// has a root to append to.
		if (doc == null || doc.getDocumentElement() == null) {
			doc = DOMUtil.createDocument();
			doc.appendChild(doc.createElement("provisioning")); //$NON-NLS-1$
		}
		document = doc;
	}

	private List<String> getFeatureIds() {
		List<String> ids = new ArrayList<String>();
		NodeList nl = document.getElementsByTagName(FEATURE);
		for (int i = 0; i < nl.getLength(); i++) {
			ids.add(((Element) nl.item(i)).getAttribute("id")); //$NON-NLS-1$
		}
		return ids;
	}

	/** Adds the feature unless one of the same id is listed. */
	public void addInstallMarkup(InstallFeatureDescriptor descriptor) {
		// Ids are gathered from any depth of the document; a descriptor whose id is already listed
		// is skipped even if its other content differs.
		if (!getFeatureIds().contains(descriptor.getId())) {
			document.getDocumentElement().appendChild(document.importNode(descriptor.element, true));
		}
	}

	/** Writes the file, creating its folders when missing. */
	public void save() throws XMLException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The document is serialized before the file is touched, so a failure here leaves the file
		// as it was.
		DOMUtil.serialize(out, document, false, true);
		try {
			InputStream in = new ByteArrayInputStream(out.toByteArray());
			if (file.exists()) {
				file.setContents(in, IResource.KEEP_HISTORY, null);
			} else {
				// IFile.create fails under a missing folder, so absent parent folders such as
				// WebContent and WEB-INF are made first.
				createFolders(file.getParent());
				file.create(in, true, null);
			}
		} catch (CoreException e) {
			throw new XMLException(e, "Cannot save " + file.getFullPath()); //$NON-NLS-1$
		}
	}

	/**
	 * Recurses upward first so that each ancestor exists before its child is created; it stops at
	 * the project or at the first folder that already exists.
	 */
	private static void createFolders(IContainer c) throws CoreException {
		if (c instanceof IFolder && !c.exists()) {
			createFolders(c.getParent());
			((IFolder) c).create(true, true, null);
		}
	}
}
