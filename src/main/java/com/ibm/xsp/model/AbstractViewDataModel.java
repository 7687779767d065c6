/*
 * Adapts a view data model to the data-model API, caching the row count and holding the selected
 * row ids, while data access is delegated to abstract do* hooks. The row count is computed lazily
 * and cached until reload or resetRowCount clears it. Selected ids keep insertion order without
 * duplicates, and deleteSelectedItems hands the list to the subclass before clearing it.
 */
package com.ibm.xsp.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractViewDataModel extends AbstractDataModel implements ViewDataModel {
    /**
     * Ids in the order first added; addSelectedId keeps each id at most once.
     */
    private List<String>                    _selectedIds;
    /**
     * -1 marks the count as not yet computed; any other value is returned as cached.
     */
    private int                             _rowCount;
    
    protected AbstractViewDataModel() {
        _selectedIds = new ArrayList<String>();
        _rowCount = -1;
    }

    // ==============================================================
    // DataModel Implementation
    // ==============================================================

    public int getRowCount() {
        // A subclass whose doComputeRowCount returns -1 is asked again on every call, since that
        // value reads as not computed.
        if(_rowCount==-1) {
            _rowCount = doComputeRowCount();
        }
        return _rowCount;
    }

    public Object getRowData() {
        return doGetViewRowData();
    }
    
    public void reload() {
        // The count is cleared before doReload so the next getRowCount recomputes against the
        // reloaded data.
        resetRowCount();
        doReload();
    }
    
    // ==============================================================
    // ViewDataModel Implementation
    // ==============================================================

    public void setComputeTotals(boolean totals) {
        doSetComputeTotals(totals);
    }
    
    public boolean isNumeric(String column) {
        return doIsNumeric(column);
    }
    
    public void setSortOrder(String column, int order) {
        doSetSortOrder(column, order);
    }

    public int getSortOrder(String column) {
        return doGetSortOrder(column);
    }

    public Iterator getSelectedIds() {
        return _selectedIds.iterator();
    }
    
    public void clearSelectedIds() {
        _selectedIds.clear();
    }
    
    public boolean isSelectedId(String id) {
        return _selectedIds.contains(id);
    }

    public void addSelectedId(String id) {
        // The containment check keeps the list free of duplicates, so the single remove in
        // removeSelectedId drops the id entirely.
        if (!_selectedIds.contains(id))
            _selectedIds.add(id);
    }
    
    public void removeSelectedId(String id) {
        if (_selectedIds.contains(id))
            _selectedIds.remove(id);
    }
    
    public void deleteSelectedItems() throws IOException {
        // The live list is passed to the subclass; the selection is cleared only when the hook
        // returns without throwing, so a failed delete keeps it.
        doDeleteSelectedItems(_selectedIds);
        clearSelectedIds();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Internal methods
    ///////////////////////////////////////////////////////////////////////////////////////

    protected final void resetRowCount() {
        _rowCount = -1;
    }

    protected abstract void doReload();
    protected abstract void doSetComputeTotals(boolean computeTotals);
    protected abstract boolean doIsNumeric(String column);
    protected abstract int doComputeRowCount();
    protected abstract ViewRowData doGetViewRowData();    
    protected abstract void doSetSortOrder(String column, int order);
    protected abstract int doGetSortOrder(String column);
    protected abstract boolean doIsDataTransient(Object entry);
    protected abstract void doDeleteSelectedItems(List selectedItems) throws IOException;
}
