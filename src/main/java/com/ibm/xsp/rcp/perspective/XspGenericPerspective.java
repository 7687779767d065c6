/*
 * Lays out the generic perspective: createInitialLayout hands the page layout to defineLayout,
 * which places the standalone XSP view against the editor area, sets whether it can be closed and
 * then hides the editor area.
 */
package com.ibm.xsp.rcp.perspective;

import com.ibm.xsp.rcp.XspViewPart;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective factory to define the layout of the generic perspective.
 */
public class XspGenericPerspective implements IPerspectiveFactory {
    
    /**
     * Perspective id string; it has the same value as this class's fully qualified name.
     */
    public static final String PERSPECTIVE_ID = "com.ibm.xsp.rcp.perspective.XspGenericPerspective";
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui
     * .IPageLayout)
     */
    public void createInitialLayout(IPageLayout layout) {

        // All layout work is in the public defineLayout, so it can also be applied to a layout
        // outside createInitialLayout.
        defineLayout(layout);
    }

    public void defineLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();

        // Left
        layout.addStandaloneView(XspViewPart.VIEWID, false, IPageLayout.LEFT, 0.2f, editorArea);
        layout.getViewLayout(XspViewPart.VIEWID).setCloseable(false);
        
        layout.addStandaloneView(XspViewPart.VIEWID, false, IPageLayout.RIGHT, 0.8f, editorArea);
        // With the editor area hidden, the views take up the whole window.
        layout.setEditorAreaVisible(false);
        layout.getViewLayout(XspViewPart.VIEWID).setCloseable(true);
    }

}
