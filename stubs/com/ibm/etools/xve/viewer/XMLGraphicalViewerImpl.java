/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;

import com.ibm.etools.xve.renderer.figures.DefaultFigureFactory;
import com.ibm.etools.xve.renderer.figures.FigureFactory;
import com.ibm.etools.xve.renderer.layout.LayoutManagerFactory;
import com.ibm.etools.xve.renderer.painter.PainterFactory;
import com.ibm.etools.xve.renderer.style.XMLStyleFactory;
import com.ibm.etools.xve.submodel.SubModelAdapterFactory;
import com.ibm.etools.xve.viewer.link.AbstractPathContextFactory;
import com.ibm.etools.xve.viewer.link.AbstractPathResolverFactory;
import com.ibm.etools.xve.viewer.link.PathContextFactory;
import com.ibm.etools.xve.viewer.link.PathResolverFactory;
import com.ibm.etools.xve.viewer.submodel.SubModelContribution;

/**
 * A scrolling graphical viewer for DOM documents. Its edit parts, figures, styles, layouts and
 * painters come from factories that an editor may chain its own in front of.
 */
public class XMLGraphicalViewerImpl extends ScrollingGraphicalViewer implements XMLGraphicalViewer {

	private FigureFactory figureFactory = new DefaultFigureFactory();
	private XMLStyleFactory styleFactory;
	private LayoutManagerFactory layoutManagerFactory;
	private PainterFactory painterFactory;
	private PathContextFactory pathContextFactory = new AbstractPathContextFactory() {
	};
	private PathResolverFactory pathResolverFactory = new AbstractPathResolverFactory() {
	};
	private SubModelContribution subModelContribution;
	private final SubModelAdapterFactory subModelAdapterFactory = new SubModelAdapterFactory();
	private final EditPolicyFactoryRegistry editPolicyFactoryRegistry = new EditPolicyFactoryRegistry();

	public XMLGraphicalViewerImpl() {
		setEditPartFactory(new DefaultEditPartFactory());
	}

	public FigureFactory getFigureFactory() {
		return figureFactory;
	}

	public void setFigureFactory(FigureFactory figureFactory) {
		this.figureFactory = figureFactory;
	}

	public XMLStyleFactory getStyleFactory() {
		return styleFactory;
	}

	public void setStyleFactory(XMLStyleFactory styleFactory) {
		this.styleFactory = styleFactory;
	}

	public LayoutManagerFactory getLayoutManagerFactory() {
		return layoutManagerFactory;
	}

	public void setLayoutManagerFactory(LayoutManagerFactory layoutManagerFactory) {
		this.layoutManagerFactory = layoutManagerFactory;
	}

	public PainterFactory getPainterFactory() {
		return painterFactory;
	}

	public void setPainterFactory(PainterFactory painterFactory) {
		this.painterFactory = painterFactory;
	}

	public PathContextFactory getPathContextFactory() {
		return pathContextFactory;
	}

	public void setPathContextFactory(PathContextFactory pathContextFactory) {
		this.pathContextFactory = pathContextFactory;
	}

	public PathResolverFactory getPathResolverFactory() {
		return pathResolverFactory;
	}

	public void setPathResolverFactory(PathResolverFactory pathResolverFactory) {
		this.pathResolverFactory = pathResolverFactory;
	}

	public SubModelContribution getSubModelContribution() {
		return subModelContribution;
	}

	public void setSubModelContribution(SubModelContribution subModelContribution) {
		this.subModelContribution = subModelContribution;
	}

	public SubModelAdapterFactory getSubModelAdapterFactory() {
		return subModelAdapterFactory;
	}

	public EditPolicyFactoryRegistry getEditPolicyFactoryRegistry() {
		return editPolicyFactoryRegistry;
	}

	public void installEditPolicies(EditPart part) {
		editPolicyFactoryRegistry.installEditPolicies(part);
	}

	@Override
	public EditPartFactory getEditPartFactory() {
		return super.getEditPartFactory();
	}
}
