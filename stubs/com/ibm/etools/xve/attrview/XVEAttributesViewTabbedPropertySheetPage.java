/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.attrview;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

import com.ibm.etools.attrview.AVContents;
import com.ibm.etools.attrview.AVEditorContextProvider;
import com.ibm.etools.attrview.AttributesView;
import com.ibm.etools.attrview.properties.AttributesViewTabbedPropertySheetPage;

/**
 * The Properties view page of a visual editor: its contents come from the attributes-view contributor that the
 * extension point com.ibm.designer.domino.xsp.editor.attributesViewContributors names for the editor's id.
 */
public class XVEAttributesViewTabbedPropertySheetPage extends AttributesViewTabbedPropertySheetPage {

	private AbstractXVEAttributesViewContributor attributesContributor;

	public XVEAttributesViewTabbedPropertySheetPage(ITabbedPropertySheetPageContributor contributor) {
		super(contributor);
	}

	@Override
	protected AVContents getContentsFor(AttributesView attributesView, AVEditorContextProvider provider) {
		if (attributesContributor == null) {
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.designer.domino.xsp.editor.attributesViewContributors")) { //$NON-NLS-1$
				if (e.getAttribute("editorId").equals(getContributor().getContributorId())) { //$NON-NLS-1$
					try {
						attributesContributor = (AbstractXVEAttributesViewContributor) e.createExecutableExtension("class"); //$NON-NLS-1$
					} catch (CoreException x) {
						throw new IllegalStateException(x);
					}
				}
			}
		}
		return attributesContributor != null ? attributesContributor.getContentsFor(attributesView, provider) : null;
	}

	@Override
	public void dispose() {
		if (attributesContributor != null) {
			attributesContributor.viewDestroyed(view);
		}
		super.dispose();
	}
}
