/*
 * Gathers, as constants of an interface, the server-relative paths of the images, scripts and
 * stylesheets that rendering code points browsers at. Fields of an interface are implicitly
 * public, static and final, so callers read them as ResourceLocation.NAME without implementing it.
 * Every path begins with /.ibmxspres/. Images sit under global/theme/common/images, and the
 * JavaScript and CSS sit under dojoroot. The trailing $NON-NLS-1$ markers tell Eclipse
 * externalization tools that the string is not text to translate. Changing a value changes the URL
 * emitted, so the file must exist at the new path.
 */
package com.ibm.xsp.resource;

/**
 * Holds the location of the resources used in the xsp framework.
 */
public interface ResourceLocation {

    //
    // Viewpager Images
    //
    static final String VIEW_PAGER_BUTTON_LEFT = "/.ibmxspres/global/theme/common/images/Buttons_Left.gif"; // $NON-NLS-1$ 
    /**
     * The left, right, first and last buttons share one folder and a Buttons_ prefix; only the
     * direction word differs.
     */
    static final String VIEW_PAGER_BUTTON_RIGHT = "/.ibmxspres/global/theme/common/images/Buttons_Right.gif"; // $NON-NLS-1$ 
    static final String VIEW_PAGER_BUTTON_FIRST = "/.ibmxspres/global/theme/common/images/Buttons_First.gif"; // $NON-NLS-1$ 
    static final String VIEW_PAGER_BUTTON_LAST = "/.ibmxspres/global/theme/common/images/Buttons_Last.gif"; // $NON-NLS-1$ 
    static final String VIEW_PAGER_BUTTON_GO = "/.ibmxspres/global/theme/common/images/Buttons_Go.gif"; // $NON-NLS-1$   
    /**
     * Right-to-left counterpart of the Go button, held under a different file name rather than a
     * Buttons_ name.
     */
    static final String VIEW_PAGER_BUTTON_GO_RTL = "/.ibmxspres/global/theme/common/images/xsp_1.gif";
    
    //
    // dataview images
    //
    static final String VIEW_COLUMN_COLLAPSE = "/.ibmxspres/global/theme/common/images/collapse.gif"; // $NON-NLS-1$   
    static final String VIEW_COLUMN_EXPAND = "/.ibmxspres/global/theme/common/images/expand.gif"; // $NON-NLS-1$  
    /**
     * Expand image for right-to-left layouts; collapse has no RTL variant here, so one image
     * serves both directions.
     */
    static final String VIEW_COLUMN_EXPAND_RTL = "/.ibmxspres/global/theme/common/images/expand_rtl.gif"; // $NON-NLS-1$  
    /**
     * Leaf entries point at transparent.gif instead of a visible icon.
     */
    static final String VIEW_COLUMN_LEAF = "/.ibmxspres/global/theme/common/images/transparent.gif"; // $NON-NLS-1$  
    /**
     * The sort images cover no sort, both-way ascending and descending, normal and reverse; the
     * two RESORT constants below use the sort_*_align files.
     */
    static final String VIEW_COLUMN_SORT_NONE = "/.ibmxspres/global/theme/common/images/sort_none.gif"; // $NON-NLS-1$
    static final String VIEW_COLUMN_SORT_BOTH_ASCENDING = "/.ibmxspres/global/theme/common/images/sort_both_ascending.gif"; // $NON-NLS-1$  
    static final String VIEW_COLUMN_SORT_BOTH_DESCENDING = "/.ibmxspres/global/theme/common/images/sort_both_descending.gif"; // $NON-NLS-1$  
    static final String VIEW_COLUMN_SORT_NORMAL = "/.ibmxspres/global/theme/common/images/sort_normal.gif"; // $NON-NLS-1$  
    static final String VIEW_COLUMN_SORT_REVERSE = "/.ibmxspres/global/theme/common/images/sort_reverse.gif"; // $NON-NLS-1$  
    static final String VIEW_COLUMN_RESORT_ASCENDING = "/.ibmxspres/global/theme/common/images/sort_asc_align.gif"; // $NON-NLS-1$   
    static final String VIEW_COLUMN_RESORT_DESCENDING = "/.ibmxspres/global/theme/common/images/sort_desc_align.gif"; // $NON-NLS-1$  

    //
    // Section Images
    //
    static final String SECTION_EXPANDED = "/.ibmxspres/global/theme/common/images/section_expanded.gif"; // $NON-NLS-1$
    static final String SECTION_COLLAPSED = "/.ibmxspres/global/theme/common/images/section_collapsed.gif"; // $NON-NLS-1$  
    /**
     * Collapsed section image for right-to-left layouts; the expanded image has no RTL variant.
     */
    static final String SECTION_COLLAPSED_RTL = "/.ibmxspres/global/theme/common/images/section_collapsed_rtl.gif"; // $NON-NLS-1$
    
    //
    // Dialog Images
    //
    static final String DIALOG_TITLE_BAR = "/.ibmxspres/global/theme/common/images/dialog_title_bar.gif"; // $NON-NLS-1$
    static final String DIALOG_TITLE_CLOSE_BUTTON = "/.ibmxspres/global/theme/common/images/dialog_title_closebtn.gif"; // $NON-NLS-1$

    static final String DELETE_BUTTON = "/.ibmxspres/global/theme/common/images/delete_button.gif"; // $NON-NLS-1$

