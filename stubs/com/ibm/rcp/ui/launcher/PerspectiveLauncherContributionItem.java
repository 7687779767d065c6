/* Stand-in for the client platform's launcher and window switcher (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

import org.eclipse.jface.resource.ImageDescriptor;

/** A launcher item that opens a perspective. */
public class PerspectiveLauncherContributionItem extends LauncherContributionItem {
	private String label;
	private String perspectiveId;
	private String autoStart;
	private ImageDescriptor image;
	private ImageDescriptor largeImage;

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setPerspectiveId(String perspectiveId) {
		this.perspectiveId = perspectiveId;
	}

	public String getPerspectiveId() {
		return perspectiveId;
	}

	public void setAutoStart(String autoStart) {
		this.autoStart = autoStart;
	}

	public void setImageDescriptor(ImageDescriptor image) {
		this.image = image;
	}

	public void setImageDescriptorLarge(ImageDescriptor largeImage) {
		this.largeImage = largeImage;
	}
}
