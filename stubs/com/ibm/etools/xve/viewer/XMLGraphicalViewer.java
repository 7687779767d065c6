/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;

import com.ibm.etools.xve.renderer.figures.FigureFactory;
import com.ibm.etools.xve.submodel.SubModelAdapterFactory;
import com.ibm.etools.xve.viewer.link.PathContextFactory;
import com.ibm.etools.xve.viewer.link.PathResolverFactory;
import com.ibm.etools.xve.viewer.submodel.SubModelContribution;

/** A graphical viewer that shows a DOM document. */
public interface XMLGraphicalViewer extends GraphicalViewer {

	FigureFactory getFigureFactory();

	PathContextFactory getPathContextFactory();

	PathResolverFactory getPathResolverFactory();

	SubModelContribution getSubModelContribution();

	SubModelAdapterFactory getSubModelAdapterFactory();

	EditPolicyFactoryRegistry getEditPolicyFactoryRegistry();

	void installEditPolicies(EditPart part);
}
