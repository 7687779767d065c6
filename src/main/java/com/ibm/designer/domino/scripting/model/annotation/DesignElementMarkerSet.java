/*
 * Holds a design element's markers in one set, plus an index that groups them by the value of
 * their MARKER_CATEGORY attribute. add files each marker into both structures. deleteMarkersOfType
 * removes a whole category through the index, or scans the main set for any other attribute.
 */
package com.ibm.designer.domino.scripting.model.annotation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

public class DesignElementMarkerSet implements IDesignMarkerConstants {

	private Set markerSet = new HashSet();
	private Map markersByCategory = new HashMap();
	
	public IMarker[] getMarkers() {
		// Returns a fresh array snapshot on each call.
		IMarker[] markerArray = (IMarker[]) markerSet.toArray( new IMarker[0] );
		return markerArray;
	}
	
	
	/**
	 * delete markers for the specified element
	 */
	public void deleteMarkers(IMarker[] markers) {
		if( markers == null ) {
			return;
		}
		// Only the main set is updated, so the category sets still hold these markers.
		for( int i = 0; i < markers.length; i++ ) {
			IMarker marker = markers[i];
			markerSet.remove( marker );
		}
	}
	
	
	public void add( IMarker marker ) {
		try {
			// A marker with no category goes only into the main set. If reading the attribute
			// throws, the error is printed and the marker is still added.
			if( marker.getAttribute( MARKER_CATEGORY) != null ) {
				Set set = (Set)this.markersByCategory.get( marker.getAttribute( MARKER_CATEGORY) );
				if( set == null ) {
					set = new HashSet();
					this.markersByCategory.put( marker.getAttribute( MARKER_CATEGORY), set );
				}
				set.add( marker );
			}
		} catch( CoreException e ) {
			e.printStackTrace();
		}
		synchronized (this.markerSet) {
		    this.markerSet.add( marker );
		}
	}

	public void deleteMarkersOfType( String attr, String value ) {
		// The literal equals MARKER_CATEGORY, matched ignoring case. The category set is emptied
		// but keeps its map entry.
		if( "marker.category".equalsIgnoreCase( attr )) { //$NON-NLS-1$
			Set set = (Set)this.markersByCategory.get( value );
			if( set != null ) {
				for( Iterator i = set.iterator(); i.hasNext(); ) {
					this.markerSet.remove( i.next() );
				}
				set.clear();
			}
		} else {
			try {
				// Removes markers whose attribute equals value; a null attribute never matches. A
				// CoreException stops the scan partway.
				for( Iterator it = this.markerSet.iterator(); it.hasNext(); ) {
					IMarker im = (IMarker) it.next();
					if( value.equals(im.getAttribute( attr ) ) ) {
						it.remove();
					}
				}
			} catch( CoreException e ) {
				e.printStackTrace();
			}
		}
	}
}
