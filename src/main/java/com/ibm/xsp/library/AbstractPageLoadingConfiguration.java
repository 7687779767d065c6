package com.ibm.xsp.library;

/**
 * Base of the page loading configurations that applications give to their config maintainer.
 */
public abstract class AbstractPageLoadingConfiguration implements PageLoadingConfiguration {
}
