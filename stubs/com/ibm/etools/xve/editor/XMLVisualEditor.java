/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.palette.PaletteContextMenuProvider;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.w3c.dom.ranges.Range;

import com.ibm.etools.xve.command.XVECommand;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.editpart.ModelWrapper;
import com.ibm.etools.xve.outlineview.OutlinePage;
import com.ibm.etools.xve.palette.PaletteAccess;
import com.ibm.etools.xve.provisional.model.XVEModelForSSE;
import com.ibm.etools.xve.renderer.style.RenderOption;
import com.ibm.etools.xve.selection.XMLSelectionMediator;

/**
 * The design page of a visual editor: a GEF editor with a palette that shows the DOM of the
 * structured model of its file.
 */
public abstract class XMLVisualEditor extends GraphicalEditorWithFlyoutPalette {

	private XVEModel model;
	private PaletteRoot paletteRoot;
	private PaletteAccess paletteAccess;
	private PaletteViewer paletteViewer;
	private ActionRegistry actionRegistry;
	private RenderOption viewOption;

	public XMLVisualEditor() {
		setEditDomain(new DefaultEditDomain(this));
	}

	private boolean released;

	/** Null releases the domain (at dispose): the editor has none from then on. */
	@Override
	protected void setEditDomain(DefaultEditDomain domain) {
		released = domain == null;
		if (domain != null) {
			super.setEditDomain(domain);
		}
	}

	@Override
	protected DefaultEditDomain getEditDomain() {
		return released ? null : super.getEditDomain();
	}

	public XVEModel getModel() {
		return model;
	}

