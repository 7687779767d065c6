/* Stand-in for the client platform's com.ibm.rcp.swt.swidgets.SButton (outside code that cannot be had): a skinned
   button, here a composite holding a plain SWT button; called members only. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
public class SButton extends Composite implements StyledWidget {
	private final StyledElement[] elements = StyledElement.of("button", "hover", "pressed"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private final Button button;

	public SButton(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		button = new Button(this, style == SWT.NONE ? SWT.PUSH : style);
	}

	public StyledElement[] getStyledElements() {
		return elements;
	}

	public Image getImage() {
		return button.getImage();
	}

	public void setImage(Image p0) {
		button.setImage(p0);
	}

	public void setText(String text) {
		button.setText(text);
	}

	public void setToolTipText(String tip) {
		button.setToolTipText(tip);
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		button.setBackground(color);
	}

	public void addSelectionListener(SelectionListener listener) {
		button.addSelectionListener(listener);
	}
}
