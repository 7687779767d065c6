package com.ibm.xsp.model;

/**
 * This class defines the interface that should be implemented by all the row data objects
 * that can be used by the data model. 
 */
public interface ViewRowData {
	
	/**
	 * Returns a value from a row data column.
	 * This could have been done using standard properties but java.lang.Integer-based 
	 *  values would have been automatically converted into java.lang.String... :-(
	 */
	public Object getColumnValue(String column);
	
	/**
	 * Sets value into a row data column.
	 */
	public void setColumnValue(String column,Object value);
	
	/**
	 * Tells whether setColumnValue may change the column.
	 */
	public boolean isReadOnly(String column);

	/**
	 * Construct a URL for viewing the "unid" in the specified view.
	 * This URL can be modified and specialized by the generator
	 * if additional parameters are required for the specified
	 * RowScope.    
	 */
	public String getOpenPageURL(String pageName,boolean generateEditURL);

	/**
	 * Looks up a value by variable name, separately from the column accessors.
	 */
	public Object getValue(String var);
	
	
    public static interface ColumnInfo {
        public Object getValue(); 
    }
    
    /**
     * A ColumnInfo that only holds a fixed value given at construction.
     */
    public static class ValueColumnInfo implements ColumnInfo {
        public ValueColumnInfo(Object value) {
        	_value = value;
        }
        public Object getValue()  {
            return _value;
        }
        private Object _value;
    }

	/**
	 * Gives the column's information as a ColumnInfo.
	 */
	public abstract ViewRowData.ColumnInfo getColumnInfo(String col);

}
