package com.ibm.workplace.noteswc.selection;

import com.ibm.notes.java.ui.adapters.NotesBackgroundElement;
import com.ibm.notes.java.ui.documents.NotesUIDocument;
import com.ibm.notes.java.ui.documents.NotesUIField;
import com.ibm.workplace.noteswc.javaui.NotesOpenDocumentField;

import java.util.Map;

@SuppressWarnings( { "unchecked" })
public class NotesFieldSelection extends NotesOpenDocumentSummary implements NotesUIField {

	// ////////////////////////////////////////////////////////////////////////////////////////
	// 
	// FIELD INTERFACE METHODS
	// 
	// ////////////////////////////////////////////////////////////////////////////////////////

	private String fieldName = ""; //$NON-NLS-1$
	
	/**
	 * 
	 * <p>
	 * setFieldName stores the name of this field for use in the property page
	 * </p>
	 * 
	 * @param fieldName The name of this field on the page
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * <p>
	 * getFieldName retrieves the name of this field for use in the property page
	 * </p>
	 * 
	 * @return Returns {@link #fieldName}
	 */
	public String getFieldName() {
		return fieldName;
	}

	private String fieldType = ""; //$NON-NLS-1$
	
	/**
	 * 
	 * <p>
	 * setFieldType stores the Notes type of this field. This value is used in the properties for this selection.
	 * </p>
	 * 
	 * @param fieldType The Notes type of this field, for example, Text, RichText, Number
	 */
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
	
	/**
	 * <p>
	 * getFieldType retrieves the Notes type of this field, for example Text, RichText, Number
	 * </p>
	 * 
	 * @return Returns {@link #fieldType}
	 */
	public String getFieldType() {
		return fieldType;
	}
	
	private boolean empty = false;
	
	/**
	 * <p>
	 * setEmpty stores whether this field has no value.
	 * </p>
	 * 
	 * @param empty Whether this field is empty or not
	 */
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
	
	/**
	 * <p>
	 * isEmpty retrieves whether this field currently has a value or not.
	 * </p>
	 * 
	 * @return Returns <code>true</code> if this field has no value; <code>false</code> otherwise.
	 */
	public boolean isEmpty() {
		return empty;
	}
	
	private boolean complex = false;
	
	/**
	 * <p>
	 * setComplex stores whether this field has hidden (complex) data.
	 * </p>
	 * 
	 * @param complex Whether this field contains complex data.
	 */
	public void setComplex(boolean complex) {
		this.complex = complex;
	}
	
	/**
	 * <p>
	 * isComplex retrieves whether this field has hidden (complex) data.
	 * </p>
	 * 
	 * @return Returns <code>true</code> if this field contains complex data, <code>false</code> otherwise
	 */
	public boolean isComplex() {
		return complex;
	}
	
	private int length = 0;
	
	/**
	 * <p>
	 * setLength stores the length in characters of the field.
	 * </p>
	 * 
	 * @param len The length of the field in characters.
	 */
	public void setLength(int len) {
		length = len;
	}
	
	/**
	 * <p>
	 * getLength retrieves the length of the field in characters.
	 * </p>
	 * 
	 * @return Returns {@link #length}
	 */
	public int getLength() {
		return length;
	}
	
	private int offset = 0;
	
	/**
	 * <p>
	 * setOffset stores the offset within the document where this field starts
	 * </p>
	 * 
	 * @param offset The offset in characters from the start of the document to the start of this field
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	/**
	 * <p>
	 * getOffset retrieves the offset within the document where this field starts
	 * </p>
	 * 
	 * @return Returns {@link #offset}
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * Gets the end line position of this text.
	 * 
	 * @return Always 0
	 */
	public int getEndLine() {
		return 0;
	}

	/**
	 * Gets the start line position of this text.
	 * 
	 * @return Always 0
	 */
	public int getStartLine() {
		return 0;
	}
	
	protected void addPropertiesToMap(Map map) {
		super.addPropertiesToMap(map);
		// Unlike the superclass properties, these flags are always present, as the strings "true"
		// or "false".
		String empty = "false"; //$NON-NLS-1$
		if (isEmpty())
			empty = "true"; //$NON-NLS-1$
		map.put("notesdoc.empty", empty); //$NON-NLS-1$
		String complex = "false"; //$NON-NLS-1$
		if (isComplex())
			complex = "true"; //$NON-NLS-1$
		map.put("notesdoc.complex", complex); //$NON-NLS-1$
		
		String fn = getFieldName();
		// A null name or type is recorded as an empty string; both are lowercased, so "RichText"
		// becomes "richtext".
		if (fn == null)
			fn = ""; //$NON-NLS-1$
		map.put("notesdoc.fieldname", fn.toLowerCase()); //$NON-NLS-1$
		
		String ft = getFieldType();
		if (ft == null)
			ft = ""; //$NON-NLS-1$
		map.put("notesdoc.fieldtype", ft.toLowerCase()); //$NON-NLS-1$
		
		// Marks this selection as a field for property tests regardless of the other values.
		map.put("notesdoc.field", "true"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	
	// ////////////////////////////////////////////////////////////////////////////////////////
	// 
	// IUIFIELD INTERFACE METHODS
	// 
	// ////////////////////////////////////////////////////////////////////////////////////////
	
	// uifield will be created the first time it is accessed
	private synchronized NotesOpenDocumentField getUiField() {
		// Synchronized so that concurrent first callers share one field wrapper, built from the
		// field name current at that moment.
		if (uifield == null)
			uifield = new NotesOpenDocumentField(this, getFieldName());
		return uifield;
	}
	
	NotesOpenDocumentField uifield = null;
	
	public void clear() {
		getUiField().clear();
	}

	public void appendText(String text) {
		getUiField().appendText(text);
	}

	public boolean contains(String text) {
		return getUiField().contains(text);
	}

	public String getText() {
		return getUiField().getText();
	}

	public void setText(String text) {
		getUiField().setText(text);
	}

	public String getName() {
		return getUiField().getName();
	}

	public NotesUIDocument getUIDocument() {
		return getUiField().getUIDocument();
	}

	
	// ////////////////////////////////////////////////////////////////////////////////////////
	// 
	// Background Support
	// 
	// ////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void setBackgroundCommand(boolean back) {
		// The background flag goes to the field wrapper first, if it adapts to a background
		// element, and then to the superclass.
		Object obj = getUiField().getAdapter(NotesBackgroundElement.class);
		if (obj != null)
			((NotesBackgroundElement)obj).setBackgroundJob(back);
		super.setBackgroundCommand(back);
	}

	
	/**
	 * Copy the data from the given NotesDocumentSummary into this one.
	 */

	public void copyData(NotesDocumentSummary doc) {
		// Field specific values are copied only from another field selection; any summary still
		// contributes the common data.
		if (doc instanceof NotesFieldSelection) {
			NotesFieldSelection field = (NotesFieldSelection)doc;
			complex = field.complex;
			empty = field.empty;
			fieldName = field.fieldName;
			synchronized (this) {
				uifield = null;
			}
			fieldType = field.fieldType;
			length = field.length;
			offset = field.offset;
		}
		super.copyData(doc);
	}
}