	@Override
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		IFile file = input instanceof IFileEditorInput ? ((IFileEditorInput) input).getFile() : (IFile) input.getAdapter(IFile.class);
		if (file != null) {
			XVEModelForSSE m = new XVEModelForSSE(true);
			m.setFile(file);
			if (model != null) {
				model.dispose();
			}
			model = m;
		}
		setPartName(input.getName());
	}

	protected String[] getSupportedSchemas() {
		return new String[0];
	}

	protected String[] getDefaultSchemas() {
		return new String[0];
	}

	protected RenderOption createViewOption() {
		return new XVEViewOption();
	}

	public RenderOption getViewOption() {
		if (viewOption == null) {
			viewOption = createViewOption();
		}
		return viewOption;
	}

	@Override
	protected void createGraphicalViewer(Composite parent) {
		GraphicalViewer viewer = new XVEGraphicalViewerImpl();
		viewer.createControl(parent);
		setGraphicalViewer(viewer);
		configureGraphicalViewer();
		hookGraphicalViewer();
		initializeGraphicalViewer();
	}

	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		getGraphicalViewer().setRootEditPart(new ScalableRootEditPart());
	}

	@Override
	protected void initializeGraphicalViewer() {
		if (model != null && model.getDocument() != null) {
			getGraphicalViewer().setContents(new ModelWrapper(model.getDocument()));
		}
		XVECommand.setDefaultCommandContext(this);
	}

	/**
	 * The editor given the focus (its part activated, its page shown) is the active visual editor: the context of the
	 * commands made without one, e.g. its Delete, is this editor and not the one whose viewer was made last.
	 */
	@Override
	public void setFocus() {
		XVECommand.setDefaultCommandContext(this);
		super.setFocus();
	}

	protected Control getViewerControl() {
		return getGraphicalViewer().getControl();
	}

	public XMLSelectionMediator getSelectionMediator() {
		return getGraphicalViewer() instanceof XVEGraphicalViewerImpl ? ((XVEGraphicalViewerImpl) getGraphicalViewer()).getSelectionMediator() : null;
	}

	/** Selects a DOM range in the design view. */
	public void setSelection(Range range) {
		XMLSelectionMediator m = getSelectionMediator();
		if (m != null) {
			m.setRange(range);
		}
	}

	@Override
	protected PaletteRoot getPaletteRoot() {
		if (paletteRoot == null) {
			paletteRoot = new PaletteRoot();
			PaletteGroup tools = new PaletteGroup("Tools"); //$NON-NLS-1$
			SelectionToolEntry select = new SelectionToolEntry();
			tools.add(select);
			tools.add(new MarqueeToolEntry());
			paletteRoot.add(tools);
			paletteRoot.setDefaultEntry(select);
		}
		return paletteRoot;
	}

	protected PaletteContextMenuProvider createPaletteContextMenuProvider() {
		return null;
	}

	@Override
	protected PaletteViewerProvider createPaletteViewerProvider() {
		return new PaletteViewerProvider(getEditDomain()) {
			@Override
			protected void configurePaletteViewer(PaletteViewer viewer) {
				super.configurePaletteViewer(viewer);
				PaletteContextMenuProvider p = createPaletteContextMenuProvider();
				if (p != null) {
					viewer.setContextMenu(p);
				}
			}

			/**
			 * A tool chosen in the palette is the tool of the editor's domain of now (a subclass may replace the first),
			 * whose palette viewer this one is again (the domain loads its default tool, of this palette, into it).
			 */
			@Override
			protected void hookPaletteViewer(PaletteViewer viewer) {
				super.hookPaletteViewer(viewer);
				paletteViewer = viewer;
				viewer.addPaletteListener(new org.eclipse.gef.palette.PaletteListener() {
					public void activeToolChanged(PaletteViewer palette, org.eclipse.gef.palette.ToolEntry tool) {
						DefaultEditDomain current = XMLVisualEditor.this.getEditDomain();
						if (current != null && current != getEditDomain() && tool != null) {
							current.setPaletteViewer(palette);
							current.setActiveTool(tool.createTool());
						}
					}
				});
			}
		};
	}

	/** The viewer of the editor's own palette (of the edit domain's palette root), once it is shown; else null. */
	public PaletteViewer getEditorPaletteViewer() {
		return paletteViewer;
	}

	protected ContextMenuProvider createContextMenuProvider() {
		return null;
	}

	protected OutlinePage createOutlinePage() {
		return null;
	}

	protected boolean isFlyoutPaletteEnabled() {
		return true;
	}

	protected void savePaletteState() {
	}

	@Override
	public Object getAdapter(Class key) {
		if (key == XVEModel.class) {
			return model;
		}
		if (key == XMLSelectionMediator.class) {
			return getSelectionMediator();
		}
		if (key == GraphicalViewer.class) {
			return getGraphicalViewer();
		}
		if (key == PaletteViewer.class) {
			return getEditDomain().getPaletteViewer();
		}
		if (key == PaletteAccess.class) {
			if (paletteAccess == null) {
				paletteAccess = new PaletteAccess(getPaletteRoot());
			}
			return paletteAccess;
		}
		if (key == org.eclipse.ui.views.contentoutline.IContentOutlinePage.class) {
			OutlinePage page = createOutlinePage();
			if (page != null) {
				return page;
			}
		}
		return super.getAdapter(key);
	}

	@Override
	protected ActionRegistry getActionRegistry() {
		if (actionRegistry == null) {
			actionRegistry = new ActionRegistry();
		}
		return actionRegistry;
	}

	protected void setActionRegistry(ActionRegistry registry) {
		this.actionRegistry = registry;
	}

	public IAction getAction(String id) {
		return getActionRegistry().getAction(id);
	}

	@Override
	protected List getSelectionActions() {
		return super.getSelectionActions();
	}

	@Override
	protected SelectionSynchronizer getSelectionSynchronizer() {
		return super.getSelectionSynchronizer();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		if (model instanceof XVEModelForSSE && ((XVEModelForSSE) model).getSSEModel() != null) {
			try {
				((XVEModelForSSE) model).getSSEModel().save();
			} catch (java.io.IOException | CoreException e) {
				throw new IllegalStateException(e);
			}
		}
		getCommandStack().markSaveLocation();
	}

	@Override
	public boolean isDirty() {
		return model instanceof XVEModelForSSE && ((XVEModelForSSE) model).getSSEModel() != null && ((XVEModelForSSE) model).getSSEModel().isDirty();
	}

	@Override
	public void dispose() {
		if (model != null) {
			model.dispose();
			model = null;
		}
		super.dispose();
	}
}
