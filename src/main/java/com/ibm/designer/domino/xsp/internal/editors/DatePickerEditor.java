/*
 * Edits a date-valued property through the date-entry mode of DatePatternPickerDialog. It offers
 * the same five style names as DatePatternPickerEditor, and the chosen style only decides the
 * pattern used to parse the typed date.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.swt.data.editors.api.CompositeEditor;

/**
 * Opens DatePatternPickerDialog with the date entry field (false) and returns the
 * XMI date from getSelectedDate.
 */
public class DatePickerEditor extends GenericPickerEditor {
	public static final String SHORT_DATE = "short";
	public static final String LONG_DATE = "long";
	public static final String FULL_DATE = "full";
	public static final String MEDIUM_DATE = "medium";
	public static final String DEFAULT_DATE = "default";
	public static final String SHORT_TIME = "<time>";
	public static final String LONG_TIME = "<long time>";
	public static final String SHORT_DATETIME = "<date and time>";
	public static final String LONG_DATETIME = "<long date and time>";
	
	/**
	 * Style names used to build the parsing pattern; the value this editor returns is a date,
	 * never one of these names.
	 */
	private static final String[] types = { SHORT_DATE, LONG_DATE, FULL_DATE, MEDIUM_DATE, DEFAULT_DATE};

	public DatePickerEditor() {
		this(null);
	}

	public DatePickerEditor(String id) {

	}



	protected String getDialogSelection(String current ) {
		CompositeEditor context = getParent();
		// current is passed as the dialog's XMI value, so an existing date prefills the entry
		// field.
		DatePatternPickerDialog dialog = new DatePatternPickerDialog(context.getShell(), false,current);   
		dialog.setDateFormat(getDateTypes());   
		int returnCode = dialog.open();  
		// OK with an empty date field returns null instead of current; cancelling returns current.
		if(returnCode == 0){    
			return dialog.getSelectedDate();  
		}else {   
			return current;  
		}
	}
	
	/**
	 * Source, overridable by subclasses, of the style list passed to the dialog.
	 */
	protected String[] getDateTypes() {
		return types;
	}
}
