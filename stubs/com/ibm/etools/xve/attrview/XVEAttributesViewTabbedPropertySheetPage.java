/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.attrview;

import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

import com.ibm.etools.attrview.properties.AttributesViewTabbedPropertySheetPage;

public class XVEAttributesViewTabbedPropertySheetPage extends AttributesViewTabbedPropertySheetPage {

	public XVEAttributesViewTabbedPropertySheetPage(ITabbedPropertySheetPageContributor contributor) {
		super(contributor);
	}
}
