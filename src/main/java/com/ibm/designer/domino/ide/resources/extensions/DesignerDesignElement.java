package com.ibm.designer.domino.ide.resources.extensions;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

import com.ibm.designer.prj.resources.commons.IDesignElement;

/**
 * A design element backed by a workspace file: its name is the file name;
 * its alias and design properties come from the project's properties of the file.
 */
public class DesignerDesignElement implements IDesignElement {

	private final IFile file;
	private final String metaModelId;
	/**
	 * Session-only values. They are never written to the file, and they override persisted values
	 * of the same name.
	 */
	private final Map<String, String> transientProps = new HashMap<String, String>();

	public DesignerDesignElement(IFile file, String metaModelId) {
		this.file = file;
		this.metaModelId = metaModelId;
	}

	/** The element's name: its file name (e.g. "home.xsp"). */
	public String getName() {
		return file.getName();
	}

	public String getMetaModelID() {
		return metaModelId;
	}

	public IResource getResource() {
		return file;
	}

	public IFile getFile() {
		return file;
	}

	/** The alias given to the element in the design properties, else its name. */
	public String getAlias() {
		String alias = getProperty("alias"); //$NON-NLS-1$
		return alias != null ? alias : getName();
	}

	public String getProperty(String name) {
		String value = transientProps.get(name);
		if (value != null) {
			return value;
		}
		try {
			// A CoreException, as on a missing file or a closed project, reads as no value.
			return file.getPersistentProperty(new org.eclipse.core.runtime.QualifiedName(DesignerProject.PROPERTY_QUALIFIER, name));
		} catch (org.eclipse.core.runtime.CoreException e) {
			return null;
		}
	}

	/** Sets a property for this session only (it is not saved with the file). */
	public void setTransientProp(String name, String value) {
		transientProps.put(name, value);
	}

	@Override
	public boolean equals(Object o) {
		// Two elements are equal when they wrap the same file, whatever their meta model id or
		// properties; hashCode matches this.
		return o instanceof DesignerDesignElement && ((DesignerDesignElement) o).file.equals(file);
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}
}
