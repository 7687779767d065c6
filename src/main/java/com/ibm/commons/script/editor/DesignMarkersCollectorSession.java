package com.ibm.commons.script.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import com.ibm.commons.script.editor.IDesignMarkersCollector.IDesignMarkerModel;
import com.ibm.commons.script.editor.IDesignMarkersCollector.IDesignMarkerModelDecorator;

/**
 * Collects marker models for one collector session, plus a stack of decorators where the innermost
 * pushed one is current.
 */
public class DesignMarkersCollectorSession {

	private List<IDesignMarkerModel> markers = new ArrayList<IDesignMarkerModel>();
	private Stack<IDesignMarkerModelDecorator> markersDecoratorStack = new Stack<IDesignMarkerModelDecorator>();

	public void reportMarker(IDesignMarkerModel marker) {
		// Null markers are dropped silently.
		if (marker != null)
			markers.add(marker);
	}
	/**
	 * @return the list of marker models stored into this session.
	 */
	public List getMarkerModels(){
	    // Returns the live list, so callers see and can change the session's contents.
	    return markers;
	}
	
	/**
	 * @param markerDecorator decorator to push on the decorator stack
	 */
	public void pushMarkerDecorator(IDesignMarkerModelDecorator markerDecorator) {
		// Null is accepted and becomes the current decorator until popped.
		markersDecoratorStack.push(markerDecorator);
	}
	/**
	 * Removes the top decorator, if any.
	 */
	public void popMarkerDecorator() {
	    // Popping an empty stack is a no-op, so unbalanced pops never throw.
	    if ( markersDecoratorStack.isEmpty() )
	        return;
	    markersDecoratorStack.pop();
	}
	/**
	 * @return a marker decorator object currently used by this session. MAy return null.
	 */
	public IDesignMarkerModelDecorator peekMarkerDecorator() {
	    if ( markersDecoratorStack.isEmpty() )
	        return null;
	    return markersDecoratorStack.peek();
    }
}
