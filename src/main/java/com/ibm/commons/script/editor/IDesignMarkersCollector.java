package com.ibm.commons.script.editor;

import java.util.Map;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;

/**
 * An interface to the Design Marker Collector. 
 */
public interface IDesignMarkersCollector {
	
	/**
	 * Read-only view of one design marker as an annotation on a document.
	 */
	public interface IDesignMarkerModel { 

	    public Image getImage(); //the image to display in the annotation
		
		public String getText(); //the text associated with the marker
		
		public Position getPosition();  //the position of this annotation in the document
	    
		public Annotation getAnnotation(); //the annotation for this marker
		
		public int getSourceStart();

        public int getSourceEnd();
        
        public int getSourceLineNumber();
		
		/**
		 * Raw map, keyed by attribute name; keys may be the constants in IDesignMarkerConstants.
		 */
		public Map /** <String,Object> */ getAttributes();
		
		
		
	}
    public interface IDesignMarkerModelDecorator {

        /**
         * Called to enrich a marker model, for example with extra attributes, before it is
         * reported.
         */
        public void decorateMarkerModel(IDesignMarkerModel markerModel);

    }
	
	/**
	 * Sessions returned here must be passed back to endMarkerCollectorSession to finish
	 * collection.
	 */
	public DesignMarkersCollectorSession startMarkerCollectorSession();
	
	public void endMarkerCollectorSession(DesignMarkersCollectorSession session);
}
