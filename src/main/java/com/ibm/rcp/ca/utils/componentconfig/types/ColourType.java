/*
 * Edits a colour preference shown as a bordered label: its background is the colour and its text
 * lists the components, and a button beside it opens a colour picker. setValue parses a
 * semicolon-separated red;green;blue string. getValue reads the label's current background, joins
 * its components with "::" and passes the result to CAUtil.prefUIFormat. The label is the only
 * state, shared by setValue, getValue and the button's listener, so createControl must run before
 * any of them.
 */
package com.ibm.rcp.ca.utils.componentconfig.types;

import com.ibm.rcp.ca.utils.Messages;
import com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType;
import com.ibm.rcp.ca.utils.internal.caapi.util.CAUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Implementation of ColourType
 */
public class ColourType implements IComponentPreferenceType {
	/**
	 * The label's background holds the current colour; getValue reads the colour back from there
	 * rather than from a separate field.
	 */
	private Label _lblColour;
	
	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#getValue()
     */
    public String getValue() {		
		RGB rgb = _lblColour.getBackground().getRGB();

		return CAUtil.prefUIFormat(rgb.red + "::" + rgb.green + "::" + rgb.blue);
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#createControl(org.eclipse.swt.widgets.Composite, java.lang.String[])
     */
    public Control createControl(Composite parent, String[] params) {		
		_lblColour = new Label(parent, SWT.BORDER);
		_lblColour.setAlignment(SWT.CENTER);
		
		return _lblColour;
	}
	
	/**
	 * Builds the label's caption; for example, RGB(10, 20, 30) gives "R: 10, G: 20, B: 30".
	 */
	private String buildColorString(RGB rgb) {
		return "R: " + rgb.red + ", G: " + rgb.green + ", B: " + rgb.blue; 
	}
	
	/**
	 * Takes the complement of each channel and uses it as the text colour, so the caption
	 * contrasts with the background; (10, 20, 30) becomes (245, 235, 225).
	 */
	private Color getInvertedColour(Color colour) {
		return new Color(Display.getCurrent(), 255 - colour.getRed(), 255 - colour.getGreen(), 255 - colour.getBlue());
	}


	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#setValue(java.lang.String)
     */
    public void setValue(String value) {
		Color clr;
		String[] values = value.split(";");
		
		// Input that does not split into exactly three parts, such as "10;20" or "10::20::30",
		// falls back to black.
		if (values.length != 3) {
			// We didn't get the string in the format we expected, so just go and create a new colour
			clr = new Color(Display.getCurrent(), 0, 0, 0);
		} else {
			try {
				// Any channel above 255 is capped at 255, so "300;0;0" gives (255, 0, 0).
				clr = new Color(Display.getCurrent(), Integer.parseInt(values[0]) > 255 ? 255 : Integer.parseInt(values[0]),
														Integer.parseInt(values[1]) > 255 ? 255 : Integer.parseInt(values[1]), 
														Integer.parseInt(values[2]) > 255 ? 255 : Integer.parseInt(values[2]));
			} catch (NumberFormatException e) {
				clr = new Color(Display.getCurrent(), 0, 0, 0);
			}
		}
		
		_lblColour.setBackground(clr);
		_lblColour.setText(buildColorString(clr.getRGB()));
		_lblColour.setForeground(getInvertedColour(clr));
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#createButtonArea(org.eclipse.swt.widgets.Composite)
     */
    public Control createButtonArea(Composite parent) {
		Button btnColor = new Button(parent, SWT.PUSH);
		btnColor.setText(Messages.AdvancedComponentProperties_Colour);
		
		btnColor.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(Display.getCurrent().getActiveShell());
				
				RGB rgb = dlg.open();
				
				// open returns null when the dialog is cancelled, and the label is then left
				// unchanged.
				if (rgb != null) {
					Color clr = new Color(Display.getCurrent(), rgb);
					_lblColour.setBackground(clr);
					_lblColour.setForeground(getInvertedColour(clr));
					_lblColour.setText(buildColorString(rgb));
				}			
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});		
		
		return btnColor;
	}

}
