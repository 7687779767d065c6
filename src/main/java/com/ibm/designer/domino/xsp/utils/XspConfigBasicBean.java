/*
 * Exposes the basic settings of a custom control's configuration document as string properties.
 * Each getter reads, and each setter writes, the text at a slash path below the document's root
 * element through XspConfigUtil. Nothing is cached, so every call goes to the live DOM. The
 * control-level values sit under composite-component, and the namespace, prefix and visibility sit
 * under faces-config-extension.
 */
package com.ibm.designer.domino.xsp.utils;

import org.w3c.dom.Document;

public class XspConfigBasicBean {
	
	/**
	 * Public property-name keys for callers; no member of this class reads them, because each
	 * accessor pair uses its own path constant instead.
	 */
	public static final String COMPOSITE_NAME_ATTR = "compositeName";
	public static final String DESCRIPTION_ATTR = "description";
	public static final String DISPLAY_IN_PALETTE_ATTR = "displayInPalette";
	public static final String PALETTE_CATEGORY_ATTR = "paletteCategory";
	public static final String SMALL_ICON_ATTR = "smallIcon";
	public static final String LARGE_ICON_ATTR = "largeIcon";
	public static final String NAMESPACE_URI_ATTR = "namespaceUri";
	public static final String DEFAULT_PREFIX_ATTR = "defaultPrefix";
	public static final String RENDER_MARKUP_ATTR = "renderMarkup";
	public static final String PUBLIC_ATTR = "public"; // NLS-1$
	
	/**
	 * Paths name child elements relative to the root element and never include the root itself.
	 */
	private static final String COMPOSITE_NAME_XPATH = "composite-component/composite-name";
	private static final String COMPOSITE_TYPE_XPATH = "composite-component/component-type";
	private static final String COMPOSITE_FILE_XPATH = "composite-component/composite-file";
	private static final String DESCRIPTION_XPATH = "composite-component/description";
	private static final String PALETTE_CATEGORY_XPATH = "composite-component/composite-extension/designer-extension/category";
	private static final String SMALL_ICON_XPATH = "composite-component/icon/small-icon";
	private static final String LARGE_ICON_XPATH = "composite-component/icon/large-icon";
	private static final String NAMESPACE_URI_XPATH = "faces-config-extension/namespace-uri";
	private static final String DEFAULT_PREFIX_XPATH = "faces-config-extension/default-prefix";
	private static final String PUBLIC_XPATH = "faces-config-extension/public";
	private static final String DISPLAY_IN_PALETTE_XPATH = "composite-component/composite-extension/designer-extension/in-palette" ;
	private static final String RENDER_MARKUP_XPATH = "composite-component/composite-extension/designer-extension/render-markup" ;
	
	/**
	 * Held by reference: setters change this document in place and getters read it live, so edits
	 * made elsewhere to the same document show up here.
	 */
	private Document _xspConfigDocument;
	
	/**
	 * The document must not be null, since every accessor calls getDocumentElement() on it without
	 * a check.
	 */
	public XspConfigBasicBean(Document document) {
		this._xspConfigDocument = document;
	}
	
	/**
	 * The name of the widget.  Right now the name has to match the name of the jsp/xsp file as well.
	 */
	public String getCompositeName() {
		return XspConfigUtil.getTextValue(_xspConfigDocument.getDocumentElement(), COMPOSITE_NAME_XPATH);
	}
	public void setCompositeName(String compositeName) {
		// Name, component type and file are kept in step. For "picker", this writes composite-name
		// "picker", component-type "picker" and composite-file "/picker.xsp". No other setter
		// writes the type or file paths.
		XspConfigUtil.setTextValue(_xspConfigDocument.getDocumentElement(), COMPOSITE_NAME_XPATH, compositeName);
		XspConfigUtil.setTextValue(_xspConfigDocument.getDocumentElement(), COMPOSITE_TYPE_XPATH, compositeName);
		XspConfigUtil.setTextValue(_xspConfigDocument.getDocumentElement(), COMPOSITE_FILE_XPATH, "/"+compositeName+".xsp");
	}
	
	/**
	 * DIV or SPAN.
	 */
	public String getRenderMarkup() {	
		// Returns the stored text as is; neither this getter nor the setter restricts the value to
		// DIV or SPAN.
		return XspConfigUtil.getTextValue(_xspConfigDocument.getDocumentElement(), RENDER_MARKUP_XPATH);
	}
	public void setRenderMarkup(String renderMarkup) {
		XspConfigUtil.setTextValue(_xspConfigDocument.getDocumentElement(), RENDER_MARKUP_XPATH, renderMarkup);
	}
	
