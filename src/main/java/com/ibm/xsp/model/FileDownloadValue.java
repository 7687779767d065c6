/*
 * Holds file content for download and discards String input: both the constructor and setValue
 * store null for a String and keep any other object.
 */
package com.ibm.xsp.model;

public class FileDownloadValue {

    /**
     * content of the file
     */
    private Object value = null;

    public FileDownloadValue(Object value){
        if (value instanceof String) {
            this.value = null;
        } else {
            this.value = value;
        }
    }
    public Object getValue() {
        return value;
    }
    public void setValue(Object value) {
        if (value instanceof String) {
            this.value = null;
        } else {
            this.value = value;
        }
    }
}
