package com.ibm.designer.domino.xsp.editor.outlineview;

import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.views.contentoutline.ContentOutline;

/**
 * The purpose of this class is to fix the tooltip for the Outline view
 */
public class DesignerOutlineView extends ContentOutline {

    /**
     * Sets the tooltip before the default page is built so the view shows the localized Outline
     * label instead of the inherited one.
     */
    @Override
    protected IPage createDefaultPage(PageBook pageBook) {
    	setTitleToolTip(ResourceHandler.getString("DesignerOutlineView.Outline"));
		return super.createDefaultPage(pageBook);
	}

}
