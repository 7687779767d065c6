/*
 * Static helpers that each read one named attribute of an extension configuration element, create
 * the class it names through createExecutableExtension, and cast the result to the factory type
 * the caller expects. Each helper returns null when the attribute is missing, when the class
 * cannot be created, or when it is not of the expected type. The visualization factory reader also
 * treats an empty attribute as missing, and it reports failures through the XPages logger instead
 * of printing the stack trace. The helpers share no state, so they can be called in any order and
 * for any element.
 */
package com.ibm.designer.domino.xsp.internal;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.xsp.api.panels.IPanelsFactory;
import com.ibm.designer.domino.xsp.api.visual.AbstractVisualizationFactory;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.properties.api.ControlProperties;
import com.ibm.etools.xve.renderer.figures.FigureFactory;
import com.ibm.etools.xve.renderer.layout.LayoutManagerFactory;
import com.ibm.etools.xve.renderer.painter.PainterFactory;
import com.ibm.etools.xve.selection.handlers.SelectionHandlerFactory;
import com.ibm.etools.xve.viewer.EditPolicyFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.gef.EditPartFactory;

public class XFacesComponentsExtensionUtil implements IComponentsConstants {
	/**
	 * Public, unlike most of the readers below. The attribute is checked first, so an element
	 * without "controlProperties" returns null without any attempt to load a class.
	 */
	public static ControlProperties readControlProperties(
			IConfigurationElement f_configElement) {
		if (f_configElement.getAttribute("controlProperties") != null) { //$NON-NLS-1$
			try {
				// createExecutableExtension loads and instantiates the class named by the
				// attribute in the contributing bundle. A class that does not implement
				// ControlProperties fails the cast, and that failure is caught below.
				return (ControlProperties) (f_configElement
						.createExecutableExtension("controlProperties")); //$NON-NLS-1$
			} catch (CoreException e) {
				e.printStackTrace();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
		// Reached when the attribute is absent or either exception was caught, so callers must
		// accept null.
		return null;
	}

	/**
	 * Same pattern as readControlProperties, for the "editPolicyFactory" attribute.
	 */
	protected static EditPolicyFactory readEditPolicyFactory(IConfigurationElement f_configElement) {		
		if (f_configElement.getAttribute("editPolicyFactory") != null) { //$NON-NLS-1$
			try {
				return (EditPolicyFactory)
					(f_configElement.createExecutableExtension("editPolicyFactory")); //$NON-NLS-1$
			} catch (CoreException e) {
				e.printStackTrace();
			} catch(ClassCastException e) {
				e.printStackTrace();
			} 
		}			
		return null;
	}	

	protected static EditPartFactory readEditPartFactory(IConfigurationElement f_configElement) {		
		if (f_configElement.getAttribute("editPartFactory") != null) { //$NON-NLS-1$
			try {
				return (EditPartFactory)
					(f_configElement.createExecutableExtension("editPartFactory")); //$NON-NLS-1$
			} catch (CoreException e) {
				e.printStackTrace();
			} catch(ClassCastException e) {
				e.printStackTrace();
			} 
		}			
		return null;
	}		
	
	protected static FigureFactory readFigureFactory(IConfigurationElement f_configElement) {				
		if (f_configElement.getAttribute("figureFactory") != null) { //$NON-NLS-1$
			try {
				return (FigureFactory)
					(f_configElement.createExecutableExtension("figureFactory")); //$NON-NLS-1$
			} catch (CoreException e) {
				e.printStackTrace();
			} catch(ClassCastException e) {
				e.printStackTrace();
			} 
		}			
		return null;
	}

	protected static LayoutManagerFactory readLayoutManagerFactory(IConfigurationElement f_configElement) {		
		if (f_configElement.getAttribute("layoutManagerFactory") != null) { //$NON-NLS-1$
			try {
				return (LayoutManagerFactory)
					(f_configElement.createExecutableExtension("layoutManagerFactory")); //$NON-NLS-1$
			} catch (CoreException e) {
				e.printStackTrace();
			} catch(ClassCastException e) {
				e.printStackTrace();
			} 
		}			
		return null;
	}		

	protected static PainterFactory readPainterFactory(IConfigurationElement f_configElement) {		
		if (f_configElement.getAttribute("painterFactory") != null) { //$NON-NLS-1$
			try {
				return (PainterFactory)
					(f_configElement.createExecutableExtension("painterFactory")); //$NON-NLS-1$
			} catch (CoreException e) {
				e.printStackTrace();
			} catch(ClassCastException e) {
				e.printStackTrace();
			} 
		}			
		return null;
	}		
	
	/**
	 * Public, like readControlProperties, while the other factory readers are protected.
	 */
	static public IPanelsFactory readPanelFactory(IConfigurationElement f_configElement) {
		if (f_configElement.getAttribute("panelsFactory") != null) { //$NON-NLS-1$
			try {
				return (IPanelsFactory)
					(f_configElement.createExecutableExtension("panelsFactory")); //$NON-NLS-1$
			} catch (CoreException e) {
				e.printStackTrace();
			} catch(ClassCastException e) {
				e.printStackTrace();
			} 
		}			
		return null;
	}	
	

	protected static SelectionHandlerFactory readSelectionHandlerFactory(IConfigurationElement f_configElement) {		
		if (f_configElement.getAttribute("selectionHandlerFactory") != null) { //$NON-NLS-1$
			try {
				return (SelectionHandlerFactory)
					(f_configElement.createExecutableExtension("selectionHandlerFactory")); //$NON-NLS-1$
			} catch (CoreException e) {
				e.printStackTrace();
			} catch(ClassCastException e) {
				e.printStackTrace();
			} 
		}			
		return null;
	}
	
	
	protected static AbstractVisualizationFactory readVisualizationFactory(IConfigurationElement f_configElement) {
		// isNotEmpty rejects an empty value as well as null, whereas the other readers only test
		// for null.
		if (StringUtil.isNotEmpty(f_configElement.getAttribute("visualizationFactory"))) { //$NON-NLS-1$
			try {
				return (AbstractVisualizationFactory) (f_configElement.createExecutableExtension("visualizationFactory")); //$NON-NLS-1$
			} catch (CoreException e) {
				// The error level is checked first, so the localized message is only looked up
				// when it will actually be logged.
				if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
					DesignerLoggerAdapter.XPAGES_LOG.errorp(XFacesComponentsExtensionUtil.class, "readVisualizationFactory", e, //$NON-NLS-1$
							ResourceHandler.getLoggingString("err.XFacesComponentsExtensionUtil.Failedtocreatevisualizationfactor")); //$NON-NLS-1$
				}
			} catch (ClassCastException e) {
				if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
					DesignerLoggerAdapter.XPAGES_LOG.errorp(XFacesComponentsExtensionUtil.class, "readVisualizationFactory", e, //$NON-NLS-1$
							ResourceHandler.getLoggingString("err.XFacesComponentsExtensionUtil.Failedtocasttovisualizationfactor")); //$NON-NLS-1$
				}
			} 
		}		
		// Null covers a missing or empty attribute and both failure cases.
		return null;
	}
}
