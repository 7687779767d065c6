/* Stand-in for the client platform's search framework (outside code that cannot be had): called members only. */
package com.ibm.rcp.search.ui.actions;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/** A search engine's entry in the search menu. */
public class SearchQueryAction extends Action implements IAdaptable {
	public SearchQueryAction(String id, String text, ImageDescriptor image) {
		super(text, image);
		setId(id);
	}

	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}
}
