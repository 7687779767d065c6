package com.ibm.commons.xsdutil.xsd.schema;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeGroupContent;
import org.eclipse.xsd.XSDAttributeGroupDefinition;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDComponent;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDModelGroupDefinition;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDParticleContent;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTypeDefinition;

import com.ibm.commons.xsdutil.xsd.XSDConcreteComponentWrapper;

/**
 * The schemas that describe one XML data source: its root schemas (whose global elements are the
 * documents' roots) and every schema they use. Seen as a tree: the global elements, then under an
 * element the elements and attributes its type allows.
 */
public class XSDSchemaSet {

	/**
	 * Every root schema is also in schemas. Both lists keep insertion order and hold no
	 * duplicates.
	 */
	private final List<XSDSchema> rootSchemas = new ArrayList<XSDSchema>();
	private final List<XSDSchema> schemas = new ArrayList<XSDSchema>();

	/** Adds a root schema; it also counts among the set's schemas. */
	public void addRootSchema(XSDSchema schema) {
		// A null schema or one already added is ignored.
		if (schema != null && !rootSchemas.contains(schema)) {
			rootSchemas.add(schema);
			addSchema(schema);
		}
	}

	public void addSchema(XSDSchema schema) {
		if (schema != null && !schemas.contains(schema)) {
			schemas.add(schema);
		}
	}

	/** The first root schema, or null for an empty set. */
	public XSDSchema getRootSchema() {
		// Type lookups in XSDTypeDefSchemaUtil go through this schema, so the first root added
		// decides them.
		return rootSchemas.isEmpty() ? null : rootSchemas.get(0);
	}

	/** The global elements of the root schemas. */
	public XSDConcreteComponentWrapper[] getWrappedRoots() {
		List<XSDConcreteComponentWrapper> roots = new ArrayList<XSDConcreteComponentWrapper>();
		for (XSDSchema s : rootSchemas) {
			for (Object o : s.getElementDeclarations()) {
				XSDElementDeclaration e = (XSDElementDeclaration) o;
				// Keeps only elements declared in s itself, so global elements that s takes from
				// other schemas are not roots.
				if (e.getSchema() == s) {
					roots.add(new XSDConcreteComponentWrapper(e));
				}
			}
		}
		return roots.toArray(new XSDConcreteComponentWrapper[roots.size()]);
	}

	/** The elements, then the attributes, that the type of a wrapped element allows in it. */
	public List<XSDConcreteComponentWrapper> getReachableItems(XSDConcreteComponentWrapper wrapper) {
		List<XSDConcreteComponentWrapper> items = new ArrayList<XSDConcreteComponentWrapper>();
		// A null wrapper, or a component that is not an element, gives an empty list, never null.
		XSDComponent c = wrapper != null ? wrapper.getComponent() : null;
		if (!(c instanceof XSDElementDeclaration)) {
			return items;
		}
		XSDTypeDefinition type = XSDElementDeclSchemaUtil.getTypeDefinition((XSDElementDeclaration) c, this);
		if (type instanceof XSDComplexTypeDefinition) {
			XSDComplexTypeDefinition ct = (XSDComplexTypeDefinition) type;
			// A type whose content is not a particle contributes no elements, only its attributes.
			if (ct.getContent() instanceof XSDParticle) {
				addParticle(items, (XSDParticle) ct.getContent(), 0);
			}
			addAttributes(items, ct.getAttributeContents(), 0);
		}
		return items;
	}

	private void addParticle(List<XSDConcreteComponentWrapper> items, XSDParticle particle, int depth) {
		// The depth cap of 32 ends the walk through deeply nested or self-referring groups.
		if (depth > 32) {
			return;
		}
		XSDParticleContent content = particle.getContent();
		if (content instanceof XSDModelGroupDefinition) {
			// A group reference is replaced by the group's model group before it is expanded.
			content = ((XSDModelGroupDefinition) content).getResolvedModelGroupDefinition().getModelGroup();
		}
		if (content instanceof XSDElementDeclaration) {
			XSDElementDeclaration e = ((XSDElementDeclaration) content).getResolvedElementDeclaration();
			XSDConcreteComponentWrapper w = new XSDConcreteComponentWrapper(e);
			// An element reachable through several branches is listed once, as the wrapper's
			// equals decides.
			if (!items.contains(w)) {
				items.add(w);
			}
		} else if (content instanceof XSDModelGroup) {
			for (Object o : ((XSDModelGroup) content).getContents()) {
				addParticle(items, (XSDParticle) o, depth + 1);
			}
		}
	}

	private void addAttributes(List<XSDConcreteComponentWrapper> items, List<?> contents, int depth) {
		if (depth > 32) {
			return;
		}
		for (Object o : contents) {
			XSDAttributeGroupContent content = (XSDAttributeGroupContent) o;
			if (content instanceof XSDAttributeUse) {
				XSDAttributeDeclaration a = ((XSDAttributeUse) content).getAttributeDeclaration().getResolvedAttributeDeclaration();
				items.add(new XSDConcreteComponentWrapper(a));
			} else if (content instanceof XSDAttributeGroupDefinition) {
				// A referenced attribute group is expanded in place, one level deeper.
				addAttributes(items, ((XSDAttributeGroupDefinition) content).getResolvedAttributeGroupDefinition().getContents(), depth + 1);
			}
		}
	}
}
