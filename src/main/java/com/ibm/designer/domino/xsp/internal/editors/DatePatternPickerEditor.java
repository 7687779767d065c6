/*
 * Sets a property to a date style name by opening DatePatternPickerDialog in pattern-only mode
 * with the five names in types. It returns the chosen name on OK and the current value otherwise.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.swt.data.editors.api.CompositeEditor;

public class DatePatternPickerEditor extends GenericPickerEditor {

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
	 * The names offered to the dialog; only these lowercase names, not the angle-bracket time
	 * tokens, can be returned.
	 */
	private static final String[] types = { SHORT_DATE, LONG_DATE, FULL_DATE, MEDIUM_DATE, DEFAULT_DATE};

	public DatePatternPickerEditor() {
		this(null);
	}

	public DatePatternPickerEditor(String id) {

	}



	protected String getDialogSelection(String current ) {
		CompositeEditor context = getParent();
		// true selects pattern-only mode, so no date field is built and current is not used to
		// prefill anything.
		DatePatternPickerDialog dialog = new DatePatternPickerDialog(context.getShell(), true,current);   
		dialog.setDateFormat(getDateTypes());   
		int returnCode = dialog.open();  
		if(returnCode == 0){   
			return dialog.getSelectedDateFormat();  
		}else {   
			return current;  
		}
	}
	/**
	 * Source of the offered names that subclasses can override; the shared static array is handed
	 * to the dialog as it is.
	 */
	protected String[] getDateTypes() {
		return types;
	}
	
}
