/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette.internal.model.core;

import java.util.HashMap;
import java.util.Map;

import com.ibm.etools.xve.palette.PaletteItemInfo;

/** The data of a palette item as read from a palette definition. */
public class XVEPaletteItemData implements PaletteItemInfo {

	private String id, label, description, tagName, bundleName, smallIcon, largeIcon, actionClassName, contributor, actionId;
	private boolean visible = true;
	private final Map properties = new HashMap();
	private org.w3c.dom.Element element;

	/** The element of the palette definition this item is read from or written to. */
	public void setElement(org.w3c.dom.Element element) { this.element = element; }
	public org.w3c.dom.Element getElement() { return element; }

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getTagName() { return tagName; }
	public void setTagName(String tagName) { this.tagName = tagName; }
	public String getBundleName() { return bundleName; }
	public void setBundleName(String bundleName) { this.bundleName = bundleName; }
	public String getSmallIconName() { return smallIcon; }
	public void setSmallIconName(String name) { this.smallIcon = name; }
	public String getLargeIconName() { return largeIcon; }
	public void setLargeIconName(String name) { this.largeIcon = name; }
	public String getActionClassName() { return actionClassName; }
	public void setActionClassName(String name) { this.actionClassName = name; }
	public String getContributor() { return contributor; }
	public void setContributor(String contributor) { this.contributor = contributor; }
	public String getActionId() { return actionId; }
	public void setActionId(String actionId) { this.actionId = actionId; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public Map getProperties() { return properties; }
}
