/*
 * Reads the com.ibm.designer.domino.xsp.editor.panels extension point once, when the singleton is
 * first requested. The results go into two tables keyed by tag (namespace plus tag name) and then
 * by context id: one of panel factories, one of panel class names. ComplexPanelComposite queries
 * both with the same context and key and hands the class name to the factory. A panel entry
 * without its own factory inherits the one declared on its enclosing panels element.
 */
package com.ibm.designer.domino.xsp.api.panels.complex;

import com.ibm.commons.swt.util.registry.PluginRegistryReader;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ComplexPanelRegistry extends PluginRegistryReader{
	/**
	 * Created on the first getInstance call; the extension point is not read again afterwards.
	 */
	private static ComplexPanelRegistry _registry = null;
	
	private static final String ELT_PANELS = "panels"; //$NON-NLS-1$
	private static final String ATTR_NAMESPACE = "namespace"; //$NON-NLS-1$
	private static final String ATTR_TAGNAME = "tagName"; //$NON-NLS-1$
	private static final String ELT_PANEL = "panel"; //$NON-NLS-1$
	private static final String ATTR_PANEL_FACTORY = "panelFactory"; //$NON-NLS-1$
	private static final String ATTR_PANEL_CLASS = "panelClass"; //$NON-NLS-1$
	private static final String ATTR_CONTEXT_ID = "contextID"; //$NON-NLS-1$
	
 
	/**
	 * Tag key, then context id, to factory; a panel declared without contextID is stored under a
	 * null context id.
	 */
	private Map<XPagesKey, Map<String, IComplexPanelFactory>> _panelFactories;
	private Map<XPagesKey, Map<String, String>> _panelClass;
	
	private ComplexPanelRegistry(){
		super();
		_panelFactories = new HashMap<XPagesKey, Map<String, IComplexPanelFactory>>();
		_panelClass = new HashMap<XPagesKey, Map<String,String>>();
		readPluginRegistry("com.ibm.designer.domino.xsp.editor.panels"); //$NON-NLS-1$
	}
	
	public static ComplexPanelRegistry getInstance(){
		if (_registry == null){
			_registry = new ComplexPanelRegistry();
		}
		return _registry;
	}
	
	/**
	 * These overloads look up the entries declared without a context id.
	 */
	public IComplexPanelFactory getPanelFactory(XPagesKey key){
		return getPanelFactory(null, key);
	}
	
	public String getPanelClass(XPagesKey key){
		return getPanelClass(null, key);
	}
	
	
	/**
	 * The context id must match exactly, so an entry declared without a context is not returned
	 * for a lookup that names one; a stored null factory also yields null.
	 */
	public IComplexPanelFactory getPanelFactory(String designerContext, XPagesKey key){
		Map<String,IComplexPanelFactory> map = _panelFactories.get(key);
		if (map != null) return map.get(designerContext);
		return null;
	}
	
	public String getPanelClass(String designerContext, XPagesKey key){
		Map<String,String> map = _panelClass.get(key);
		if (map != null) return map.get(designerContext);
		return null;
	}

	/**
	 * Only panels elements are read; a later panel with the same tag and context overwrites the
	 * earlier one in both tables.
	 */
	protected void readElement(IConfigurationElement aElement) {
		if (ELT_PANELS.equalsIgnoreCase(aElement.getName())){
			IComplexPanelFactory defaultFactory = readPanelFactory(aElement);
			
			IConfigurationElement childs [] = aElement.getChildren(ELT_PANEL);
			for (int i = 0; i < childs.length; i++ ){
				IConfigurationElement child = childs[i];
				String ns = child.getAttribute(ATTR_NAMESPACE);
				String name = child.getAttribute(ATTR_TAGNAME);
				String panelClass = child.getAttribute(ATTR_PANEL_CLASS);
				String designerContext = child.getAttribute(ATTR_CONTEXT_ID); 
				XPagesKey key = new XPagesKey (ns, name);
				IComplexPanelFactory childFactory = readPanelFactory(child);
				// The child's own factory wins; otherwise the group default is stored, which may
				// be null, and a null factory makes ComplexPanelComposite use its property tree.
				if (childFactory != null){
					this.insert(designerContext, key, _panelFactories, childFactory);
				}
				else{
					this.insert(designerContext, key, _panelFactories, defaultFactory);
				}
				this.insert(designerContext, key, _panelClass, panelClass);
			}
		}
	}
	
	/**
	 * Creates the inner map the first time a tag key is seen; the same context id replaces the
	 * previous value.
	 */
	private void insert(String designerContext, XPagesKey key, Map<XPagesKey, Map<String, String>> to, String from){
		Map<String, String> map = to.get(key);
		if (map == null) map = new HashMap<String, String>();
		map.put(designerContext, from);
		to.put(key, map);
	}
	
	private void insert(String designerContext, XPagesKey key, Map<XPagesKey, Map<String, IComplexPanelFactory>> to, IComplexPanelFactory from){
		Map<String, IComplexPanelFactory> map = to.get(key);
		if (map == null) map = new HashMap<String, IComplexPanelFactory>();
		map.put(designerContext, from);
		to.put(key, map);
	}
	
	/**
	 * Instantiates the class named by panelFactory and returns null when the attribute is absent,
	 * the class cannot be created, or it is not an IComplexPanelFactory, printing the stack trace
	 * in the last two cases. The default factory is therefore one instance shared by all children
	 * of its panels element.
	 */
	private IComplexPanelFactory readPanelFactory(IConfigurationElement child){
		if (child.getAttribute(ATTR_PANEL_FACTORY) != null) {
			try {
				return (IComplexPanelFactory) child.createExecutableExtension(ATTR_PANEL_FACTORY);
			} catch (CoreException e) {
				e.printStackTrace();
			} catch (ClassCastException e){
				e.printStackTrace();
			}
		} 
		return null;
	}

	
}
