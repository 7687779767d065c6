/*
 * Contract for opening and closing a DesignMarkersCollectorSession, together with the marker
 * models it collects and the decorators that can adjust them.
 */
package com.ibm.designer.domino.scripting.model.annotation;

import java.util.Map;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;

public interface IDesignMarkersCollector {
	
	/**
	 * Each started session is meant to be handed back to endMarkerCollectorSession.
	 */
	public DesignMarkersCollectorSession startMarkerCollectorSession();
	public void endMarkerCollectorSession(DesignMarkersCollectorSession session);
	
	public interface IDesignMarkerModel {
		public Image getImage();
		public String getText();
		public Position getPosition();
		public Annotation getAnnotation();
		public int getSourceStart();
		public int getSourceEnd();
		public int getSourceLineNumber();
		public Map getAttributes();
	}
	
	/**
	 * Decorators are stacked on the session, and peek returns the innermost one.
	 */
	public interface IDesignMarkerModelDecorator {
		public void decorateMarkerModel(IDesignMarkerModel model);
	}
}
