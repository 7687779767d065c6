package com.ibm.designer.domino.scripting.model.annotation;

import com.ibm.designer.domino.scripting.model.IScriptableNature;
import com.ibm.designer.domino.scripting.model.IScriptingUnitDescriptor;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;
import com.ibm.designer.prj.resources.commons.IDesignElement;

import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.source.Annotation;

public interface IDesignAnnotationsManager {

	/**
	 * Key under which a design element's annotation manager is stored.
	 */
	static final public String DESIGN_ELEMENT_ANNOTATION_MGR_PROPERTY_KEY = "design.annotations.manager"; //$NON-NLS-1$
	
	/**
	 * Filter applied when building a marker set; covers both in-memory annotations and persisted
	 * markers.
	 */
	public interface FilterMarkerList {
		boolean acceptAnnotation( Annotation ann );
		boolean acceptPersistentMarker( IMarker im );
		
	}
	
	/**
	 * Shared filter that accepts everything.
	 */
	static FilterMarkerList noFilterMarkerList = new FilterMarkerList() {
		public boolean acceptAnnotation(Annotation ann) {
			return true;
		}

		public boolean acceptPersistentMarker(IMarker im) {
			return true;
		}
	};
	
	/**
	 * Retrieves all annotations for the particular scripting unit.  This includes
	 * both persisted markers for the scripting unit, at runtime determined markers (ex. broken script references)
	 * and sessions markers for the scripting unit
	 *    
	 * @param scriptableNature
	 * @param scritpingUnitDecriptor
	 * @return List Containing org.eclipse.jface.text.source.Annotation
	 */
	List/*<org.eclipse.jface.text.source.Annotation>*/ getAnnotations(IScriptableNature scriptableNature, IScriptingUnitDescriptor scritpingUnitDecriptor);
	
	/**
	 * Init should be called once before getMarkerSet is called
	 * 
	 * @param designDomain
	 * @param designElement
	 */
	void init( ICommonDesignerProject designDomain, IDesignElement designElement);
	
	
	/**
	 * Expects init to have been called first; the filter decides which markers go into the
	 * returned set.
	 */
	DesignElementMarkerSet getMarkerSet( FilterMarkerList filterMarkerList );
	
}
