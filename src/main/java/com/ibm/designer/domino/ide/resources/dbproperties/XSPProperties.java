/*
 * Reads the project's xsp.properties into a Properties object, edits its comma-separated library
 * dependency list and writes it back. appendDependencies and removeDependencies both parse the
 * current value into an ordered set, change that set and store it joined again. save then writes
 * every property, creating the folders when needed. A read failure marks the object, so that save
 * refuses to overwrite the file.
 */
package com.ibm.designer.domino.ide.resources.dbproperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

import com.ibm.designer.domino.ide.resources.project.DominoDesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

/**
 * The application properties of a designer project (WebContent/WEB-INF/xsp.properties): the
 * libraries it depends on and the minimum runtime version.
 */
public class XSPProperties {

	/** Project session properties: the library dependencies before and after the last edit. */
	public static final QualifiedName XSP_DEPENDENCIES_PROP_INIT = new QualifiedName("com.ibm.designer.domino.ide.resources", "xsp.library.depends.init"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final QualifiedName XSP_DEPENDENCIES_PROP_FINAL = new QualifiedName("com.ibm.designer.domino.ide.resources", "xsp.library.depends.final"); //$NON-NLS-1$ //$NON-NLS-2$

	static final String DEPENDS = "xsp.library.depends"; //$NON-NLS-1$
	static final String MIN_VERSION = "xsp.min.version"; //$NON-NLS-1$

	private final IFile file;
	private final Properties props = new Properties();
	/**
	 * Set when loading failed; save then throws, so the unread content is never replaced by the
	 * empty properties.
	 */
	private boolean unreadable;

	public XSPProperties(IDominoDesignerProject project) {
		file = project.getProject().getFile(DominoDesignerProject.XSP_PROPERTIES);
		if (file.exists()) {
			try (InputStream in = file.getContents(true)) {
				props.load(in);
			} catch (Exception e) {
				// an unreadable file is read as empty and is not written back
				unreadable = true;
			}
		}
	}

	/** The comma-separated ids of the libraries the application depends on, or null. */
	public String getDependencies() {
		return props.getProperty(DEPENDS);
	}

	public String getMinVersionLevel() {
		return props.getProperty(MIN_VERSION);
	}

	public void appendDependencies(String libraryId) {
		// Example: "a, b,,a" plus "c" becomes "a,b,c", because blanks and repeats drop out and
		// spaces after commas are not written back.
		Set<String> ids = dependencySet();
		ids.add(libraryId);
		setDependencies(ids);
	}

	public void removeDependencies(String libraryId) {
		Set<String> ids = dependencySet();
		ids.remove(libraryId);
		// Removing the last id drops the key instead of leaving an empty value.
		setDependencies(ids);
	}

	private Set<String> dependencySet() {
		// LinkedHashSet keeps the ids in first-seen order and ignores repeats.
		Set<String> ids = new LinkedHashSet<String>();
		String deps = getDependencies();
		if (deps != null) {
			for (String s : deps.split(",")) { //$NON-NLS-1$
				if (s.trim().length() > 0) {
					ids.add(s.trim());
				}
			}
		}
		return ids;
	}

	private void setDependencies(Set<String> ids) {
		if (ids.isEmpty()) {
			props.remove(DEPENDS);
		} else {
			props.setProperty(DEPENDS, String.join(",", ids)); //$NON-NLS-1$
		}
	}

	/** Writes the properties back to the project file, creating its folders when missing. */
	public void save() {
		if (unreadable) {
			throw new IllegalStateException("Cannot save " + file.getFullPath()); //$NON-NLS-1$
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Properties.store writes a date comment line and its own key order; comments from the
			// loaded file are not kept.
			props.store(out, null);
			InputStream in = new ByteArrayInputStream(out.toByteArray());
			if (file.exists()) {
				file.setContents(in, IResource.KEEP_HISTORY, null);
			} else {
				createFolders(file.getParent());
				file.create(in, true, null);
			}
		} catch (Exception e) {
			// Any failure, including one from IFile.create or setContents, comes out as an
			// unchecked exception.
			throw new IllegalStateException("Cannot save " + file.getFullPath(), e); //$NON-NLS-1$
		}
	}

	private static void createFolders(org.eclipse.core.resources.IContainer c) throws CoreException {
		// Uses the same rule as ProvisioningFileBean: ancestors first, stopping at the project or
		// at an existing folder.
		if (c instanceof IFolder && !c.exists()) {
			createFolders(c.getParent());
			((IFolder) c).create(true, true, null);
		}
	}
}
