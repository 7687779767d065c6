/* Stand-in for the client platform's com.ibm.rcp.swt.swidgets.SToolItem (outside code that cannot be had): called
   members only, handed on to an SWT tool item of the SToolBar's tool bar (selection events name this item as source). */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
public class SToolItem {

	private final ToolItem item;
	private Object data;

	public SToolItem(SToolBar p0, int p1) {
		item = new ToolItem(p0.toolBar, p1);
		p0.items.add(this);
	}

	public void setToolTipText(String p0) {
		item.setToolTipText(p0);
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
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public boolean getSelection() {
		return item.getSelection();
	}
}
