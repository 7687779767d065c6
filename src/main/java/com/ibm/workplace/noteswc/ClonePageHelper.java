package com.ibm.workplace.noteswc;

import com.ibm.rcp.topology.Navigation;
import com.ibm.rcp.topology.Page;
import com.ibm.rcp.topology.TopologyHandler;
import com.ibm.wps.app.cai.guid.GUID;

import java.util.HashMap;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Helper class for cloning pages during the process of loading a URL
 */

public class ClonePageHelper {

  /**
   * Preference name indicating whether to clone pages or not.
   */
  public static String USE_CLONE_PAGES = "com.ibm.rcp.useClonePages";

  /**
   * Keeps view contexts that are waiting for a cloned page to load, keyed by the native view
   * handle as a decimal string. Entries are only ever added here.
   */
  private static HashMap viewContext = new HashMap();

  // the topology handler
  private static TopologyHandler _topologyHandler;

  /**
   * Constructor
   */
  public ClonePageHelper() {
    // grab the TopologyHandler
    _topologyHandler = NoteswcPlugin.getDefault().getTopologyHandler();

  }

  /**
   * get the map for temporary view context objects
   * 
   * @return the view contexts, keyed by native view handle
   */
  public static HashMap getViewContexts() {
    if (viewContext == null) {
      viewContext = new HashMap();
    }
    return viewContext;
  }

  /**
   * Get the GUID of the application associates with the current perspective.
   * 
   * @return the GUID of the current application
   */
  public GUID getCurrentAppGUID() {

    // Throws NullPointerException if there is no active window, page or perspective. This assumes
    // a call on the UI thread while a perspective is open.
    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    String perspectiveId = activePage.getPerspective().getId();

    Navigation navElement = _topologyHandler.getNavigation(perspectiveId);
    if (navElement != null) {
      String app = navElement.getApplication();
      if (app != null) {
        GUID guid = new GUID(app);
        return guid;
      }
    }

    return null;
  }

  /**
   * Find the page in the current application that corresponds to the given view
   * context. If found, clone this page and hook it up.
   * 
   * @param _context
   * @return the perspective of the new page, null if the page/perspective could
   *         not be found
   * @throws Exception
   */
  public String findAndClonePage(NotesViewContext _context) throws Exception {

    GUID guid = getCurrentAppGUID();

    if (guid != null) {
      Navigation nav = _topologyHandler.getApplicationNavigationTree(guid.toString());
      if (nav == null) {
        return null;
      }

      // check the preference to see if we are supposed to use clone pages
      String[] usePages = nav.getPreference(USE_CLONE_PAGES);
      // A missing or empty preference array means cloning is off.
      if (usePages != null && usePages.length > 0) {
        String shouldUse = usePages[0];

        if ("true".equalsIgnoreCase(shouldUse)) { //$NON-NLS-1$
          // find the page that corrsponds to the view
          Page page = findPage(guid, _context.getDesignAlias());
          if (page != null) {
            // store the view context for use by the newly loaded url
            getViewContexts().put(Integer.toString(_context.getHandleNotesNative()), _context);

            HashMap newParams = new HashMap();
            // identify this view with the key being the hwnd of the view
            newParams.put("com.ibm.notes.hwndNative", Integer.toString(_context.getHandleNotesNative()));

            // make a clone and add it to the perspective
            String pdClone = clonePage(page, "com.ibm.notes.isDocumentPlaceholder", "true", newParams);
            return pdClone;
          }

        }
      }
    }
    return null;
  }

  /**
   * Find the page that matches the specified criteria
   * 
   * @param guid
   * @param aliasName
   *          - the QuerySubPageURL.aliasName query string parameter
   * @return the matching page, or null
   */
  public Page findPage(GUID guid, String aliasName) {
    Page page = null;
    if (guid != null) {
      HashMap map = new HashMap();

      map.put("com.ibm.rcp.alias", aliasName);

      // this should contain either zero or one items
      page = _topologyHandler.findPage(guid.toString(), map);

    }
    return page;
  }

  /**
   * Clone the page and attach the data for the particular view.
   * 
   * @param page
   * @return the perspetive of the new page
   */
  public String clonePage(Page page, String criteria, String criteriaValue, HashMap newParams) {

    // An empty property map means the clone keeps the original page's properties. Only the
    // criteria and parameters are new.
    HashMap pageProps = new HashMap();

    HashMap criteriaProps = new HashMap();
    criteriaProps.put(criteria, criteriaValue);

    Page clonePage = page.copy(pageProps, criteriaProps, newParams);

    return clonePage.getPerspective();
  }

}
