package com.ibm.designer.domino.scripting.api.published;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;
import com.ibm.xsp.model.TabularDataSource;
import com.ibm.xsp.registry.FacesDefinition;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Node;

public class PublishedUtil {
	
	/**
	 * Fill the {@link IScriptData.PublishedObject}s for the calculated extension providers. Instances are collected from the
	 * provider and this is applied recursively up the tree from the requested Node. 
	 * @param objectMap - The collection of {@link IScriptData.PublishedObject} instances
	 * @param node - the FacesDefinition Node to traverse up from
	 * @param project - the {@link DesignerProject} to get registries, apis, etc... from.
	 * @throws DesignerProjectException
	 */
	public static void getAllPublishedObjects(Map<String, IScriptData.PublishedObject> objectMap, Node node, DesignerProject project)
		throws DesignerProjectException {
		getAllPublishedObjects(objectMap, node, project, false);
	}


	/**
	 * Fill the {@link IScriptData.PublishedObject}s for the calculated extension providers. Instances are collected from the
	 * provider and this is applied recursively up the tree from the requested Node. 
	 * @param objectMap - The collection of {@link IScriptData.PublishedObject} instances
	 * @param node - the FacesDefinition Node to traverse up from
	 * @param project - the {@link DesignerProject} to get registries, apis, etc... from.
	 * @param includeAdvanced - Boolean to generate objects that are marked as 'advanced settings only'
	 * @throws DesignerProjectException
	 */
	 public static void getAllPublishedObjects(Map<String, IScriptData.PublishedObject> objectMap, Node node, DesignerProject project, boolean includeAdvanced) 
	 	throws DesignerProjectException {
		 // The recursion reaches the root before handling this node, so ancestors fill the map
		 // first. Objects from closer nodes then overwrite same-named ones from ancestors. The
		 // depth of the recursion equals the depth of the node in the tree.
		 Node parent = node.getParentNode();
		 if (parent != null) {
			 getAllPublishedObjects(objectMap, parent, project, includeAdvanced);
		 }
		 getPublishedObjects(objectMap, node, project, includeAdvanced);
	 }

	/**
	 * Fill the objects contributed by the registered providers for a single node.
	 * @param objectMap
	 * @param node
	 * @param project
	 * @param includeAdvanced
	 * @throws DesignerProjectException
	 */
	public static void getPublishedObjects(Map<String, IScriptData.PublishedObject> objectMap, Node node,
			DesignerProject project, boolean includeAdvanced) throws DesignerProjectException {
		// Outside a running platform the registry can be null. In that case nothing is added and
		// no error is raised.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry != null) {
			IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.ibm.designer.domino.scripting.publishedProvider");
		
			for (int i=0; i < elements.length; i++) {
				// Only elements named "published" are used, compared without regard to case. Other
				// element kinds under this extension point are skipped.
				if ("published".equalsIgnoreCase(elements[i].getName())) {
					try {
						PublishedObjectProvider provider =
							(PublishedObjectProvider)elements[i].createExecutableExtension("provider");
						provider.getPublishedObject(objectMap, node, project, includeAdvanced);
					} catch (CoreException e) {
						// Creation failures are rethrown as DesignerProjectException. The first
						// failing provider stops the loop, so later providers contribute nothing.
						throw new DesignerProjectException(e);
					} catch (DesignerProjectException e) {
						throw new DesignerProjectException(e);
					}
				}
			}			
		}
	}
	
	/**
	 * Returns true if the tag of the published object is an instance of 
	 * TabularDataSource.
	 * 
	 * @param current
	 * @return True, if the current data collection provides TabularDataSource
	 * @throws NullPointerException, if any part of the flow fails internally due to missing
	 * information.
	 */
	public static boolean isViewDataSupported(IScriptData.PublishedObject current) throws NullPointerException {
		if (current != null) {
			// The node and project must both have been set on the object. A missing value fails
			// fast with a descriptive message rather than a bare null dereference.
			Node node = (Node)current.getProperty(DesignerPublishedObject.PROPERTY_NODE);
			if (node == null) {
				throw new NullPointerException(
					"The DesignerPublishedObject.PROPERTY_NODE property did not return the node representing the data source."
				);
			}
			DesignerProject project = (DesignerProject)current.getProperty(DesignerPublishedObject.PROPERTY_PROJECT);
			if (project == null) {
				throw new NullPointerException(
					"The DesignerPublishedObject.PROPERTY_PROJECT property did not return a DesignerProject."
				);
			}
			// The definition is looked up by the node's namespace URI and local name. If the
			// registry has no such definition, def is null and the next line throws
			// NullPointerException.
			FacesDefinition def = project.getFacesRegistry().findDef(node.getNamespaceURI(), node.getLocalName());
			return TabularDataSource.class.isAssignableFrom(def.getJavaClass());
		}
		// A null object is treated as not tabular rather than as an error.
		return false;
	}
}
