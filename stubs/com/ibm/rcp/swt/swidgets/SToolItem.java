/* Stand-in for the client platform's com.ibm.rcp.swt.swidgets.SToolItem (outside code that cannot be had): called
   members only, handed on to an SWT tool item of the SToolBar's tool bar (selection events name this item as source;
   the data is the tool item's, e.g. the contribution item of a manager's item). */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
public class SToolItem {

	private static final String KEY = SToolItem.class.getName();

	private final ToolItem item;

	public SToolItem(SToolBar p0, int p1) {
		this(new ToolItem(p0.toolBar, p1));
	}

	private SToolItem(ToolItem item) {
		this.item = item;
		item.setData(KEY, this);
	}

	/** The one SToolItem of a tool item. */
	static SToolItem of(ToolItem item) {
		SToolItem s = (SToolItem) item.getData(KEY);
		return s != null ? s : new SToolItem(item);
	}

	public void setToolTipText(String p0) {
		item.setToolTipText(p0);
	}

	public String getToolTipText() {
		return item.getToolTipText();
	}

	public boolean isDisposed() {
		return item.isDisposed();
	}

	public void setHotImage(Image p0) {
		item.setHotImage(p0);
	}

	public void addSelectionListener(final SelectionListener p0) {
		item.addListener(org.eclipse.swt.SWT.Selection, (Event e) -> {
			e.widget = item;
			p0.widgetSelected(new SelectionEvent(e) {
				private static final long serialVersionUID = 1L;
				{
					source = SToolItem.this;
				}
			});
		});
	}

	public void setImage(Image p0) {
		item.setImage(p0);
	}

	public void setDisabledImage(Image p0) {
		item.setDisabledImage(p0);
	}

	public void setEnabled(boolean enabled) {
		item.setEnabled(enabled);
	}

	public void setText(String text) {
		item.setText(text);
	}

	public Rectangle getBounds() {
		return item.getBounds();
	}

	public void setData(Object data) {
		item.setData(data);
	}

	public Object getData() {
		return item.getData();
	}

	public String getText() {
		return item.getText();
	}

	public boolean getSelection() {
		return item.getSelection();
	}
}
