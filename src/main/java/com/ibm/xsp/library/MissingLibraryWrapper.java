/*
 * Stands in for a library id with no loaded library, by wrapping an anonymous library that reports
 * only that id.
 */
package com.ibm.xsp.library;

import com.ibm.commons.util.StringUtil;

public class MissingLibraryWrapper extends LibraryWrapper {

    public MissingLibraryWrapper(final String libraryId) {
        super(libraryId, new AbstractXspLibrary() {
            public String getLibraryId() {
                return libraryId;
            }

        });
    }
    
    @Override
    public boolean equals(Object o) {
        // Two missing wrappers are equal when their ids match, even if null.
        if (o instanceof MissingLibraryWrapper) {
            MissingLibraryWrapper that = (MissingLibraryWrapper)o;
            return StringUtil.equals(this.getLibraryId(), that.getLibraryId());
        }
        return super.equals(o);
    }
}
