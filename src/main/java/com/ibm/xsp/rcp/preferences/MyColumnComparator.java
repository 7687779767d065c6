/*
 * Sorts the rows of a table viewer by the column header last clicked, and reverses the direction
 * when the same header is clicked again. The constructor installs the comparator on the viewer,
 * and addColumn registers each header in the order it is called. The first header maps to index 0
 * (file), the second to 1 (server), and later ones to attrNames entries. A click changes
 * sortcolumn or ascending and refreshes the viewer, which then calls compare on pairs of
 * TableEntry rows.
 */
package com.ibm.xsp.rcp.preferences;

import com.ibm.commons.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TableColumn;

// Support for sorting on different columns
class MyColumnComparator extends ViewerComparator implements SelectionListener {

    /**
     * Index into the registered columns; the same numbering is used by compare's switch.
     */
    int sortcolumn = 0; // default is sort by file
    boolean ascending = true;

    final Viewer viewer;
    final String[] attrNames;

    /**
     * Each header maps to its registration position, so addColumn must be called in the same order
     * the columns appear.
     */
    Map<TableColumn, Integer> columnMap = new HashMap<TableColumn, Integer>();

    protected MyColumnComparator(TableViewer tviewer, String[] attrNames) {
        this.viewer = tviewer;
        this.attrNames = attrNames;
        tviewer.setComparator(this);
    }

    void addColumn(TableColumn column) {
        // The size before insertion is the new index: the first column gets 0, the second gets 1,
        // and so on.
        int index = columnMap.size();
        column.addSelectionListener(this);
        columnMap.put(column, index);
    }

    public int compare(Viewer viewer, Object o1, Object o2) {
        TableEntry p1 = (TableEntry) o1;
        TableEntry p2 = (TableEntry) o2;
        
        String s1 = null;
        String s2 = null;
        switch(sortcolumn) {
            case 0: // File name
                s1 = p1.getFile();
                s2 = p2.getFile();
                break;
            case 1: // Server name
                s1 = p1.getServer();
                s2 = p2.getServer();
                break;
            default:
                // Attribute columns start at index 2, so sortcolumn 3 reads attrNames[1]; an index
                // past the array leaves both strings null.
                if(sortcolumn>1 && (sortcolumn-2)<attrNames.length) {
                    String attrName = attrNames[sortcolumn-2];
                    s1 = p1.getAttribute(attrName);
                    s2 = p2.getAttribute(attrName);
                }
                break;
        }

        // Perform comparison
        int h = StringUtil.compareTo(s1,s2);

        // Sort ascending
        if(ascending) {
            return h;
        }

        // Sort descending
        return (-h);
    }

    /**
     * A default selection is handled exactly like a click.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }

    public void widgetSelected(SelectionEvent e) {
        Object o = e.getSource();
        // Events from widgets that were never registered with addColumn are ignored.
        Integer a = columnMap.get(o);
        if (a == null)
            return;

        if (sortcolumn == a.intValue()) {
            // same column, so sort in the other direction
            ascending = !ascending;
         } else {
            // different column
            sortcolumn = a.intValue();
        }
        // The refresh makes the viewer re-sort its rows with the new column and direction.
        viewer.refresh();

    }

}
