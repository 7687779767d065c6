/*
 * Reads the property editors contributed to EXTENSION_POINT into one lazily created instance, and
 * builds new editor instances by id. Categories and editor descriptions keep the order the
 * extension registry returns them in, and each category lists the editors that name it.
 * createEditor looks the id up among the descriptions and loads the class through the contributing
 * plug-in; an id with no description is loaded by class name instead.
 */
package com.ibm.commons.swt.data.editors.support;

import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.swt.data.editors.api.PropertyEditor;
import com.ibm.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * The property editors a member can name by id: those registered by the plug-ins (extension
 * point EXTENSION_POINT: "category" elements id/label, "editor" elements id/label/class/category/
 * hasParameter/description). An id that is not registered is taken as the editor's class name. An editor
 * with a parameter is made with its (String) constructor.
 */
public class EditorRegistry {

	public static final String EXTENSION_POINT = "com.ibm.designer.domino.xsp.editor.propertyEditors"; //$NON-NLS-1$

	public static class Category {
		private final String id;
		private final String label;
		private final List<EditorDescription> editors = new ArrayList<EditorDescription>();

		Category(String id, String label) {
			this.id = id;
			this.label = label;
		}

		public String getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}

		public EditorDescription[] getEditors() {
			return editors.toArray(new EditorDescription[editors.size()]);
		}
	}

	public static class EditorDescription {
		private final String id;
		private final String label;
		private final String className;
		private final boolean hasParameter;
		private final String description;
		private final IConfigurationElement element;

		EditorDescription(String id, String label, String className, boolean hasParameter, IConfigurationElement element) {
			this.id = id;
			this.label = label;
			this.className = className;
			this.hasParameter = hasParameter;
			this.element = element;
			this.description = element != null ? element.getAttribute("description") : null; //$NON-NLS-1$
		}

		public String getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}

		public String getDescription() {
			return description;
		}

		public boolean hasParameter() {
			return hasParameter;
		}

		/**
		 * A contributed class is resolved through the bundle of the plug-in that declared the
		 * element; without an element the default Class.forName lookup is used.
		 */
		Class<?> loadClass() throws ClassNotFoundException {
			if (element != null) {
				return Platform.getBundle(element.getContributor().getName()).loadClass(className);
			}
			return Class.forName(className);
		}
	}

	/**
	 * Built on the first call of getInstance and kept; the synchronized getter ensures only one
	 * instance is built when callers race.
	 */
	private static EditorRegistry instance;

	public static synchronized EditorRegistry getInstance() {
		if (instance == null) {
			instance = new EditorRegistry();
		}
		return instance;
	}

	private final Map<String, Category> categories = new LinkedHashMap<String, Category>();
	private final Map<String, EditorDescription> editors = new LinkedHashMap<String, EditorDescription>();

	private EditorRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Without an extension registry both maps stay empty, so createEditor only works with ids
		// that are class names.
		if (registry == null) {
			return;
		}
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_POINT);
		// Categories are read in a first pass so that an editor can join its category whatever the
		// order of the elements.
		for (IConfigurationElement e : elements) {
			if ("category".equals(e.getName())) { //$NON-NLS-1$
				categories.put(e.getAttribute("id"), new Category(e.getAttribute("id"), e.getAttribute("label"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		for (IConfigurationElement e : elements) {
			if ("editor".equals(e.getName())) { //$NON-NLS-1$
				EditorDescription d = new EditorDescription(e.getAttribute("id"), e.getAttribute("label"), e.getAttribute("class"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"true".equals(e.getAttribute("hasParameter")), e); //$NON-NLS-1$ //$NON-NLS-2$
				// A later editor with the same id replaces the earlier one in this map, yet both
				// stay in their categories' lists.
				editors.put(d.getId(), d);
				Category c = categories.get(e.getAttribute("category")); //$NON-NLS-1$
				// An editor with no category, or an unknown one, appears in getEditors but under
				// no category.
				if (c != null) {
					c.editors.add(d);
				}
			}
		}
	}

	public EditorDescription[] getEditors() {
		return editors.values().toArray(new EditorDescription[editors.size()]);
	}

	public Category[] getCategories() {
		return categories.values().toArray(new Category[categories.size()]);
	}

	/** A new editor of that id (with its parameter when not empty). */
	public PropertyEditor createEditor(String id, String parameter) throws NodeException {
		if (StringUtil.isEmpty(id)) {
			throw new NodeException(null, "No property editor id"); //$NON-NLS-1$
		}
		EditorDescription d = editors.get(id);
		try {
			// An id with no registered description, such as a fully qualified class name, is
			// loaded by name.
			Class<?> c = d != null ? d.loadClass() : Class.forName(id);
			// With a non-empty parameter a constructor taking one String is tried first; a class
			// without one falls through to the no-argument constructor, and the parameter is
			// dropped.
			if (StringUtil.isNotEmpty(parameter)) {
				try {
					return (PropertyEditor) c.getConstructor(String.class).newInstance(parameter);
				} catch (NoSuchMethodException e) {
					// the editor takes no parameter
				}
			}
			return (PropertyEditor) c.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			// Any failure is wrapped with the id in a NodeException: a missing class, a class that
			// is not a PropertyEditor, or a constructor that throws.
			throw new NodeException(e, "Cannot create the property editor {0}", id); //$NON-NLS-1$
		}
	}
}