	/**
	 * The default prefix for your namespace.  ex. "lc"
	 */
	public String getDefaultPrefix() {
		// Prefix and namespace live under faces-config-extension rather than composite-component,
		// so they describe the tag library and not the single control.
		return XspConfigUtil.getTextValue(_xspConfigDocument.getDocumentElement(), DEFAULT_PREFIX_XPATH);
	}
	public void setDefaultPrefix(String defaultPrefix) {
		XspConfigUtil.setTextValue(_xspConfigDocument.getDocumentElement(), DEFAULT_PREFIX_XPATH, defaultPrefix);
	}
	
	/**
	 * The unique namespace of your tag.
	 */
	public String getNamespaceUri() {
		return XspConfigUtil.getTextValue(_xspConfigDocument.getDocumentElement(), NAMESPACE_URI_XPATH);
	}
	public void setNamespaceUri(String namespaceUri) {
		XspConfigUtil.setTextValue(_xspConfigDocument.getDocumentElement(), NAMESPACE_URI_XPATH, namespaceUri);
	}
	
	/**
	 * True to display it in the palette, false to hide it
	 */
	public String getDisplayInPalette() {
		// Returned as text rather than a boolean, so callers compare the string themselves; the
		// setter stores whatever string it is given.
		return XspConfigUtil.getTextValue(_xspConfigDocument.getDocumentElement(), DISPLAY_IN_PALETTE_XPATH);
	}
	public void setDisplayInPalette( String displayInPalette ) {
		XspConfigUtil.setTextValue(_xspConfigDocument.getDocumentElement(), DISPLAY_IN_PALETTE_XPATH, displayInPalette);
	}
	
	/**
	 * Put any information you think that helps the end user to know about your tag.
	 */
	public String getDescription() {
		// Plain text of the description element; no markup or trimming is applied in this class.
		return XspConfigUtil.getTextValue(_xspConfigDocument.getDocumentElement(), DESCRIPTION_XPATH);
	}
	public void setDescription(String description) {
		XspConfigUtil.setTextValue(_xspConfigDocument.getDocumentElement(), DESCRIPTION_XPATH, description);
	}
	
	/**
	 * ex. "icons/LC_Picker16.png
	 */
	public String getSmallIcon() {
		// The icon paths are stored exactly as given; nothing here checks that the file exists.
		return XspConfigUtil.getTextValue(_xspConfigDocument.getDocumentElement(), SMALL_ICON_XPATH);
	}
	public void setSmallIcon(String smallIcon) {
		XspConfigUtil.setTextValue(_xspConfigDocument.getDocumentElement(), SMALL_ICON_XPATH, smallIcon);
	}
		
	/**
	 * ex. "icons/LC_Picker24.png
	 */
	public String getLargeIcon() {
		return XspConfigUtil.getTextValue(_xspConfigDocument.getDocumentElement(), LARGE_ICON_XPATH);
	}
	public void setLargeIcon(String largeIcon) {
			XspConfigUtil.setTextValue(_xspConfigDocument.getDocumentElement(), LARGE_ICON_XPATH, largeIcon);
	}
	
	/**
	 * The category of your palette. (ex. "Core Controls")
	 */
	public String getPaletteCategory() {
		// Shares the designer-extension parent with the in-palette and render-markup paths, so all
		// three palette settings sit under one element.
		return XspConfigUtil.getTextValue(_xspConfigDocument.getDocumentElement(), PALETTE_CATEGORY_XPATH);
	}

	public void setPaletteCategory(String paletteCategory) {
		XspConfigUtil.setTextValue(_xspConfigDocument.getDocumentElement(), PALETTE_CATEGORY_XPATH, paletteCategory);
	}	
	/**
	 * Set to true, if new elements should be public
	 */
	public String getPublic() {
		// Text, like the other flags, so the caller decides how a value such as "true" is read.
		return XspConfigUtil.getTextValue(_xspConfigDocument.getDocumentElement(), PUBLIC_XPATH);
	}

	public void setPublic(String publicAttr) {
		// Writes under faces-config-extension beside the namespace and prefix, not under
		// composite-component.
		XspConfigUtil.setTextValue(_xspConfigDocument.getDocumentElement(), PUBLIC_XPATH, publicAttr);
	}	
}
