/*
 * fieldChanged receives a field-change event and does nothing; subclasses may override it.
 */
package com.ibm.notes.java.ui.listeners;

import com.ibm.notes.java.ui.events.DocumentFieldChangeEvent;
public class DocumentFieldListener {

	public void fieldChanged(DocumentFieldChangeEvent p0) {
	}
}
