/*
 * Each of the thirteen setters stores its argument unchanged in its own field, with no checks, so
 * null or empty values are kept as given. A later call replaces the earlier value, and a field
 * that is never set stays null.
 */
package com.ibm.rcp.portletcontainer.filter;

/**
 * The portlet title-bar theme read from the branding bundle's theme extension: bundle-absolute
 * paths of the style sheet and the mode/state icons, and the title-bar and content colours.
 */
public class PortletBrandingConfiguration {

	private String styleSheet;
	/**
	 * Each icon path is set on its own, so any subset of icons may be given; the path is not
	 * checked to exist.
	 */
	private String maximizeIcon;
	private String minimizeIcon;
	private String restoreIcon;
	private String editIcon;
	private String helpIcon;
	private String aboutIcon;
	private String configIcon;
	private String previewIcon;
	private String printIcon;
	private String editDefaultsIcon;
	/**
	 * The colours are kept as text; no format is checked or parsed here.
	 */
	private String titleBarColor;
	private String contentColor;

	public void setStyleSheet(String styleSheet) {
		this.styleSheet = styleSheet;
	}

	public void setMaximizeIcon(String maximizeIcon) {
		this.maximizeIcon = maximizeIcon;
	}

	public void setMinimizeIcon(String minimizeIcon) {
		this.minimizeIcon = minimizeIcon;
	}

	public void setRestoreIcon(String restoreIcon) {
		this.restoreIcon = restoreIcon;
	}

	public void setEditIcon(String editIcon) {
		this.editIcon = editIcon;
	}

	public void setHelpIcon(String helpIcon) {
		this.helpIcon = helpIcon;
	}

	public void setAboutIcon(String aboutIcon) {
		this.aboutIcon = aboutIcon;
	}

	public void setConfigIcon(String configIcon) {
		this.configIcon = configIcon;
	}

	public void setPreviewIcon(String previewIcon) {
		this.previewIcon = previewIcon;
	}

	public void setPrintIcon(String printIcon) {
		this.printIcon = printIcon;
	}

	public void setEditDefaultsIcon(String editDefaultsIcon) {
		this.editDefaultsIcon = editDefaultsIcon;
	}

	public void setTitleBarColor(String titleBarColor) {
		this.titleBarColor = titleBarColor;
	}

	public void setContentColor(String contentColor) {
		this.contentColor = contentColor;
	}
}
