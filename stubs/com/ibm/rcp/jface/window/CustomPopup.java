/* Stand-in for the client platform's com.ibm.rcp.jface.window.CustomPopup (outside code that cannot be had): called members only. */
package com.ibm.rcp.jface.window;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A tooltip-like popup under a control: a subclass lays out its rows in drawControls; setText
 * fills them; closing the popup calls the close listener.
 */
public class CustomPopup {

	/** Where the popup opens, in display coordinates. */
	public interface IHoverPositionHandler {
		Point getLocation();
	}

	/** Called after the popup closed. */
	public interface ICloseListener {
		void postClose();
	}

	/** Fonts and colours of the popup, taken from the display's tooltip settings. */
	public static class TooltipSkin {
		private final Control control;

		TooltipSkin(Control control) {
			this.control = control;
		}

		public Font getTooltipTitleFont() {
			return control.getDisplay().getSystemFont();
		}

		public Font getTooltipNormalFont() {
			return control.getDisplay().getSystemFont();
		}

		public Color getTooltipBgColor() {
			return control.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
		}

		public Color getTooltipBorderLineColor() {
			return control.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		}

		public Color getToolTipInfoLineColor() {
			return control.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND);
		}
	}

	/** The popup's client area. */
	public static class SCanvas extends Composite {
		public SCanvas(Composite parent, int style) {
			super(parent, style);
		}

		public TooltipSkin getSkin() {
			return new TooltipSkin(this);
		}
	}

	protected Label titleControl;
	protected Label textControl;
	protected Label extraControl;
	protected Button checkboxControl;

	private final Control owner;
	private final IHoverPositionHandler positionHandler;
	private Shell shell;
	private ICloseListener closeListener;
	private String[] texts = new String[6];
	private boolean checked;
	private boolean open;

	public CustomPopup(Control owner, boolean closeOnClick, IHoverPositionHandler positionHandler) {
		this.owner = owner;
		this.positionHandler = positionHandler;
	}

	/** Lays out the rows of the popup; subclasses assign the controls setText fills. */
	protected void drawControls(SCanvas canvas) {
		titleControl = new Label(canvas, SWT.NONE);
		textControl = new Label(canvas, SWT.WRAP);
	}

	public void setText(String title, String text, String image, String link, String extra, String checkbox) {
		texts = new String[] { title, text, image, link, extra, checkbox };
		fill();
	}

	private void fill() {
		set(titleControl, texts[0]);
		set(textControl, texts[1]);
		set(extraControl, texts[4]);
		if (checkboxControl != null && !checkboxControl.isDisposed() && texts[5] != null)
			checkboxControl.setText(texts[5]);
	}

	private static void set(Label l, String s) {
		if (l != null && !l.isDisposed() && s != null)
			l.setText(s);
	}

	public void setCloseListener(ICloseListener listener) {
		closeListener = listener;
	}

	public boolean isCheckboxSelected() {
		if (checkboxControl != null && !checkboxControl.isDisposed())
			checked = checkboxControl.getSelection();
		return checked;
	}

	/** Style settings (element name to CSS-like value); the popup keeps the display's look. */
	public void updateStyle(HashMap<String, String> styles) {
	}

	public void open() {
		if (owner == null || owner.isDisposed())
			return;
		shell = new Shell(owner.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.CLOSE);
		shell.setLayout(new GridLayout());
		SCanvas canvas = new SCanvas(shell, SWT.NONE);
		canvas.setLayout(new GridLayout());
		drawControls(canvas);
		fill();
		shell.pack();
		if (positionHandler != null)
			shell.setLocation(positionHandler.getLocation());
		shell.addListener(SWT.Dispose, e -> {
			isCheckboxSelected();
			open = false;
			if (closeListener != null)
				closeListener.postClose();
		});
		shell.setVisible(true);
	}

	public void setVisible(boolean visible) {
		if (shell != null && !shell.isDisposed())
			shell.setVisible(visible);
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
