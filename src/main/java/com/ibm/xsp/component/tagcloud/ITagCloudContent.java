/*
 * A concrete class that holds no state and has only a no-argument constructor.
 */
package com.ibm.xsp.component.tagcloud;

public class ITagCloudContent {

    public ITagCloudContent() {
        super();
    }
}
