/*
 * Feeds a JFace table viewer with TableEntry rows drawn from a DataMap, which is a TreeMap keyed
 * by string. The viewer calls inputChanged to cache the map and getElements to get the rows.
 * getColumnText then renders the file, then the server, then one column for each configured
 * attribute name.
 */
package com.ibm.xsp.rcp.preferences;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.rcp.ResourceHandler;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

public class TableEntryProvider implements IStructuredContentProvider, ITableLabelProvider {
	
	static interface DataMap extends Map<String,TableEntry> {
	}

	/**
	 * Being a TreeMap, it yields values in ascending key order, and that becomes the row order.
	 */
	static private class InternalMap extends TreeMap<String,TableEntry> implements DataMap {
	}

	static public DataMap createMap() {
		return new InternalMap();
	}

	static final Object[] EMPTY_ELEMENTS = new Object[0];
	final String[] attributeNames;
	/**
	 * This is replaced only when a DataMap arrives, so any other input keeps the previous map.
	 */
	DataMap currentInput = null;

	public TableEntryProvider(String[] attributeNames) {
		this.attributeNames = attributeNames;
	}
	
	@Override
	public void dispose() {
	}
	
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if( newInput instanceof DataMap ) {
			currentInput = (DataMap)newInput;
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		DataMap input = null;
		// An explicit DataMap argument takes precedence over the map cached by inputChanged.
		if( inputElement instanceof DataMap ) {
			input = (DataMap)inputElement;
		} else {
			input = currentInput;
		}
		if( input==null || input.isEmpty() ) {
			return EMPTY_ELEMENTS;
		}
		// A null or empty map has already returned the shared empty array before this point.
		Collection<TableEntry> c = input.values();
		TableEntry[] entries = new TableEntry[c.size()];
		int i=0;
		for( TableEntry s: c ){
			entries[i++] = s;
		}
		return entries;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if(element instanceof TableEntry) {
			TableEntry te = (TableEntry)element;
			if( columnIndex==0 ) {
				return te.getFile();
			}
			if( columnIndex==1 ) {
				String server = te.getServer();
				if(StringUtil.isEmpty(server)) {
					// An empty or null server is shown as the localized label for a local entry.
					server = ResourceHandler.getString("str.notes.preferencexpage.local");
				}
				return server;
			}
			// Attribute columns start at index 2, so column 3 reads attributeNames[1].
			columnIndex -= 2;
			if( columnIndex>=0 && columnIndex<this.attributeNames.length ) {
				String value = te.getAttribute(this.attributeNames[columnIndex]);
				if(value!=null) {
					return value;
				}
			}
		}
		// The result is empty for non-TableEntry elements, out-of-range columns and absent
		// attributes.
		return "";
	}
}
