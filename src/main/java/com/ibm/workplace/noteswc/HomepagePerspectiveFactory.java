/*
 * Defines a perspective whose whole page is the home page view, with the editor area hidden.
 */
package com.ibm.workplace.noteswc;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective factory responsible for an initial, sticky layout
 * for the home page.
 */
public class HomepagePerspectiveFactory implements IPerspectiveFactory {

  public static final String HOME_PERSPECTIVE_ID = "com.ibm.workplace.noteswc.homepage.perspective";
  public static final String  HOMEPAGE_VIEW_ID           = "com.ibm.workplace.noteswc.views.NotesHomepage";

  public void createInitialLayout(IPageLayout layout) {
    String editorArea = layout.getEditorArea();
    // The view is standalone without a title bar, and the ratio 1.00f gives it all of the space
    // relative to the editor area.
    layout.addStandaloneView(HOMEPAGE_VIEW_ID, false, IPageLayout.TOP, 1.00f, editorArea);
    layout.setEditorAreaVisible(false);

  }
}
