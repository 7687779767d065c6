/*
 * Applies fixed visual styles to custom toolbar, button, view form and view stack widgets. Each
 * public method gets the widget's StyledElement array, walks it in order, fills a property map for
 * each element, and hands that map to the element through setStyles. For toolbars, the properties
 * are chosen by element name and, for tool items, by pseudo-class (hover, pressed, selected,
 * hover:selected). Most colors are looked up in ColorCache by key, but the view form uses four
 * static resources created when the class is first initialized. Toolbar and button styling is
 * skipped when the caller passes false, when the display is in high contrast, or, for the
 * one-argument toolbar method, when the platform is not standalone.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.swt.swidgets.SButton;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SViewForm;
import com.ibm.rcp.swt.swidgets.SViewStack;
import com.ibm.rcp.swt.swidgets.StyledElement;
import com.ibm.rcp.swt.swidgets.StyledWidget;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Holds no per-instance state, and every method is static. The only shared state is the four view
 * form resources declared further down.
 */
public class STStyleManager {
	
	/**
	 * Always call this method from the UI thread
	 * 
	 * 
	 * @param bar
	 */
	public static void setActionBarStyle(SToolBar bar) {
		// Outside standalone mode the method returns before reading any elements, so the toolbar
		// keeps whatever styles it already had.
		if(!PlatformUtil.isStandalone()){
			return;
		}
		
		// A new map is built for each element, so properties set for one element are never carried
		// over into the next element's call to setStyles.
		HashMap<String, Object> itemHash = null;
		StyledElement[] styledElements = bar.getStyledElements();
		for (int i = 0; i < styledElements.length; i++) {
			itemHash = new HashMap<String, Object>();

			// Elements are matched by exact, case-sensitive name. Calling equals on the literal
			// means a null name simply fails the match instead of throwing.
			if ("toolitem".equals(styledElements[i].getElementName())) {
				
				// In this overload, hover, pressed, selected and hover:selected all get the same
				// result: a one-pixel border on all four sides in the TAB_TOOLBAR_HOVER_EDGE
				// color. No background is set here, unlike the two-argument overload.
				if("hover".equals(styledElements[i].getPseudoClassName())){
					itemHash.put("BOTTOM_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("TOP_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("LEFT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("RIGHT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					// Each border width is passed as a Point with both coordinates set to the same
					// value. Here that value is 1 for every side.
					itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_TOP_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_LEFT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY",
							new Point(1,1));
				}else if("pressed".equals(styledElements[i].getPseudoClassName())){
					itemHash.put("BOTTOM_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("TOP_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("LEFT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("RIGHT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_TOP_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_LEFT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY",
							new Point(1,1));
				}else if("selected".equals(styledElements[i].getPseudoClassName())){
					itemHash.put("BOTTOM_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("TOP_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("LEFT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("RIGHT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_TOP_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_LEFT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY",
							new Point(1,1));
				}else if("hover:selected".equals(styledElements[i].getPseudoClassName())){
					itemHash.put("BOTTOM_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("TOP_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("LEFT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("RIGHT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_TOP_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_LEFT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY",
							new Point(1,1));
				}else{
					// Any other pseudo-class, including null, only sets COLOR_PROPERTY, and it
					// takes the TEXT_BACKGROUND key.
					itemHash.put("COLOR_PROPERTY",
						ColorCache.getColor("TEXT_BACKGROUND"));
				}
				
			}else if("toolbar".equals(styledElements[i].getElementName())){
				// Both gradient stops use the same color key, so the fill runs from one color to
				// the same color. Square corners, five units of left padding and zero border
				// widths follow.
				itemHash.put(
						"BACKGROUND_GRADIENT_COLOR_PROPERTY",
						new Color[] {
								ColorCache.getColor("TOP_MATTER_STATUS_TOOL_BAR_BACKGROUND"),
								ColorCache.getColor("TOP_MATTER_STATUS_TOOL_BAR_BACKGROUND") });
				itemHash.put("BORDER_RADIUS_PROPERTY", new Point(0,0));
				itemHash.put("PADDING_LEFT_PROPERTY", new Point(5,5));
				itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY",
						new Point(0,0));
				itemHash.put("BORDER_TOP_WIDTH_PROPERTY",
						new Point(0,0));
				itemHash.put("BORDER_LEFT_WIDTH_PROPERTY",
						new Point(0,0));
				itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY",
						new Point(0,0));
			
			}

			// This runs for every element. An element named neither toolitem nor toolbar receives
			// an empty map.
			styledElements[i].setStyles(itemHash);
	
		}
	}
	
	/**
	 * 
	 * Always call this method from the UI thread
	 * 
	 * @param bar
	 * @param enableStyling
	 */
	public static void setActionBarStyle(SToolBar bar, boolean enableStyling){
		// Passing false leaves every element of the bar untouched.
		if(!enableStyling){
			return;
		}
		
		// In high contrast mode no styles are applied, so the toolbar keeps the platform's own
		// appearance.
		boolean isHC = Display.getDefault().getHighContrast();
		if(isHC){
			return;
		}
		
		// Each one-element array holds 100 and is stored next to a two-color gradient array. The
		// same array object is put into the map of every matching element in this call.
		Float[] hoverPercent = {new Float(100)};
		Float[] pressedPercent = {new Float(100)};
		Float[] selectedPercent = {new Float(100)};
		
		HashMap<String, Object> itemHash = null;
		StyledElement[] styledElements = bar.getStyledElements();
		for (int i = 0; i < styledElements.length; i++) {
			itemHash = new HashMap<String, Object>();

			if ("toolitem".equals(styledElements[i].getElementName())) {
				
				// Hover and pressed build identical maps: the hover background as gradient and
				// plain background, a one-pixel border in the hover edge color, and corner radius
				// 3.
				if("hover".equals(styledElements[i].getPseudoClassName())){
					itemHash.put(
							"BACKGROUND_GRADIENT_COLOR_PROPERTY",
							new Color[] {
									ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"),
									ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND") });
					itemHash.put(
							"BACKGROUND_GRADIENT_PERCENT_PROPERTY",
							hoverPercent);
					itemHash.put("BACKGROUND_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"));
					itemHash.put("BOTTOM_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("TOP_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("LEFT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("RIGHT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_TOP_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_LEFT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RADIUS_PROPERTY",
							new Point(3,3));
				}else if("pressed".equals(styledElements[i].getPseudoClassName())){
					itemHash.put(
							"BACKGROUND_GRADIENT_COLOR_PROPERTY",
							new Color[] {
									ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"),
									ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND") });
					itemHash.put(
							"BACKGROUND_GRADIENT_PERCENT_PROPERTY",
							pressedPercent);
					itemHash.put("BACKGROUND_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"));
					itemHash.put("BOTTOM_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("TOP_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("LEFT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("RIGHT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_TOP_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_LEFT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RADIUS_PROPERTY",
							new Point(3,3));
				}else if("selected".equals(styledElements[i].getPseudoClassName())){
					itemHash.put(
							"BACKGROUND_GRADIENT_COLOR_PROPERTY",
							new Color[] {
									ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND"),
									ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND") });
					itemHash.put(
							"BACKGROUND_GRADIENT_PERCENT_PROPERTY",
							selectedPercent);
					itemHash.put("BACKGROUND_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND"));
					itemHash.put("BOTTOM_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
					itemHash.put("TOP_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
					itemHash.put("LEFT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
					itemHash.put("RIGHT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
					itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_TOP_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_LEFT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RADIUS_PROPERTY",
							new Point(3,3));
				}else if("hover:selected".equals(styledElements[i].getPseudoClassName())){
					itemHash.put(
							"BACKGROUND_GRADIENT_COLOR_PROPERTY",
							new Color[] {
									ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND"),
									ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND") });
					itemHash.put(
							"BACKGROUND_GRADIENT_PERCENT_PROPERTY",
							selectedPercent);
					itemHash.put("BACKGROUND_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND"));
					itemHash.put("BOTTOM_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
					itemHash.put("TOP_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
					itemHash.put("LEFT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
					itemHash.put("RIGHT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
					itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_TOP_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_LEFT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RADIUS_PROPERTY",
							new Point(3,3));
				}
				
			}else if("toolbar".equals(styledElements[i].getElementName())){
				// The toolbar element gets a plain background, top and bottom borders one unit
				// wide in TAB_TOOLBAR_BORDER_TOP, no side borders and square corners. A toolitem
				// whose pseudo-class matched none of the four branches gets no properties at all.
				itemHash.put(
						"BACKGROUND_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_GRADIENT_BOTTOM"));
				itemHash.put("BOTTOM_BORDER_COLOR_PROPERTY",
						ColorCache.getColor("TAB_TOOLBAR_BORDER_TOP"));
				itemHash.put("TOP_BORDER_COLOR_PROPERTY",
						ColorCache.getColor("TAB_TOOLBAR_BORDER_TOP"));
				itemHash.put("LEFT_BORDER_COLOR_PROPERTY",
						ColorCache.getColor("TAB_TOOLBAR_BORDER_TOP"));
				itemHash.put("RIGHT_BORDER_COLOR_PROPERTY",
						ColorCache.getColor("TAB_TOOLBAR_BORDER_TOP"));
				itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY",
						new Point(1,1));
				itemHash.put("BORDER_TOP_WIDTH_PROPERTY",
						new Point(1,1));
				itemHash.put("BORDER_LEFT_WIDTH_PROPERTY",
						new Point(0,0));
				itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY",
						new Point(0,0));
				itemHash.put("BORDER_RADIUS_PROPERTY", new Point(0,0));
				
				// Padding is added only when the toolbar element is at index 0. With elements
				// [toolbar, toolitem], it gets five units of left padding; if the toolbar element
				// sat at index 2, it would get none.
				if(i == 0)
					itemHash.put("PADDING_LEFT_PROPERTY", new Point(5,5));
			}

			// Unmatched elements, including a toolitem with a null pseudo-class, are passed an
			// empty map.
			styledElements[i].setStyles(itemHash);
	
		}
	}
	
	/**
	 * Works like the two-argument setActionBarStyle, with the same enable and high contrast checks
	 * and the same tool item branches. The toolbar element is styled differently: border colors
	 * come from TAB_TOOLBAR_BORDER, all four border widths are zero, and the first element gets
	 * four units of left padding instead of five.
	 */
	public static void setRichTextBarStyle(SToolBar bar, boolean enableStyling){
		if(!enableStyling){
			return;
		}
		
		// When the display reports high contrast, the method returns before any element is read.
		boolean isHC = Display.getDefault().getHighContrast();
		if(isHC){
			return;
		}
		
		// All three arrays hold 100, the same value the action bar method uses. Hover:selected
		// below again shares selectedPercent.
		Float[] hoverPercent = {new Float(100)};
		Float[] pressedPercent = {new Float(100)};
		Float[] selectedPercent = {new Float(100)};
		
		HashMap<String, Object> itemHash = null;
		StyledElement[] styledElements = bar.getStyledElements();
		for (int i = 0; i < styledElements.length; i++) {
			itemHash = new HashMap<String, Object>();

			if ("toolitem".equals(styledElements[i].getElementName())) {
				
				// Hover and pressed use identical keys, widths and a corner radius of 3, the same
				// as the action bar version.
				if("hover".equals(styledElements[i].getPseudoClassName())){
					itemHash.put(
							"BACKGROUND_GRADIENT_COLOR_PROPERTY",
							new Color[] {
									ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"),
									ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND") });
					itemHash.put(
							"BACKGROUND_GRADIENT_PERCENT_PROPERTY",
							hoverPercent);
					itemHash.put("BACKGROUND_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"));
					itemHash.put("BOTTOM_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("TOP_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("LEFT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("RIGHT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_TOP_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_LEFT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RADIUS_PROPERTY",
							new Point(3,3));
				}else if("pressed".equals(styledElements[i].getPseudoClassName())){
					itemHash.put(
							"BACKGROUND_GRADIENT_COLOR_PROPERTY",
							new Color[] {
									ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"),
									ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND") });
					itemHash.put(
							"BACKGROUND_GRADIENT_PERCENT_PROPERTY",
							pressedPercent);
					itemHash.put("BACKGROUND_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"));
					itemHash.put("BOTTOM_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("TOP_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("LEFT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("RIGHT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
					itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_TOP_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_LEFT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RADIUS_PROPERTY",
							new Point(3,3));
				}else if("selected".equals(styledElements[i].getPseudoClassName())){
					itemHash.put(
							"BACKGROUND_GRADIENT_COLOR_PROPERTY",
							new Color[] {
									ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND"),
									ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND") });
					itemHash.put(
							"BACKGROUND_GRADIENT_PERCENT_PROPERTY",
							selectedPercent);
					itemHash.put("BACKGROUND_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND"));
					itemHash.put("BOTTOM_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
					itemHash.put("TOP_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
					itemHash.put("LEFT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
					itemHash.put("RIGHT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
					itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_TOP_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_LEFT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RADIUS_PROPERTY",
							new Point(3,3));
				}else if("hover:selected".equals(styledElements[i].getPseudoClassName())){
					itemHash.put(
							"BACKGROUND_GRADIENT_COLOR_PROPERTY",
							new Color[] {
									ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND"),
									ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND") });
					itemHash.put(
							"BACKGROUND_GRADIENT_PERCENT_PROPERTY",
							selectedPercent);
					itemHash.put("BACKGROUND_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND"));
					itemHash.put("BOTTOM_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
					itemHash.put("TOP_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
					itemHash.put("LEFT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
					itemHash.put("RIGHT_BORDER_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
					itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_TOP_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_LEFT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY",
							new Point(1,1));
					itemHash.put("BORDER_RADIUS_PROPERTY",
							new Point(3,3));
				}
				
			}else if("toolbar".equals(styledElements[i].getElementName())){
				// The toolbar background uses the same key as the action bar. Border colors are
				// set even though every width below is zero.
				itemHash.put(
						"BACKGROUND_COLOR_PROPERTY",
							ColorCache.getColor("TAB_TOOLBAR_GRADIENT_BOTTOM"));
				itemHash.put("BOTTOM_BORDER_COLOR_PROPERTY",
						ColorCache.getColor("TAB_TOOLBAR_BORDER"));
				itemHash.put("TOP_BORDER_COLOR_PROPERTY",
						ColorCache.getColor("TAB_TOOLBAR_BORDER"));
				itemHash.put("LEFT_BORDER_COLOR_PROPERTY",
						ColorCache.getColor("TAB_TOOLBAR_BORDER"));
				itemHash.put("RIGHT_BORDER_COLOR_PROPERTY",
						ColorCache.getColor("TAB_TOOLBAR_BORDER"));
				// All four widths are zero here, while the action bar keeps one-unit top and
				// bottom borders.
				itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY",
						new Point(0,0));
				itemHash.put("BORDER_TOP_WIDTH_PROPERTY",
						new Point(0,0));
				itemHash.put("BORDER_LEFT_WIDTH_PROPERTY",
						new Point(0,0));
				itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY",
						new Point(0,0));
				itemHash.put("BORDER_RADIUS_PROPERTY", new Point(0,0));
				
				// As in the action bar method, padding depends on the toolbar element being first
				// in the array, but the value here is 4.
				if(i == 0)
					itemHash.put("PADDING_LEFT_PROPERTY", new Point(4,4));
			}

			// Every element is passed a map, so tool items in other states and unnamed elements
			// receive an empty one.
			styledElements[i].setStyles(itemHash);
	
		}
	}
	

	public static void setStyles(StyledWidget widget) {
		if (!PlatformUtil.isStandalone()){
			return;
		}
	}
	
	/**
	 * Disabled styling or high contrast stops the method before any element is touched. Otherwise
	 * every element is styled the same way.
	 */
	public static void setButtonStyle(SButton button, boolean enableStyling){
		if(!enableStyling){
			return;
		}
		
		boolean isHC = Display.getDefault().getHighContrast();
		if(isHC){
			return;
		}
		
		HashMap<String, Object> itemHash = null;
		StyledElement[] styledElements = button.getStyledElements();
		for (int i = 0; i < styledElements.length; i++) {
			itemHash = new HashMap<String, Object>();

			// No element name or pseudo-class is checked, so every element, in every state, gets
			// the same two-stop gradient from WINDOW_STATUS_BACKGROUND to
			// WINDOW_STATUS_BACKGROUND2. Unlike the toolbar maps, no gradient percent array is
			// supplied.
			itemHash.put(
					"BACKGROUND_GRADIENT_COLOR_PROPERTY",
					new Color[] {
							ColorCache.getColor("WINDOW_STATUS_BACKGROUND"),
							ColorCache.getColor("WINDOW_STATUS_BACKGROUND2") });
			
			styledElements[i].setStyles(itemHash);
	
		}
	}
	
	/**
	 * Static initializers run when the class is first used by any of its methods. These four
	 * resources are therefore created even by a call that only styles a toolbar, and they are then
	 * shared by every view form styled afterwards. The background is the RGB triple 220, 220, 220.
	 */
	private static final Color VIEWFORM_BACKGROUND_COLOR = new Color(Display.getDefault(), 220, 220, 220);
	/**
	 * Title text is drawn in the RGB triple 72, 72, 72 on the lighter background above.
	 */
	private static final Color VIEWFORM_TEXT_COLOR = new Color(Display.getDefault(), 72, 72, 72);
	/**
	 * A bold 13-point Arial font, created on the default display alongside the colors.
	 */
	private static final Font VIEWFORM_TEXT_FONT = new Font(Display.getDefault(), "Arial", 13, SWT.BOLD);
	/**
	 * The menu icon is loaded from the plugin's image descriptor for menu_normal.png, and a single
	 * image is created from it and reused.
	 */
	private static final Image VIEWFORM_MENU_ICON = UiPlugin.getDefault().getImageDescriptor("images/oneui/menu_normal.png").createImage();
	/**
	 * This method has no enable flag, high contrast check or standalone check. Only elements named
	 * title or menuButton are passed to setStyles; all others are skipped entirely rather than
	 * given an empty map.
	 */
	public static void setViewFormStyles(SViewForm topChat) {
		HashMap<String, Object> itemHash = null;
		StyledElement[] styledElements = topChat.getStyledElements();
		for (int i = 0; i < styledElements.length; i++) {
			itemHash = new HashMap<String, Object>();

			// The title gets the shared background, square corners, text color and font. Because
			// the Color and Font objects are static, every view form title refers to the same
			// instances.
			if("title".equals(styledElements[i].getElementName())){			
				itemHash.put("BACKGROUND_COLOR_PROPERTY", VIEWFORM_BACKGROUND_COLOR);
				itemHash.put("BORDER_RADIUS_PROPERTY", new Point(0, 0));
				itemHash.put("COLOR_PROPERTY", VIEWFORM_TEXT_COLOR);
				itemHash.put("FONT_PROPERTY", VIEWFORM_TEXT_FONT);
				styledElements[i].setStyles(itemHash);
			} else if ("menuButton".equals(styledElements[i].getElementName())) {	
				// The menu button only receives the shared icon image, set through
				// LIST_STYLE_IMAGE_PROPERTY.
				itemHash.put("LIST_STYLE_IMAGE_PROPERTY", VIEWFORM_MENU_ICON);
				styledElements[i].setStyles(itemHash);
			}
		}
	}

	/**
	 * Like setViewFormStyles, this runs without any enable or high contrast checks and skips
	 * non-matching elements instead of sending them an empty map.
	 */
	public static void setViewStackStyles(SViewStack viewStack) {
		HashMap<String, Object> itemHash = null;
		StyledElement[] styledElements = viewStack.getStyledElements();
		for (int i = 0; i < styledElements.length; i++) {
			itemHash = new HashMap<String, Object>();
			
			// The match requires a null pseudo-class, so only the base sideshelf element is
			// changed. Sideshelf elements in any pseudo-class state keep their existing styles.
			if("sideshelf".equals(styledElements[i].getElementName()) && styledElements[i].getPseudoClassName() == null){			
				// A single Point instance is stored under all four border width keys, setting
				// every side's width to zero.
				Point zeroPointBorderWidth = new Point(0,0);
				itemHash.put("BORDER_TOP_WIDTH_PROPERTY", zeroPointBorderWidth);
				itemHash.put("BORDER_LEFT_WIDTH_PROPERTY", zeroPointBorderWidth);
				itemHash.put("BORDER_BOTTOM_WIDTH_PROPERTY", zeroPointBorderWidth);
				itemHash.put("BORDER_RIGHT_WIDTH_PROPERTY", zeroPointBorderWidth);
				styledElements[i].setStyles(itemHash);
			}
		}
	}
}
