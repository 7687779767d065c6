/*
 * Singleton that reads render-kit icon definitions from the plugin registry and hands out combined
 * event icon factories. Each renderKit element becomes a RenderKitIconFactory stored under its id.
 * getIconFactory then builds, once per list of render-kit ids, a DesignerEventsIconFactory wired
 * with the stored factory for each id, or with the default factory when none was read. One map
 * holds both kinds of entry: per-kit factories keyed by id string and combined factories keyed by
 * the id list.
 */
package com.ibm.designer.domino.xsp.internal.events.icons;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.swt.util.registry.PluginRegistryReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.graphics.Device;

public class EventsIconsRegistry extends PluginRegistryReader{

	private static EventsIconsRegistry _registry;
	private Map _factories;
	private IRenderKitIconFactory _defFactory;
	public static final String ELT_RENDER_KIT="renderKit";
	public static final String ATTR_RENDER_KIT_ID="renderKitId";
	public static final String ATTR_FILL_ICON="filledIcon";
	public static final String ATTR_EMPTY_ICON="emptyIcon";
	public static final String ATTR_FILL_DISABLED_ICON="filledDisabledIcon";
	public static final String ATTR_EMPTY_DISABLED_ICON="emptyDisabledIcon";
	
	private EventsIconsRegistry(){
		_factories = new HashMap();
		_defFactory = new DefaultRenderKitIconFactory();
		// The map and the default factory are created first because readElement stores into the
		// map.
		readPluginRegistry("com.ibm.designer.domino.xsp.editor.eventsicons");
	}
	
	public static EventsIconsRegistry getInstance(){
		if(_registry == null){
			_registry = new EventsIconsRegistry();
		}
		return _registry;
	}
	
	public IEventsIconsFactory getIconFactory(Device device, List renderKits){
		IEventsIconsFactory factory = (IEventsIconsFactory)_factories.get(renderKits);
		if(factory == null){
			factory = generateFactory(device, renderKits);
			// The cache is keyed by the list itself, so two lists with equal contents in the same
			// order share one factory.
			_factories.put(renderKits, factory);
		}
		return factory;
	}
	
	private IEventsIconsFactory generateFactory(Device device, List renderKits){
		DesignerEventsIconFactory factory = new DesignerEventsIconFactory(device, renderKits);
		for(Iterator it = renderKits.iterator(); it.hasNext();){
			String id = (String)it.next();
			IRenderKitIconFactory rkFactory = (RenderKitIconFactory)_factories.get(id);
			if(rkFactory == null){
				rkFactory = _defFactory;
			}
			factory.registerFactory(id, rkFactory);
		}
		return factory;
	}

	protected void readElement(IConfigurationElement cfgEl) {
		// Element names match ignoring case, and a repeated id replaces the factory stored
		// earlier.
		if(ELT_RENDER_KIT.equalsIgnoreCase(cfgEl.getName())){
			String id = cfgEl.getAttribute(ATTR_RENDER_KIT_ID);
			RenderKitIconFactory factory = new RenderKitIconFactory();
			factory.setEmptyDisabledIcon(UIUtils.getImageDescriptor(cfgEl, ATTR_EMPTY_DISABLED_ICON));
			factory.setEmptyIcon(UIUtils.getImageDescriptor(cfgEl, ATTR_EMPTY_ICON));
			factory.setFillDisabledIcon(UIUtils.getImageDescriptor(cfgEl, ATTR_FILL_DISABLED_ICON));
			factory.setFillIcon(UIUtils.getImageDescriptor(cfgEl, ATTR_FILL_ICON));
			_factories.put(id, factory);
		}
	}

	
}
