/*
 * Builds and caches the strip image shown at the top of the events editor, with one 12-pixel slot
 * per render-kit id, in the order of the id list given at construction. The icons for each id come
 * from the factory registered for it with registerFactory, so every listed id needs a registration
 * before an icon is requested. A slot is drawn filled when its id is among the defined events, and
 * drawn enabled only when its id equals the current event property.
 */
package com.ibm.designer.domino.xsp.internal.events.icons;

import com.ibm.commons.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

public class DesignerEventsIconFactory implements IEventsIconsFactory {

	private Map _factories;
	private Map _cache;
	private List _ids;
	private Device _device;
	private static final int HEIGHT=11, PER_IMG_WIDTH=12;
	
	public DesignerEventsIconFactory(Device device, List ids){
		_factories = new HashMap();
		_cache = new HashMap();
		_ids = ids;
		_device = device;
		
	}

	public void registerFactory(String id, IRenderKitIconFactory factory){
		_factories.put(id, factory);
	}
	
	/**
	 * The cache key includes definedMappings as well as the event property and defined events, so
	 * a change to any of the three produces a new strip.
	 */
	public ImageDescriptor getTopIconFor(String eventProp, List definedEvents, List definedMappings) {
		IconKey iconKey = new IconKey(eventProp, definedEvents, definedMappings);
		ImageDescriptor icon = (ImageDescriptor)_cache.get(iconKey);
		if(icon == null){
			icon = generateIcon(eventProp, definedEvents, definedMappings);
			_cache.put(iconKey, icon);
		}

		return icon;
	}

	private ImageDescriptor generateIcon(String eventProp, List definedEvents,
			List definedMappings) {
		Iterator it = _ids.iterator();

		//get total width
		int totalWidth = _ids.size()*PER_IMG_WIDTH - 1;
		// Width example: three ids give 3*12-1 = 35 pixels, so the last slot is one pixel narrower
		// than the 12-pixel stride.
		Image overriddenImage = new Image(_device, totalWidth, HEIGHT);
		GC gc = new GC(overriddenImage);
		int start=0;
		while(it.hasNext()){
			String id = (String)it.next();

			boolean fillView = definedEvents.contains(id);
			boolean disabledView = !StringUtil.equals(id, eventProp);

			ImageDescriptor descriptor = getIconFor(id, fillView, disabledView);
			Image img = descriptor.createImage();
			gc.drawImage(img, start, 0);
			start+=PER_IMG_WIDTH;
			img.dispose();
		}
		gc.dispose();
		ImageDescriptor descriptor = ImageDescriptor.createFromImage(overriddenImage, _device);
		overriddenImage.dispose();
		return descriptor;
	}
	
	
	private ImageDescriptor getIconFor(String id, boolean fill, boolean disabled){
		IRenderKitIconFactory factory = (IRenderKitIconFactory)_factories.get(id);
		if(fill){
			if(disabled){
				return factory.getFillDisabledIcon();
			}else{
				return factory.getFillIcon();
			}
		}else{
			if(disabled){
				return factory.getEmptyDisabledIcon();
			}else{
				return factory.getEmptyIcon();
			}
		}
	}

	public ImageDescriptor getMenuIconFor(String id, boolean fill) {
		return getIconFor(id, fill, false);
	}



}
