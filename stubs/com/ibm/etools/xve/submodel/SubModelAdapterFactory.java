/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.submodel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.EditPart;

/** Keeps the sub-model of the edit parts that show one. */
public class SubModelAdapterFactory {

	private final Map<EditPart, SubModelAdapter> adapters = new HashMap<EditPart, SubModelAdapter>();
	private final Map<EditPart, String> resFileNames = new HashMap<EditPart, String>();

	public void setAdapter(EditPart part, SubModelAdapter adapter, String resFileName) {
		adapters.put(part, adapter);
		resFileNames.put(part, resFileName);
	}

	public SubModelAdapter getAdapter(EditPart part) {
		return adapters.get(part);
	}

	public boolean hasSubModel(EditPart part) {
		return adapters.containsKey(part);
	}

	public String getResFileName(EditPart part) {
		return resFileNames.get(part);
	}
}
