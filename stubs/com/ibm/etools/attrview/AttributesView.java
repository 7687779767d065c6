/* Stand-in for the page-designer property-sheet framework (outside code): called members only. */
package com.ibm.etools.attrview;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

/**
 * The attributes (properties) view: shows the contents a contributor gives for the selection of
 * the active editor, and keeps data that the contributor stores per view.
 */
public class AttributesView extends ViewPart {

	private final Map<String, Object> data = new HashMap<String, Object>();
	private Composite parent;
	private IWorkbenchPart activePart;
	private AVContents contents;

	@Override
	public void createPartControl(Composite parent) {
		this.parent = new Composite(parent, SWT.NONE);
		this.parent.setLayout(new org.eclipse.swt.layout.FillLayout());
	}

	public Object getData(String key) {
		return data.get(key);
	}

	public void setData(String key, Object value) {
		if (value == null) {
			data.remove(key);
		} else {
			data.put(key, value);
		}
	}

	public IWorkbenchPart getActivePart() {
		return activePart;
	}

	public void setActivePart(IWorkbenchPart part) {
		this.activePart = part;
	}

	private IActionBars actionBars;

	/** The action bars of the view, or of the page that shows it in another view. */
	public IActionBars getActionBars() {
		return getViewSite() != null ? getViewSite().getActionBars() : actionBars;
	}

	public void setActionBars(IActionBars actionBars) {
		this.actionBars = actionBars;
	}

	/** Shows the contents (when they changed), in this view's control. */
	public void showContents(AVContents newContents) {
		if (newContents == contents || parent == null) {
			return;
		}
		for (Control c : parent.getChildren()) {
			c.dispose();
		}
		contents = newContents;
		if (contents != null) {
			contents.createContents(parent);
		}
		parent.layout(true, true);
	}

	public Composite getContentsParent() {
		return parent;
	}

	@Override
	public void setFocus() {
		if (parent != null) {
			parent.setFocus();
		}
	}
}
