/* Stand-in for the page-designer property-sheet framework (outside code): called members only. */
package com.ibm.etools.attrview.properties;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

import com.ibm.etools.attrview.AVContents;
import com.ibm.etools.attrview.AVEditorContextProvider;
import com.ibm.etools.attrview.AttributesView;

/**
 * The attributes view shown as the workbench Properties view page of an editor: for the editor's context (its
 * AVEditorContextProvider adapter) it shows the contents that the subclass's contributor gives.
 */
public class AttributesViewTabbedPropertySheetPage extends Page implements IPropertySheetPage {

	private final ITabbedPropertySheetPageContributor contributor;
	protected final AttributesView view = new AttributesView();

	public AttributesViewTabbedPropertySheetPage(ITabbedPropertySheetPageContributor contributor) {
		this.contributor = contributor;
	}

	public ITabbedPropertySheetPageContributor getContributor() {
		return contributor;
	}

	/** The contents for the editor context; none here. */
	protected AVContents getContentsFor(AttributesView attributesView, AVEditorContextProvider provider) {
		return null;
	}

	@Override
	public void init(IPageSite site) {
		super.init(site);
		view.setActionBars(site.getActionBars());
	}

	@Override
	public void createControl(Composite parent) {
		view.createPartControl(parent);
	}

	@Override
	public Control getControl() {
		return view.getContentsParent();
	}

	@Override
	public void setFocus() {
		view.setFocus();
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		AVEditorContextProvider provider = part != null ? (AVEditorContextProvider) part.getAdapter(AVEditorContextProvider.class) : null;
		if (provider != null && getControl() != null && !getControl().isDisposed()) {
			view.setActivePart(part);
			view.showContents(getContentsFor(view, provider));
		}
	}
}
