/*
 * Builds style property maps for the styled elements of an SToolBar and hands each map to its
 * element. styleRoomToolbar fills a shared static ColorRegistry on its first call, then walks the
 * toolbar's styled elements and sends each one, by element name, to one of three private builders.
 * Each builder makes a fresh map per element and passes it to setStyles. Colors come from two
 * places: fixed RGB values put into the registry here, and named colors looked up through
 * ColorCache.
 */
package com.ibm.collaboration.realtime.telephony.ui.widgets;

import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.StyledElement;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Holds only static members, so callers style toolbars without creating an instance; the registry
 * and the initialized flag are shared by every toolbar styled.
 */
public class SToolbarStyleService {

  /**
   * Element names compared with StyledElement.getElementName to pick a builder.
   */
  public static final String TOOLITEM = "toolitem";
  public static final String TOOLBAR = "toolbar";
  public static final String TOOLITEMEXT = "toolitemext";

  /**
   * Pseudo-class names that select a state branch in styleToolItem; the disabled branch compares
   * the same literal text rather than this constant.
   */
  public static final String HOVER = "hover";
  public static final String PRESSED = "pressed";
  public static final String SELECTED = "selected";
  public static final String DISABLED = "disabled";
  public static final String HOVER_SELECTED = "hover:selected"; 

  /**
   * Keys into the registry; they must match the keys put in initializeRegistry, or registry.get
   * has no entry to resolve.
   */
  private static final String HOVER_BACKGROUND_COLOR = "hoverBackgroundColor";
  private static final String HOVER_OUTLINE_COLOR = "hoverOutlineColor";
  private static final String HOVER_TEXT_COLOR = "hoverTextColor";
  /**
   * Created when the class loads, so loading it calls Display.getDefault(); the registry turns
   * each stored RGB into a Color when that key is first fetched.
   */
  private static ColorRegistry registry = new ColorRegistry(Display.getDefault());
  /**
   * Set by initializeRegistry and checked by styleRoomToolbar, so the registry is filled on the
   * first styling call.
   */
  private static boolean initialized = false;

  /**
   * Public, so it may also be called before any toolbar is styled. The flag is set before the
   * puts, and textColor is lighter on Mac (200 per channel) than elsewhere (179).
   */
  public static void initializeRegistry() {
    initialized = true;
    if (OSUtils.isMac()) {
      registry.put("textColor", new RGB(200, 200, 200));
    } else {
      registry.put("textColor", new RGB(179, 179, 179));
    }
    registry.put("backgroundColor", new RGB(0, 255, 255));
    registry.put("toolbarColor", new RGB(28, 28, 28));
    registry.put("hoverBackgroundColor", new RGB(80, 80, 80));
    registry.put("hoverOutlineColor", new RGB(90, 90, 90));
    registry.put("hoverTextColor", new RGB(255, 255, 255));
    registry.put("disabledTextColor", new RGB(100, 100, 100));
  }

  public static void styleRoomToolbar(SToolBar toolbar) {
    
    // Without this step the registry.get calls in the builders would find none of the keys below.
    if (initialized == false)
      initializeRegistry();
    
    // Elements whose name matches none of the three constants keep whatever styles they already
    // had.
    for (StyledElement element : toolbar.getStyledElements()) {
      String elementName = element.getElementName();

      // Each element's name must be non-null, since equals is called on it.
      if (elementName.equals(TOOLITEM)) {
        styleToolItem(element);
      } else if (elementName.equals(TOOLBAR)) {
        styleToolBar(element);
      } else if (elementName.equals(TOOLITEMEXT)) {
        styleToolItemExt(element);
      }
    }
  }



