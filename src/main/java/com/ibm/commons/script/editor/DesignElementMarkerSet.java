/*
 * Holds a design element's markers in one set and also indexes those carrying a MARKER_CATEGORY
 * attribute by its value, so a whole category can be dropped without scanning. Only add fills the
 * index; deleteMarkers and the non-category path of deleteMarkersOfType change the main set alone.
 */
package com.ibm.commons.script.editor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

/**
 * Set of markers of a design element. Marker attributes are referenced using the constants defined in the {@link IDesignMarkerConstants} interface
 */		
public class DesignElementMarkerSet implements IDesignMarkerConstants {
	
	private Set /* <IMarker> */ markerSet = new HashSet();
	
	/**
	 * Maps each category value to the markers added with it; markers without a category are
	 * absent.
	 */
	private Map markersByCategory = new HashMap();

	public IMarker[] getMarkers(){
		return (IMarker[])markerSet.toArray(new IMarker[0]);
	}
	
	public void deleteMarkers( IMarker[] markers )
	{
		if ( markers == null )
			return;
		
		for ( int i=0; i<markers.length; i++){
			markerSet.remove(markers[i]);
		}
	}
	public void add(IMarker marker){
		try {
			if ( marker.getAttribute(MARKER_CATEGORY) != null ){
				Set markers = (Set)markersByCategory.get(marker.getAttribute(MARKER_CATEGORY));
				if (markers == null ){
					markers = new HashSet();
					markersByCategory.put(marker.getAttribute(MARKER_CATEGORY), markers);
				}
				markers.add(marker);
			}
		} catch (CoreException e) {
			// The failure is only printed, and the marker still joins the main set.
			e.printStackTrace();
		}
		
		synchronized (markerSet) {
			markerSet.add(marker);
		}
	}
	public void deleteMarkersOfType(String attributeName, String attributeValue){
		// The attribute name is matched ignoring case, and the index is used: with A and B in
		// category X and C uncategorised, deleting X leaves only C.
		if ( MARKER_CATEGORY.equalsIgnoreCase(attributeName) ){
			Set set = (Set)markersByCategory.get(attributeValue);
			if ( set != null ){
				Iterator iter = set.iterator();
				while (iter.hasNext() ){
					markerSet.remove(iter.next());
				}
				set.clear();
			}
			return;
		}
		
		// Any other attribute scans every marker; a CoreException ends the scan, leaving later
		// markers in place.
		try {
			for ( Iterator iterator = markerSet.iterator(); iterator .hasNext();){
				IMarker marker = (IMarker)iterator.next(); 
				if ( attributeValue.equals(marker.getAttribute(attributeName)) )
					iterator.remove();
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
}
