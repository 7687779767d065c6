/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

import com.ibm.etools.attrview.AVEditorContextProvider;
import com.ibm.etools.xve.attrview.XVEAttributesViewTabbedPropertySheetPage;
import com.ibm.etools.xve.attrview.XVEEditorContextProvider;

/**
 * A visual editor with a design page and a source page on the same file; its Properties view page is the attributes
 * view for its editor context.
 */
public abstract class XVEMultiPageEditor extends MultiPageEditorPart implements ITabbedPropertySheetPageContributor {

	private XVEAttributesViewTabbedPropertySheetPage propertySheetPage;
	private XVEEditorContextProvider contextProvider;

	public String getContributorId() {
		return getSite().getId();
	}

	@Override
	public Object getAdapter(Class key) {
		if (key == IPropertySheetPage.class) {
			if (propertySheetPage == null || propertySheetPage.getControl() != null && propertySheetPage.getControl().isDisposed()) {
				propertySheetPage = new XVEAttributesViewTabbedPropertySheetPage(this);
			}
			return propertySheetPage;
		}
		if (key == AVEditorContextProvider.class) {
			if (contextProvider == null) {
				contextProvider = new XVEEditorContextProvider(this);
			}
			return contextProvider;
		}
		return super.getAdapter(key);
	}

	protected abstract IEditorPart createDesignPage();

	protected abstract IEditorPart createSourcePage();

	@Override
	protected void createPages() {
		try {
			IEditorPart design = createDesignPage();
			if (design != null) {
				addPage(design, "Design"); //$NON-NLS-1$
			}
			IEditorPart source = createSourcePage();
			if (source != null) {
				addPage(source, "Source"); //$NON-NLS-1$
			}
		} catch (PartInitException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Adds the editor as a page with its text. An editor whose controls fail is no page of this editor, which disposes
	 * only its pages: it is disposed here, or its listeners (the design's on the window's selection) outlive the editor.
	 */
	private void addPage(IEditorPart editor, String text) throws PartInitException {
		try {
			setPageText(addPage(editor, getEditorInput()), text);
		} catch (RuntimeException | LinkageError e) {
			editor.dispose();
			throw e;
		}
	}

	@Override
	public boolean isDirty() {
		return super.isDirty();
	}
}