  /**
   * A null pseudo-class is treated as the base state. A name matching no branch leaves the map
   * empty, and that empty map is still passed to setStyles.
   */
  private static void styleToolItem(StyledElement element) {
    
    String pseudoClassName = element.getPseudoClassName();
    if (pseudoClassName == null)
      pseudoClassName = "";
    Map<String, Object> styles = new HashMap<String, Object>();

    // Base state: transparent background with the plain text color, and no borders set.
    if (pseudoClassName.equals("")) {
      styles.put("BACKGROUND_COLOR_TRANSPARENT_PROPERTY", true);
      styles.put("COLOR_PROPERTY", registry.get("textColor"));
    } else if (pseudoClassName.equals(HOVER)) {
      // Both gradient stops use the same color over 100 percent, which gives a uniform fill; the
      // plain background color is also set, from the registry.
      styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[]{
        ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"),
        ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND")});
      styles.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY",
          new Float[]{new Float(100)});
      styles.put("BACKGROUND_COLOR_PROPERTY",
          registry.get(HOVER_BACKGROUND_COLOR));
      styles.put("COLOR_PROPERTY", registry.get(HOVER_TEXT_COLOR));
      styles.put("BOTTOM_BORDER_COLOR_PROPERTY",
          registry.get(HOVER_OUTLINE_COLOR));
      styles.put("TOP_BORDER_COLOR_PROPERTY",
          registry.get(HOVER_OUTLINE_COLOR));
      styles.put("LEFT_BORDER_COLOR_PROPERTY",
          registry.get(HOVER_OUTLINE_COLOR));
      styles.put("RIGHT_BORDER_COLOR_PROPERTY",
          registry.get(HOVER_OUTLINE_COLOR));
      // One-pixel border on each side, with a corner radius of 3.
      styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
      
    } else if (pseudoClassName.equals(PRESSED)) {
      // Pressed puts the same keys and values as hover; only the order of the puts differs.
      styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[]{
        ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"),
        ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND")});
      styles.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY",
          new Float[]{new Float(100)});
      styles.put("BACKGROUND_COLOR_PROPERTY",
          registry.get(HOVER_BACKGROUND_COLOR));
      styles.put("BOTTOM_BORDER_COLOR_PROPERTY",
          registry.get(HOVER_OUTLINE_COLOR));
      styles.put("TOP_BORDER_COLOR_PROPERTY",
          registry.get(HOVER_OUTLINE_COLOR));
      styles.put("LEFT_BORDER_COLOR_PROPERTY",
          registry.get(HOVER_OUTLINE_COLOR));
      styles.put("RIGHT_BORDER_COLOR_PROPERTY",
          registry.get(HOVER_OUTLINE_COLOR));
      styles.put("COLOR_PROPERTY", registry.get(HOVER_TEXT_COLOR));
      styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
    } else if (pseudoClassName.equals(SELECTED)) {
      // Selected takes its background and edge colors from ColorCache rather than the registry,
      // and sets no COLOR_PROPERTY, so the text color is not part of this map.
      styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[]{
        ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND"),
        ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND")});
      styles.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY",
          new Float[]{new Float(100)});
      styles.put("BACKGROUND_COLOR_PROPERTY",
          ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND"));
      styles.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
      styles.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
      styles.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
      styles.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
      styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
    } else if (pseudoClassName.equals(HOVER_SELECTED)) {
      // The gradient uses the hover-selected cache color, while BACKGROUND_COLOR_PROPERTY and the
      // borders fall back to the registry's hover values.
      styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[]{
        ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND"),
        ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND")});
      styles.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY",
          new Float[]{new Float(100)});
      styles.put("BACKGROUND_COLOR_PROPERTY",
          registry.get(HOVER_BACKGROUND_COLOR));
      styles.put("BOTTOM_BORDER_COLOR_PROPERTY",
          registry.get(HOVER_OUTLINE_COLOR));
      styles.put("TOP_BORDER_COLOR_PROPERTY",
          registry.get(HOVER_OUTLINE_COLOR));
      styles.put("LEFT_BORDER_COLOR_PROPERTY",
          registry.get(HOVER_OUTLINE_COLOR));
      styles.put("RIGHT_BORDER_COLOR_PROPERTY",
          registry.get(HOVER_OUTLINE_COLOR));
      styles.put("COLOR_PROPERTY", registry.get(HOVER_TEXT_COLOR));
      styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
      styles.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
    } else if (pseudoClassName.equals("disabled")) {
      styles.put("COLOR_PROPERTY", registry.get("disabledTextColor"));
    }
    element.setStyles(styles);
  }

  /**
   * The same map is built whatever the element's state. Borders, padding, corner radius and line
   * height are all zero, and the background is marked transparent even though a background color
   * is also given.
   */
  private static void styleToolBar(StyledElement element) {
    String psuedoElementName = element.getPseudoElementName();
    Map<String, Object> styles = new HashMap<String, Object>();
    styles.put("BACKGROUND_COLOR_TRANSPARENT_PROPERTY", true);
    styles.put("COLOR_PROPERTY", registry.get("toolbarColor"));
    styles.put("border-color", registry.get("backgroundColor"));
    styles.put("BOTTOM_BORDER_COLOR_PROPERTY", registry.get("backgroundColor"));
    styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(0, 0));
    styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(0, 0));
    styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(0, 0));
    styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(0, 0)); 
    styles.put("PADDING_BOTTOM_PROPERTY", new Point(0, 0));
    styles.put("PADDING_LEFT_PROPERTY", new Point(0, 0));
    styles.put("PADDING_RIGHT_PROPERTY", new Point(0, 0));
    styles.put("PADDING_TOP_PROPERTY", new Point(0, 0));
    styles.put("BACKGROUND_COLOR_PROPERTY", registry.get("backgroundColor"));
    styles.put("BORDER_RADIUS_PROPERTY", new Point(0, 0));
    styles.put("LINE_HEIGHT_PROPERTY", 0);
    element.setStyles(styles);
  }

  /**
   * The pseudo-class is read but plays no part in the result, so every state gets the same two
   * properties as the base tool item state.
   */
  private static void styleToolItemExt(StyledElement element) {
    String psuedoClassName = element.getPseudoClassName();
    Map<String, Object> styles = new HashMap<String, Object>();

    styles.put("BACKGROUND_COLOR_TRANSPARENT_PROPERTY", true);
    styles.put("COLOR_PROPERTY", registry.get("textColor"));

    element.setStyles(styles);
  }
}
