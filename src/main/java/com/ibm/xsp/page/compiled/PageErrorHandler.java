/*
 * Abstract set of callbacks through which page construction reports problems: a container property
 * that cannot be created or holds an unexpected value, collection and map properties, and a
 * composite component that cannot be found. Subclasses choose the handling.
 */
package com.ibm.xsp.page.compiled;

import com.ibm.xsp.binding.PropertyMap;

public abstract class PageErrorHandler {

	public abstract void handleContainerUncreatable(PropertyMap map, String propName, Class<?> type);
	public abstract void handleContainerUnexpected(PropertyMap map, String propName, Object value, Class<?> type);
	public abstract void handleCollectionProperty(Object object, String propName, Object value, Class<?> type, Class<?> itemType);
	public abstract void handleMapProperty(Object object, String propName, String key, Object value, Class<?> type, Class<?> valueType);
	public abstract void handleCompositeComponentNotAvailable(String libraryName, String componentName);
}
