/* Stand-in for the page-designer property-sheet framework (outside code): called members only. */
package com.ibm.etools.attrview.sdk;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import com.ibm.etools.attrview.AVEditorContextProvider;

/** One tab of an attributes folder; its contents are created when it is first shown. */
public abstract class AVPage {

	private String name;
	private Image image;
	private AVFolder folder;
	private Composite pageContainer;
	private String helpId;

	protected AVPage() {
	}

	protected AVPage(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public AVFolder getFolder() {
		return folder;
	}

	/** The attributes view of the page's folder, or null. */
	public com.ibm.etools.attrview.AttributesView getAttributesView() {
		return folder != null ? folder.getAttributesView() : null;
	}

	public void setFolder(AVFolder folder) {
		this.folder = folder;
	}

	public Composite getPageContainer() {
		return pageContainer;
	}

	/** Creates the page container in the parent and the page's contents in it. */
	public void createContents(Composite parent) {
		if (pageContainer == null || pageContainer.isDisposed()) {
			pageContainer = new Composite(parent, SWT.NONE);
			pageContainer.setLayout(new FillLayout());
			create();
		}
	}

	protected abstract void create();

	public void updateData(AVEditorContextProvider provider) {
	}

	public void fireValueChange(AVData data) {
	}

	public String getHelpId() {
		return helpId;
	}

	public void dispose() {
		if (pageContainer != null && !pageContainer.isDisposed()) {
			pageContainer.dispose();
		}
		pageContainer = null;
	}
}
