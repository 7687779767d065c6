/*
 * Turns one call-menu extension configuration element into a menu action. The constructor reads
 * id, displayName and enabled, loads an icon through ImageCache under the given bundle id, and
 * instantiates the element's "class" attribute as the CallMenuActionRunnable delegate. The icon
 * comes from the current theme via setThemeIcons or from element attributes via setIcons.
 */
package com.ibm.collaboration.realtime.telephony.ui.menu.extension;

import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.themes.ITheme;

public class CallMenuAction
{
	 private final String id;
	 private final String label;
	 private Image image;
	 private boolean enabled;
	 private final IConfigurationElement element;
	 /**
	  * Null when the "class" extension could not be created or cast, so callers of getRunnable
	  * must handle null.
	  */
	 private  CallMenuActionRunnable delegate;
	 private static final Logger logger = Logger.getLogger(CallMenuAction.class.getName());
  
	public CallMenuAction(String bundleId, IConfigurationElement element) 
	{
	  this.element = element;
	  this.id = element.getAttribute("id");
	  this.label = element.getAttribute("displayName");

	  String themeImage = null;
	  
	  ITheme currentTheme = WorkbenchAdapter.getInstance().getCurrentTheme();
	  
	  String themeDataName = element.getAttribute("themeDataName");

	  // Theme icons apply only when themeDataName is set and the active theme id matches
	  // "com.ibm.oneui.theme" ignoring case. Every other case reads icon paths straight from the
	  // element.
	  if ((themeDataName != null) && ("com.ibm.oneui.theme".equalsIgnoreCase(currentTheme.getId()))){
	    setThemeIcons(bundleId, themeDataName);
	  } else {
		setIcons(bundleId);
	    
	  }
	  String enabledValue = element.getAttribute("enabled");
	  
	  // Only the exact, case-sensitive value "true" enables the action; a missing attribute or
	  // "TRUE" leaves it disabled.
	  if ((enabledValue != null) && ("true".equals(enabledValue))) {
	    this.enabled = true;
	  }
	  else
	  {
	    this.enabled = false;
	  }
	  
	  try
	  {
	    // Any failure, including a class that does not implement CallMenuActionRunnable, is logged
	    // and leaves the delegate null instead of aborting construction.
	    this.delegate = ((CallMenuActionRunnable)element.createExecutableExtension("class"));
	  }
	  catch (Exception e)
	  {
	    if (logger.isLoggable(Level.WARNING)) {
	      logger.log(Level.WARNING, e.getMessage(), e);
	    }
	  }
	}
	
	public CallMenuActionRunnable getRunnable(){
	  return this.delegate;
	}
	
	public String getId(){
	  return this.id;
	}
	
	public String getLabel(){
	  String delegateLabel = null;
	  if (this.delegate != null) {
	    delegateLabel = this.delegate.getLabel();
	  }
	  // The delegate's label wins when non-null; otherwise displayName is used, which may itself
	  // be null.
	  return delegateLabel != null ? delegateLabel : this.label;
	}
	
	public Image getImage(){
	  return this.image;
	}
	
	public void setImage(Image image){
	  this.image = image;
	}
	
	public boolean isEnabled(){
	  return this.enabled;
	}
	
	public void setEnabled(boolean enabled){
	  this.enabled = enabled;
	}
	
	/**
	 * For each icon kind, the theme string under themeDataName, themeDataName + "Disabled" or
	 * themeDataName + "Hover" beats the matching element attribute. Each path found replaces the
	 * previous image, so with "callIcon" and "callIconHover" both defined, the hover image is
	 * kept.
	 */
	private void setThemeIcons(String bundleId, String themeDataName){
	  ITheme currentTheme = WorkbenchAdapter.getInstance().getCurrentTheme();
	  String disabledThemeImage;
	  
	  if (currentTheme != null) {
	    disabledThemeImage = currentTheme.getString(themeDataName);
	    
	    if (disabledThemeImage != null) {
	      setImage(ImageCache.getImage(bundleId, disabledThemeImage));
	    } else if ((this.element.getAttribute("image") != null) && (this.element.getAttribute("image").length() > 0)) {
	      setImage(ImageCache.getImage(bundleId, this.element.getAttribute("image")));
	    }
	    
	    String disabledImage = currentTheme.getString(themeDataName + "Disabled");
	    
	    if (disabledImage != null) {
	      setImage(ImageCache.getImage(bundleId, disabledImage));
	    } else if ((this.element.getAttribute("disabledImage") != null) && (this.element.getAttribute("disabledImage").length() > 0)) {
	      setImage(ImageCache.getImage(bundleId, this.element.getAttribute("disabledImage")));
	    }
	    
	    String hoverImage = currentTheme.getString(themeDataName + "Hover");
	    
	    if (hoverImage != null) {
	      setImage(ImageCache.getImage(bundleId, hoverImage));
	    } else if ((this.element.getAttribute("hoverImage") != null) && (this.element.getAttribute("hoverImage").length() > 0)) {
	      setImage(ImageCache.getImage(bundleId, this.element.getAttribute("hoverImage")));
	    }
	  } else if (logger.isLoggable(Level.WARNING)) {
	    logger.warning("Failed to get current theme.");
	  }
	}
	
	/**
	 * Checks image, disabledImage and hoverImage in that order, skipping null or empty values.
	 * Each later match overwrites the earlier one, so an element with image and disabledImage ends
	 * up holding the disabled icon.
	 */
	private void setIcons(String bundleId){
	  if ((this.element.getAttribute("image") != null) && (this.element.getAttribute("image").length() > 0)) {
	    setImage(ImageCache.getImage(bundleId, this.element.getAttribute("image")));
	  }
	  
	  if ((this.element.getAttribute("disabledImage") != null) && (this.element.getAttribute("disabledImage").length() > 0)) {
	    setImage(ImageCache.getImage(bundleId, this.element.getAttribute("disabledImage")));
	  }
	  
	  if ((this.element.getAttribute("hoverImage") != null) && (this.element.getAttribute("hoverImage").length() > 0)) {
	    setImage(ImageCache.getImage(bundleId, this.element.getAttribute("hoverImage")));
	  }
	}
}