    //
    // Pager images
    //
    static final String PAGER_FIRST = "/.ibmxspres/global/theme/common/images/PagerArrowhead2-L.png"; // $NON-NLS-1$
    /**
     * Each pager image has a _d twin for its disabled state. Files with -L serve first and
     * previous, files without it serve next and last, and an Arrowhead2 name marks first and last.
     * Unlike most images here, these are PNG files.
     */
    static final String PAGER_FIRST_DISABLED = "/.ibmxspres/global/theme/common/images/PagerArrowhead2-L_d.png"; // $NON-NLS-1$
    static final String PAGER_PREVIOUS = "/.ibmxspres/global/theme/common/images/PagerArrowhead-L.png"; // $NON-NLS-1$
    static final String PAGER_PREVIOUS_DISABLED = "/.ibmxspres/global/theme/common/images/PagerArrowhead-L_d.png"; // $NON-NLS-1$
    static final String PAGER_NEXT = "/.ibmxspres/global/theme/common/images/PagerArrowhead.png"; // $NON-NLS-1$
    static final String PAGER_NEXT_DISABLED = "/.ibmxspres/global/theme/common/images/PagerArrowhead_d.png"; // $NON-NLS-1$
    static final String PAGER_LAST = "/.ibmxspres/global/theme/common/images/PagerArrowhead2.png"; // $NON-NLS-1$
    static final String PAGER_LAST_DISABLED = "/.ibmxspres/global/theme/common/images/PagerArrowhead2_d.png"; // $NON-NLS-1$
    
    /**
     * The five icon constants follow one iconX.gif pattern in the same folder.
     */
    static final String PDF_IMAGE =   "/.ibmxspres/global/theme/common/images/iconPDF.gif"; // $NON-NLS-1$
    static final String PPT_IMAGE =   "/.ibmxspres/global/theme/common/images/iconPPT.gif"; // $NON-NLS-1$
    static final String WORD_IMAGE =  "/.ibmxspres/global/theme/common/images/iconWord.gif"; // $NON-NLS-1$
    static final String IMAGE_IMAGE = "/.ibmxspres/global/theme/common/images/iconImage.gif"; // $NON-NLS-1$
    static final String FILE_IMAGE =  "/.ibmxspres/global/theme/common/images/iconFile.gif"; // $NON-NLS-1$
    /**
     * A 1x1 GIF, a different file from the transparent.gif used by VIEW_COLUMN_LEAF.
     */
    static final String TRANSPARENT_IMAGE = "/.ibmxspres/global/theme/common/images/1x1.gif"; // $NON-NLS-1$
    static final String TRASH_IMAGE = "/.ibmxspres/global/theme/common/images/trash.gif"; // $NON-NLS-1$

    
    
    //
    // Tab panel images 
    //
    static final String TABPANEL_LEFT = "/.ibmxspres/global/theme/common/images/leftTab.gif"; // $NON-NLS-1$   
    /**
     * Tab panel images come in left and right halves, each with plain, Selected and Hover files.
     */
    static final String TABPANEL_RIGHT = "/.ibmxspres/global/theme/common/images/rightTab.gif"; // $NON-NLS-1$  
    static final String TABPANEL_LEFT_SELECTED = "/.ibmxspres/global/theme/common/images/leftTabSelected.gif"; // $NON-NLS-1$     
    static final String TABPANEL_RIGHT_SELECTED = "/.ibmxspres/global/theme/common/images/rightTabSelected.gif"; // $NON-NLS-1$  
    static final String TABPANEL_LEFT_HOVER = "/.ibmxspres/global/theme/common/images/leftTabHover.gif"   ; // $NON-NLS-1$
    static final String TABPANEL_RIGHT_HOVER = "/.ibmxspres/global/theme/common/images/rightTabHover.gif"; // $NON-NLS-1$  





    //
    // Client side javascripts 
    //
    static final String XSP_CLIENT_LITE = "/.ibmxspres/dojoroot/ibm/xsp/widget/layout/xspClientLite.js"; // $NON-NLS-1$
    /**
     * The lite and Dojo client scripts sit in widget/layout, while the two layer scripts sit one
     * level deeper in layers/, and one of them reuses the xspClientDojo.js file name.
     */
    static final String XSP_CLIENT_DOJO = "/.ibmxspres/dojoroot/ibm/xsp/widget/layout/xspClientDojo.js"; // $NON-NLS-1$
    static final String XSP_CLIENT_DOJO_LAYER = "/.ibmxspres/dojoroot/ibm/xsp/widget/layout/layers/xspClientDojo.js"; // $NON-NLS-1$
    static final String XSP_CLIENTUI_DOJO_LAYER = "/.ibmxspres/dojoroot/ibm/xsp/widget/layout/layers/xspClientDojoUI.js"; // $NON-NLS-1$

    //
    // Dojo Js/Css
    //
    static final String DOJO_JS = "/.ibmxspres/dojoroot/dojo/dojo.js"; // $NON-NLS-1$
    /**
     * Core Dojo loader script and the base Dojo and Dijit stylesheets, all under dojoroot.
     */
    static final String DOJO_CSS = "/.ibmxspres/dojoroot/dojo/resources/dojo.css"; // $NON-NLS-1$
    static final String DIJIT_CSS = "/.ibmxspres/dojoroot/dijit/themes/dijit.css"; // $NON-NLS-1$


}
